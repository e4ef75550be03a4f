// Stand-in for host code (not the real host): collaborative UI singleton giving logs and blank images.
package fr.brarivan.dsl.viewpoint.collab.ui.api;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public final class CDOSiriusUIActivator {
    private static final String PLUGIN_ID = "fr.brarivan.dsl.viewpoint.collab.ui";
    private static final CDOSiriusUIActivator INSTANCE = new CDOSiriusUIActivator();
    private ImageRegistry imageRegistry;

    private CDOSiriusUIActivator() {
    }

    public static CDOSiriusUIActivator getDefault() {
        return INSTANCE;
    }

    public ILog getLog() {
        return Platform.getLog(CDOSiriusUIActivator.class);
    }

    public void log(int severity, String message) {
        getLog().log(new Status(severity, PLUGIN_ID, message));
    }

    public synchronized Image getImage(String key) {
        if (imageRegistry == null) {
            imageRegistry = new ImageRegistry(Display.getDefault());
        }
        if (imageRegistry.getDescriptor(key) == null) {
            imageRegistry.put(key, createBlankImageDescriptor());
        }
        return imageRegistry.get(key);
    }

    private static ImageDescriptor createBlankImageDescriptor() {
        ImageData data = new ImageData(8, 8, 1, new PaletteData(new RGB(255, 255, 255), new RGB(0, 0, 0)));
        data.transparentPixel = 0;
        return ImageDescriptor.createFromImageData(data);
    }
}
