/*
 * Holds this plug-in's user-facing texts as static strings that Eclipse's NLS fills in once, when
 * the class is first initialized. The static block hands BUNDLE_NAME and this class to
 * NLS.initializeMessages, which reads the matching properties file and copies each value into the
 * public static field whose name equals its key. Callers read the fields directly. No method is
 * called to get a text, and the class is never instantiated.
 */
package com.galtador.mde.melody.collab.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Reading any field from another class triggers class initialization, which runs the static block
 * first, so callers see the loaded texts rather than the default null for every key present in the
 * file. The JVM runs class initialization once and under a lock, so a job thread and the UI thread
 * that both touch a field first still see the same loaded values.
 */
public class Messages extends NLS {
  /**
   * Base name of the properties bundle, resolved through the class loader as
   * com/galtador/mde/melody/collab/ui/messages.properties. For the default locale at load time,
   * locale-specific files such as messages_fr.properties take precedence over the base file, and a
   * later change of locale reloads nothing. Being private and final keeps this constant out of the
   * fields NLS fills, which are only the public static non-final ones. The trailing marker tells
   * Eclipse's string externalization tooling not to report this literal.
   */
  private static final String BUNDLE_NAME = "com.galtador.mde.melody.collab.ui.messages"; //$NON-NLS-1$

  /**
   * Each field's name is the key looked up in the properties file. Renaming a field without its
   * key, or the reverse, leaves the field holding NLS's missing-message text, which names the key
   * instead of the intended wording. The fields must stay public, static and non-final, or NLS
   * skips them and they stay null.
   */
  public static String CDOReadOnlySectionHandler_disableJobName;

  public static String CDOReadOnlySectionHandler_enableJobName;

  public static String CheckLocksTransitionActivity_runTransitionQuestion;

  public static String CheckLocksTransitionActivity_sourceLockedByOtherMessage;

  public static String CheckLocksTransitionActivity_sourceLockedByOtherTitle;

  public static String CheckLocksTransitionActivity_unableToAcquirePreventiveLocksMessage;

  public static String CheckLocksTransitionActivity_unableToAcquirePreventiveLocksTitle;

  public static String CollabLockDecorator_problemResolvingLockOwnerMessage;

  public static String CollabLockDecorator_problemResolvingSessionMessage;

  public static String ConnectToRemoteMelodyAdvanceProjectWizard_connectToRepoSubTask_Name;

  public static String ConnectToRemoteMelodyAdvanceProjectWizard_createCollaborativeSessionTask_Name;

  public static String ConnectToRemoteMelodyAdvanceProjectWizard_title;

  public static String ControlLockFilterAction_tooltip_showAllElement;

  public static String ControlLockFilterAction_tooltip_showOnlyLockedElements;

  public static String DumpModelFromSharedSessionWizard_dumpingTaskName;

  public static String DumpModelFromSharedSessionWizard_title;

  public static String MelodyConnectToRemoteWizard_erroDialogTitle;

  public static String MelodyConnectToRemoteWizard_projectCreationErrorMessage;

  public static String MelodyConnectToRemoteWizard_projectInitializationTaskName;

  public static String MelodyConnectToRemoteWizard_selectSharedProjectPageDescription;

  public static String MelodyConnectToRemoteWizard_selectSharedProjectPageTitle;

  public static String MelodyCDORepositoryManager_inactiveTransactionServerWithStoppedServerProbaleCause;

  public static String MelodyCDORepositoryManager_noChangeFilterOnTransactionError;

  public static String MelodyCDORepositoryManager_transactionCustomizationError;

  public static String MelodyExportModelToRemoteWizard_checkModelsComplianceTaskName;

  public static String MelodyExportModelToRemoteWizard_connectToExportedProjectShellText;

  public static String MelodyExportModelToRemoteWizard_dialogTitle;

  public static String MelodyExportModelToRemoteWizard_emptySelection;

  public static String MelodyExportModelToRemoteWizard_eventName;

  public static String MelodyExportModelToRemoteWizard_exportSuccessDialogMessage;

  public static String MelodyExportModelToRemoteWizard_exportSuccessDialogTitle;

  public static String MelodyExportModelToRemoteWizard_invalidSelection;

  public static String MelodyExportModelToRemoteWizard_labelExportedResources;

  public static String MelodyExportModelToRemoteWizard_labelNonExportedResources;

  public static String MelodyExportModelToRemoteWizard_textReferToWarning;

  public static String MelodyExportModelToRemoteWizard_textResultExportedResources;

  public static String MelodyExportModelToRemoteWizard_textResultNonOverriddenResources;

  public static String MelodyExportModelToRemoteWizard_textResultNotFoundResources;

  public static String MelodyExportModelToRemoteWizard_textResultNotSelectedResources;

  public static String MelodyExportModelToRemoteWizard_textResultOverriddenResources;

