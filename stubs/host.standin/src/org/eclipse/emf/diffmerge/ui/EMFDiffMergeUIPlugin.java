// Stand-in for host code (not the real host): entry point of the diff/merge UI.
package org.eclipse.emf.diffmerge.ui;

import org.eclipse.emf.diffmerge.generic.api.Role;
import org.eclipse.emf.diffmerge.ui.setup.ComparisonSetupManager;

public class EMFDiffMergeUIPlugin {
    private static final EMFDiffMergeUIPlugin DEFAULT = new EMFDiffMergeUIPlugin();
    private final ComparisonSetupManager setupManager = new ComparisonSetupManager();
    private final Role defaultLeftRole = Role.TARGET;

    public static EMFDiffMergeUIPlugin getDefault() {
        return DEFAULT;
    }

    public ComparisonSetupManager getSetupManager() {
        return setupManager;
    }

    /**
     * Fixed to TARGET in this stub; EMF Diff/Merge takes it from a preference.
     */
    public Role getDefaultLeftRole() {
        return defaultLeftRole;
    }
}
