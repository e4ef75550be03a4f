// Stand-in for host code (not the real host): EPackage built in code for Element, AbstractType, Project, Library.
package org.polarsys.capella.core.data.capellamodeller;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.polarsys.capella.common.data.modellingcore.AbstractType;
import org.polarsys.capella.core.data.cs.CsPackage;
import org.polarsys.kitalpha.emde.model.Element;

import host.standin.CodePackage;

public class CapellamodellerPackage extends CodePackage {
    public static final String eNS_URI = "http://host.standin/capellamodeller/1.0";
    public static final CapellamodellerPackage eINSTANCE = new CapellamodellerPackage();

    private CapellamodellerPackage() {
        super(eNS_URI, "capellamodeller", new Factory());
        // Every Element gets id and name here, while in Capella only model elements and named
        // elements declare them.
        EClass element = addClass("Element", Element.class, true);
        ((EAttribute) addFeature(element, "id", EcorePackage.Literals.ESTRING, false, false)).setID(true);
        addFeature(element, "name", EcorePackage.Literals.ESTRING, false, false);
        addClass("AbstractType", AbstractType.class, true).getESuperTypes().add(element);
        EClass project = addClass("Project", Project.class, false);
        project.getESuperTypes().add(element);
        addClass("Library", Library.class, false).getESuperTypes().add(project);
        EPackage cs = other(CsPackage.eNS_URI, () -> CsPackage.eINSTANCE);
        // Architectures sit directly under the project here, while Capella reaches them through a
        // system engineering root.
        addFeature(project, "ownedArchitectures", cs.getEClassifier("BlockArchitecture"), true, true);
        EPackage.Registry.INSTANCE.put(eNS_URI, this);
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
