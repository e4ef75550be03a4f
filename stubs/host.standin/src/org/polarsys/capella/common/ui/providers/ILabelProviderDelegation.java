// Stand-in for host code (not the real host): contribution that adapts the host label provider's texts and images.
package org.polarsys.capella.common.ui.providers;

import org.eclipse.swt.graphics.Image;

public interface ILabelProviderDelegation {
    Image getImage(Image initialImage, Object element);

    String getText(String initialText, Object element);
}
