// Stand-in for host code (not the real host): label decorator base for shared projects and aird files.
package fr.brarivan.dsl.viewpoint.collab.ui.api.decorators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.edit.provider.ComposedImage;
import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import fr.brarivan.dsl.viewpoint.collab.api.util.Couple;

public class SharedProjectOrAirdDecorator extends LabelProvider implements ILabelDecorator {
    private final Map<String, Image> composedImages = new HashMap<>();

    @Override
    public Image decorateImage(Image image, Object element) {
        return null;
    }

    @Override
    public String decorateText(String text, Object element) {
        return null;
    }

    protected Couple<List<Object>, List<ComposedImage.Point>> getImageStructures(Object element, Image initialImage) {
        List<Object> images = new ArrayList<>();
        List<ComposedImage.Point> positions = new ArrayList<>();
        if (initialImage != null) {
            images.add(initialImage);
            positions.add(new ComposedImage.Point());
        }
        return new Couple<>(images, positions);
    }

    protected Image getComposedImage(String key, List<Object> images, List<ComposedImage.Point> positions) {
        Image composed = composedImages.get(key);
        if (composed == null) {
            composed = new CompositeImageDescriptor() {
                @Override
                protected void drawCompositeImage(int width, int height) {
                    for (int i = 0; i < images.size() && i < positions.size(); i++) {
                        if (images.get(i) instanceof Image image) {
                            drawImage(createCachedImageDataProvider(image), positions.get(i).x, positions.get(i).y);
                        }
                    }
                }

                @Override
                protected Point getSize() {
                    int width = 1;
                    int height = 1;
                    for (Object object : images) {
                        if (object instanceof Image image) {
                            Rectangle bounds = image.getBounds();
                            width = Math.max(width, bounds.width);
                            height = Math.max(height, bounds.height);
                        }
                    }
                    return new Point(width, height);
                }
            }.createImage();
            composedImages.put(key, composed);
        }
        return composed;
    }

    @Override
    public void dispose() {
        composedImages.values().forEach(Image::dispose);
        composedImages.clear();
        super.dispose();
    }
}
