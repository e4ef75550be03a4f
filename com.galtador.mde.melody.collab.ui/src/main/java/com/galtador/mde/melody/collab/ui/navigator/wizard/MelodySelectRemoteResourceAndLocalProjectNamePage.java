package com.galtador.mde.melody.collab.ui.navigator.wizard;

import com.galtador.mde.melody.collab.ui.Messages;
import com.galtador.mde.melody.collab.ui.internal.ExtendedProjectContentsLocationArea;

import fr.brarivan.dsl.viewpoint.collab.ui.api.wizards.AbstractCreateLocalProjectRemoteWizard;
import fr.brarivan.dsl.viewpoint.collab.ui.api.wizards.SelectRemoteResourceAndLocalProjectNamePage;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.cdo.eresource.CDOResourceNode;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.common.tools.api.util.StringUtil;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.polarsys.capella.core.model.handler.command.CapellaResourceNamingHelper;
import org.polarsys.capella.core.platform.sirius.ui.project.internal.ProjectContentsLocationArea;

/**
 * The wizard page to select the location an validate the choiced project name.
 *
 */
public class MelodySelectRemoteResourceAndLocalProjectNamePage extends SelectRemoteResourceAndLocalProjectNamePage {

	protected ProjectContentsLocationArea locationArea;

	protected ModifyListener locationPathFieldModifyListener;

	/** Flag to enabled/disabled the location area update on remote resource selection */
	protected boolean updateLocationAreaOnRemoteResourceSelection = false;

	protected Map<String, URI> afmUris = new HashMap<>();

	/**
	 * @param session
	 * @param pageName
	 * @param useCaseDescription
	 * @param airdSelectionLabel
	 * @param _transaction
	 * @param createLocalProjectFromRemoteWizard
	 * @param uris
	 */
	public MelodySelectRemoteResourceAndLocalProjectNamePage(Session session, String pageName,
			String useCaseDescription, String airdSelectionLabel, CDOTransaction _transaction,
			AbstractCreateLocalProjectRemoteWizard createLocalProjectFromRemoteWizard, Set<URI> uris) {
		super(session, pageName, useCaseDescription, airdSelectionLabel, _transaction,
				createLocalProjectFromRemoteWizard, uris);
	}

	/**
	 * Gets the Design AFM uri corresponding to the current selected AIRD file.
	 *
	 * @return The AFM uri.
	 */
	public URI getRemoteAFM() {
		return getRemoteAFM(getResourcePath());
	}

	/**
	 * Gets the Design AFM file for a specified resource path.
	 *
	 * @param resourcePath
	 *            the resource path.
	 *
	 * @return the AFM file.
	 */
	protected URI getRemoteAFM(String resourcePath) {
		return afmUris.get(resourcePath);
	}

	protected void processAirdResource(String resourcePath, CDOResourceNode resourceNode) {
		// Each AIRD resource path maps to the AFM URI beside it; a later call for the same path
		// replaces the earlier entry.
		afmUris.put(resourcePath, computeAfmFile(resourceNode));
	}

	protected URI computeAfmFile(CDOResourceNode usableResource) {
		URI resourceUri = usableResource.getURI();
		// Only the last extension is swapped, so "model.aird" gives "model.afm"; a name with no
		// extension just gains ".afm".
		return resourceUri.trimFileExtension().appendFileExtension("afm"); //$NON-NLS-1$
	}

	@Override
	public boolean isPageComplete() {
		// Extra checks run only when the superclass already accepts the page, so its own errors
		// keep priority.
		boolean isPageComplete = super.isPageComplete();

		if (isPageComplete) {
			if (locationArea != null) {
				// Keeps the location area's default path in step with the current project name
				// before the name is validated.
				locationArea.updateProjectName(getProjectName());
			}
			final IStatus nameStatus = CapellaResourceNamingHelper.validateName(getProjectName(),
					IResource.PROJECT);
			if (!nameStatus.isOK()) {
				setErrorMessage(nameStatus.getMessage());
				// Returns early so an invalid name keeps its error message and the page stays
				// incomplete.
				return false;
			}
			// A pending message blocks completion only when it is an error; warnings and info
			// still allow it.
			isPageComplete = getMessage() == null || IMessageProvider.ERROR != getMessageType();
		}

		return isPageComplete;
	}

	/**
	 * Create an return the error reporter to use for the {@link ProjectContentsLocationArea} component.
	 * 
	 * @return the error reporter for the {@link ProjectContentsLocationArea} component.
	 */
	protected ProjectContentsLocationArea.IErrorMessageReporter getErrorReporter() {
		return new ProjectContentsLocationArea.IErrorMessageReporter() {
			public void reportError(String errorMessage) {
				// A location error is shown; a valid location (null) clears only a pending error,
				// so other messages are not overwritten.
				if (errorMessage != null || getMessageType() == IMessageProvider.ERROR) {
					setMessage(errorMessage, IMessageProvider.ERROR);
				}
			}
		};
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);

		locationArea = new ExtendedProjectContentsLocationArea(getErrorReporter(), control);
		locationPathFieldModifyListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				final String projectLocation = locationArea.getProjectLocation();

