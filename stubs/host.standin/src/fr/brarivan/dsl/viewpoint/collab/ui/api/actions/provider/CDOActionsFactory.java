// Stand-in for host code (not the real host): labels of the collaborative actions.
package fr.brarivan.dsl.viewpoint.collab.ui.api.actions.provider;

public final class CDOActionsFactory {
    public static final String CONNECT_TO_REMOTE = "Connect to a Shared Project";

    private CDOActionsFactory() {
    }
}
