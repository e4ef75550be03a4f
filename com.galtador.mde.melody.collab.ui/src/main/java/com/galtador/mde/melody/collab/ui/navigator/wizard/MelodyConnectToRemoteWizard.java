/*
 * Wizard that connects to a collaborative repository and creates a local project from a shared
 * resource. Its pages are a repository location page (added only when none was supplied), a
 * remote-resource and local-name page, and a session settings page with refresh options off.
 * Finish runs a connect operation in a forked, non-cancelable container call. That operation uses
 * a dedicated connection helper and turns capability-control or metadata failures into page
 * errors, a log entry and an error dialog. After session creation the activity explorer opens, and
 * finish is bracketed by long-running operation start and end notifications.
 */
package com.galtador.mde.melody.collab.ui.navigator.wizard;

import com.galtador.mde.capella.team.addons.control.model.result.CapabilitiesControlFailureException;
import com.galtador.mde.cdo.emf.transaction.internal.project.MelodyRemoteProjectConnectionHelper;
import com.galtador.mde.melody.collab.ui.MelodyCollabNavigatorActivator;
import com.galtador.mde.melody.collab.ui.Messages;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.api.util.RemoteProjectConnectionHelper;
import fr.brarivan.dsl.viewpoint.collab.api.util.SiriusPreferencesSaver;
import fr.brarivan.dsl.viewpoint.collab.ui.api.actions.provider.CDOActionsFactory;
import fr.brarivan.dsl.viewpoint.collab.ui.api.wizards.ConnectToRemoteWizard;
import fr.brarivan.dsl.viewpoint.collab.ui.api.wizards.EnterRepositoryLocationWizardPage;
import fr.brarivan.dsl.viewpoint.collab.ui.api.wizards.SelectSessionSettingsPage;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.swt.widgets.Display;
import org.polarsys.capella.common.helpers.operations.LongRunningListenersRegistry;
import org.polarsys.capella.common.platform.sirius.ted.MetadataException;
import org.polarsys.capella.core.sirius.ui.actions.OpenSessionAction;

/**
 * <p>
 * Melody specific wizard to connect to a remote repository (Collaborative
 * Server).
 *</p>
 */
public class MelodyConnectToRemoteWizard extends ConnectToRemoteWizard {
	/** file extension for team project */
	public static final String DOT_TEAM = ".team";

	/**
	 * Replace eclipse ConnectOperation with one embedding Melody Collab
	 * Capabilities mechanism.
	 */
	public class MelodyConnectOperation extends ConnectOperation {

		/**
		 * Bound to the enclosing wizard instance, whose pages showError updates.
		 */
		public MelodyConnectOperation(String projectName, SiriusPreferencesSaver siriusPreferenceSaver, CDORepositoryManager repositoryManager,
				String remoteResourcePath, CDOTransaction cdoTransaction) {
			super(MelodyConnectToRemoteWizard.this, projectName, siriusPreferenceSaver, repositoryManager, remoteResourcePath, cdoTransaction);
		}

		@Override
		protected RemoteProjectConnectionHelper initializeRemoteProjectConnectionHelper(final IProgressMonitor monitor, final CDOTransaction currentTransaction) {
			// Uses the project name, repository manager and remote path held by the parent
			// operation, plus the transaction and monitor passed to this method.
			return new MelodyRemoteProjectConnectionHelper(projectName, repoManager, remoteResourcePath, currentTransaction, monitor);
		}

		@Override
		public void execute(IProgressMonitor monitor) {
			try {
				// Only the two failure types below are caught; any other exception propagates to
				// the container call in performConnectOperation.
				super.execute(monitor);
			} catch (CapabilitiesControlFailureException addonControlFailure) {
				final String message = addonControlFailure.getShortMessage();
				IStatus status = addonControlFailure.getStatus();

				showError(message, Messages.MelodyConnectToRemoteWizard_erroDialogTitle, Messages.MelodyConnectToRemoteWizard_projectCreationErrorMessage, status);
			} catch (MetadataException exception) {
				final IStatus status = exception.getStatus();
				final String message = exception.getMessage();
				showError(message, Messages.MelodyConnectToRemoteWizard_erroDialogTitle, Messages.MelodyConnectToRemoteWizard_projectCreationErrorMessage, status);
			}
		}

		/**
		 * Puts the short message on every page, marks the location page incomplete, logs the
		 * status and queues the dialog. The mask IStatus.ERROR | IStatus.WARNING lets the dialog
		 * list both error and warning children of the status.
		 */
		private void showError(String wizardMessage, String dialogTitle, String dialogMessage, IStatus dialogStatus) {
			repositoryLocationPage.displayError(wizardMessage);
			selectResourceAndLocalProjectNamePage.setHasAdditionalErrors(true);
			selectResourceAndLocalProjectNamePage.displayError(wizardMessage);
			selectSessionSettingsPage.displayError(wizardMessage);
			repositoryLocationPage.setPageComplete(false);

			// Write the error in the Eclipse log
			MelodyCollabNavigatorActivator.getDefault().getLog().log(dialogStatus);
			// Sometimes this method can be called in non UI thread
			Display.getDefault().asyncExec(() -> {
				// Display the error dialog
				ErrorDialog.openError(getShell(), dialogTitle, dialogMessage, dialogStatus, IStatus.ERROR | IStatus.WARNING);
			});
		}
	}

