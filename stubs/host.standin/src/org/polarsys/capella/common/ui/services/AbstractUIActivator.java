// Stand-in for host code (not the real host): base class of UI plug-in activators.
package org.polarsys.capella.common.ui.services;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public abstract class AbstractUIActivator extends AbstractUIPlugin {
    public ImageDescriptor getImageDescriptor(String path) {
        return ResourceLocator.imageDescriptorFromBundle(getBundle().getSymbolicName(), "icons/" + path).orElse(null);
    }
}
