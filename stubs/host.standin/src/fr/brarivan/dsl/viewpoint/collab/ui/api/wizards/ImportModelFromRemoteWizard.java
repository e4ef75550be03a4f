// Stand-in for host code (not the real host): wizard copying a shared model into a local project.
package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.cdo.util.CDOURIUtil;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

import fr.brarivan.dsl.viewpoint.collab.api.AbstractImporterExporter;
import fr.brarivan.dsl.viewpoint.collab.api.CDOExporter;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.backup.BackupUnit;

public abstract class ImportModelFromRemoteWizard extends AbstractCreateLocalProjectRemoteWizard implements IImportWizard {
    protected EnterRepositoryLocationWizardPage repositoryLocationPage;
    protected SelectRemoteResourceAndLocalProjectNamePage selectRemoteResourcePage;
    protected SelectSessionSettingsPage optionsPage;
    protected final Set<String> alreadyProcessedProjects = new HashSet<>();
    private final Map<String, BackupUnit> backupMap = new HashMap<>();

    protected class ImportOperation extends WorkspaceModifyOperation {
        protected ImportOperation() {
        }

        @Override
        public void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException {
            alreadyProcessedProjects.clear();
            backupMap.clear();
            String resourcePath = selectRemoteResourcePage.getResourcePath();
            URI resourceURI = CDOURIUtil.createResourceURI(repositoryLocationPage.getTransaction(), resourcePath);
            Map<String, String> projectNameMapping = new HashMap<>();
            String remoteProjectName = IPath.fromPortableString(resourcePath).segment(0);
            String localProjectName = selectRemoteResourcePage.getProjectName();
            if (remoteProjectName != null && !remoteProjectName.equals(localProjectName)) {
                projectNameMapping.put(remoteProjectName, localProjectName);
            }
            try {
                doExportRepositoryResourcesFromRepository(Collections.singleton(resourceURI),
                        repositoryLocationPage.getRepositoryManager(), selectRemoteResourcePage.isOverride(),
                        AbstractImporterExporter.ImportExportImageMode.NONE, projectNameMapping, monitor);
            } catch (RepositoryConnectionException e) {
                throw new InvocationTargetException(e);
            }
            postSessionCreation(resourcePath, monitor);
            finished = true;
        }
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    @Override
    public void addPages() {
        repositoryLocationPage = new EnterRepositoryLocationWizardPage("locationPage", getMemorySession(),
                CDOConfigUtils.createDefaultRepositoryConfig());
        addPage(repositoryLocationPage);
        selectRemoteResourcePage = getSelectRemoteResourceAndLocalProjectNamePage(getMemorySession());
        addPage(selectRemoteResourcePage);
        optionsPage = new SelectSessionSettingsPage();
        addPage(optionsPage);
    }

    protected SelectRemoteResourceAndLocalProjectNamePage getSelectRemoteResourceAndLocalProjectNamePage(Session session) {
        return new SelectRemoteResourceAndLocalProjectNamePage(session, "selectPage",
                Messages.ImportModelFromRemoteWizard_sharedProjectSelectionPageDescription, "Shared project:",
                repositoryLocationPage.getTransaction(), this, Collections.emptySet());
    }

    @Override
    public boolean performFinish() {
        finished = false;
        try {
            performImportOperation();
        } catch (InvocationTargetException | InterruptedException e) {
            CDOSiriusUIActivator.getDefault().getLog().error(Messages.ImportModelFromRemoteWizard_genericErrorMessage, e);
            selectRemoteResourcePage.setErrorMessage(Messages.ImportModelFromRemoteWizard_genericErrorMessage);
        }
        if (finished) {
            refreshProject(selectRemoteResourcePage.getProjectName());
            selectProjectCreatedByWizard(selectRemoteResourcePage.getProjectName());
            performPostImportProcesses();
        }
        return finished;
    }

    protected void performImportOperation() throws InvocationTargetException, InterruptedException {
        getContainer().run(true, false, new ImportOperation());
    }

    protected Set<String> doExportRepositoryResourcesFromRepository(Set<URI> resourceURIs, CDORepositoryManager repositoryManager,
            boolean replaceExistingResources, AbstractImporterExporter.ImportExportImageMode exportImageMode,
            Map<String, String> localAndRemoteProjectNameMapping, IProgressMonitor monitor)
            throws RepositoryConnectionException, CoreException {
        return new CDOExporter().exportResourcesFromRepository(resourceURIs, repositoryManager, replaceExistingResources,
                exportImageMode, localAndRemoteProjectNameMapping, monitor);
    }

    protected void postSessionCreation(String remoteAirdResourcePath, IProgressMonitor monitor)
            throws CoreException, InvocationTargetException, InterruptedException {
    }

    protected void performPostImportProcesses() {
    }

    protected Map<String, BackupUnit> getBackupMap() {
        return backupMap;
    }

    protected void createProjectAndBackupIfNeeded(boolean shallBackup, boolean replace, String projectName,
            IProgressMonitor monitor) throws CoreException {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IProject project = workspace.getRoot().getProject(projectName);
        if (shallBackup && project.exists()) {
            backupMap.put(projectName, new BackupUnit(project));
        }
        if (!project.exists()) {
            IProjectDescription description = workspace.newProjectDescription(projectName);
            description.setNatureIds(getNaturesID().toArray(new String[0]));
            IPath location = IPath.fromOSString(selectRemoteResourcePage.localProjectPath(projectName));
            if (!location.equals(workspace.getRoot().getLocation().append(projectName))) {
                description.setLocation(location);
            }
            project.create(description, monitor);
        }
        if (!project.isOpen()) {
            project.open(monitor);
        }
    }
}
