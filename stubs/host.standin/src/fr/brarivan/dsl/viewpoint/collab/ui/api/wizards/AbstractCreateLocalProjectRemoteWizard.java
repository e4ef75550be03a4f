// Stand-in for host code (not the real host): base of the wizards that create a local project from the repository.
package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import java.lang.reflect.InvocationTargetException;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ISetSelectionTarget;

import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;

public abstract class AbstractCreateLocalProjectRemoteWizard extends Wizard {
    protected boolean finished;

    protected AbstractCreateLocalProjectRemoteWizard() {
        setNeedsProgressMonitor(true);
    }

    protected Session getMemorySession() {
        return null;
    }

    public String getLocalProjectNameFromRemote(String resourcePath) {
        IPath path = IPath.fromPortableString(resourcePath);
        if (path.segmentCount() > 1) {
            return path.segment(0);
        }
        return path.segmentCount() == 1 ? path.removeFileExtension().lastSegment() : "";
    }

    protected abstract Set<String> getNaturesID();

    protected abstract String getExplorerViewID();

    protected void postSessionCreation(Session session, IProgressMonitor monitor, Runnable refresh)
            throws CoreException, InvocationTargetException, InterruptedException {
    }

    protected void ensureLocalProjectExists(String projectName, IProgressMonitor monitor) throws CoreException {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IProject project = workspace.getRoot().getProject(projectName);
        if (!project.exists()) {
            IProjectDescription description = workspace.newProjectDescription(projectName);
            description.setNatureIds(getNaturesID().toArray(new String[0]));
            getNewProjectParentLocation().filter(parent -> !parent.equals(workspace.getRoot().getLocation()))
                    .ifPresent(parent -> description.setLocation(parent.append(projectName)));
            project.create(description, monitor);
        }
        if (!project.isOpen()) {
            project.open(monitor);
        }
    }

    protected Optional<IPath> getNewProjectParentLocation() {
        return Optional.empty();
    }

    protected void refreshProject(String projectName) {
        try {
            ResourcesPlugin.getWorkspace().getRoot().getProject(projectName).refreshLocal(IResource.DEPTH_INFINITE,
                    new NullProgressMonitor());
        } catch (CoreException e) {
            CDOSiriusUIActivator.getDefault().getLog().log(e.getStatus());
        }
    }

    protected void selectProjectCreatedByWizard(String projectName) {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = window == null ? null : window.getActivePage();
        IViewPart view = page == null ? null : page.findView(getExplorerViewID());
        if (view instanceof ISetSelectionTarget target) {
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
            target.selectReveal(new StructuredSelection(project));
        }
    }
}