				// Recomputes completion only when the location text really changed, avoiding
				// repeated work on identical modify events.
				if (!StringUtil.equals(cachedLocationPath, projectLocation)) {
					cachedLocationPath = projectLocation;
					setPageComplete(isPageComplete());
				}
			}
		};
		locationArea.addLocationPathFieldModifyListener(locationPathFieldModifyListener);

		setControl(control);

		// Without a transaction the initial completion check is skipped, leaving the page in its
		// default state.
		if (transaction != null) {
			setPageComplete(isPageComplete());
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// The listener is removed once and then cleared, so a second dispose does nothing here.
		if (locationArea != null && locationPathFieldModifyListener != null) {
			locationArea.removeLocationPathFieldModifyListener(locationPathFieldModifyListener);
			locationPathFieldModifyListener = null;
		}

		afmUris.clear();
	}

	/** 
	 * Returns the location area of the created local project location panel. 
	 * 
	 * @return the location area of the created local project location panel. 
	 */
	public ProjectContentsLocationArea getLocationArea() {
		return locationArea;
	}

	@Override
	protected void computeLocalProjectComplete() {
		if (locationArea != null) {
			final String projectLocation = locationArea.getProjectLocation();

			// Holds only because the location area returns a non-null string; a blank location is
			// flagged but the final status is left to the superclass.
			if (projectLocation.isBlank()) {
				// Show the error message but the complete status can only be computed the super implementation
				setErrorMessage(Messages.MelodySelectRemoteResourceAndLocalProjectNamePage_errorTargetLocation);
				hasAdditionnalErrors = true;
			} else {
				hasAdditionnalErrors = false;
			}
		}

		// Call the super implementation in order to set the final complete status
		super.computeLocalProjectComplete();
	}

	protected String computeLocalProjectPath() {
		return computeLocalProjectPath(getProjectName());
	}

	@Override
	protected String computeLocalProjectPath(String projectName) {
		if (locationArea != null && !locationArea.isDefault()) {
			// A custom location is used as the parent folder, for example "/data/models" and "P"
			// give "/data/models" + separator + "P".
			return locationArea.getProjectLocation() + File.separator + projectName;
		} else {
			return super.computeLocalProjectPath(projectName);
		}
	}

	protected String getConnectedProjectSuffix() {
		return ".team"; //$NON-NLS-1$
	}

	public void addRemoteResourceSelectionListener() {
		comboBox.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				int selectionIndex = ((Combo) e.widget).getSelectionIndex();
				// A negative index means free text or no selection, and nothing is updated then.
				if (selectionIndex >= 0) {
					resourcePath = valueLabels[selectionIndex];

					// Verify if a project of the same name already exists in the workspace
					final ExtendedProjectContentsLocationArea locationArea = (ExtendedProjectContentsLocationArea) getLocationArea();
					if (locationArea != null) {
						boolean locationInitialized = false;

						/* extract the remote model name and its remote project name from the resource path */
						final Path remoteModelPath = Paths.get(resourcePath);
						final String remoteModelName = remoteModelPath.getFileName().toString();
						final Path remoteProjectPath = remoteModelPath.getParent();
						// A path with only a file name has no parent, so no remote project name is
						// found and the location stays default.
						final String remoteProjectName = remoteProjectPath != null
								&& remoteProjectPath.getFileName() != null
										? remoteProjectPath.getFileName().toString()
										: null;

						if (remoteProjectName != null && updateLocationAreaOnRemoteResourceSelection) {
							computeWorkspaceProjects();

							// The first local project with the same name that already holds the
							// model file decides the location.
							for (var aLocalProjectEntry : existingWorkspaceProjets.entrySet()) {
								final IProject aLocalProject = aLocalProjectEntry.getValue();
								final String aLocalProjectName = aLocalProject.getName();

								if (remoteProjectName.equals(aLocalProjectName)) {
									/* the same AIR file must be used if a project matching is found */
									final IFile airdFile = aLocalProject.getFile(remoteModelName);

									if (airdFile.exists()) {
										final IPath workspaceLocation = Platform.getLocation();

										// The parent folder of the local project is compared with
										// the workspace root, so a project stored inside the
										// workspace keeps the default location.
										final IPath localProjectLocation = aLocalProject.getLocation()
												.removeLastSegments(1);

										if (!workspaceLocation.equals(localProjectLocation)) {
											locationArea.useDefaultLocation(false);

											locationArea.setLocation(localProjectLocation.toOSString());

											locationInitialized = true;
										}

										/* only one matching is needed */
										break;
									}
								}
							}
						}

						// Reset to default whenever no matching project outside the workspace was
						// found, so a previous selection's location does not linger.
						if (!locationInitialized) {
							locationArea.useDefaultLocation(true);
							locationArea.setDefaultLocation();
						}

						setPageComplete(isPageComplete());

						// The name proposal must be updated before the location area reads it back
						// through getProjectName().
						updateProjectNameProposalFromResourcePath();

						/*
						 * auto compute the location area default path accordingly to selected remote AIRD and its
						 * descriptor information
						 */
						locationArea.updateProjectName(getProjectName());
					}
				}
			}
		});
	}

	/**
	 * Set the update enabled status of the location area whenever the remote resource selection changes.
	 * 
	 * @param updateLocationAreaOnRemoteResourceSelection
	 *            the new updated status.
	 */
	public void setUpdateLocationAreaOnRemoteResourceSelection(boolean updateLocationAreaOnRemoteResourceSelection) {
		this.updateLocationAreaOnRemoteResourceSelection = updateLocationAreaOnRemoteResourceSelection;
	}

}
