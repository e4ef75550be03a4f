/*
 * Builds the wizard page for exporting a local project, replacing the inherited override choice
 * with a group of radio buttons. createControl lays out a single-column composite, then adds the
 * override group and the inherited connect button. Each radio button runs a callback when it
 * becomes selected, setting the inherited overrideExistingResources flag and the local shouldMerge
 * flag together, and shouldMerge() exposes the merge choice.
 */
package com.galtador.mde.melody.collab.ui.navigator.wizard;

import com.galtador.mde.melody.collab.ui.Messages;

import fr.brarivan.dsl.viewpoint.collab.ui.api.wizards.ExportModelToRemoteWizard;
import fr.brarivan.dsl.viewpoint.collab.ui.api.wizards.SelectLocalProjectToExportWizardPage;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.sirius.common.ui.tools.api.util.SWTUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class MelodySelectLocalProjectToExportWizardPage extends SelectLocalProjectToExportWizardPage {

	/**
	 * Should previous exported resources be merged rather than replaced.
	 */
	private boolean shouldMerge = false;

	/**
	 * Constructor.
	 * 
	 * @param pageName
	 *            page name
	 * @param selection
	 *            previous selection
	 * @param exportModelToRemoteWizard
	 *            owning wizard
	 */
	public MelodySelectLocalProjectToExportWizardPage(String pageName, IStructuredSelection selection, ExportModelToRemoteWizard exportModelToRemoteWizard) {
		super(pageName, selection, exportModelToRemoteWizard);
		setDescription(Messages.MelodySelectLocalProjectToExportWizardPage_description);
	}

	/**
	 * Accessor for {@link #shouldMerge} field.
	 * 
	 * @return {@link #shouldMerge} value.
	 */
	public boolean shouldMerge() {
		return shouldMerge;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		Composite control = SWTUtil.createCompositeBothFill(parent, 1, true);

		Composite group = new Composite(control, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		group.setLayout(gridLayout);
		createOverrideExistingResourcesButton(group);
		createConnectToExportedProjectButton(group);
		// Registered after all children exist, so the page's control is fully built when handed
		// over.
		setControl(control);
	}

	/**
	 * Create radio buttons choosing how existing remote resources are handled.
	 * 
	 * @param parent
	 *            parent composite.
	 */
	// CHECKSTYLE:OFF
	@Override
	protected void createOverrideExistingResourcesButton(Composite parent) {
		Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setLayout(new RowLayout(SWT.VERTICAL));
		group.setText(Messages.MelodySelectLocalProjectToExportWizardPage_overrideGroup);
		createRadioButton(group, Messages.MelodySelectLocalProjectToExportWizardPage_noOverrideLabel,
				Messages.MelodySelectLocalProjectToExportWizardPage_noOverrideHint, () -> {
					// Each callback sets both flags together, so the pair always matches exactly
					// one radio option.
					overrideExistingResources = false;
					shouldMerge = false;
		}).setSelection(!overrideExistingResources);
		
		// The merge option is on unless the property equals "false" in any case; an unset property
		// gives null, which equalsIgnoreCase rejects, so it stays enabled, while "FALSE" disables
		// it.
		boolean enableDiffMergeStrategy = !Boolean.FALSE.toString().equalsIgnoreCase(System.getProperty("com.galtador.mde.melody.collab.export.override.diff.merge.strategy.enable"));
		// When merging is enabled and overriding was preset, this button is left unselected so the
		// merge button below can take the initial selection instead.
		createRadioButton(group,
				Messages.MelodySelectLocalProjectToExportWizardPage_asNewLabel,
				Messages.MelodySelectLocalProjectToExportWizardPage_asNewHint,
				() -> {
					overrideExistingResources = true;
					shouldMerge = false;
		}).setSelection(overrideExistingResources && !enableDiffMergeStrategy);
		
		if (enableDiffMergeStrategy) {
			createRadioButton(group, Messages.MelodySelectLocalProjectToExportWizardPage_mergeLabel,
					Messages.MelodySelectLocalProjectToExportWizardPage_mergeHint,
					() -> {
						overrideExistingResources = true;
						shouldMerge = true;
			}).setSelection(overrideExistingResources && enableDiffMergeStrategy);
		}
	}

	/**
	 * Builds one radio button with the help icon and binds its callback; a null tip leaves the
	 * tooltip unset.
	 */
	private Button createRadioButton(final Group group, final String text, final String tip, final Runnable action) {
		final Button result = new Button(group, SWT.RADIO);
		result.setText(text);
		result.setImage(getHelpIcon());
		if (tip != null) {
			result.setToolTipText(tip);
		}

		result.addSelectionListener(SelectionListener.widgetSelectedAdapter(evt -> {
			// A radio change notifies both the button losing selection and the one gaining it, so
			// this check runs only the newly chosen option's action.
			if (result.getSelection()) {
				action.run();
			}
		}));
		return result;
	}

}
