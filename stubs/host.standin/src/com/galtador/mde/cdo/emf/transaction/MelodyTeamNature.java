// Stand-in for host code (not the real host): nature of a local project connected to a shared project.
package com.galtador.mde.cdo.emf.transaction;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

public class MelodyTeamNature implements IProjectNature {
    public static final String NATURE_ID = "com.galtador.mde.teamforcapella.project.nature";
    private IProject project;

    public static boolean hasMelodyTeamNature(IProject project) {
        try {
            return project != null && project.isAccessible() && project.hasNature(NATURE_ID);
        } catch (CoreException e) {
            return false;
        }
    }

    @Override
    public void configure() throws CoreException {
    }

    @Override
    public void deconfigure() throws CoreException {
    }

    @Override
    public IProject getProject() {
        return project;
    }

    @Override
    public void setProject(IProject project) {
        this.project = project;
    }
}
