// Stand-in for host code (not the real host): CDO native implementation of AbstractCapability.
package org.polarsys.capella.core.data.interaction;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.polarsys.kitalpha.emde.model.ElementImpl;

public class AbstractCapabilityImpl extends ElementImpl implements AbstractCapability {
    @Override
    protected EClass eStaticClass() {
        return (EClass) InteractionPackage.eINSTANCE.getEClassifier("AbstractCapability");
    }
    @Override
    @SuppressWarnings("unchecked")
    public EList<Scenario> getOwnedScenarios() {
        return (EList<Scenario>) eGet(InteractionPackage.eINSTANCE.getAbstractCapability_OwnedScenarios(), true);
    }
}
