/*
 * Lets the user choose the name of the local project an import will create, proposing one built
 * from the remote resource path and offering a checkbox to load all representations. Each edit of
 * the name field caches the text, then recomputes a completeness flag by checking it against
 * workspace project names and the matching folder under the workspace root, and sets or clears the
 * page error message. isPageComplete only returns that stored flag, so computeLocalProjectComplete
 * must run first for a change to show. The checkbox state is exposed separately through
 * loadAllRepresentations.
 */
package com.galtador.mde.melody.collab.ui.navigator.wizard;

import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.api.wizards.AbstractCreateLocalProjectRemoteWizard;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.common.ui.tools.api.util.SWTUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The wizard page to select a valid local project name.
 * 
 */
public class SelectLocalProjectNameToImportPage extends WizardPage {

	/** For local project name selection. */
	private Text text;

	/** The lower-cased names of the projects existing in the workspace */
	private Collection<String> existingWorkspaceProjets;

	/** Holds the complete status through out the whole wizard. */
	private boolean localProjectComplete;

	/** Used to load or not all representations when importing the remote repository */
	private boolean loadAllRepresentations = false;

	/** The local project name. */
	private String cachedProjectName = ""; //$NON-NLS-1$

	/**
	 * Supplies the proposed project name derived from resourcePath when the controls are built.
	 */
	private AbstractCreateLocalProjectRemoteWizard createLocalProjectFromRemoteWizard;

	private String resourcePath;

	/**
	 * Constructor of the page for configuring of the local project and remote resource details
	 * 
	 * @param session
	 * @param pageName
	 * @param resourcePath
	 * @param createLocalProjectFromRemoteWizard
	 */
	public SelectLocalProjectNameToImportPage(Session session, String pageName, String resourcePath,
			AbstractCreateLocalProjectRemoteWizard createLocalProjectFromRemoteWizard) {
		super(pageName);
		this.createLocalProjectFromRemoteWizard = createLocalProjectFromRemoteWizard;
		this.resourcePath = resourcePath;
	}

	public void createControl(Composite parent) {
		Composite mainComposite = SWTUtil.createCompositeBothFill(parent, 2, true);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.verticalSpacing = 12;
		layout.makeColumnsEqualWidth = false;
		layout.marginBottom = 20;
		mainComposite.setLayout(layout);

		// Create the contextual description of the wizard.
		createDescriptionGroup(mainComposite);

		Label selectLabel = new Label(mainComposite, SWT.NONE);
		selectLabel.setText(Messages.SelectRemoteResourceAndLocalProjectNamePage_localProjectNameLabel);

		GridData textData = new GridData();
		textData.horizontalAlignment = GridData.FILL;
		textData.grabExcessHorizontalSpace = true;
		textData.minimumWidth = 150;
		text = new Text(mainComposite, SWT.BORDER);
		text.setLayoutData(textData);
		// The name is cached before the check because getProjectName reads the cache, and the
		// check runs before setPageComplete because isPageComplete only returns its result.
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				cachedProjectName = text.getText();
				computeLocalProjectComplete();
				setPageComplete(isPageComplete());
			}
		});

		// The proposal is the wizard's name for the remote resource, a space, then a localized
		// description text; text must already exist here because setProjectName writes into it.
		setProjectName(createLocalProjectFromRemoteWizard.getLocalProjectNameFromRemote(resourcePath) + " " //$NON-NLS-1$
				+ com.galtador.mde.melody.collab.ui.Messages.SelectLocalProjectNameToImportPage_dumpDescription);

		final Button loadAllRepresentationsButton = new Button(mainComposite, SWT.CHECK);
		loadAllRepresentationsButton.setText(com.galtador.mde.melody.collab.ui.Messages.SelectLocalProjectNameToImportPage_loadAllRepresentationsLabel);
		// Both callbacks copy the box's current state, so the flag follows it whichever selection
		// event arrives.
		loadAllRepresentationsButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				loadAllRepresentations = loadAllRepresentationsButton.getSelection();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				loadAllRepresentations = loadAllRepresentationsButton.getSelection();
			}

		});
		// The box starts from the field, which is false unless it was changed before the controls
		// were built.
		loadAllRepresentationsButton.setSelection(loadAllRepresentations);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 2;
		loadAllRepresentationsButton.setLayoutData(gridData);

		setControl(mainComposite);

	}

	private void createDescriptionGroup(Composite parent) {
		Composite composite = SWTUtil.createCompositeHorizontalFill(parent, 2, false);
		GridData descriptionData = new GridData();
		descriptionData.horizontalAlignment = GridData.FILL;
		descriptionData.grabExcessHorizontalSpace = true;
		descriptionData.minimumWidth = 150;
		descriptionData.horizontalSpan = 2;
		composite.setLayoutData(descriptionData);
		Label descriptionWarning = new Label(composite, SWT.NONE);
		descriptionWarning.setImage(JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_WARNING));
		Label descriptionLabel = new Label(composite, SWT.WRAP);
		descriptionLabel.setText(com.galtador.mde.melody.collab.ui.Messages.SelectLocalProjectNameToImportPage_description);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 400;
		descriptionLabel.setLayoutData(gridData);
	}

	/**
	 * Can be stale until computeLocalProjectComplete has run after the latest name change.
	 */
	public boolean isPageComplete() {
		return localProjectComplete;
	}

	/**
	 * Compute the state of the local project.
	 */
	protected void computeLocalProjectComplete() {
		// An empty name fails at once and skips the workspace scan.
		localProjectComplete = getProjectName().length() > 0;
		if (localProjectComplete) {
			// Workspace names are read once, lower-cased, on the first non-empty name, so projects
			// created later while the page is open are not seen; with a project "Model", typing
			// "model" or "MODEL" is rejected.
			if (existingWorkspaceProjets == null) {
				existingWorkspaceProjets = new LinkedHashSet<>();
				for (IProject existingProject : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
					existingWorkspaceProjets.add(existingProject.getName().toLowerCase());
				}
			}
			localProjectComplete = localProjectComplete
					&& !existingWorkspaceProjets.contains(getProjectName().toLowerCase());
		}

		// An empty name gets its own message; any other failure here is a case-insensitive clash
		// with a workspace project.
		if (!localProjectComplete) {
			if (getProjectName().isEmpty()) {
				setErrorMessage("The project name can't be empty"); //$NON-NLS-1$
			} else {
				setErrorMessage("A project with the same name already exists in your workspace"); //$NON-NLS-1$
			}
		} else if (new File(computeLocalProjectPath()).exists()) {
			localProjectComplete = false;
			setErrorMessage("A project with the same name already exists on the disk"); //$NON-NLS-1$
		} else {
			setErrorMessage(null);
		}
	}

	/**
	 * Resolves the name against the workspace root location, so a root /ws and the name "Foo" give
	 * /ws/Foo in the platform's separator form.
	 */
	protected String computeLocalProjectPath() {
		return ResourcesPlugin.getWorkspace().getRoot().getLocation().append(getProjectName()).toOSString();
	}

	public boolean loadAllRepresentations() {
		return loadAllRepresentations;
	}

	public void setProjectName(String projectName) {
		text.setText(projectName);
		cachedProjectName = projectName;
	}

	public String getProjectName() {
		return cachedProjectName;
	}

	/**
	 * Does nothing when there is no shell or display; otherwise syncExec runs setErrorMessage on
	 * the UI thread and blocks the calling thread until it has run.
	 */
	public void displayError(final String message) {
		final WizardPage page = this;
		if (getShell() != null && getShell().getDisplay() != null) {
			getShell().getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					page.setErrorMessage(message);
				}
			});
		}
	}
}
