// Stand-in for host code (not the real host): EPackage built in code for AbstractCapability and Scenario.
package org.polarsys.capella.core.data.interaction;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.polarsys.capella.core.data.capellamodeller.CapellamodellerPackage;

import host.standin.CodePackage;

public class InteractionPackage extends CodePackage {
    /**
     * A namespace URI of this stub only, not the one Capella's interaction package registers.
     */
    public static final String eNS_URI = "http://host.standin/interaction/1.0";
    public static final InteractionPackage eINSTANCE = new InteractionPackage();

    private final EReference abstractCapabilityOwnedScenarios;

    private InteractionPackage() {
        super(eNS_URI, "interaction", new Factory());
        EClass capability = addClass("AbstractCapability", AbstractCapability.class, false);
        EClass scenario = addClass("Scenario", Scenario.class, false);
        abstractCapabilityOwnedScenarios = (EReference) addFeature(capability, "ownedScenarios", scenario, true, true);
        EClass element = (EClass) other(CapellamodellerPackage.eNS_URI, () -> CapellamodellerPackage.eINSTANCE).getEClassifier("Element");
        capability.getESuperTypes().add(element);
        scenario.getESuperTypes().add(element);
        EPackage.Registry.INSTANCE.put(eNS_URI, this);
    }

    public EReference getAbstractCapability_OwnedScenarios() {
        return abstractCapabilityOwnedScenarios;
    }

    private static class Factory extends EFactoryImpl {
        @Override
        public EObject create(EClass eClass) {
            switch (eClass.getName()) {
            // Builds an AbstractCapability, a class Capella's metamodel declares abstract, so
            // Capella's own factory cannot create one.
            case "AbstractCapability":
                return new AbstractCapabilityImpl();
            case "Scenario":
                return new ScenarioImpl();
            default:
                return super.create(eClass);
            }
        }
    }
}
