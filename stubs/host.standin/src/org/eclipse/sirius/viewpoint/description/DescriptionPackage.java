// Stand-in for host code (not the real host): EPackage built in code for DModelElement and Viewpoint.
package org.eclipse.sirius.viewpoint.description;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class DescriptionPackage extends EPackageImpl {
    public static final String eNS_URI = "http://host.standin/description/1.0";
    public static final DescriptionPackage eINSTANCE = new DescriptionPackage();

    public interface Literals {
        EReference DMODEL_ELEMENT__EANNOTATIONS = (EReference) ((EClass) eINSTANCE.getEClassifier("DModelElement"))
                .getEStructuralFeature("eAnnotations");
    }

    private DescriptionPackage() {
        super(eNS_URI, EcoreFactory.eINSTANCE.createEFactory());
        setName("description");
        setNsPrefix("description");
        setNsURI(eNS_URI);
        createResource(eNS_URI);
        EClass modelElement = EcoreFactory.eINSTANCE.createEClass();
        modelElement.setName("DModelElement");
        modelElement.setAbstract(true);
        modelElement.setInterface(true);
        getEClassifiers().add(modelElement);
        EReference annotations = EcoreFactory.eINSTANCE.createEReference();
        annotations.setName("eAnnotations");
        annotations.setEType(EcorePackage.Literals.EANNOTATION);
        annotations.setUpperBound(-1);
        annotations.setContainment(true);
        modelElement.getEStructuralFeatures().add(annotations);
        EClass viewpoint = EcoreFactory.eINSTANCE.createEClass();
        viewpoint.setName("Viewpoint");
        viewpoint.setInstanceClass(Viewpoint.class);
        viewpoint.setAbstract(true);
        getEClassifiers().add(viewpoint);
        EPackage.Registry.INSTANCE.put(eNS_URI, this);
    }
}
