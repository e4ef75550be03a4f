// Stand-in for host code (not the real host): the host's model label provider, applying label provider delegations.
package org.polarsys.capella.common.ui.providers;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.provider.AdapterFactoryItemDelegator;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import host.standin.Extensions;

public class MDEAdapterFactoryLabelProvider extends LabelProvider {
    private final ComposedAdapterFactory adapterFactory = new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE);
    private final AdapterFactoryItemDelegator itemDelegator;
    private final Map<String, Image> images = new HashMap<>();
    private List<ILabelProviderDelegation> delegations;

    public MDEAdapterFactoryLabelProvider() {
        adapterFactory.addAdapterFactory(new ReflectiveItemProviderAdapterFactory());
        itemDelegator = new AdapterFactoryItemDelegator(adapterFactory);
    }

    @Override
    public String getText(Object selected) {
        Object element = selected instanceof IStructuredSelection selection ? selection.getFirstElement() : selected;
        EStructuralFeature name = element instanceof EObject eObject ? eObject.eClass().getEStructuralFeature("name") : null;
        Object value = name instanceof EAttribute ? ((EObject) element).eGet(name) : null;
        String text = value != null ? value.toString() : itemDelegator.getText(element);
        for (ILabelProviderDelegation delegation : getDelegations()) {
            text = delegation.getText(text, element);
        }
        return text;
    }

    @Override
    public Image getImage(Object selected) {
        Object element = selected instanceof IStructuredSelection selection ? selection.getFirstElement() : selected;
        Object key = itemDelegator.getImage(element);
        // Only URL and URI keys become images here, so any other key, such as a composed image,
        // yields null before the delegations run. EMF's AdapterFactoryLabelProvider instead turns
        // any image object into an Image through ExtendedImageRegistry.
        Image image = key instanceof URL || key instanceof URI ? images.computeIfAbsent(key.toString().split("#")[0], this::createImage) : null;
        for (ILabelProviderDelegation delegation : getDelegations()) {
            image = delegation.getImage(image, element);
        }
        return image;
    }

    private Image createImage(String url) {
        try {
            return ImageDescriptor.createFromURL(new URL(url)).createImage();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    @Override
    public void dispose() {
        images.values().forEach(Image::dispose);
        images.clear();
        adapterFactory.dispose();
        super.dispose();
    }

    private List<ILabelProviderDelegation> getDelegations() {
        if (delegations == null) {
            delegations = Extensions.create("host.standin.labelProviderDelegation", ILabelProviderDelegation.class);
        }
        return delegations;
    }
}
