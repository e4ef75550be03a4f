package com.galtador.mde.melody.collab;

import com.galtador.mde.cdo.emf.transaction.internal.change.InvalidationListener;
import com.galtador.mde.melody.collab.query.CDOAirdResourceQuery;
import com.galtador.mde.melody.collab.ui.MelodyCollabNavigatorActivator;
import com.galtador.mde.melody.collab.ui.Messages;
import com.galtador.mde.melody.collab.ui.lock.listeners.SpecificObjectsLocker;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.internal.lock.ChangeFilter;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.net4j.util.event.IListener;
import org.eclipse.sirius.business.api.query.ResourceQuery;
import org.eclipse.sirius.business.api.session.Session;
import org.polarsys.capella.core.sirius.ui.actions.CloseSessionAction;

/**
 * Manage the CDO repository.
 * 
 */
public class MelodyCDORepositoryManager {

	/**
	 * Singleton Holder.
	 */
	static class SingletonHolder {
		static MelodyCDORepositoryManager instance = new MelodyCDORepositoryManager();
	}

	/**
	 * Return the current instance of this manager.
	 * 
	 * @return the current instance of this manager.
	 */
	public static MelodyCDORepositoryManager getInstance() {
		return SingletonHolder.instance;
	}


	public static final String DEFAULT_REPOSITORY = "repoCapella";

	/**
	 * One close action instance is shared by all users of this class.
	 */
	protected static CloseSessionAction closeAction = new CloseSessionAction();

	public void preOpenSession(Session session) {
		if (session != null) {
			checkOlderResources(session);
			MelodyCollabNavigatorActivator.getDefault().log(IStatus.INFO, "Team for Capella -> SESSION OPENING:" + session);
		}
	}

	public void notifySessionOpening(Session session) {
		MelodyCollabNavigatorActivator.getDefault().log(IStatus.INFO, "Team for Capella -> SESSION OPENING");
	}

	public void notifySessionOpened(Session session) {
		MelodyCollabNavigatorActivator.getDefault().log(IStatus.INFO, "Team for Capella -> SESSION OPENED:" + session);
	}

	public void notifySessionConnecting() {
		MelodyCollabNavigatorActivator.getDefault().log(IStatus.INFO, "Team for Capella -> SESSION CONNECTING");
	}

	public void notifySessionConnected(Session session) {
		MelodyCollabNavigatorActivator.getDefault().log(IStatus.INFO, "Team for Capella -> SESSION CONNECTED:" + session);
	}

	public void notifySessionClosing(Session session) {
		// Logging here may fail with an IllegalStateException when the transaction server is
		// inactive, which is downgraded to a warning.
		try {
			MelodyCollabNavigatorActivator.getDefault().log(IStatus.INFO, "Team for Capella -> SESSION CLOSING:" + session);
		} catch (IllegalStateException exception) {
			MelodyCollabNavigatorActivator.getDefault().log(IStatus.WARNING, Messages.MelodyCDORepositoryManager_inactiveTransactionServerWithStoppedServerProbaleCause, exception);
		}
	}

	public void notifySessionClosed(Session session) {
		try {
			MelodyCollabNavigatorActivator.getDefault().log(IStatus.INFO, "Team for Capella -> SESSION CLOSED:" + session);
		} catch (IllegalStateException exception) {
			MelodyCollabNavigatorActivator.getDefault().log(IStatus.WARNING, Messages.MelodyCDORepositoryManager_inactiveTransactionServerWithStoppedServerProbaleCause, exception);
		}
	}

	/**
	 * Remove or detach all CDO resources of the session's resource set which
	 * are not contained into the {@link Session}.
	 * 
	 * @param session
	 *            the current {@link Session}.
	 */
	protected void checkOlderResources(Session session) {
		Resource sessionResource = session.getSessionResource();
		ResourceSet rs = sessionResource.getResourceSet();
		if (rs != null) {
			// The list is copied so that resources can be removed from the resource set while
			// iterating without a concurrent modification failure.
			List<Resource> resources = new ArrayList<Resource>(rs.getResources());
			for (Resource resource : resources) {
				// Only CDO resources are candidates; the session resource, the other session
				// resources and the semantic resources are always kept.
				if (!resource.equals(sessionResource) && resource instanceof CDOResource && !session.getAllSessionResources().contains(resource)) {
					if (!session.getSemanticResources().contains(resource)) {
						// Unloading before removal releases the contents of a resource the session
						// no longer references.
						resource.unload();
						rs.getResources().remove(resource);
					}
				}
			}
		}
	}
	