  public static String MelodyExportModelToRemoteWizard_textResultReadOnlyResources;

  public static String MelodyExportModelToRemoteWizard_textResultTooLargeImages;

  public static String MelodyExportModelToRemoteWizard_tooltipExportedResources;

  public static String MelodyExportModelToRemoteWizard_tooltipNonOverriddenResources;

  public static String MelodyExportModelToRemoteWizard_tooltipNonSelectedResources;

  public static String MelodyExportModelToRemoteWizard_tooltipNotFoundResources;

  public static String MelodyExportModelToRemoteWizard_tooltipOverriddenResources;

  public static String MelodyExportModelToRemoteWizard_tooltipReadOnlyResources;

  public static String MelodyExportModelToRemoteWizard_tooltipTooLargeImages;

  public static String MelodyImportModelFromRemoteWizard_dialogTitle;

  public static String MelodyImportModelFromRemoteWizard_errorDialogTitle;

  public static String MelodyImportModelFromRemoteWizard_eventName;

  public static String MelodyImportModelFromRemoteWizard_importSuccessDialogMessage;

  public static String MelodyImportModelFromRemoteWizard_labelImportedResources;

  public static String MelodyImportModelFromRemoteWizard_labelNonImportedResources;

  public static String MelodyImportModelFromRemoteWizard_projectCreationErrorMessage;

  public static String MelodyImportModelFromRemoteWizard_textReferToWarning;

  public static String MelodyImportModelFromRemoteWizard_textResultImportedResources;

  public static String MelodyImportModelFromRemoteWizard_textResultNonOverriddenResources;

  public static String MelodyImportModelFromRemoteWizard_textResultNotFoundResources;

  public static String MelodyImportModelFromRemoteWizard_textResultNotSelectedResources;

  public static String MelodyImportModelFromRemoteWizard_textResultOverriddenResources;

  public static String MelodyImportModelFromRemoteWizard_textResultReadOnlyResources;

  public static String MelodyImportModelFromRemoteWizard_textResultTooLargeImages;

  public static String MelodyImportModelFromRemoteWizard_tooltipImportedResources;

  public static String MelodyImportModelFromRemoteWizard_tooltipNonOverriddenResources;

  public static String MelodyImportModelFromRemoteWizard_tooltipNonSelectedResources;

  public static String MelodyImportModelFromRemoteWizard_tooltipNotFoundResources;

  public static String MelodyImportModelFromRemoteWizard_tooltipOverriddenResources;

  public static String MelodyImportModelFromRemoteWizard_tooltipReadOnlyResources;

  public static String MelodyImportModelFromRemoteWizard_tooltipTooLargeImages;

  public static String MelodyMergingImporter_chosenComparisonMethodNotFound;

  public static String MelodyMergingImporter_noApplicableComparison;

  public static String MelodyMergingImporter_selectedApplicableComparisonNotDefault;

  public static String MelodySelectLocalProjectToExportWizardPage_asNewHint;

  public static String MelodySelectLocalProjectToExportWizardPage_asNewLabel;

  public static String MelodySelectLocalProjectToExportWizardPage_description;

  public static String MelodySelectLocalProjectToExportWizardPage_mergeHint;

  public static String MelodySelectLocalProjectToExportWizardPage_mergeLabel;

  public static String MelodySelectLocalProjectToExportWizardPage_noOverrideHint;

  public static String MelodySelectLocalProjectToExportWizardPage_noOverrideLabel;

  public static String MelodySelectLocalProjectToExportWizardPage_overrideGroup;

  public static String MelodySelectRemoteResourceAndLocalProjectNamePage_errorTargetLocation;

  public static String MelodySelectRemoteResourceAndLocalProjectNamePage_errorDifferentProjectsExistOnWSAndFS;

  public static String RefreshMelodyViewerJob_name;

  public static String ReleaseLocksTransitionActivity_lockedElementsWarning;

  public static String SelectLocalProjectNameToImportPage_description;

  public static String SelectLocalProjectNameToImportPage_dumpDescription;

  public static String SelectLocalProjectNameToImportPage_loadAllRepresentationsLabel;

  public static String TeamStatusHandler_errorOnCommitMessage;

  public static String TransfoEngineExt_elementLockedByOtherMessage;

  public static String TransfoEngineExt_OperationCancelMessage;

  public static String TransfoEngineExt_OperationCancelMessageImpossibleToLockElement;

  public static String TransfoEngineExt_OperationCancelMessageLockedElements;

  /**
   * Fields declared above the static block are filled by NLS when the block runs. A field declared
   * below it with an initializer would have that initializer run afterwards and replace the loaded
   * text, so new fields belong above the block.
   */
  public static String UpdateLockDecorationJob_name;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * The private constructor leaves the class usable only through its static fields. NLS needs no
   * instance, since it writes the fields reflectively on the class itself.
   */
  private Messages() {
  }
}
