// Stand-in for host code (not the real host): finds the elements that refer to an element.
package org.polarsys.capella.core.model.handler.helpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.ECrossReferenceAdapter;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class CrossReferencerHelper {
    public static List<EObject> getReferencingElements(EObject element) {
        List<EObject> referencing = new ArrayList<>();
        if (element == null) {
            return referencing;
        }
        Collection<EStructuralFeature.Setting> settings;
        ECrossReferenceAdapter adapter = ECrossReferenceAdapter.getCrossReferenceAdapter(element);
        if (adapter != null) {
            settings = adapter.getInverseReferences(element, true);
        } else {
            Resource resource = element.eResource();
            Notifier scope = resource == null ? EcoreUtil.getRootContainer(element)
                    : resource.getResourceSet() != null ? resource.getResourceSet() : resource;
            settings = EcoreUtil.UsageCrossReferencer.find(element, Collections.singleton(scope));
        }
        for (EStructuralFeature.Setting setting : settings) {
            if (!referencing.contains(setting.getEObject())) {
                referencing.add(setting.getEObject());
            }
        }
        return referencing;
    }
}
