/*
 * Supplies the Element adapter for commit-info change entries by asking the change itself for an
 * Element. Any other requested type or source object yields null.
 */
package com.galtador.mde.melody.collab.internal.adapter;

import fr.brarivan.dsl.viewpoint.collab.api.commit.info.CDOCommitInfoChange;

import org.eclipse.core.runtime.IAdapterFactory;
import org.polarsys.kitalpha.emde.model.Element;

public class CDOCommitInfoToElementAdapterFactory implements IAdapterFactory {

    @Override
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
        if (Element.class.equals(adapterType)) {
            if (adaptableObject instanceof CDOCommitInfoChange){
                return ((CDOCommitInfoChange)adaptableObject).getAdapter(adapterType);
            }
        }
        return null;
    }

    @Override
    public Class<?>[] getAdapterList() {
        // Advertises Element as the only type this factory produces, matching the check in
        // getAdapter.
        return new Class[] { Element.class };
    }

}
