/*
 * Holds localized texts for the wizard's titles, progress task names and selection errors. NLS
 * assigns each public static field from the bundle named below, matched by field name, when the
 * class loads.
 */
package com.galtador.mde.melody.collab.ui.navigator.wizard;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.galtador.mde.melody.collab.ui.navigator.wizard.messages"; //$NON-NLS-1$
	public static String ConnectToRemoteMelodyAdvanceProjectWizard_ConnectToRepoSubTask_Name;
	public static String ConnectToRemoteMelodyAdvanceProjectWizard_CreateCollaborativeSessionTask_Name;
	public static String ConnectToRemoteMelodyAdvanceProjectWizard_Title;
	public static String MelodyExportModelToRemoteWizard_EmptySelection;
	public static String MelodyExportModelToRemoteWizard_InvalidSelection;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor keeps this static-only holder from being instantiated.
	 */
	private Messages() {
	}
}