	public void updateSession(Session session) {

		try {
			// A session with no repository manager is left unchanged; connection failures are
			// logged rather than propagated.
			CDORepositoryManager manager = CDORepositoryManagerRegistry.getRepositoryManager(session);
			if (manager != null) {
				updateTransaction(manager.getOrCreateTransaction(session));
			}
		} catch (RepositoryConnectionException e) {
			MelodyCollabNavigatorActivator.getDefault().log(IStatus.ERROR, Messages.MelodyCDORepositoryManager_transactionCustomizationError, e);
		}

	}

	/**
	 * Performs a series of invocations to provide specific management of
	 * changes for the given transaction.
	 * 
	 * @param transaction
	 *            The transaction to update.
	 */
	public void updateTransaction(CDOTransaction transaction) {
		if (transaction == null) {
			// Nothing to do
			return;
		}

		// A transaction without a change filter cannot get this customization, so this method
		// throws instead of silently leaving it unconfigured.
		ChangeFilter changeFilter = ChangeFilter.getChangeFilterFromTransaction(transaction);
		if (changeFilter != null) {
			// Changes to AIRD or SRM resources are matched by this predicate and handled by the
			// change filter.
			changeFilter.registerResourcePredicate(resource -> new ResourceQuery(resource).isAirdOrSrmResource());
		} else {
			throw new IllegalStateException(Messages.MelodyCDORepositoryManager_noChangeFilterOnTransactionError);
		}

		// The listener check keeps repeated calls on the same transaction from registering a
		// second InvalidationListener.
		boolean invalidationListenerFound = false;
		for (IListener listener : transaction.getListeners()) {
			if (listener instanceof InvalidationListener) {
				invalidationListenerFound = true;
				break;
			}
		}
		if (!invalidationListenerFound) {
			transaction.addListener(new InvalidationListener());
		}

		// Like the listener, this handler is registered once per transaction.
		if (Arrays.stream(transaction.getTransactionHandlers1()).noneMatch(SpecificObjectsLocker.class::isInstance)) {
			transaction.addTransactionHandler(new SpecificObjectsLocker());
		}
	}
	
	/**
	 * Check whether or not the resource is an AIRDRemoteResource, excluding
	 * in-memory resources and fragments.
	 * 
	 * @param resource
	 *            The resource that needs to be tested.
	 * @return Is the resource is an AIRDRemoteResource on not.
	 */
	public boolean isRemoteResource(Resource resource) {
		CDOAirdResourceQuery query = new CDOAirdResourceQuery(resource);
		if (!query.isRemoteResource()) {
			return false;
		}
		URI resourceURI = resource.getURI();
		// Resources whose URI scheme starts with "memory" or whose extension ends with "fragment"
		// never count as remote, even when the query says they are.
		if (resourceURI.scheme().startsWith("memory") || resourceURI.fileExtension().endsWith("fragment")) {
			return false;
		}
		return true;
	}

	/**
	 * Check whether or not the file object is an AIRD file of type
	 * 'AIRDRemoteResource'.
	 * <p>
	 * If the file object doesn't reference an AIRD file or the file object
	 * doesn't reference an AIRD file of type 'AIRDRemoteResource', this method
	 * will return <code>false</code>.
	 * 
	 * @param file
	 *            The file that needs to be tested.
	 * @return <code>true</code> if the file object references an AIRD file of
	 *         type 'AIRDRemoteResource', <code>false</code> otherwise.
	 */
	public boolean isRemoteAirdFile(IFile file) {
		if (file == null) {
			return false;
		}

		// Any failure, from a missing location to malformed XML, is caught below and reported as
		// false rather than thrown.
		try (FileInputStream fis = new FileInputStream(file.getLocation().toFile())) {
			XMLInputFactory factory = XMLInputFactory.newInstance();
			// Do not resolve DTDs or external entities of the parsed file
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			// Only the first event is read, so a file is judged by the namespaces declared on its
			// first element without parsing the rest.
			XMLStreamReader parser = factory.createXMLStreamReader(fis);
			if (parser.hasNext()) {
				// Accessing the first event usually drives the parser to
				// check
				// some of the file's content
				parser.next();
				// Is this AIRD file a remote AIDR file?
				for (int i = 0; i < parser.getNamespaceCount(); i++) {
					String namespacePrefix = parser.getNamespacePrefix(i);
					// A namespace prefix of "cdoconfig", in any letter case, is what marks the
					// file as remote.
					if (namespacePrefix.equalsIgnoreCase("cdoconfig")) { //$NON-NLS-1$
						return true;
					}
				}
			}
			// The early return inside the loop skips this close, leaving only the stream closed by
			// try-with-resources.
			parser.close();
		} catch (Exception e) {
			return false;
		}
		return false;
	}

}
