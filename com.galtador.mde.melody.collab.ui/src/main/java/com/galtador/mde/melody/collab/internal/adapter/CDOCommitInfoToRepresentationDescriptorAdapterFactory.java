/*
 * Turns a commit-info change into the descriptor of its representation. The change is asked for
 * its DRepresentation, and the Capella helper then looks up the descriptor for it.
 */
package com.galtador.mde.melody.collab.internal.adapter;

import fr.brarivan.dsl.viewpoint.collab.api.commit.info.CDOCommitInfoChange;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.sirius.viewpoint.DRepresentation;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.polarsys.capella.core.model.handler.helpers.RepresentationHelper;

public class CDOCommitInfoToRepresentationDescriptorAdapterFactory implements IAdapterFactory {

    @Override
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
        if (DRepresentationDescriptor.class.equals(adapterType)) {
            if (adaptableObject instanceof CDOCommitInfoChange){
                DRepresentation representation = ((CDOCommitInfoChange)adaptableObject).getAdapter(DRepresentation.class);
                DRepresentationDescriptor descriptor = RepresentationHelper.getRepresentationDescriptor(representation);
                // The guard above fixes adapterType as DRepresentationDescriptor, so the checked
                // cast fits the generic return type.
                return adapterType.cast(descriptor);
            }
        }
        // Null tells the adapter framework this factory cannot adapt the object.
        return null;
    }

    @Override
    public Class<?>[] getAdapterList() {
        return new Class[] { DRepresentationDescriptor.class };
    }

}
