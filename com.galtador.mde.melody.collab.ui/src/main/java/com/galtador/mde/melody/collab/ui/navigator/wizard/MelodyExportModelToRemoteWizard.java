/*
 * Customizes the inherited export-to-repository wizard. It builds its own three pages (repository
 * location, local project choice, images) and allows finishing only when every selected element
 * holds an .aird file in a project with one of two accepted natures and without a third. It checks
 * model compliance and then exports through a MelodyMergingImporter. The selection saved in init
 * is shared by canFinish, collectAirdURIs and the project page. After export, the importer's
 * paths, grouped by status, are joined into an exported and a not-exported text and shown in a
 * result dialog on the UI thread, while performFinish wraps the inherited finish in
 * usage-monitoring events.
 */
package com.galtador.mde.melody.collab.ui.navigator.wizard;

import com.galtador.mde.melody.collab.ui.Messages;
import com.galtador.mde.melody.collab.ui.internal.importer.MelodyMergingImporter;

import fr.brarivan.dsl.viewpoint.collab.api.AbstractImporterExporter;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.ui.api.wizards.EnterRepositoryLocationWizardPage;
import fr.brarivan.dsl.viewpoint.collab.ui.api.wizards.ExportModelToRemoteWizard;
import fr.brarivan.dsl.viewpoint.collab.ui.api.wizards.SelectImagesToExportWizardPage;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.sirius.common.tools.api.resource.ImageFileFormat;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.polarsys.capella.common.tools.report.appenders.usage.UsageMonitoringLogger;
import org.polarsys.capella.common.tools.report.appenders.usage.util.UsageMonitoring;
import org.polarsys.capella.core.platform.sirius.ui.session.CapellaSessionHelper;

/**
 * Overrides ExportModelToRemoteWizard, in order to change:
 * - displayed pages
 * - shown messages
 */
public class MelodyExportModelToRemoteWizard extends ExportModelToRemoteWizard {

	/**
	 * Suffix written after an image count; performPostExportProcesses also searches for it to
	 * insert the warning reference, so changing it affects both places.
	 */
	private static final String IMAGES_END_MSG = " images."; //$NON-NLS-1$

