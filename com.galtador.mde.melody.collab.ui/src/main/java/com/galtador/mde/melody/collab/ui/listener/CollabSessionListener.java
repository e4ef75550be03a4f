/*
 * Relays Sirius session lifecycle events to the shared repository manager and keeps one lock
 * refresher per open collaborative session. Opening calls preOpenSession and then
 * notifySessionOpening. Opened registers a refresher on the session's permission authority, and
 * closing removes it and unregisters the read-only section handler. Opened and closed also pass
 * the session to the library provider. The integer notify callback maps four codes onto these same
 * methods, and the refresher registry is a static map shared by every listener instance.
 */
package com.galtador.mde.melody.collab.ui.listener;

import com.galtador.mde.melody.collab.MelodyCDORepositoryManager;
import com.galtador.mde.melody.collab.ui.lock.listeners.CDOLockRefresher;
import com.galtador.mde.melody.collab.ui.lock.listeners.CDOReadOnlySectionHandler;
import com.galtador.mde.melody.collab.ui.provider.CDOLibraryProvider;

import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManagerListener;
import org.eclipse.sirius.ecore.extender.business.api.permission.IPermissionAuthority;
import org.eclipse.sirius.viewpoint.description.Viewpoint;

/**
 * Forwards session lifecycle events to the repository manager and handles the CDO lock listeners of
 * collaborative sessions.
 * 
 */
public class CollabSessionListener implements SessionManagerListener {

  /**
   * Keyed by session, with an entry from sessionOpened until sessionClosing; being static, two
   * listener instances still share one refresher per session.
   */
  private static Map<CollaborativeSession, CDOLockRefresher> __cdoLockRefreshers = new HashMap<>(0);

  /**
   * The CDO Lock refresh mechanism relies on the Sirius {@link IPermissionAuthority} mechanism.
   * 
   * @param collabSession
   *          the {@link CollaborativeSession} that was just opened.
   */
  public static void registerCDOLockListener(CollaborativeSession collabSession) {
    IPermissionAuthority permissionAuthority = collabSession.getModelAccessor().getPermissionAuthority();
    CDOLockRefresher refresher = __cdoLockRefreshers.get(collabSession);
    // The lookup keeps a second opened event for the same session from adding a second refresher
    // to the authority, which would trigger every refresh twice.
    if (refresher == null) {
      // Register an IAuthorityListener to refresh the UI when a lock changes.
      refresher = new CDOLockRefresher();
      __cdoLockRefreshers.put(collabSession, refresher);
      permissionAuthority.addAuthorityListener(refresher);
    }
  }

  protected static void unregisterCDOLockListener(CollaborativeSession collabSession) {
    // Removing from the map returns the same instance that was added to this session's authority,
    // so that exact listener is detached.
    CDOLockRefresher refresher = __cdoLockRefreshers.remove(collabSession);
    IPermissionAuthority permissionAuthority = collabSession.getModelAccessor().getPermissionAuthority();
    permissionAuthority.removeAuthorityListener(refresher);
    CDOReadOnlySectionHandler.unregisterSession(collabSession);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void sessionClosed(Session session) {
    MelodyCDORepositoryManager.getInstance().notifySessionClosed(session);
    CDOLibraryProvider.sessionChanged(session);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void sessionClosing(Session session) {
    MelodyCDORepositoryManager.getInstance().notifySessionClosing(session);
    // Non-collaborative sessions only reach the repository manager, since no refresher was ever
    // registered for them.
    if (false == session instanceof CollaborativeSession) {
      return;
    }
    CollaborativeSession collabSession = (CollaborativeSession) session;
    unregisterCDOLockListener(collabSession);

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void sessionOpened(Session session) {
    // The order is fixed: the repository manager is told first, then the refresher is registered
    // for collaborative sessions, then the library provider reacts.
    MelodyCDORepositoryManager.getInstance().notifySessionOpened(session);
    if (session instanceof CollaborativeSession) {
      registerCDOLockListener((CollaborativeSession) session);
    }
    CDOLibraryProvider.sessionChanged(session);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void sessionOpening(Session session) {
    // preOpenSession runs before the opening notification is passed to the manager.
    MelodyCDORepositoryManager.getInstance().preOpenSession(session);
    MelodyCDORepositoryManager.getInstance().notifySessionOpening(session);
  }

  @Override
  public void notifyAddSession(Session newSession) {
    MelodyCDORepositoryManager.getInstance().updateSession(newSession);
  }

  @Override
  public void notifyRemoveSession(Session removedSession) {
    // Do nothing.
  }

  @Override
  public void viewpointSelected(Viewpoint selectedViewpoint) {
    // Do nothing.
  }

  @Override
  public void viewpointDeselected(Viewpoint deselectedViewpoint) {
    // Do nothing.
  }

  @Override
  public void notify(Session updated, int notification) {
    // Codes 6, 7, 8 and 9 are routed to opening, opened, closing and closed in that order; every
    // other code is ignored here.
    switch (notification) {
    case 6:
      sessionOpening(updated);
      break;
    case 7:
      sessionOpened(updated);
      break;
    case 8:
      sessionClosing(updated);
      break;
    case 9:
      sessionClosed(updated);
      break;
    default:
      break;
    }
  }

}
