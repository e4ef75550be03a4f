// Stand-in for host code (not the real host): explorer content, the semantic roots of an open shared session under its .aird file.
package host.standin.example;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.ITreeContentProvider;

import host.standin.SharedSession;

public class ModelContentProvider implements ITreeContentProvider {
    @Override
    public Object[] getElements(Object input) {
        return getChildren(input);
    }

    @Override
    public Object[] getChildren(Object parent) {
        if (parent instanceof IFile file) {
            SharedSession session = SharedSession.getSession(file);
            return session == null || !session.isOpen() ? new Object[0]
                    : session.getSemanticResources().stream().flatMap(r -> r.getContents().stream()).toArray();
        }
        return parent instanceof EObject eObject ? eObject.eContents().toArray() : new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        return element instanceof EObject eObject ? eObject.eContainer() : null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return getChildren(element).length > 0;
    }
}