	/**
	 * Selection given to init; canFinish, collectAirdURIs and the project page all read it, and it
	 * stays null until init runs.
	 */
	private IStructuredSelection selection;

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
		super.init(workbench, selection);
	}

	@Override
	public void addPages() {
		// Pages are added in this order, and canFinish writes its errors to getPages()[0], so this
		// location page must stay first.
		repositoryLocationPage = new EnterRepositoryLocationWizardPage("locationPage", getMemorySession(), //$NON-NLS-1$
				CDOConfigUtils.createDefaultRepositoryConfig());
		repositoryLocationPage.setTitle(MelodyExportModelToRemoteWizard.WIZARD_TITLE);
		addPage(repositoryLocationPage);

		// doImportLocalFilesOnRepository casts selectLocalProjectPage to
		// MelodySelectLocalProjectToExportWizardPage, so it must remain of that type.
		selectLocalProjectPage = new MelodySelectLocalProjectToExportWizardPage("selectLocalProjectPage",
				selection, this);
		selectLocalProjectPage.setTitle(MelodyExportModelToRemoteWizard.WIZARD_TITLE);
		addPage(selectLocalProjectPage);

		imagesToExportPage = new SelectImagesToExportWizardPage("selectImagesToExport");
		imagesToExportPage.setTitle(MelodyExportModelToRemoteWizard.WIZARD_TITLE);
		addPage(imagesToExportPage);
	}

	@Override
	public boolean shouldConnectToExportedProject() {
		return false;
	}

	@Override
	protected void performPostExportProcesses() {
		// asyncExec queues the dialog on the UI thread without blocking the caller; the runnable
		// reads importer only when it runs, so the field must still hold the importer set by
		// doImportLocalFilesOnRepository.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				
				// Each status is fetched separately and passed through formattingResourcesPath, so
				// .project paths are dropped and the remaining paths come out sorted.
				Set<String> exportedResources = formattingResourcesPath(importer.getResourcesPathByStatus(AbstractImporterExporter.ImportExportResourceStatus.IMPORTED_TO_SERVER));
				Set<String> exportedOverriddenResources = formattingResourcesPath(importer.getResourcesPathByStatus(AbstractImporterExporter.ImportExportResourceStatus.OVERRIDDEN_IMPORTED_TO_SERVER));
				Set<String> notSelectedResources = formattingResourcesPath(importer.getResourcesPathByStatus(AbstractImporterExporter.ImportExportResourceStatus.NON_DISCOVERED_CANDIDATE));
				Set<String> nonOverriddenResources = formattingResourcesPath(importer.getResourcesPathByStatus(AbstractImporterExporter.ImportExportResourceStatus.NOT_OVERRIDDEN));
				Set<String> readOnlyResources = formattingResourcesPath(importer.getResourcesPathByStatus(AbstractImporterExporter.ImportExportResourceStatus.READ_ONLY));
				Set<String> notFoundResources = formattingResourcesPath(importer.getResourcesPathByStatus(AbstractImporterExporter.ImportExportResourceStatus.NOT_FOUND));
				Set<String> tooLargeImages = formattingResourcesPath(importer.getResourcesPathByStatus(AbstractImporterExporter.ImportExportResourceStatus.INVALID_IMAGE_SIZE));

				// messages
				String exportedResourcesMessage = formatMessageWithImagesNumber(exportedResources, Messages.MelodyExportModelToRemoteWizard_textResultExportedResources);
				// Only the exported and overridden sets use the count form, where images appear as
				// "N images."; every other set lists each path, images included.
				String overriddenResourcesMessage = formatMessageWithImagesNumber(exportedOverriddenResources, Messages.MelodyExportModelToRemoteWizard_textResultOverriddenResources);
				// Example: "\n\t3 images." becomes "\n\t3 images. " followed by the warning
				// reference. If no overridden images were counted, the suffix is absent and
				// nothing is inserted.
				overriddenResourcesMessage = overriddenResourcesMessage.replace(IMAGES_END_MSG, IMAGES_END_MSG +" "+Messages.MelodyExportModelToRemoteWizard_textReferToWarning);
				String notSelectedResourcesMessage = formatMessageWithImagesName(notSelectedResources, Messages.MelodyExportModelToRemoteWizard_textResultNotSelectedResources);
				String nonOverriddenResourcesMessage = formatMessageWithImagesName(nonOverriddenResources, Messages.MelodyExportModelToRemoteWizard_textResultNonOverriddenResources);
				String readOnlyResourcesMessage = formatMessageWithImagesName(readOnlyResources, Messages.MelodyExportModelToRemoteWizard_textResultReadOnlyResources);
				String notFoundResourcesMessage = formatMessageWithImagesName(notFoundResources, Messages.MelodyExportModelToRemoteWizard_textResultNotFoundResources);
				String tooLargeImagesMessage = formatMessageWithImagesName(tooLargeImages, Messages.MelodyExportModelToRemoteWizard_textResultTooLargeImages);
				
				// tooltips
				String exportedResourcesTooltip = (exportedResourcesMessage.isEmpty()) ? "" : Messages.MelodyExportModelToRemoteWizard_tooltipExportedResources; //$NON-NLS-1$
				// A tooltip is kept only when its message is non-empty, meaning its set had at
				// least one entry, so the concatenated tooltips below name only sections that
				// appear.
				String overriddenResourcesTooltip = (overriddenResourcesMessage.isEmpty()) ? "" : Messages.MelodyExportModelToRemoteWizard_tooltipOverriddenResources; //$NON-NLS-1$
				String notSelectedResourcesTooltip = (notSelectedResourcesMessage.isEmpty()) ? "" : Messages.MelodyExportModelToRemoteWizard_tooltipNonSelectedResources; //$NON-NLS-1$
				String nonOverriddenResourcesTooltip = (nonOverriddenResourcesMessage.isEmpty()) ? "" : Messages.MelodyExportModelToRemoteWizard_tooltipNonOverriddenResources; //$NON-NLS-1$
				String readOnlyResourcesTooltip = (readOnlyResourcesMessage.isEmpty()) ? "" : Messages.MelodyExportModelToRemoteWizard_tooltipReadOnlyResources; //$NON-NLS-1$
				String notFoundResourcesTooltip = (notFoundResourcesMessage.isEmpty()) ? "" : Messages.MelodyExportModelToRemoteWizard_tooltipNotFoundResources; //$NON-NLS-1$
				String tooLargeImagesTooltip = (tooLargeImagesMessage.isEmpty()) ? "" : Messages.MelodyExportModelToRemoteWizard_tooltipTooLargeImages; //$NON-NLS-1$

				// The left column gathers what reached the server, and the right column gathers
				// each reason a resource was not exported; empty sections add empty strings.
				String leftMessage = exportedResourcesMessage + overriddenResourcesMessage;
				String rightMessage = notSelectedResourcesMessage + nonOverriddenResourcesMessage + readOnlyResourcesMessage + notFoundResourcesMessage + tooLargeImagesMessage;

				String leftLabel = Messages.MelodyExportModelToRemoteWizard_labelExportedResources;
				String rightLabel = Messages.MelodyExportModelToRemoteWizard_labelNonExportedResources;
				
				String leftTooltip = exportedResourcesTooltip + overriddenResourcesTooltip;
				String rightTooltip = notSelectedResourcesTooltip + nonOverriddenResourcesTooltip + readOnlyResourcesTooltip + notFoundResourcesTooltip + tooLargeImagesTooltip;
				
				String informationMessage = Messages.MelodyExportModelToRemoteWizard_exportSuccessDialogMessage;

				Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
				MelodyImportExportResultDialog dialog = new MelodyImportExportResultDialog(shell, leftMessage, rightMessage, leftLabel, rightLabel, leftTooltip, rightTooltip, informationMessage);
				dialog.setTitle(Messages.MelodyExportModelToRemoteWizard_dialogTitle);
				dialog.open();
			}
		});
	}
	
	/**
	 * After import or export, some resources contain a '.project' file that will have its full path real path. 
	 * 
	 * @param resources set of resources path from where '.project' files invalid resources will be removed
	 * @return set of formatted resources path 
	 */
	private Set<String> formattingResourcesPath(Set<String> resources){
		// A TreeSet sorts the paths and drops duplicates, and the input set is only read. Any path
		// ending in ".project" is removed. Example: {"/P/m.aird", "/P/.project"} gives
		// {"/P/m.aird"}.
		Set<String> formattedResources = new TreeSet<String>();
		String projectResource = ".project"; //$NON-NLS-1$
		for (String res : resources) {
			if (!res.endsWith(projectResource)) {
				formattedResources.add(res);
			}
		}
		return formattedResources;
	}
	
	/**
	 * Displays images only by number, no need to display absolutely all the images name
	 * 
	 * @param resources impacted resources to display
	 * @param msg message in which the number of image is added
	 * @return a formatted message
	 */
	private String formatMessageWithImagesNumber(Set<String> resources, String msg) {
		// Returns "" when the set is empty, leaving msg unformatted so the section disappears.
		// Example: two image paths and "/P/m.aird" give cr+tab+"2 images." then
		// cr+tab+"/P/m.aird"+cr, placed into {0} of msg. With only images, the text ends with the
		// count and a line break.
		String message = "";  //$NON-NLS-1$
		Set<String> printedResources = new TreeSet<String>();
		long imagesNumber = 0L;
				
		for(String res : resources) {
			if(isImage(res)) {
				imagesNumber ++;
			} else {
				printedResources.add(res);
			}
		}
		
		String cr = System.lineSeparator();
		String tab = "\t"; //$NON-NLS-1$
		
		if(imagesNumber > 0L) {
			String imagesNumberText = String.valueOf(imagesNumber) + IMAGES_END_MSG;
			message += cr + tab + imagesNumberText;
		}
		
		if (!printedResources.isEmpty() || imagesNumber > 0L) {
			if (!printedResources.isEmpty()) {
				message += printedResources.stream().collect(Collectors.joining(cr + tab, cr + tab, cr));
			}
			else {
				message += cr;
			}
			// MessageFormat puts the built text into argument {0}; single quotes in msg act as
			// escapes, not literal characters.
			message = MessageFormat.format(msg, message);
		}
		
		return message;
	}	
	
	/**
	 * Displays the list of impacted resource.
	 * 
	 * @param resources impacted resources to display
	 * @param msg message in which resources paths will be added
	 * @return a formatted message
	 */
	private String formatMessageWithImagesName(Set<String> resources, String msg) {
		String cr = System.lineSeparator();
		String tab = "\t"; //$NON-NLS-1$
		
		String message = ""; //$NON-NLS-1$
		if (!resources.isEmpty()) {
			// Example: {"/P/a", "/P/b"} gives cr+tab+"/P/a"+cr+tab+"/P/b"+cr, inserted into {0};
			// an empty set returns "".
			message = resources.stream().collect(Collectors.joining(cr + tab, cr + tab, cr));
			message = MessageFormat.format(msg, message);
		}
		
		return message;
	}
	
	/**
	 * Checks if a resource is an image.
	 *  
	 * @param imagePath path to the image to check
	 * @return <code>true</code> if it is an image or <code>false</code> otherwise
	 */
	private boolean isImage(String imagePath) {
		// Both the path and each format name are lower-cased, so matching ignores case; it tests
		// only the end of the path and returns true on the first format that matches.
		String image = imagePath.toLowerCase();
		Iterator<ImageFileFormat> iterator = Arrays.asList(ImageFileFormat.VALUES).iterator();
		
		while (iterator.hasNext()) {
			ImageFileFormat imageExtension = iterator.next();
			String extension = imageExtension.getName().toLowerCase();
			if (image.endsWith(extension)) {
				return true;
			}
		}
		
		return false;
	}

	@Override
	protected void collectAirdURIs(Set<URI> uris, Object object) throws CoreException {
		// A null object means the wizard's own selection: each selected element is passed to the
		// inherited collector, and the inherited call with null still runs afterwards.
		if (object == null) {
			for (Object element : selection.toList()) {
				super.collectAirdURIs(uris, element);
			}
		}
		super.collectAirdURIs(uris, object);
	}

	@Override
	public boolean canFinish() {
		
		// Every error text goes to the first page, whichever page is visible, and the first
		// failing element ends the check.
		if(selection == null || selection.isEmpty()){
			((WizardPage) getPages()[0]).setMessage(Messages.MelodyExportModelToRemoteWizard_emptySelection, WizardPage.ERROR);
			return false;
		}
		else{

			try{
			
				for (Object o : selection.toList()) {
					// A selected element that is not a resource, or holds no .aird file, makes the
					// whole selection invalid.
					IFile airdFile = getAirdFile(o);
	
					if (airdFile != null) {
						// A project passes only if it has one of the two accepted natures and
						// lacks the excluded one. hasNature throws CoreException when the project
						// is closed or does not exist, and that case is handled below.
						if(airdFile.getProject() == null ||
								(!airdFile.getProject().hasNature("org.polarsys.capella.project.nature") && //$NON-NLS-1$
								!airdFile.getProject().hasNature("org.polarsys.capella.library.nature")) //$NON-NLS-1$
								||
								airdFile.getProject().hasNature("com.galtador.mde.teamforcapella.project.nature")) //$NON-NLS-1$
						{
							((WizardPage) getPages()[0]).setMessage(Messages.MelodyExportModelToRemoteWizard_invalidSelection, WizardPage.ERROR);
							return false;
						}
					} else {
						((WizardPage) getPages()[0]).setMessage(Messages.MelodyExportModelToRemoteWizard_invalidSelection, WizardPage.ERROR);
						return false;
					}
				}
			}
			catch(CoreException ex){
				// No error text is set on this path, so the page keeps whatever message it already
				// showed.
				return false;
			}
			
			// The inherited check runs only after every selected element has passed.
			return super.canFinish();
		}
	}

	/**
	 * Visits the resource and all its descendants and returns an .aird file found among them;
	 * because the visit goes on after a match, the last one visited is kept. Returns null for a
	 * non-resource, when no .aird exists, or when the visit fails. The one-element array lets the
	 * anonymous visitor store its result.
	 */
	public static IFile getAirdFile(Object o) {
		if (!(o instanceof IResource))
			return null;

		IResource resource = (IResource) o;
		final IFile[] airdFile = new IFile[1];
		IResourceVisitor airdFinder = new IResourceVisitor() {
			public boolean visit(IResource someResource) throws CoreException {
				if (someResource instanceof IFile && "aird".equals(someResource.getFileExtension())) { //$NON-NLS-1$
					airdFile[0] = (IFile) someResource;
					return false;
				}
				return true;
			}
		};

		try {
			resource.accept(airdFinder);
		} catch (CoreException ce) {
			return null;
		}

		return airdFile[0];
	}

	@Override
	protected Set<String> doImportLocalFilesOnRepository(Set<URI> urisOfLocalFilesToImport, CDORepositoryManager repositoryManager, boolean replaceExistingCDOResources, IProgressMonitor monitor) throws RepositoryConnectionException, CommitException, CoreException {
		// Two work units: one for the compliance check and one handed to the importer through
		// SubProgressMonitor.
		monitor.beginTask("", 2); //$NON-NLS-1$
		monitor.subTask(Messages.MelodyExportModelToRemoteWizard_checkModelsComplianceTaskName);

		/*
		 * Check that all the concerned models are compatible with Melody.
		 */
		for (URI uriOfLocalFileToImport : urisOfLocalFilesToImport) {
			// Any status that is not OK is rethrown as CoreException and stops the export before
			// the importer is created or anything is committed.
			IStatus modelComplianceStatus = CapellaSessionHelper.checkModelsFullCompliancy(uriOfLocalFileToImport);
			if (!modelComplianceStatus.isOK()) {
				throw new CoreException(modelComplianceStatus);
			}
		}

		monitor.worked(1);

		StringBuilder resourcesInfo = new StringBuilder();
		for (URI uri : urisOfLocalFilesToImport) {
			// Example: one URI "/P/m.aird" with merge chosen gives the commit comment
			// "[Export][Wizard][Merge] /P/m.aird\n". When both options are set, merge is checked
			// first and wins.
			resourcesInfo.append(" ").append(uri.toPlatformString(true)).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		String overrideStrategy = ""; //$NON-NLS-1$
		if (((MelodySelectLocalProjectToExportWizardPage) selectLocalProjectPage).shouldMerge()) {
			overrideStrategy = "[Merge]"; //$NON-NLS-1$
		} else if (selectLocalProjectPage.isOverrideExistingResources()) {
			overrideStrategy = "[Replace]"; //$NON-NLS-1$
		}

		// The importer goes into the inherited field, where performPostExportProcesses later reads
		// its per-status paths; the merge flag must be set before importLocalFilesIntoRepository
		// runs.
		importer = new MelodyMergingImporter(repositoryLocationPage.getTransaction());

		importer.setCommitComment("[Export][Wizard]" + overrideStrategy + resourcesInfo.toString()); //$NON-NLS-1$
		((MelodyMergingImporter) importer).setShouldMerge(((MelodySelectLocalProjectToExportWizardPage) selectLocalProjectPage).shouldMerge());
		Set<String> createdResources = importer.importLocalFilesIntoRepository(urisOfLocalFilesToImport, repositoryManager, replaceExistingCDOResources, true, imagesToExportPage.getAllImagesToExport(), imagesToExportPage.isOverrideExistingImages(), Collections.emptyMap(), new SubProgressMonitor(monitor, 1));
		// Runs after the import so the cache reflects the images just written.
		updateOverriddenWorkspaceImagesCache();

		return createdResources;
	}

	@Override
	public boolean performFinish() {
		String eventName = Messages.MelodyExportModelToRemoteWizard_eventName;
		// NONE is logged first, then OK or ERROR depending on the inherited result; if
		// super.performFinish throws, no closing event is logged.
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
	protected void runConnectToRemoteWizard(final Set<URI> uris) {
		// The flag is set before the dialog is built. syncExec blocks the calling thread until the
		// connect wizard dialog has closed.
		reuseCDOTransactionForConnectWizard = true;
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), new MelodyConnectToRemoteWizard(repositoryLocationPage, uris));
				dialog.create();
				dialog.getShell().setText(Messages.MelodyExportModelToRemoteWizard_connectToExportedProjectShellText);
				dialog.open();
			}
		});
	}
}
