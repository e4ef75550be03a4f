// Stand-in for host code (not the real host): queries on collaborative sessions.
package fr.brarivan.dsl.viewpoint.collab.internal.session;

import org.eclipse.sirius.business.api.session.Session;

import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;

public final class SessionHelper {
    private SessionHelper() {
    }

    public static boolean isSharedSession(Session session) {
        return session instanceof CollaborativeSession;
    }
}
