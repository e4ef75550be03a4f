package com.galtador.mde.melody.collab.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.polarsys.capella.core.data.capellamodeller.Library;
import org.polarsys.capella.core.data.capellamodeller.Project;

/**
 * Works out whether a local project holds a model project or a library, and gives it the matching nature.
 */
public class CapellaProjectTypeHelper {

  /**
   * The kinds of model projects, with their natures.
   */
  public enum CapellaProjectType {
    /**
     * The nature IDs are stored in project descriptions, so changing one here means projects still
     * carrying the old ID keep it, because only the current IDs are removed below.
     */
    PROJECT("org.polarsys.capella.project.nature"), //$NON-NLS-1$
    LIBRARY("org.polarsys.capella.library.nature"); //$NON-NLS-1$

    private final String natureId;

    CapellaProjectType(String natureId) {
      this.natureId = natureId;
    }
  }

  private CapellaProjectTypeHelper() {
  }

  /**
   * @return the type of the model found at the top level of the project, or <code>null</code> if none.
   */
  public static CapellaProjectType resolveProjectType(IProject project) throws CoreException {
    // Only direct members are scanned. The first .capella file whose root is a Library or Project
    // decides, and files with another root or no contents are passed over.
    for (IResource member : project.members()) {
      if ("capella".equals(member.getFileExtension())) { //$NON-NLS-1$
        // Each file is loaded into its own new resource set with load-on-demand on. A file that
        // fails to load makes getResource throw instead of being skipped.
        Resource resource = new ResourceSetImpl().getResource(URI.createPlatformResourceURI(member.getFullPath().toString(), true), true);
        EObject root = resource.getContents().isEmpty() ? null : resource.getContents().get(0);
        // Library is tested before Project, so a root matching both gives LIBRARY.
        if (root instanceof Library) {
          return CapellaProjectType.LIBRARY;
        }
        if (root instanceof Project) {
          return CapellaProjectType.PROJECT;
        }
      }
    }
    return null;
  }

  /**
   * Sets the nature of the given type on the project, in place of the nature of the other type.
   */
  public static void setCapellaNatureRegardingProjectType(IProject project, CapellaProjectType projectType) throws CoreException {
    // A null type, which resolveProjectType returns when no model is found, leaves the natures
    // unchanged.
    if (projectType == null) {
      return;
    }
    IProjectDescription description = project.getDescription();
    List<String> natureIds = new ArrayList<>(Arrays.asList(description.getNatureIds()));
    for (CapellaProjectType type : CapellaProjectType.values()) {
      // Both natures are removed first, so switching type leaves only the new one. List.remove
      // drops only the first copy of each ID.
      natureIds.remove(type.natureId);
    }
    natureIds.add(projectType.natureId);
    description.setNatureIds(natureIds.toArray(new String[natureIds.size()]));
    project.setDescription(description, null);
  }
}
