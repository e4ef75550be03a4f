/*
 * Wizard that copies a shared repository session into a new local workspace project. Its single
 * page collects the local project name and whether to load every representation first. On finish,
 * a workspace operation runs in a forked thread and exports the first referenced session resource
 * plus the semantic resources it references, renaming the remote root folder to the local project
 * name. It then ensures the project exists, refreshes it and sets its project nature from its
 * content. The repository manager and transaction come from the session in the constructor and are
 * shared by the export steps, and the inherited finished flag decides whether the project is
 * refreshed and selected.
 */
package com.galtador.mde.melody.collab.ui.navigator.wizard;

import com.galtador.mde.melody.collab.common.CapellaProjectTypeHelper;
import com.galtador.mde.melody.collab.common.SemanticResourcesHelper;
import com.galtador.mde.melody.collab.ui.Messages;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.AbstractImporterExporter;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.internal.CDOSharedSessionToLocalDump;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.wizards.AbstractCreateLocalProjectRemoteWizard;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.cdo.common.util.CDOPackageNotFoundException;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CDOURIUtil;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.sirius.business.api.dialect.DialectManager;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Wizard to copy/dump a shared session to a new project in the local
 * workspace, mapping the remote project name to the local project name.
 */
public class DumpModelFromSharedSessionWizard extends AbstractCreateLocalProjectRemoteWizard {
	private static final String SLASH = "/";
	/**
	 * The selection page.
	 */
	protected SelectLocalProjectNameToImportPage selectProjectNamePage;

	/** session on which the current action is processed */
	private Session sharedSession;

	/** repository associated with the session */
	private CDORepositoryManager repositoryManager;

	/** transaction associated with the session */
	private CDOTransaction cdotransaction;

	/**
	 * Runs the dump as a workspace modification with progress split 90/5/5 between export, project
	 * creation and post-processing. Known failures are logged and shown on the page instead of
	 * propagating, which leaves finished false.
	 */
	private final class ImportOperation extends WorkspaceModifyOperation {
		@Override
		public void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException {
			try {
				SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
				subMonitor.setTaskName(Messages.DumpModelFromSharedSessionWizard_dumpingTaskName);

				// here we will find initial Session in which source is in
				URI sessionResourceURI = sharedSession.getReferencedSessionResources().iterator().next().getURI();

				// The CDO URI is reduced to its decoded repository path, such as
				// "/proj/model.aird", whose first segment is the remote project folder used for
				// renaming.
				String resourcePath = URI.decode(CDOURIUtil.extractResourcePath(sessionResourceURI));
				// mappings between remote name and local name
				Map<String, String> localAndRemoteProjectNameMapping = computeLocalAndRemoteProjectNameMapping(resourcePath);
				// export of all the resources
				doExportRepositoryResourcesFromRepository(Collections.singleton(sessionResourceURI), repositoryManager,
						selectProjectNamePage.loadAllRepresentations(), localAndRemoteProjectNameMapping, subMonitor.split(90));

				// This must come before postSessionCreation, which looks the project up by name,
				// refreshes it and inspects its files.
				ensureLocalProjectExists(selectProjectNamePage.getProjectName(), subMonitor.split(5));

				/** post process */
				postSessionCreation(subMonitor.split(5));
				// This line is reached only when every step above completed without an exception;
				// performFinish reads the flag after the container call returns.
				finished = true;
			} catch (CDOPackageNotFoundException e) {
				CDOSiriusActivator.getDefault()
						.log(IStatus.ERROR, fr.brarivan.dsl.viewpoint.collab.ui.api.Messages.ImportModelFromRemoteWizard_genericErrorMessage, e);
				selectProjectNamePage.displayError(fr.brarivan.dsl.viewpoint.collab.ui.api.Messages.ImportModelFromRemoteWizard_genericErrorMessage);
			} catch (OperationCanceledException e) {
				// A cancel is reported like a failure, with the exception message appended to the
				// text shown on the page.
				CDOSiriusActivator.getDefault()
						.log(IStatus.ERROR, fr.brarivan.dsl.viewpoint.collab.ui.api.Messages.ImportModelFromRemoteWizard_genericErrorMessage, e);
				selectProjectNamePage
						.displayError(fr.brarivan.dsl.viewpoint.collab.ui.api.Messages.ImportModelFromRemoteWizard_genericErrorMessage + ": " + e.getMessage());
			} catch (WrappedException exception) {
				// ECF bugs sometimes hide the real error: given error message
				// is good but at a wrong place in exception tree: this is a
				// WrappedException not explicitly defining a detailed cause by
				// itself. We handle here known bugs to display needed message
				// to end user
				if ((exception.getCause() instanceof FileNotFoundException
						&& ((FileNotFoundException) exception.getCause()).getLocalizedMessage().endsWith("odesign")) || //
						(exception.getCause() instanceof IOException && ((IOException) exception.getCause()).getMessage().startsWith("Unable to resolve plug-in"))) { //$NON-NLS-1$

					// Takes the last "/"-separated segment of the cause message and cuts it just
					// after "odesign". For example, a message ending in "a/b/my.odesign" splits
					// into ["a", "b", "my.odesign"] and gives "my.odesign", which is named in the
					// install-required message.
					String[] odesignPath = exception.getCause().getLocalizedMessage().split(SLASH); // $NON-NLS-1$
					String odesignName = odesignPath[odesignPath.length - 1];
					odesignName = odesignName.substring(0, odesignName.indexOf("odesign") + "odesign".length());
					String message = MessageFormat.format(
							fr.brarivan.dsl.viewpoint.collab.ui.api.Messages.ImportOperation_installAllRequiredVSM,
							new Object[] { odesignName });
					CDOSiriusActivator.getDefault().log(IStatus.ERROR, message, exception);

					selectProjectNamePage.displayError(message);
				} else {
					// Any other wrapped failure propagates out of the operation to the container
					// call in performFinish, and finished stays false.
					throw exception;
				}
			} finally {
				// Closes the caller's monitor on every path, including the branches that only
				// display an error.
				monitor.done();
			}
		}
	}

