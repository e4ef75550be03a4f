/*
 * Label decorator that appends, in brackets, the user ID of the remote session holding the write
 * lock on elements locked by others, and supplies no image decoration. decorateText resolves an
 * EObject from the element and hands it to the inherited decorator. doDecorateText checks the lock
 * status through the Sirius permission authority, then finds the owning user among the CDO remote
 * sessions. The instance listens to the Sirius session manager from construction until dispose,
 * and uses the notify callback to clear its user-name cache.
 */
package com.galtador.mde.melody.collab.ui.decorator;

import com.galtador.mde.melody.collab.ui.MelodyCollabNavigatorActivator;
import com.galtador.mde.melody.collab.ui.Messages;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;
import fr.brarivan.dsl.viewpoint.collab.ui.api.decorators.CDOLockDecorator;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.common.lock.CDOLockOwner;
import org.eclipse.emf.cdo.common.lock.CDOLockState;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.session.remote.CDORemoteSession;
import org.eclipse.emf.cdo.session.remote.CDORemoteSessionManager;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.sirius.business.api.session.SessionManagerListener;
import org.eclipse.sirius.ecore.extender.business.api.permission.IPermissionAuthority;
import org.eclipse.sirius.ecore.extender.business.api.permission.LockStatus;
import org.eclipse.sirius.ecore.extender.business.api.permission.PermissionAuthorityRegistry;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.eclipse.sirius.viewpoint.DRepresentationElement;
import org.eclipse.sirius.viewpoint.DSemanticDecorator;
import org.eclipse.sirius.viewpoint.description.Viewpoint;
import org.eclipse.swt.graphics.Image;

/**
 * Label decorator that displays the user name who locked elements.
 * 
 */
public class CollabLockDecorator extends CDOLockDecorator implements SessionManagerListener {

	/**
	 * Separator used to split the repository host location into host and port.
	 */
	private static final String COLON = ":"; //$NON-NLS-1$

	/**
	 * Cache from durable locking ID to user name; only getUserIdFromDurableLockingId fills it and
	 * notify clears it.
	 */
	private final Map<String, String> mapDurableLockingIdToUserName = new HashMap<String, String>();

	public static final String ID = "com.galtador.mde.shared.menu.dynamic.CollabLockDecorator"; //$NON-NLS-1$

	/**
	 * Registers for session events so notify can clear the user-name cache; dispose removes the
	 * listener.
	 */
	public CollabLockDecorator() {
		SessionManager.INSTANCE.addSessionsListener(this);
	}

	@Override
	public void dispose() {
		SessionManager.INSTANCE.removeSessionsListener(this);
		super.dispose();
	}

	/**
	 * Null means no decoration. It is returned for non-EObjects, objects without a CDO
	 * counterpart, representation elements, objects outside a CDO resource, any status other than
	 * locked by others, and an empty user ID. Example: "Part" write-locked by remote user u1
	 * becomes "Part [u1]".
	 */
	protected String doDecorateText(String initialText, Object element, CDOObject cdoElement) {
		try {
			if (!(element instanceof EObject) || cdoElement == null) {
				return null;
			}

			if (element instanceof DRepresentationElement) {
				// we allow collab to lock representation elements. However, in the UI layer,
				// we decorate only the DRepresentationRepository.
				return null;
			}

			CDOResource cdoResource = cdoElement.cdoResource();
			if (cdoResource == null) {
				return null;
			}

			// Locks held by the current user produce "locked-by-me", which falls through with no
			// suffix.
			String lockStatus = getLockStatus(cdoElement, cdoResource);
			if ("locked-by-others".equals(lockStatus)) { //$NON-NLS-1$
				final Session session = SessionManager.INSTANCE.getSession(cdoResource);
				// The session found here only decides whether to go on; when neither the resource
				// nor the element resolves one, a warning with the label is logged and no
				// decoration is given.
				if (session == null) {
					// Log a warning if no session can be resolved
					Session defaultSession = getSession(element);
					if (defaultSession == null) {
						MelodyCollabNavigatorActivator.getDefault().log(IStatus.WARNING, MessageFormat.format(
								Messages.CollabLockDecorator_problemResolvingSessionMessage, initialText));
						return null;
					}
				}

				// The user name comes from the remote session that owns the write lock, not from
				// the cache.
				String userId = getUserIdFromCDOSessionId(cdoElement);
				if (userId == null || "".equals(userId)) { //$NON-NLS-1$
					return null;
				}

				StringBuilder text = new StringBuilder(initialText);
				text.append(" ["); //$NON-NLS-1$
				text.append(userId);
				text.append("]"); //$NON-NLS-1$
				return text.toString();
			}
		} catch (Exception ex) {
			// Any failure while resolving the owner is logged as a warning naming the label, and
			// the element stays undecorated.
			MelodyCollabNavigatorActivator.getDefault().log(
					IStatus.WARNING,
					MessageFormat.format(Messages.CollabLockDecorator_problemResolvingLockOwnerMessage,
							initialText), ex);
		}

		return null;
	}

