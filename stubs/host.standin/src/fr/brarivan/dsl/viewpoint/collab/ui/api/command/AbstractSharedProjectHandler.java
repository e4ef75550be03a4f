// Stand-in for host code (not the real host): base of the handlers acting on the shared session of the selection.
package fr.brarivan.dsl.viewpoint.collab.ui.api.command;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import fr.brarivan.dsl.viewpoint.collab.internal.session.SessionHelper;

public abstract class AbstractSharedProjectHandler extends AbstractHandler {
    protected Session getValidSession() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        ISelection selection = window == null ? null : window.getSelectionService().getSelection();
        if (!(selection instanceof IStructuredSelection structuredSelection)) {
            return null;
        }
        Session session = getSession(structuredSelection.getFirstElement());
        return isValidSession(session) ? session : null;
    }

    protected boolean isValidSession(Session session) {
        return session != null && session.isOpen() && SessionHelper.isSharedSession(session);
    }

    private static Session getSession(Object element) {
        if (element instanceof Session session) {
            return session;
        }
        if (element instanceof EObject eObject) {
            return SessionManager.INSTANCE.getSession(eObject);
        }
        IResource resource = Adapters.adapt(element, IResource.class);
        if (resource != null) {
            for (Session session : SessionManager.INSTANCE.getSessions()) {
                for (Resource sessionResource : session.getAllSessionResources()) {
                    URI uri = sessionResource.getURI();
                    if (uri.isPlatformResource() && resource.getFullPath().isPrefixOf(IPath.fromPortableString(uri.toPlatformString(true)))) {
                        return session;
                    }
                }
            }
            try {
                for (IResource member : resource instanceof IContainer container ? container.members() : new IResource[] { resource }) {
                    Session session = SessionManager.INSTANCE.getExistingSession(URI.createPlatformResourceURI(member.getFullPath().toString(), true));
                    if (session != null) {
                        return session;
                    }
                }
            } catch (CoreException e) {
                return null;
            }
        }
        return Adapters.adapt(element, Session.class);
    }
}
