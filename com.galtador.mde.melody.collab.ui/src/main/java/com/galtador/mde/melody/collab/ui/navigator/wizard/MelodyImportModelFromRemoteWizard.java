/*
 * Imports models from a remote repository into local workspace projects, adding Capella-specific
 * checks, project natures and result reporting to the inherited import wizard. The import runs in
 * TeamImportOperation, which first checks the client's installed viewpoint versions against the
 * repository transaction; only when that check passes does the inherited operation run, otherwise
 * errors are shown on the wizard pages and in a dialog. The export override widens the selected
 * URIs with their referenced semantic resources and stores a customised CDOExporter in a field.
 * performPostImportProcesses later reads that same field to sort the exported paths by status into
 * the two columns of a result dialog. performFinish wraps the inherited finish with
 * usage-monitoring events.
 */
package com.galtador.mde.melody.collab.ui.navigator.wizard;

import com.galtador.mde.capella.team.addons.control.model.result.CapabilitiesControlFailureException;
import com.galtador.mde.capella.team.addons.control.model.result.ClientCapabilitiesControlFailureException;
import com.galtador.mde.capella.team.addons.control.model.result.ClientCapabilitiesControlResult;
import com.galtador.mde.capella.team.addons.control.model.util.CapabilitiesController;
import com.galtador.mde.cdo.emf.transaction.internal.project.MelodyRemoteProjectConnectionHelper;
import com.galtador.mde.melody.collab.common.CapellaProjectTypeHelper;
import com.galtador.mde.melody.collab.common.SemanticResourcesHelper;
import com.galtador.mde.melody.collab.ui.MelodyCollabNavigatorActivator;

import fr.brarivan.dsl.viewpoint.collab.api.AbstractImporterExporter;
import fr.brarivan.dsl.viewpoint.collab.api.CDOExporter;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.api.wizards.ImportModelFromRemoteWizard;
import fr.brarivan.dsl.viewpoint.collab.ui.api.wizards.SelectRemoteResourceAndLocalProjectNamePage;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.backup.BackupUnit;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.common.tools.api.resource.ImageFileFormat;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Version;
import org.polarsys.capella.common.tools.report.appenders.usage.UsageMonitoringLogger;
import org.polarsys.capella.common.tools.report.appenders.usage.util.UsageMonitoring;

/**
 * Specific {@link ImportModelFromRemoteWizard} overridden to take into account Capella specificities.<br>
 *
 */
@SuppressWarnings("restriction")
public class MelodyImportModelFromRemoteWizard extends ImportModelFromRemoteWizard {
    /**
     * Separates the selected URIs inside the commit comment built by the export override.
     */
    private static final String LF = "\n";
    /**
     * Written after the image count in formatMessageWithImagesNumber and also searched for in
     * performPostImportProcesses to insert extra warning text, so both uses must keep the same
     * text.
     */
    private static final String IMAGES_END_MSG = " images.";
    /**
     * Replaced on each call of the export override; the post-import dialog reads the statuses
     * recorded by whichever exporter was stored last.
     */
    private CDOExporter exporter;

    /**
     * Import operation that runs the inherited import only after the client capability check
     * succeeds.
     */
    class TeamImportOperation extends MelodyImportModelFromRemoteWizard.ImportOperation {
        TeamImportOperation() {
            super();
        }

        @Override
        public void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException {
            try {

                // Versions of the viewpoints available on this client, which the controller
                // compares with what the repository requires.
                Map<String, Version> availableKitalphaViewpoints = MelodyRemoteProjectConnectionHelper.computeAvailableKitalphaViewpointVersions();
                Map<String, Version> availableSiriusViewpoints = MelodyRemoteProjectConnectionHelper.computeAvailableSiriusViewpointVersions();

                // The controller works on the transaction opened by the repository location page,
                // so that page must already be connected.
                CapabilitiesController addonController = new CapabilitiesController(repositoryLocationPage.getTransaction());
                ClientCapabilitiesControlResult addonControlResult = addonController.checkClientCapabilities(availableKitalphaViewpoints, availableSiriusViewpoints);
                // A failure result ends the operation here: super.execute is skipped, so nothing
                // is created or imported.
                if (addonControlResult instanceof ClientCapabilitiesControlResult.Failure addonControlFailure) {
                    throw new ClientCapabilitiesControlFailureException(addonControlFailure);
                } else {
                    super.execute(monitor);

                }
            } catch (CapabilitiesControlFailureException addonControlFailure) {

                // The short message goes onto the wizard pages, while the status carries the
                // detail for the log and the error dialog.
                String message = addonControlFailure.getShortMessage();
                IStatus status = addonControlFailure.getStatus();

                showError(message, com.galtador.mde.melody.collab.ui.Messages.MelodyImportModelFromRemoteWizard_errorDialogTitle,
                        com.galtador.mde.melody.collab.ui.Messages.MelodyImportModelFromRemoteWizard_projectCreationErrorMessage, status);

            }
        }

