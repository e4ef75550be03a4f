// Stand-in for host code (not the real host): label decorator for representations stored in the repository.
package fr.brarivan.dsl.viewpoint.collab.ui.api.decorators;

import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.eclipse.swt.graphics.Image;

import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.IImageKeys;

public class CDOSharedRepresentationDecorator extends LabelProvider implements ILabelDecorator {
    @Override
    public Image decorateImage(Image image, Object element) {
        return element instanceof DRepresentationDescriptor descriptor && descriptor.eResource() instanceof CDOResource
                ? CDOSiriusUIActivator.getDefault().getImage(IImageKeys.SHARED_OVR_IMAGE_DESCRIPTOR) : null;
    }

    @Override
    public String decorateText(String text, Object element) {
        return null;
    }
}
