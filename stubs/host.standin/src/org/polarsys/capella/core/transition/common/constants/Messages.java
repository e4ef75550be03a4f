// Stand-in for host code (not the real host): texts of the Capella transitions.
package org.polarsys.capella.core.transition.common.constants;

public class Messages {
    public static String Activity_Transition = "Transition";
}
