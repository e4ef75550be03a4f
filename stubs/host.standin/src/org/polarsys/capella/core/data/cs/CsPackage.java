// Stand-in for host code (not the real host): EPackage built in code for BlockArchitecture, Component, Part.
package org.polarsys.capella.core.data.cs;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.polarsys.capella.core.data.capellamodeller.CapellamodellerPackage;
import org.polarsys.capella.core.data.interaction.InteractionPackage;

public class CsPackage extends EPackageImpl {
    public static final String eNS_URI = "http://host.standin/cs/1.0";
    public static final CsPackage eINSTANCE = new CsPackage();

    private CsPackage() {
        super(eNS_URI, new Factory());
        setName("cs");
        setNsPrefix("cs");
        setNsURI(eNS_URI);
        createResource(eNS_URI);
        EClass blockArchitecture = addClass("BlockArchitecture", BlockArchitecture.class);
        EClass component = addClass("Component", Component.class);
        EClass part = addClass("Part", Part.class);
        EPackage modeller = EPackage.Registry.INSTANCE.getEPackage(CapellamodellerPackage.eNS_URI);
        modeller = modeller != null ? modeller : CapellamodellerPackage.eINSTANCE;
        EPackage interaction = EPackage.Registry.INSTANCE.getEPackage(InteractionPackage.eNS_URI);
        interaction = interaction != null ? interaction : InteractionPackage.eINSTANCE;
        EClass element = (EClass) modeller.getEClassifier("Element");
        blockArchitecture.getESuperTypes().add(element);
        component.getESuperTypes().add((EClass) modeller.getEClassifier("AbstractType"));
        part.getESuperTypes().add(element);
        addReference(blockArchitecture, "ownedComponents", component, true, true);
        addReference(blockArchitecture, "ownedParts", part, true, true);
        addReference(blockArchitecture, "ownedCapabilities", interaction.getEClassifier("AbstractCapability"), true, true);
        addReference(blockArchitecture, "allocatingArchitectures", blockArchitecture, true, false);
        addReference(part, "abstractType", modeller.getEClassifier("AbstractType"), false, false);
        EPackage.Registry.INSTANCE.put(eNS_URI, this);
    }

    private EClass addClass(String name, Class<?> type) {
        EClass eClass = EcoreFactory.eINSTANCE.createEClass();
        eClass.setName(name);
        eClass.setInstanceClass(type);
        getEClassifiers().add(eClass);
        return eClass;
    }

    private static void addReference(EClass owner, String name, EClassifier type, boolean many, boolean containment) {
        EReference reference = EcoreFactory.eINSTANCE.createEReference();
        reference.setName(name);
        reference.setEType(type);
        reference.setUpperBound(many ? -1 : 1);
        reference.setContainment(containment);
        owner.getEStructuralFeatures().add(reference);
    }

    private static class Factory extends EFactoryImpl {
        @Override
        public EObject create(EClass eClass) {
            switch (eClass.getName()) {
            case "BlockArchitecture":
                return new BlockArchitectureImpl();
            case "Component":
                return new ComponentImpl();
            case "Part":
                return new PartImpl();
            default:
                return super.create(eClass);
            }
        }
    }
}
