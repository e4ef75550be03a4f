// Stand-in for host code (not the real host): a local project kept aside before an import overrides it.
package fr.brarivan.dsl.viewpoint.collab.ui.internal.backup;

import org.eclipse.core.resources.IProject;

public class BackupUnit {
    private final IProject project;

    public BackupUnit(IProject project) {
        this.project = project;
    }

    public IProject getProject() {
        return project;
    }
}
