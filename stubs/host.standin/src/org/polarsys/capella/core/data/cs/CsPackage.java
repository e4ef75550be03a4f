// Stand-in for host code (not the real host): EPackage built in code for BlockArchitecture, Component, Part.
package org.polarsys.capella.core.data.cs;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.polarsys.capella.core.data.capellamodeller.CapellamodellerPackage;
import org.polarsys.capella.core.data.interaction.InteractionPackage;

import host.standin.CodePackage;

public class CsPackage extends CodePackage {
    /**
     * Capella registers its cs package under a different namespace URI, so models saved by Capella
     * do not resolve against this package.
     */
    public static final String eNS_URI = "http://host.standin/cs/1.0";
    public static final CsPackage eINSTANCE = new CsPackage();

    private CsPackage() {
        super(eNS_URI, "cs", new Factory());
        EClass blockArchitecture = addClass("BlockArchitecture", BlockArchitecture.class, false);
        EClass component = addClass("Component", Component.class, false);
        EClass part = addClass("Part", Part.class, false);
        EPackage modeller = other(CapellamodellerPackage.eNS_URI, () -> CapellamodellerPackage.eINSTANCE);
        EPackage interaction = other(InteractionPackage.eNS_URI, () -> InteractionPackage.eINSTANCE);
        EClass element = (EClass) modeller.getEClassifier("Element");
        blockArchitecture.getESuperTypes().add(element);
        component.getESuperTypes().add((EClass) modeller.getEClassifier("AbstractType"));
        part.getESuperTypes().add(element);
        addFeature(blockArchitecture, "ownedComponents", component, true, true);
        addFeature(blockArchitecture, "ownedParts", part, true, true);
        addFeature(blockArchitecture, "ownedCapabilities", interaction.getEClassifier("AbstractCapability"), true, true);
        addFeature(blockArchitecture, "allocatingArchitectures", blockArchitecture, true, false);
        addFeature(part, "abstractType", modeller.getEClassifier("AbstractType"), false, false);
        EPackage.Registry.INSTANCE.put(eNS_URI, this);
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
