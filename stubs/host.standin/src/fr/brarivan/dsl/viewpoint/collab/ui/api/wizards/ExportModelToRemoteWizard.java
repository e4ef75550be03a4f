// Stand-in for host code (not the real host): wizard copying local models into the shared repository.
package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

import fr.brarivan.dsl.viewpoint.collab.api.AbstractImporterExporter;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;

public class ExportModelToRemoteWizard extends Wizard implements IExportWizard {
    public static final String WIZARD_TITLE = "Export Model to Remote Repository";
    protected EnterRepositoryLocationWizardPage repositoryLocationPage;
    protected SelectLocalProjectToExportWizardPage selectLocalProjectPage;
    protected SelectImagesToExportWizardPage imagesToExportPage;
    protected AbstractImporterExporter importer;
    protected boolean reuseCDOTransactionForConnectWizard;
    private IStructuredSelection selection = StructuredSelection.EMPTY;

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.selection = selection == null ? StructuredSelection.EMPTY : selection;
        setWindowTitle(WIZARD_TITLE);
        setNeedsProgressMonitor(true);
    }

    @Override
    public void addPages() {
        repositoryLocationPage = new EnterRepositoryLocationWizardPage("locationPage", getMemorySession(),
                CDOConfigUtils.createDefaultRepositoryConfig());
        addPage(repositoryLocationPage);
        selectLocalProjectPage = new SelectLocalProjectToExportWizardPage("selectLocalProjectPage", selection, this);
        addPage(selectLocalProjectPage);
        imagesToExportPage = new SelectImagesToExportWizardPage("selectImagesToExport");
        addPage(imagesToExportPage);
    }

    protected Session getMemorySession() {
        return null;
    }

    public boolean shouldConnectToExportedProject() {
        return selectLocalProjectPage.connectToExportedProject;
    }

    @Override
    public boolean performFinish() {
        Set<URI> uris = new LinkedHashSet<>();
        try {
            collectAirdURIs(uris, null);
            CDORepositoryManager repositoryManager = repositoryLocationPage.getRepositoryManager();
            boolean replace = selectLocalProjectPage.isOverrideExistingResources();
            getContainer().run(true, false, monitor -> {
                try {
                    doImportLocalFilesOnRepository(uris, repositoryManager, replace, monitor);
                } catch (RepositoryConnectionException | CommitException | CoreException e) {
                    throw new InvocationTargetException(e);
                }
            });
        } catch (CoreException | InvocationTargetException | InterruptedException e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            CDOSiriusUIActivator.getDefault().getLog().error("Error while exporting the model to the repository", cause);
            repositoryLocationPage.setErrorMessage(String.valueOf(cause.getMessage()));
            return false;
        }
        performPostExportProcesses();
        if (shouldConnectToExportedProject()) {
            runConnectToRemoteWizard(uris);
        }
        return true;
    }

    protected void collectAirdURIs(Set<URI> uris, Object object) throws CoreException {
        if (object == null) {
            for (Object element : selection.toList()) {
                collectAirdURIs(uris, element);
            }
        } else if (object instanceof IResource resource) {
            resource.accept(member -> {
                if (member instanceof IFile && "aird".equals(member.getFileExtension())) {
                    uris.add(URI.createPlatformResourceURI(member.getFullPath().toString(), true));
                }
                return true;
            });
        }
    }

    protected Set<String> doImportLocalFilesOnRepository(Set<URI> urisOfLocalFilesToImport, CDORepositoryManager repositoryManager,
            boolean replaceExistingCDOResources, IProgressMonitor monitor)
            throws RepositoryConnectionException, CommitException, CoreException {
        importer = new AbstractImporterExporter(repositoryLocationPage.getTransaction()) {
        };
        Set<String> createdResources = importer.importLocalFilesIntoRepository(urisOfLocalFilesToImport, repositoryManager,
                replaceExistingCDOResources, true, imagesToExportPage.getAllImagesToExport(),
                imagesToExportPage.isOverrideExistingImages(), Collections.emptyMap(), monitor);
        updateOverriddenWorkspaceImagesCache();
        return createdResources;
    }

    protected void updateOverriddenWorkspaceImagesCache() {
    }

    protected void performPostExportProcesses() {
    }

    protected void runConnectToRemoteWizard(Set<URI> uris) {
    }
}
