// Stand-in for host code (not the real host): finds the repository manager of a Sirius session.
package fr.brarivan.dsl.viewpoint.collab.api;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.sirius.business.api.session.Session;

import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;

public final class CDORepositoryManagerRegistry {
    private static final Map<Session, CDORepositoryManager> MANAGERS = Collections.synchronizedMap(new WeakHashMap<>());

    private CDORepositoryManagerRegistry() {
    }

    public static CDORepositoryManager getRepositoryManager(Session session) {
        if (session == null) {
            return null;
        }
        CDORepositoryManager manager = MANAGERS.get(session);
        if (manager == null && session instanceof CollaborativeSession collaborativeSession) {
            manager = collaborativeSession.getRepositoryManager();
            if (manager != null) {
                MANAGERS.put(session, manager);
            }
        }
        return manager;
    }

    static void register(Session session, CDORepositoryManager manager) {
        MANAGERS.put(session, manager);
    }
}
