// Stand-in for host code (not the real host): editor input of the activity explorer, a session.
package org.eclipse.amalgam.explorer.activity.ui.api.editor.input;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class ActivityExplorerEditorInput implements IEditorInput {
    private final Session session;

    public ActivityExplorerEditorInput(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    @Override
    public boolean exists() {
        return false;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    @Override
    public String getName() {
        return session.getSessionResource().getURI().lastSegment();
    }

    @Override
    public IPersistableElement getPersistable() {
        return null;
    }

    @Override
    public String getToolTipText() {
        return session.getSessionResource().getURI().toString();
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return null;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof ActivityExplorerEditorInput && ((ActivityExplorerEditorInput) object).session == session;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(session);
    }
}
