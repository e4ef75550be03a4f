// Stand-in for host code (not the real host): registry of the open sessions and of their listeners.
package org.eclipse.sirius.business.api.session;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import host.standin.SharedSession;
import host.standin.Extensions;

public final class SessionManager {
    public static final SessionManager INSTANCE = new SessionManager();
    private static final String LISTENER_EXTENSION_POINT = "host.standin.sessionManagerListener";
    private final CopyOnWriteArrayList<Session> sessions = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<SessionManagerListener> listeners = new CopyOnWriteArrayList<>();
    private boolean extensionListenersRead;

    private SessionManager() {
    }

    public Collection<Session> getSessions() {
        return List.copyOf(sessions);
    }

    public Session getSession(EObject eObject) {
        Resource resource = eObject instanceof Resource ? (Resource) eObject : eObject == null ? null : eObject.eResource();
        if (resource == null) {
            return null;
        }
        ResourceSet resourceSet = resource.getResourceSet();
        for (Session session : sessions) {
            Resource sessionResource = session.getSessionResource();
            if (resource == sessionResource
                    || resourceSet != null && sessionResource != null && sessionResource.getResourceSet() == resourceSet) {
                return session;
            }
        }
        return null;
    }

    public Session getExistingSession(URI sessionResourceURI) {
        for (Session session : sessions) {
            Resource sessionResource = session.getSessionResource();
            if (sessionResource != null && sessionResource.getURI().equals(sessionResourceURI)) {
                return session;
            }
        }
        // For platform URIs this stub also asks SharedSession when no managed session matches,
        // while Sirius looks only among the sessions it manages.
        return sessionResourceURI.isPlatformResource()
                ? SharedSession.getSession(ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(sessionResourceURI.toPlatformString(true))))
                : null;
    }

    public Session getSession(URI sessionResourceURI, IProgressMonitor monitor) {
        Session session = getExistingSession(sessionResourceURI);
        return session != null || !sessionResourceURI.isPlatformResource() ? session
                : SharedSession.open(ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(sessionResourceURI.toPlatformString(true))),
                        System.getProperty("user.name"));
    }

    public void add(Session session) {
        if (session != null && sessions.addIfAbsent(session)) {
            for (SessionManagerListener listener : getListeners()) {
                SafeRunner.run(() -> listener.notifyAddSession(session));
            }
        }
    }

    public void remove(Session session) {
        if (sessions.remove(session)) {
            for (SessionManagerListener listener : getListeners()) {
                SafeRunner.run(() -> listener.notifyRemoveSession(session));
            }
        }
    }

    public void addSessionsListener(SessionManagerListener listener) {
        getListeners().addIfAbsent(listener);
    }

    public void removeSessionsListener(SessionManagerListener listener) {
        getListeners().remove(listener);
    }

    public void notifyListeners(Session session, int notification) {
        for (SessionManagerListener listener : getListeners()) {
            SafeRunner.run(() -> listener.notify(session, notification));
        }
    }

    private synchronized CopyOnWriteArrayList<SessionManagerListener> getListeners() {
        if (!extensionListenersRead) {
            extensionListenersRead = true;
            listeners.addAllAbsent(Extensions.create(LISTENER_EXTENSION_POINT, SessionManagerListener.class));
        }
        return listeners;
    }
}