	public MelodyConnectToRemoteWizard() {
	}

	public MelodyConnectToRemoteWizard(EnterRepositoryLocationWizardPage repositoryLocationPage) {
		super(repositoryLocationPage);
	}

	public MelodyConnectToRemoteWizard(EnterRepositoryLocationWizardPage repositoryLocationPage, Set<URI> sourceURIs) {
		super(repositoryLocationPage, sourceURIs);
	}

	@Override
	public void addPages() {
		// Memory session
		final Session memorySession = getMemorySession();

		// A location page passed to a constructor is reused and is not added here; otherwise a
		// default one is built from the memory session and the default repository config.
		if (repositoryLocationPage == null) {
			repositoryLocationPage = new EnterRepositoryLocationWizardPage("locationPage", memorySession, CDOConfigUtils.createDefaultRepositoryConfig());
			repositoryLocationPage.setTitle(CDOActionsFactory.CONNECT_TO_REMOTE);
			addPage(repositoryLocationPage);
		}

		// This needs repositoryLocationPage to be set already, because the page takes that page's
		// transaction when it is constructed.
		selectResourceAndLocalProjectNamePage = new MelodySelectRemoteResourceAndLocalProjectNamePage(memorySession, "selectPage", //$NON-NLS-1$
				Messages.MelodyConnectToRemoteWizard_selectSharedProjectPageTitle, Messages.MelodyConnectToRemoteWizard_selectSharedProjectPageDescription,
				repositoryLocationPage.getTransaction(), this, uris);
		selectResourceAndLocalProjectNamePage.activateOverrideGroup(false);
		selectResourceAndLocalProjectNamePage.setTitle(CDOActionsFactory.CONNECT_TO_REMOTE);
		addPage(selectResourceAndLocalProjectNamePage);

		selectSessionSettingsPage = new SelectSessionSettingsPage() {
			@Override
			protected void initialize() {
				// Project-specific settings follow the collaborative preference default, while
				// refresh at opening and automatic refresh are always switched off.
				Boolean enableProjectSpecificSettings = CDOSiriusActivator.getDefault()
						.getBooleanCollabPreference(CDOSiriusPreferenceKeys.PREF_ENABLE_PROJECT_SPECIFIC_SETTINGS_DEFAULT_VALUE);
				component.setProjectSpecificSettings(enableProjectSpecificSettings);
				component.setRefreshAtOpening(false);
				component.setAutoRefresh(false);
			}
		};
		selectSessionSettingsPage.setTitle(CDOActionsFactory.CONNECT_TO_REMOTE);
		addPage(selectSessionSettingsPage);
	}

	@Override
	protected Set<String> getNaturesID() {
		return Collections.singleton("org.polarsys.capella.project.nature");
	}

	@Override
	protected void postSessionCreation(Session session, IProgressMonitor monitor, Runnable refresh) throws CoreException, InvocationTargetException, InterruptedException {
		// open the activity explorer
		OpenSessionAction.openActivityExplorer(session);

		// Queued on the UI thread, so the refresh runs after this method returns; a null refresh
		// is ignored.
		Display.getDefault().asyncExec(() -> {
			if (refresh != null) {
				refresh.run();
			}
		});
	}

	@Override
	public String getLocalProjectNameFromRemote(String resourcePath) {
		String localProjectName = super.getLocalProjectNameFromRemote(resourcePath);
		// Every ".shared" occurrence becomes ".team", so "model.shared" gives "model.team", and a
		// name without ".shared" is returned unchanged.
		return localProjectName.replace(".shared", DOT_TEAM);
	}

	@Override
	public boolean performFinish() {
		// Listeners are notified before the inherited finish and, through finally, after it even
		// when it throws, with the wizard class as the key.
		LongRunningListenersRegistry.getInstance().operationStarting(getClass());
		try {
			return super.performFinish();
		} finally {
			LongRunningListenersRegistry.getInstance().operationEnded(getClass());
		}
	}

	@Override
	protected String getExplorerViewID() {
		return "capella.project.explorer";
	}

	@Override
	protected void performConnectOperation(String projectName, SiriusPreferencesSaver siriusPreferenceSaver) throws InvocationTargetException, InterruptedException {
		// Reads the manager and transaction from the location page and the resource path from the
		// selection page at call time, so those pages must already be filled in.
		getContainer().run(true, false, new MelodyConnectOperation(projectName, siriusPreferenceSaver, repositoryLocationPage.getRepositoryManager(),
				selectResourceAndLocalProjectNamePage.getResourcePath(), repositoryLocationPage.getTransaction()));

	}

	@Override
	protected Optional<IPath> getNewProjectParentLocation() {
		// A missing cached location gives an empty Optional instead of null.
		return Optional.ofNullable(selectResourceAndLocalProjectNamePage.getCachedLocationPath());
	}

}
