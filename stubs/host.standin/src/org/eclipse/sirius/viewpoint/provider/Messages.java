// Stand-in for host code (not the real host): texts of the host's representation actions.
package org.eclipse.sirius.viewpoint.provider;

public final class Messages {
    public static String OpenRepresentationsAction_openRepresentationsTask = "Open representations";

    private Messages() {
    }
}