	/**
	 * The repository manager must be non-null for this session, since its transaction is fetched
	 * at once; export later reads referenced resources and dumps through that transaction.
	 */
	public DumpModelFromSharedSessionWizard(Session sharedSession) {
		super();

		this.sharedSession = sharedSession;
		repositoryManager = CDORepositoryManagerRegistry.getRepositoryManager(sharedSession);
		cdotransaction = repositoryManager.getOrCreateTransaction(sharedSession);

		setWindowTitle(Messages.DumpModelFromSharedSessionWizard_title);
		setNeedsProgressMonitor(true);
	}

	@Override
	public void addPages() {
		// here transaction
		URI sessionResourceURI = sharedSession.getReferencedSessionResources().iterator().next().getURI();
		// Requires the session to reference at least one session resource, since only the first is
		// read; its decoded repository path is handed to the page.
		String resourcePath = URI.decode(CDOURIUtil.extractResourcePath(sessionResourceURI));

		selectProjectNamePage = new SelectLocalProjectNameToImportPage(sharedSession, "selectPage", resourcePath, this);
		selectProjectNamePage.setTitle(Messages.DumpModelFromSharedSessionWizard_title);
		addPage(selectProjectNamePage);
	}

	@Override
	public boolean performFinish() {
		CDOSiriusUIActivator.getDefault().log(IStatus.INFO, "Wizard->FINISH IMPORT");
		// Reset before each run so a retry after a failed attempt starts from false; only
		// ImportOperation sets it to true.
		finished = false;
		try {
			// Forked (first argument) and not cancelable (second), so the operation runs off the
			// UI thread while the wizard dialog shows progress.
			getContainer().run(true, false, new ImportOperation());
		} catch (InvocationTargetException | InterruptedException e) {
			CDOSiriusUIActivator.getDefault().getLog()
					.log(new Status(Status.ERROR, "fr.brarivan.dsl.viewpoint.collab.ui", "Error while exporting model to the collaborative server", e));
		}

		// On failure the buttons are updated and false is returned, which keeps the dialog open so
		// the user can correct the page and retry.
		if (!finished) {
			getContainer().updateButtons();
		} else {
			refreshProject(selectProjectNamePage.getProjectName());
		}
		if (finished) {
			selectProjectCreatedByWizard(selectProjectNamePage.getProjectName());
		}
		return finished;
	}

	@Override
	public boolean canFinish() {
		return super.canFinish();
	}

	@Override
	public boolean performCancel() {
		// Nothing has been exported at this point, so cancel only logs and lets the dialog close.
		CDOSiriusUIActivator.getDefault().log(IStatus.INFO, "Wizard->FINISH IMPORT CANCEL");
		return true;
	}

	/**
	 * Maps the remote root folder of the resource path to the local project
	 * name when they differ.
	 */
	private Map<String, String> computeLocalAndRemoteProjectNameMapping(final String resourcePath) {
		String remoteResourceRootFolder = "";
		// A path such as "/proj/x.aird" splits into ["", "proj", "x.aird"], so index 1 is the root
		// folder "proj"; a resource on the server root ("/x.aird") gives only two segments.
		if (resourcePath.split(SLASH).length > 2) {
			remoteResourceRootFolder = resourcePath.split(SLASH)[1];
		} else {
			// means resource is on server root
			remoteResourceRootFolder = "";
		}
		String localProjectName = selectProjectNamePage.getProjectName();

		final Map<String, String> localAndRemoteProjectNameMapping = new LinkedHashMap<>();
		// No mapping is added when the names match, so remote paths are kept. For example,
		// "/proj/x.aird" with local name "proj.local" maps "proj" to "proj.local", while a local
		// name "proj" leaves the map empty. A root resource "/x.aird" maps the empty folder name
		// to the local name.
		if (!remoteResourceRootFolder.equals(localProjectName)) {
			localAndRemoteProjectNameMapping.put(URI.createURI(remoteResourceRootFolder, false).toString(), URI.createURI(localProjectName, false).toString());
		}
		return localAndRemoteProjectNameMapping;
	}

