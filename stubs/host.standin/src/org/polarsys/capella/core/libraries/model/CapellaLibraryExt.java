// Stand-in for host code (not the real host): helpers for Capella library models.
package org.polarsys.capella.core.libraries.model;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.polarsys.capella.core.data.capellamodeller.Project;

public class CapellaLibraryExt {
    public static Project getProject(Resource resource) {
        if (resource == null) {
            return null;
        }
        for (EObject root : resource.getContents()) {
            if (root instanceof Project) {
                return (Project) root;
            }
        }
        return null;
    }
}
