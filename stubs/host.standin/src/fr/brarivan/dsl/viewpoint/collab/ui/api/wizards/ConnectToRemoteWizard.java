// Stand-in for host code (not the real host): wizard connecting a new local project to a shared project.
package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.navigator.CommonNavigator;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.util.RemoteProjectConnectionHelper;
import fr.brarivan.dsl.viewpoint.collab.api.util.SiriusPreferencesSaver;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;

public abstract class ConnectToRemoteWizard extends AbstractCreateLocalProjectRemoteWizard implements INewWizard {
    protected EnterRepositoryLocationWizardPage repositoryLocationPage;
    protected SelectRemoteResourceAndLocalProjectNamePage selectResourceAndLocalProjectNamePage;
    protected SelectSessionSettingsPage selectSessionSettingsPage;
    protected Set<URI> uris;

    public static class ConnectOperation extends WorkspaceModifyOperation {
        protected final ConnectToRemoteWizard wizard;
        protected final String projectName;
        protected final SiriusPreferencesSaver siriusPreferenceSaver;
        protected final CDORepositoryManager repoManager;
        protected final String remoteResourcePath;
        protected final CDOTransaction cdoTransaction;

        public ConnectOperation(ConnectToRemoteWizard wizard, String projectName, SiriusPreferencesSaver siriusPreferenceSaver,
                CDORepositoryManager repoManager, String remoteResourcePath, CDOTransaction cdoTransaction) {
            this.wizard = wizard;
            this.projectName = projectName;
            this.siriusPreferenceSaver = siriusPreferenceSaver;
            this.repoManager = repoManager;
            this.remoteResourcePath = remoteResourcePath;
            this.cdoTransaction = cdoTransaction;
        }

        protected RemoteProjectConnectionHelper initializeRemoteProjectConnectionHelper(IProgressMonitor monitor,
                CDOTransaction currentTransaction) {
            return new RemoteProjectConnectionHelper(projectName, repoManager, remoteResourcePath, currentTransaction, monitor);
        }

        @Override
        public void execute(IProgressMonitor monitor) {
            try {
                Session session = initializeRemoteProjectConnectionHelper(monitor, cdoTransaction)
                        .connect(m -> wizard.ensureLocalProjectExists(projectName, m));
                wizard.postSessionCreation(session, monitor, () -> {
                    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                    if (window != null && window.getActivePage() != null
                            && window.getActivePage().findView(wizard.getExplorerViewID()) instanceof CommonNavigator explorer) {
                        explorer.getCommonViewer().refresh();
                    }
                });
                wizard.finished = true;
            } catch (CoreException | InvocationTargetException | InterruptedException e) {
                CDOSiriusUIActivator.getDefault().getLog().error(e.getMessage(), e);
                wizard.selectResourceAndLocalProjectNamePage.displayError(e.getMessage());
            }
        }
    }

    protected ConnectToRemoteWizard() {
        this(null, Collections.emptySet());
    }

    protected ConnectToRemoteWizard(EnterRepositoryLocationWizardPage repositoryLocationPage) {
        this(repositoryLocationPage, Collections.emptySet());
    }

    protected ConnectToRemoteWizard(EnterRepositoryLocationWizardPage repositoryLocationPage, Set<URI> sourceURIs) {
        this.repositoryLocationPage = repositoryLocationPage;
        this.uris = sourceURIs;
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    @Override
    public boolean performFinish() {
        String projectName = selectResourceAndLocalProjectNamePage.getProjectName();
        finished = false;
        try {
            performConnectOperation(projectName, new SiriusPreferencesSaver());
        } catch (InvocationTargetException | InterruptedException e) {
            CDOSiriusUIActivator.getDefault().getLog().error("Cannot connect to the shared project", e);
            selectResourceAndLocalProjectNamePage.setErrorMessage(e.getMessage());
        }
        if (finished) {
            refreshProject(projectName);
            selectProjectCreatedByWizard(projectName);
        }
        return finished;
    }

    protected void performConnectOperation(String projectName, SiriusPreferencesSaver siriusPreferenceSaver)
            throws InvocationTargetException, InterruptedException {
        getContainer().run(true, false, new ConnectOperation(this, projectName, siriusPreferenceSaver,
                repositoryLocationPage.getRepositoryManager(), selectResourceAndLocalProjectNamePage.getResourcePath(),
                repositoryLocationPage.getTransaction()));
    }
}
