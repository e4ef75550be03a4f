/*
 * Supplies Capella label providers with images decorated for CDO collaboration state, leaving the
 * text untouched. getImage tries the lock decorator first and falls back to the
 * shared-representation decorator, so an element that is both locked and shared shows only the
 * lock decoration.
 */
package com.galtador.mde.melody.collab.ui.properties.tabbed;

import fr.brarivan.dsl.viewpoint.collab.ui.api.decorators.CDOLockDecorator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.decorators.CDOSharedRepresentationDecorator;

import org.eclipse.swt.graphics.Image;
import org.polarsys.capella.common.ui.providers.ILabelProviderDelegation;

public class CDOLabelProvider implements ILabelProviderDelegation {

    /**
     * Both decorators are static, so every instance of this provider shares the same pair.
     */
    private static final CDOLockDecorator cdoLockDecorator = new CDOLockDecorator();

    private static final CDOSharedRepresentationDecorator cdoSharedRepresentationDecorator = new CDOSharedRepresentationDecorator();

    @Override
    public Image getImage(Image initialImage, Object element) {
        Image lockDecoratedImage = cdoLockDecorator.decorateImage(initialImage, element);
        // A null result means the decorator added nothing, so the next decorator is tried.
        if (lockDecoratedImage != null) {
            return lockDecoratedImage;
        }
        Image sharedRepresentationDecoratedImage = cdoSharedRepresentationDecorator.decorateImage(initialImage, element);
        if (sharedRepresentationDecoratedImage != null) {
            return sharedRepresentationDecoratedImage;
        }
        return initialImage;
    }

    @Override
    public String getText(String initialText, Object element) {
        return initialText;
    }
}
