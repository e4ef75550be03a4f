// Stand-in for host code (not the real host): creates comparison setups for two or three model locations.
package org.eclipse.emf.diffmerge.ui.setup;

public class ComparisonSetupManager {
    public ComparisonSetup createComparisonSetup(Object left, Object right, Object ancestor) {
        return null;
    }
}