        /**
         * Puts the same message on all three pages so the error is visible whichever page is
         * shown, then logs and displays the full status.
         */
        private void showError(String wizardMessage, String dialogTitle, String dialogMessage, IStatus dialogStatus) {
            repositoryLocationPage.displayError(wizardMessage);
            selectRemoteResourcePage.displayError(wizardMessage);
            selectRemoteResourcePage.setHasAdditionalErrors(true);
            optionsPage.displayError(wizardMessage);

            // An incomplete page can keep the wizard from finishing until the location page
            // becomes complete again.
            repositoryLocationPage.setPageComplete(false);

            MelodyCollabNavigatorActivator.getDefault().getLog().log(dialogStatus);
            // The operation is run forked by performImportOperation, so the dialog is posted to
            // the display thread; the mask shows child statuses of error or warning severity.
            Display.getDefault().asyncExec(() -> ErrorDialog.openError(getShell(), dialogTitle, dialogMessage, dialogStatus, IStatus.ERROR | IStatus.WARNING));
        }

    }

    @Override
    protected Set<String> doExportRepositoryResourcesFromRepository(Set<URI> resourceURIs, CDORepositoryManager repositoryManager, boolean replaceExistingResources,
            AbstractImporterExporter.ImportExportImageMode exportImageMode, Map<String, String> localAndRemoteProjectNameMapping, IProgressMonitor monitor)
                    throws RepositoryConnectionException, CoreException {
        // Works on a copy so the caller's set stays unchanged; the commit comment below lists only
        // the user's original selection.
        Set<URI> resourcesToImport = new HashSet<URI>(resourceURIs);
        // References are looked up only for the originally selected URIs, not for resources added
        // by this loop.
        for (URI uri : resourceURIs) {
            resourcesToImport.addAll(SemanticResourcesHelper.getAllReferencedSemanticResources(repositoryLocationPage.getTransaction(), uri));
        }

        // Exporter subclass that accepts Capella resource types as candidates and creates target
        // projects and folders on demand.
        this.exporter = new CDOExporter() {

            @Override
            protected boolean isCandidateResource(String resourcePath) {
                // The inherited answer is kept, so this list can only add candidates and never
                // rejects one the parent accepts.
                boolean shouldBeSelected = super.isCandidateResource(resourcePath);
                String[] fileExtensions = { "capella", "capellafragment", "airdfragment", "afm" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                // The loop stops as soon as one suffix matches. Matching is a plain suffix test
                // without a dot, so "/P/a.afm" is accepted through "afm".
                for (int i = 0; i < fileExtensions.length && !shouldBeSelected; i++) {
                    String fileExtension = fileExtensions[i];
                    if (resourcePath.endsWith(fileExtension)) {
                        shouldBeSelected = true;
                    }
                }

                return shouldBeSelected;

            }

            @Override
            protected void ensurePathAvailability(String fileFullPath) throws CoreException {
                // Project and folder creation here is not reported to the wizard's progress
                // monitor.
                IProgressMonitor monitor = new NullProgressMonitor();
                // Drops the file name, e.g. "/P/sub/dir/m.capella" gives "/P/sub/dir" and project
                // name "P"; segment(0) is null when no segment is left, and then nothing is
                // created.
                IPath parentFolderPath = new Path(fileFullPath).removeLastSegments(1);

                String projectName = parentFolderPath.segment(0);
                if (null != projectName) {
                    // A backup is only wanted when the user chose to override and a project of
                    // that name already exists at the target location.
                    boolean shallBackup = selectRemoteResourcePage.isOverride() && selectRemoteResourcePage.getProjectAlreadyExistsInTargetLocation(projectName);
                    IProject project = null;

                    Map<String, BackupUnit> backupMap = getBackupMap();
                    // A project that already has a backup unit is reused as is, without being
                    // created again.
                    BackupUnit projectBackupUnit = backupMap.get(projectName);
                    if (projectBackupUnit != null) {
                        project = projectBackupUnit.getProject();
                    } else {
                        // Ensures each project is created (and backed up if needed) only once,
                        // even when many exported files fall into it.
                        if (!alreadyProcessedProjects.contains(projectName)) {
                            alreadyProcessedProjects.add(projectName);
                            createProjectAndBackupIfNeeded(shallBackup, selectRemoteResourcePage.isReplace(), projectName, monitor);
                        }
                        // The handle is fetched even for projects processed earlier, so later
                        // files of the same project still get their folders created.
                        project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
                    }

                    // Leaves only the folder part inside the project, e.g. "/P/sub/dir" becomes
                    // "sub/dir".
                    parentFolderPath = parentFolderPath.removeFirstSegments(1);

                    // We create missing folders of the path
                    for (int i = parentFolderPath.segmentCount(); i > 0; i--) {

                        // Builds each prefix from shortest to longest so parents exist first: for
                        // "sub/dir", i=2 yields "sub" and i=1 yields "sub/dir".
                        IPath folderpath = parentFolderPath.removeLastSegments(i - 1);
                        IFolder folder = project.getFolder(folderpath);

                        if (!folder.exists()) {
                            // Forced, local creation of each missing folder; existing folders are
                            // left untouched.
                            folder.create(true, true, monitor);
                        }

                    }
                }

            }

        };
        // Each selected URI is written on its own line with a leading space; referenced resources
        // added above are not listed.
        StringBuilder resourcesInfo = new StringBuilder();
        for (URI uri : resourceURIs) {
            resourcesInfo.append(" ").append(uri.toString()).append(LF); // $NON-NLS-1$
        }
        exporter.setCommitComment("[Import][Wizard]" + resourcesInfo.toString());
        // Exports the widened set, so referenced semantic resources come down together with the
        // selected ones.
        return exporter.exportResourcesFromRepository(resourcesToImport, repositoryManager, replaceExistingResources, exportImageMode,
                localAndRemoteProjectNameMapping, monitor);

    }

    @Override
    protected void performImportOperation() throws InvocationTargetException, InterruptedException {
        // Forked so the import stays off the UI thread, and not cancelable by the user.
        this.getContainer().run(true, false, new MelodyImportModelFromRemoteWizard.TeamImportOperation());

    }

    @Override
    protected Set<String> getNaturesID() {
        // Every imported project gets only this single nature from the wizard; postSessionCreation
        // later sets the nature from the resolved project type.
        return Collections.singleton("org.polarsys.capella.project.nature");
    }

    /**
     * Deliberately empty; the Capella-specific work happens in the overload taking the remote aird
     * path.
     */
    @Override
    protected void postSessionCreation(Session session, IProgressMonitor monitor, Runnable additionalBehavior) {
        // Nothing to do
    }

    @Override
    protected void postSessionCreation(String remoteAirdResourcePath, IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException {

        // Refreshing to depth one makes the project's direct members known to the workspace before
        // its type is resolved from them.
        String localProjectName = selectRemoteResourcePage.getProjectName();
        IProject localProject = ResourcesPlugin.getWorkspace().getRoot().getProject(localProjectName);
        localProject.refreshLocal(IResource.DEPTH_ONE, monitor);

        /*
         * Set project nature from the resolved project type
         */
        CapellaProjectTypeHelper.CapellaProjectType projectNature = CapellaProjectTypeHelper.resolveProjectType(localProject);
        // Applies the nature matching the resolved project type to the freshly imported project.
        CapellaProjectTypeHelper.setCapellaNatureRegardingProjectType(localProject, projectNature);

    }

    @Override
    protected SelectRemoteResourceAndLocalProjectNamePage getSelectRemoteResourceAndLocalProjectNamePage(Session session) {
        MelodySelectRemoteResourceAndLocalProjectNamePage page = new MelodySelectRemoteResourceAndLocalProjectNamePage(session, "selectPage",
                Messages.ImportModelFromRemoteWizard_sharedProjectSelectionPageDescription, Messages.ImportModelFromRemoteWizard_sharedProjectSelectionPageDescription,
                repositoryLocationPage.getTransaction(), this, Collections.EMPTY_SET);
        // Makes the page update its location area whenever another remote resource is selected.
        page.setUpdateLocationAreaOnRemoteResourceSelection(true);
        return page;
    }

    /**
     * Shows the import result in a {@link MelodyImportExportResultDialog}.
     * 
     */
    @Override
    protected void performPostImportProcesses() {
        // Posted to the display thread because the dialog is built from SWT widgets; the exporter
        // is read when this runnable runs.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                // Formatting exported resources
                Set<String> importedResources = formattingResourcesPath(exporter.getResourcesPathByStatus(AbstractImporterExporter.ImportExportResourceStatus.EXPORTED_FROM_SERVER));
                Set<String> importedOverriddenResources = formattingResourcesPath(exporter.getResourcesPathByStatus(AbstractImporterExporter.ImportExportResourceStatus.OVERRIDDEN_EXPORTED_FROM_SERVER));
                Set<String> notSelectedResources = formattingResourcesPath(exporter.getResourcesPathByStatus(AbstractImporterExporter.ImportExportResourceStatus.NON_DISCOVERED_CANDIDATE));
                Set<String> nonOverriddenResources = formattingResourcesPath(exporter.getResourcesPathByStatus(AbstractImporterExporter.ImportExportResourceStatus.NOT_OVERRIDDEN));
                Set<String> readOnlyResources = formattingResourcesPath(exporter.getResourcesPathByStatus(AbstractImporterExporter.ImportExportResourceStatus.READ_ONLY));
                Set<String> notFoundResources = formattingResourcesPath(exporter.getResourcesPathByStatus(AbstractImporterExporter.ImportExportResourceStatus.NOT_FOUND));
                Set<String> tooLargeImages = formattingResourcesPath(exporter.getResourcesPathByStatus(AbstractImporterExporter.ImportExportResourceStatus.INVALID_IMAGE_SIZE));

                // Formatting messages from exported resources
                String importedResourcesMessage = formatMessageWithImagesNumber(importedResources,
                        com.galtador.mde.melody.collab.ui.Messages.MelodyImportModelFromRemoteWizard_textResultImportedResources);
                String overriddenResourcesMessage = formatMessageWithImagesNumber(importedOverriddenResources,
                        com.galtador.mde.melody.collab.ui.Messages.MelodyImportModelFromRemoteWizard_textResultOverriddenResources);
                // Appends the warning reference after the image count; when no images were counted
                // the text is absent and the message stays unchanged.
                overriddenResourcesMessage = overriddenResourcesMessage.replace(IMAGES_END_MSG,
                        IMAGES_END_MSG + " " + com.galtador.mde.melody.collab.ui.Messages.MelodyImportModelFromRemoteWizard_textReferToWarning);

                String notSelectedResourcesMessage = formatMessageWithImagesName(notSelectedResources,
                        com.galtador.mde.melody.collab.ui.Messages.MelodyImportModelFromRemoteWizard_textResultNotSelectedResources);
                String nonOverriddenResourcesMessage = formatMessageWithImagesName(nonOverriddenResources,
                        com.galtador.mde.melody.collab.ui.Messages.MelodyImportModelFromRemoteWizard_textResultNonOverriddenResources);
                String readOnlyResourcesMessage = formatMessageWithImagesName(readOnlyResources,
                        com.galtador.mde.melody.collab.ui.Messages.MelodyImportModelFromRemoteWizard_textResultReadOnlyResources);
                String notFoundResourcesMessage = formatMessageWithImagesName(notFoundResources,
                        com.galtador.mde.melody.collab.ui.Messages.MelodyImportModelFromRemoteWizard_textResultNotFoundResources);
                String tooLargeImagesMessage = formatMessageWithImagesName(tooLargeImages,
                        com.galtador.mde.melody.collab.ui.Messages.MelodyImportModelFromRemoteWizard_textResultTooLargeImages);

                // A tooltip is kept only when its bucket produced a message, so the concatenated
                // tooltips below mention just the categories present.
                String importedResourcesTooltip = importedResourcesMessage.isEmpty() ? ""
                        : com.galtador.mde.melody.collab.ui.Messages.MelodyImportModelFromRemoteWizard_tooltipImportedResources;
                String overriddenResourcesTooltip = overriddenResourcesMessage.isEmpty() ? ""
                        : com.galtador.mde.melody.collab.ui.Messages.MelodyImportModelFromRemoteWizard_tooltipOverriddenResources;
                String notSelectedResourcesTooltip = notSelectedResourcesMessage.isEmpty() ? ""
                        : com.galtador.mde.melody.collab.ui.Messages.MelodyImportModelFromRemoteWizard_tooltipNonSelectedResources;
                String nonOverriddenResourcesTooltip = nonOverriddenResourcesMessage.isEmpty() ? ""
                        : com.galtador.mde.melody.collab.ui.Messages.MelodyImportModelFromRemoteWizard_tooltipNonOverriddenResources;
                String readOnlyResourcesTooltip = readOnlyResourcesMessage.isEmpty() ? ""
                        : com.galtador.mde.melody.collab.ui.Messages.MelodyImportModelFromRemoteWizard_tooltipReadOnlyResources;
                String notFoundResourcesTooltip = notFoundResourcesMessage.isEmpty() ? ""
                        : com.galtador.mde.melody.collab.ui.Messages.MelodyImportModelFromRemoteWizard_tooltipNotFoundResources;
                String tooLargeImagesTooltip = tooLargeImagesMessage.isEmpty() ? ""
                        : com.galtador.mde.melody.collab.ui.Messages.MelodyImportModelFromRemoteWizard_tooltipTooLargeImages;

                // The left column gathers imported resources and the right column everything that
                // was not imported.
                String leftMessage = importedResourcesMessage + overriddenResourcesMessage;
                String rightMessage = notSelectedResourcesMessage + nonOverriddenResourcesMessage + readOnlyResourcesMessage + notFoundResourcesMessage + tooLargeImagesMessage;

                String leftLabel = com.galtador.mde.melody.collab.ui.Messages.MelodyImportModelFromRemoteWizard_labelImportedResources;
                String rightLabel = com.galtador.mde.melody.collab.ui.Messages.MelodyImportModelFromRemoteWizard_labelNonImportedResources;

                String leftTooltip = importedResourcesTooltip + overriddenResourcesTooltip;
                String rightTooltip = notSelectedResourcesTooltip + nonOverriddenResourcesTooltip + readOnlyResourcesTooltip + notFoundResourcesTooltip + tooLargeImagesTooltip;

                String informationMessage = com.galtador.mde.melody.collab.ui.Messages.MelodyImportModelFromRemoteWizard_importSuccessDialogMessage;

                Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
                // Passes both columns with their labels and tooltips, plus a general information
                // message, to the result dialog.
                MelodyImportExportResultDialog dialog = new MelodyImportExportResultDialog(shell, leftMessage, rightMessage, leftLabel, rightLabel, leftTooltip, rightTooltip, informationMessage);
                dialog.setTitle(com.galtador.mde.melody.collab.ui.Messages.MelodyImportModelFromRemoteWizard_dialogTitle);
                dialog.open();
            }
        });
    }

    /**
     * Formats the resource paths: decodes them, removes the "cdo:" prefix and skips representations resources.
     * 
     * @param resources
     *            the set of resource paths
     * @return a sorted and formatted set of resource paths
     */
    private Set<String> formattingResourcesPath(Set<String> resources) {

        // A TreeSet sorts the paths and merges duplicates, including two encoded forms that decode
        // to the same string.
        Set<String> formattedResources = new TreeSet<String>();
        String cdoPrefix = "cdo:"; //$NON-NLS-1$

        for (String res : resources) {
            // Percent-decoding, e.g. "cdo:/P/my%20model.capella" becomes "cdo:/P/my model.capella"
            // and then "/P/my model.capella" once the prefix is removed.
            String formattedPath = URI.decode(res);

            if (formattedPath.startsWith(cdoPrefix)) {
                formattedPath = formattedPath.substring(cdoPrefix.length());
            }

            // Any path containing this text anywhere is dropped, not only those that end with it.
            if (!formattedPath.contains(".representations")) {
                formattedResources.add(formattedPath);
            }

        }
        return formattedResources;
    }

    /**
     * Formats the message so that the user can see the number of images contained in the specified set, followed by
     * the list of the other files if any are present.
     * 
     * @param resources
     *            the set of resource paths.
     * @param msg
     *            the message pattern the formatted list is inserted into.
     * @return the display message.
     */
    private String formatMessageWithImagesNumber(Set<String> resources, String msg) {
        // Stays empty when there are no resources, which callers use to omit the matching tooltip.
        String message = ""; //$NON-NLS-1$
        Set<String> printedResources = new TreeSet<String>();

        // Detects number of images in list
        long imagesNumber = 0;
        for (String res : resources) {
            // Images are only counted; every other path is kept for listing by name.
            if (isImage(res)) {
                imagesNumber += 1;
            } else {
                printedResources.add(res);
            }
        }

        String cr = System.lineSeparator();
        String tab = "\t"; //$NON-NLS-1$

        // Displays the images number
        if (imagesNumber > 0) {
            // Example: three images and one "/P/m.capella" give line break, tab, "3 images.", then
            // line break, tab, "/P/m.capella" and a final line break.
            message = message + cr + tab + imagesNumber + IMAGES_END_MSG;
        }

        if (!printedResources.isEmpty() || imagesNumber > 0) {
            // Displays not imported files if any and the images files number
            if (!printedResources.isEmpty()) {
                // Each name is preceded by a line break and tab, and the whole list ends with one
                // line break.
                message += printedResources.stream().collect(Collectors.joining(cr + tab, cr + tab, cr));
            } else {
                // With images only, a closing line break keeps the layout the same as when files
                // are listed.
                message += cr;
            }

            // The built text fills the {0} placeholder of the message pattern; MessageFormat
            // treats single quotes in the pattern as quoting.
            message = MessageFormat.format(msg, message);
        }
        return message;
    }

    /**
     * Lists every path, images included, as line break plus tab plus path, ending with a line
     * break, e.g. {"/P/a.png"} gives line break, tab, "/P/a.png", line break; returns an empty
     * string for an empty set.
     */
    private String formatMessageWithImagesName(Set<String> resources, String msg) {
        String cr = System.lineSeparator();
        String tab = "\t"; //$NON-NLS-1$

        String message = "";

        if (!resources.isEmpty()) {
            message = resources.stream().collect(Collectors.joining(cr + tab, cr + tab, cr));
            // The list fills the {0} placeholder of the given pattern.
            message = MessageFormat.format(msg, message);
        }

        return message;
    }

    /**
     * Compare the specified filename with the images extensions.
     * 
     * @param imagePath
     *            the file path to check.
     * @return <code>true</code> if the specified file name corresponds to an image extension. <code>false</code> otherwise.
     */
    private boolean isImage(String imagePath) {
        // Lower-casing both sides makes the check case-insensitive, so "A.PNG" matches a "png"
        // format.
        String image = imagePath.toLowerCase();

        for (ImageFileFormat imageFileFormat : Arrays.asList(ImageFileFormat.VALUES)) {
            // The format name is compared as a bare suffix with no dot before it.
            String extension = imageFileFormat.getName().toLowerCase();

            if (image.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean performFinish() {

        // The same event name is used for the start event and for the outcome event.
        String eventName = com.galtador.mde.melody.collab.ui.Messages.MelodyImportModelFromRemoteWizard_eventName;

        // Logged with no status before the import starts, then logged again with OK or ERROR
        // according to the inherited result.
        UsageMonitoringLogger.getInstance().log(eventName, UsageMonitoring.EventStatus.NONE);

        boolean res = super.performFinish();

        if (res) {
            UsageMonitoringLogger.getInstance().log(eventName, UsageMonitoring.EventStatus.OK);
        } else {
            UsageMonitoringLogger.getInstance().log(eventName, UsageMonitoring.EventStatus.ERROR);

        }

        return res;
    }

    @Override
    protected String getExplorerViewID() {
        // Explorer view used by the inherited wizard for the imported project.
        return "capella.project.explorer";
    }

}