	@Override
	protected Set<String> getNaturesID() {
		return Collections.singleton("org.polarsys.capella.project.nature");
	}

	/**
	 * This runs last in ImportOperation, after export and project creation, because it looks the
	 * project up by name and reads the files that were dumped into it.
	 */
	private void postSessionCreation(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException {
		final String localProjectName = selectProjectNamePage.getProjectName();
		final IProject localProject = ResourcesPlugin.getWorkspace().getRoot().getProject(localProjectName);

		// refresh for ensuring that all resources are dumped to their
		// destination
		// before computing the Capella nature
		localProject.refreshLocal(IResource.DEPTH_ONE, monitor);

		// Ensure the selected Capella nature is the real one for this project
		CapellaProjectTypeHelper.CapellaProjectType projectNature = CapellaProjectTypeHelper.resolveProjectType(localProject);
		CapellaProjectTypeHelper.setCapellaNatureRegardingProjectType(localProject, projectNature);

	}

	/**
	 * Exports the given resources together with every semantic resource they reference, as one
	 * dump through the wizard's transaction, and returns the exporter's result set.
	 */
	protected Set<String> doExportRepositoryResourcesFromRepository(Set<URI> resourceURIs, CDORepositoryManager repositoryManager, boolean loadAllRepresentations,
			Map<String, String> localAndRemoteProjectNameMapping, IProgressMonitor monitor) throws RepositoryConnectionException, CoreException {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

		if (loadAllRepresentations) {
			// before import let's open all the diagrams so that we are sure we
			// have imported" at least" their facilities semantic elements in
			// particular consistency utils
			loadAllRepresentations(subMonitor.split(80));
		}
		// Rescales what is left to 20 ticks. With loading enabled, 80 of the 100 ticks were used
		// and nothing changes. Without it, all 100 unused ticks become 20, so the export split
		// below takes the whole allotment.
		subMonitor.setWorkRemaining(20);

		// Seeded with the requested URIs; the set drops duplicates when a referenced semantic
		// resource is already present or is reached from several roots.
		Set<URI> resourcesToImport = new HashSet<>(resourceURIs);
		for (URI uri : resourceURIs) {
			resourcesToImport.addAll(SemanticResourcesHelper.getAllReferencedSemanticResources(cdotransaction, uri));
		}

		CDOSharedSessionToLocalDump cdoSharedSessionToLocalDump = new CDOSharedSessionToLocalDump(cdotransaction);
		StringBuilder resourcesInfo = new StringBuilder();
		for (URI uri : resourceURIs) {
			resourcesInfo.append(" ").append(uri.toString()).append("\n");
		}
		// The commit comment lists each requested root URI on its own line after a fixed tag;
		// referenced resources added above are exported but not listed.
		cdoSharedSessionToLocalDump.setCommitComment("[Dump][Wizard]" + resourcesInfo.toString());

		return cdoSharedSessionToLocalDump.exportResourcesFromRepository(resourcesToImport, repositoryManager, false, AbstractImporterExporter.ImportExportImageMode.NONE,
				localAndRemoteProjectNameMapping, subMonitor.split(20));
	}

	@SuppressWarnings("deprecation")
	private void loadAllRepresentations(IProgressMonitor monitor) {
		// Keeps only descriptors whose representation is not yet loaded; each one counts as one
		// progress tick.
		List<DRepresentationDescriptor> repsToLoad = DialectManager.INSTANCE.getAllRepresentationDescriptors(sharedSession).stream() //
				.filter(repDesc -> !repDesc.isLoadedRepresentation()) //
				.collect(Collectors.toList());
		if (!repsToLoad.isEmpty()) {
			try {
				SubMonitor subMonitor = SubMonitor.convert(monitor, org.eclipse.sirius.viewpoint.provider.Messages.OpenRepresentationsAction_openRepresentationsTask,
						repsToLoad.size());
				subMonitor.subTask(org.eclipse.sirius.viewpoint.provider.Messages.OpenRepresentationsAction_openRepresentationsTask);

				for (DRepresentationDescriptor repDesc : repsToLoad) {
					// Checked again for each item, so a descriptor that is already loaded by the
					// time it is reached is skipped without a tick.
					if (!repDesc.isLoadedRepresentation()) {
						// Called for its loading effect; the returned representation is discarded.
						repDesc.getRepresentation();
						subMonitor.worked(1);
					}
				}

			} finally {
				// Completes the caller's monitor; when nothing needed loading this whole block is
				// skipped and the monitor is left as it was passed.
				SubMonitor.done(monitor);
			}
		}
	}

	@Override
	protected String getExplorerViewID() {
		return "capella.project.explorer";
	}
}
