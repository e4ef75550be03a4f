// Stand-in for host code (not the real host): listener of the session manager.
package org.eclipse.sirius.business.api.session;

import org.eclipse.sirius.viewpoint.description.Viewpoint;

public interface SessionManagerListener {
    void notifyAddSession(Session newSession);

    void notifyRemoveSession(Session removedSession);

    void viewpointSelected(Viewpoint selectedViewpoint);

    void viewpointDeselected(Viewpoint deselectedViewpoint);

    void notify(Session updated, int notification);

    default void sessionOpening(Session session) {
    }

    default void sessionOpened(Session session) {
    }

    default void sessionClosing(Session session) {
    }

    default void sessionClosed(Session session) {
    }
}