	private String getUserIdFromDurableLockingId(Session session, String durableLockingId) {
		String userId = mapDurableLockingIdToUserName.get(durableLockingId);
		if (userId == null) {
			// On a cache miss, a value is stored only when a repository manager, its configuration
			// and a host location all exist; otherwise the null miss is returned and nothing is
			// cached.
			CDORepositoryManager manager = CDORepositoryManagerRegistry.getRepositoryManager(session);
			if (manager != null) {
				RepositoryConfig repositoryConfig = manager.getRepositoryConfiguration();
				if (repositoryConfig != null) {
					if (repositoryConfig.getHostLocation() != null) {
						String[] hostPortArray = repositoryConfig.getHostLocation().split(COLON);
						String host = hostPortArray[0];
						String port = hostPortArray[1];
						userId = userId != null ? userId : ""; //$NON-NLS-1$
						mapDurableLockingIdToUserName.put(durableLockingId, userId);
					}
				}
			}
		}
		return userId;
	}

	/**
	 * Returns null when the element or its view is missing, the view is closed, no write lock is
	 * held, or no remote session has the owner's session ID.
	 */
	private String getUserIdFromCDOSessionId(CDOObject cdoElement) {
		if (cdoElement != null) {
			CDOView view = cdoElement.cdoView();
			if ((view != null) && !view.isClosed()) {
				CDOLockState lockState = cdoElement.cdoLockState();
				CDOLockOwner writeLockOwner = lockState.getWriteLockOwner();
				if (writeLockOwner != null) {
					// Retrieve the owner session ID
					int sessionID = writeLockOwner.getSessionID();
					CDOSession session = view.getSession();
					// An owner with the local session's ID is this user, so remote sessions are
					// searched only for other owners.
					if (session != null && session.getSessionID() != sessionID) {
						CDORemoteSessionManager remoteSessionManager = session.getRemoteSessionManager();
						for (CDORemoteSession remoteSession : remoteSessionManager.getRemoteSessions()) {
							if (remoteSession.getSessionID() == sessionID) {
								// The remote session owning the lock gives the user name
								String userID = remoteSession.getUserID();
								if (userID != null) {
									// A matching remote session with a null user ID is skipped,
									// and the search goes on.
									return userID;
								}

							}
						}
					}
				}
			}
		}
		return null;
	}

	@Override
	public String decorateText(String initialText, Object element) {
		// Resolve the EObject behind the element before decorating it
		EObject eObject = null;

		if (element instanceof IAdaptable) {
			// Adaptables are resolved through getAdapter; anything that is neither adaptable nor
			// an EObject reaches the inherited decorator as null.
			eObject = ((IAdaptable) element).getAdapter(EObject.class);
		} else if (element instanceof EObject) {
			eObject = (EObject) element;
		}

		return super.decorateText(initialText, eObject);
	}

	@Override
	public Image decorateImage(Image initialImage, Object element) {
		// Image decoration is turned off; both image methods return null.
		return null;
	}

	protected Image doDecorateImage(Object element, CDOObject cdoElement, List<String> suffixes) {
		return null;
	}

	public Session getSession(Object element) {
		// For decorators and representation descriptors, the session is looked up from their
		// target semantic element; a non-EObject or a null target gives null.
		if (!(element instanceof EObject)) {
			return null;
		}

		EObject semanticElement = null;
		if (element instanceof DSemanticDecorator) {
			semanticElement = ((DSemanticDecorator) element).getTarget();
		} else if (element instanceof DRepresentationDescriptor) {
			semanticElement = ((DRepresentationDescriptor) element).getTarget();
		} else {
			semanticElement = (EObject) element;
		}
		if (semanticElement == null) {
			return null;
		}
		return SessionManager.INSTANCE.getSession(semanticElement);
	}

	/**
	 * Return a CDO durable locking ID of the CDO owner which locks the CDO object graph.
	 * 
	 * @param cdoObject
	 * @return the CDO durable locking ID.
	 */
	public String getDurableLockingId(CDOObject cdoObject) {
		// Only the write lock owner is read; a missing lock state or no write lock gives null.
		CDOLockState cdoLockState = cdoObject.cdoLockState();
		if (cdoLockState == null) {
			return null;
		}

		CDOLockOwner cdoLockOwner = cdoLockState.getWriteLockOwner();
		if (cdoLockOwner == null) {
			return null;
		}

		return cdoLockOwner.getDurableLockingID();
	}

	protected String getLockStatus(CDOObject cdoElement, Resource cdoResource) {
		String result = null;
		try {
			// Only LOCKED_BY_ME and LOCKED_BY_OTHER map to strings; any other status, no
			// authority, or a RuntimeException during lookup gives null.
			IPermissionAuthority authority = PermissionAuthorityRegistry.getDefault().getPermissionAuthority(
					cdoResource);
			if (authority != null) {
				LockStatus lockStatus = authority.getLockStatus(cdoElement);
				if (LockStatus.LOCKED_BY_ME == lockStatus) {
					result = "locked-by-me"; //$NON-NLS-1$
				} else if (LockStatus.LOCKED_BY_OTHER == lockStatus) {
					result = "locked-by-others"; //$NON-NLS-1$
				}
			}
		} catch (RuntimeException e) {
			// Lock status cannot be resolved, no status is returned.
		}
		return result;
	}

	/**
	 * Additions, removals and viewpoint changes need no action; only notify affects the cache.
	 */
	public void notifyAddSession(Session newSession) {
	}

	public void notifyRemoveSession(Session removedSession) {
	}

	public void viewpointSelected(Viewpoint selectedViewpoint) {
	}

	public void viewpointDeselected(Viewpoint deselectedViewpoint) {
	}

	public void notify(Session updated, int notification) {
		// Clear the cache on this session notification kind
		if (9 == notification) {
			// Other notification kinds leave cached user names in place.
			mapDurableLockingIdToUserName.clear();
		}

	}

}
