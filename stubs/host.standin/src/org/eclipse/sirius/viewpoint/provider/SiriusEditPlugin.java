// Stand-in for host code (not the real host): the host's edit plug-in, for its images.
package org.eclipse.sirius.viewpoint.provider;

import java.util.HashMap;
import java.util.Map;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.swt.graphics.Image;

public final class SiriusEditPlugin {
    private static final Implementation PLUGIN = new Implementation();

    private SiriusEditPlugin() {
    }

    public static Implementation getPlugin() {
        return PLUGIN;
    }

    public static final class Implementation {
        private final Map<ImageDescriptor, Image> images = new HashMap<>();

        private Implementation() {
        }

        public static ImageDescriptor findImageDescriptor(String path) {
            return ResourceLocator.imageDescriptorFromBundle(SiriusEditPlugin.class, path).orElse(null);
        }

        public synchronized Image getImage(ImageDescriptor descriptor) {
            return descriptor == null ? null : images.computeIfAbsent(descriptor, ImageDescriptor::createImage);
        }
    }
}
