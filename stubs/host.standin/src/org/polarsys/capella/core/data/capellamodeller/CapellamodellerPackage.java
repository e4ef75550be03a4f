// Stand-in for host code (not the real host): EPackage built in code for Element, AbstractType, Project, Library.
package org.polarsys.capella.core.data.capellamodeller;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.polarsys.capella.common.data.modellingcore.AbstractType;
import org.polarsys.capella.core.data.cs.CsPackage;
import org.polarsys.kitalpha.emde.model.Element;

public class CapellamodellerPackage extends EPackageImpl {
    public static final String eNS_URI = "http://host.standin/capellamodeller/1.0";
    public static final CapellamodellerPackage eINSTANCE = new CapellamodellerPackage();

    private CapellamodellerPackage() {
        super(eNS_URI, new Factory());
        setName("capellamodeller");
        setNsPrefix("capellamodeller");
        setNsURI(eNS_URI);
        createResource(eNS_URI);
        EClass element = addClass("Element", Element.class, true);
        ((EAttribute) addFeature(element, "id", EcorePackage.Literals.ESTRING, false, false)).setID(true);
        addFeature(element, "name", EcorePackage.Literals.ESTRING, false, false);
        addClass("AbstractType", AbstractType.class, true).getESuperTypes().add(element);
        EClass project = addClass("Project", Project.class, false);
        project.getESuperTypes().add(element);
        addClass("Library", Library.class, false).getESuperTypes().add(project);
        EPackage cs = EPackage.Registry.INSTANCE.getEPackage(CsPackage.eNS_URI);
        cs = cs != null ? cs : CsPackage.eINSTANCE;
        addFeature(project, "ownedArchitectures", cs.getEClassifier("BlockArchitecture"), true, true);
        EPackage.Registry.INSTANCE.put(eNS_URI, this);
    }

    private EClass addClass(String name, Class<?> type, boolean isAbstract) {
        EClass eClass = EcoreFactory.eINSTANCE.createEClass();
        eClass.setName(name);
        eClass.setInstanceClass(type);
        eClass.setAbstract(isAbstract);
        getEClassifiers().add(eClass);
        return eClass;
    }

    private static EStructuralFeature addFeature(EClass owner, String name, EClassifier type, boolean many, boolean containment) {
        EStructuralFeature feature;
        if (type instanceof EClass) {
            feature = EcoreFactory.eINSTANCE.createEReference();
            ((EReference) feature).setContainment(containment);
        } else {
            feature = EcoreFactory.eINSTANCE.createEAttribute();
        }
        feature.setName(name);
        feature.setEType(type);
        feature.setUpperBound(many ? -1 : 1);
        owner.getEStructuralFeatures().add(feature);
        return feature;
    }

    private static class Factory extends EFactoryImpl {
        @Override
        public EObject create(EClass eClass) {
            switch (eClass.getName()) {
            case "Project":
                return new ProjectImpl();
            case "Library":
                return new LibraryImpl();
            default:
                return super.create(eClass);
            }
        }
    }
}
