// Stand-in for host code (not the real host): creates comparison setups for two or three model locations.
package org.eclipse.emf.diffmerge.ui.setup;

import org.eclipse.emf.diffmerge.generic.api.Role;
import org.eclipse.emf.diffmerge.ui.EMFDiffMergeUIPlugin;

public class ComparisonSetupManager {
    /**
     * The ancestor is ignored in this stub; EMF Diff/Merge uses it for three-way comparison.
     */
    public ComparisonSetup createComparisonSetup(Object left, Object right, Object ancestor) {
        boolean leftIsTarget = EMFDiffMergeUIPlugin.getDefault().getDefaultLeftRole() == Role.TARGET;
        return new ComparisonSetup(leftIsTarget ? left : right, leftIsTarget ? right : left);
    }
}
