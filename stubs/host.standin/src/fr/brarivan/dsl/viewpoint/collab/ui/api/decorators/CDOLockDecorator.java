// Stand-in for host code (not the real host): label decorator base for CDO objects, with decoration hooks.
package fr.brarivan.dsl.viewpoint.collab.ui.api.decorators;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;

public class CDOLockDecorator extends LabelProvider implements ILabelDecorator {
    @Override
    public String decorateText(String text, Object element) {
        CDOObject cdoObject = getCDOObject(element);
        return cdoObject == null ? null : doDecorateText(text, element, cdoObject);
    }

    @Override
    public Image decorateImage(Image image, Object element) {
        CDOObject cdoObject = getCDOObject(element);
        return cdoObject == null ? null : doDecorateImage(element, cdoObject, new ArrayList<>());
    }

    protected String doDecorateText(String initialText, Object element, CDOObject cdoElement) {
        return null;
    }

    protected Image doDecorateImage(Object element, CDOObject cdoElement, List<String> suffixes) {
        CDOView view = cdoElement.cdoView();
        if (view == null || view.isClosed() || cdoElement.cdoID() == null || cdoElement.cdoID().isTemporary()) {
            return null;
        }
        if (cdoElement.cdoWriteLock().isLockedByOthers()) {
            suffixes.add("locked_by_other");
        } else if (cdoElement.cdoWriteLock().isLocked()) {
            suffixes.add("locked_by_me");
        }
        return suffixes.isEmpty() ? null : CDOSiriusUIActivator.getDefault().getImage("ovr16/" + suffixes.get(0) + ".gif");
    }

    private static CDOObject getCDOObject(Object element) {
        return element instanceof EObject eObject ? CDOUtil.getCDOObject(eObject, false) : null;
    }
}
