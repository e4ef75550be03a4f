// Stand-in for host code (not the real host): label decorator for representations stored in the repository.
package fr.brarivan.dsl.viewpoint.collab.ui.api.decorators;

import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class CDOSharedRepresentationDecorator extends LabelProvider implements ILabelDecorator {
    @Override
    public Image decorateImage(Image image, Object element) {
        return null;
    }

    @Override
    public String decorateText(String text, Object element) {
        return null;
    }
}
