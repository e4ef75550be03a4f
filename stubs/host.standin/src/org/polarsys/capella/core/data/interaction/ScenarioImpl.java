// Stand-in for host code (not the real host): CDO native implementation of Scenario.
package org.polarsys.capella.core.data.interaction;

import org.eclipse.emf.ecore.EClass;
import org.polarsys.kitalpha.emde.model.ElementImpl;

public class ScenarioImpl extends ElementImpl implements Scenario {
    @Override
    protected EClass eStaticClass() {
        return (EClass) InteractionPackage.eINSTANCE.getEClassifier("Scenario");
    }
}
