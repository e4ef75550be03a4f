// Stand-in for host code (not the real host): gives the label text of a model element.
package org.polarsys.capella.common.helpers;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.provider.AdapterFactoryItemDelegator;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;

public class EObjectLabelProviderHelper {
    private static final AdapterFactoryItemDelegator DELEGATOR = createDelegator();

    public static String getText(EObject object) {
        return DELEGATOR.getText(object);
    }

    private static AdapterFactoryItemDelegator createDelegator() {
        ComposedAdapterFactory factory = new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE);
        factory.addAdapterFactory(new ReflectiveItemProviderAdapterFactory());
        return new AdapterFactoryItemDelegator(factory);
    }
}
