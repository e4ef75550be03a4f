// Stand-in for host code (not the real host): workbench saveable of a Sirius session.
package org.polarsys.capella.core.platform.sirius.ui.navigator.viewer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.ui.Saveable;

public class CapellaSaveable extends Saveable {
    private final Session session;

    public CapellaSaveable(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    @Override
    public String getName() {
        return session.getSessionResource().getURI().lastSegment();
    }

    @Override
    public String getToolTipText() {
        return session.getSessionResource().getURI().toString();
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        session.save(monitor);
    }

    @Override
    public boolean isDirty() {
        for (Resource resource : session.getSemanticResources()) {
            if (resource instanceof CDOResource) {
                CDOView view = ((CDOResource) resource).cdoView();
                if (view != null && view.isDirty()) {
                    return true;
                }
            } else if (resource.isModified()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof CapellaSaveable && ((CapellaSaveable) object).session == session;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(session);
    }
}
