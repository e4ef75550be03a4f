// Stand-in for host code (not the real host): EPackage built in code for AbstractCapability and Scenario.
package org.polarsys.capella.core.data.interaction;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.polarsys.capella.core.data.capellamodeller.CapellamodellerPackage;

public class InteractionPackage extends EPackageImpl {
    public static final String eNS_URI = "http://host.standin/interaction/1.0";
    public static final InteractionPackage eINSTANCE = new InteractionPackage();

    private final EReference abstractCapabilityOwnedScenarios;

    private InteractionPackage() {
        super(eNS_URI, new Factory());
        setName("interaction");
        setNsPrefix("interaction");
        setNsURI(eNS_URI);
        createResource(eNS_URI);
        EClass capability = addClass("AbstractCapability", AbstractCapability.class);
        EClass scenario = addClass("Scenario", Scenario.class);
        abstractCapabilityOwnedScenarios = EcoreFactory.eINSTANCE.createEReference();
        abstractCapabilityOwnedScenarios.setName("ownedScenarios");
        abstractCapabilityOwnedScenarios.setEType(scenario);
        abstractCapabilityOwnedScenarios.setUpperBound(-1);
        abstractCapabilityOwnedScenarios.setContainment(true);
        capability.getEStructuralFeatures().add(abstractCapabilityOwnedScenarios);
        EPackage modeller = EPackage.Registry.INSTANCE.getEPackage(CapellamodellerPackage.eNS_URI);
        modeller = modeller != null ? modeller : CapellamodellerPackage.eINSTANCE;
        EClass element = (EClass) modeller.getEClassifier("Element");
        capability.getESuperTypes().add(element);
        scenario.getESuperTypes().add(element);
        EPackage.Registry.INSTANCE.put(eNS_URI, this);
    }

    public EReference getAbstractCapability_OwnedScenarios() {
        return abstractCapabilityOwnedScenarios;
    }

    private EClass addClass(String name, Class<?> type) {
        EClass eClass = EcoreFactory.eINSTANCE.createEClass();
        eClass.setName(name);
        eClass.setInstanceClass(type);
        getEClassifiers().add(eClass);
        return eClass;
    }

    private static class Factory extends EFactoryImpl {
        @Override
        public EObject create(EClass eClass) {
            switch (eClass.getName()) {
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
