// Stand-in for host code (not the real host): EPackage built in code for DModelElement and Viewpoint.
package org.eclipse.sirius.viewpoint.description;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;

import host.standin.CodePackage;

public class DescriptionPackage extends CodePackage {
    public static final String eNS_URI = "http://host.standin/description/1.0";
    public static final DescriptionPackage eINSTANCE = new DescriptionPackage();

    public interface Literals {
        EReference DMODEL_ELEMENT__EANNOTATIONS = (EReference) ((EClass) eINSTANCE.getEClassifier("DModelElement"))
                .getEStructuralFeature("eAnnotations");
    }

    private DescriptionPackage() {
        super(eNS_URI, "description", EcoreFactory.eINSTANCE.createEFactory());
        EClass modelElement = addClass("DModelElement", null, true);
        modelElement.setInterface(true);
        // Typed by Ecore's EAnnotation here, whereas in Sirius DModelElement.eAnnotations holds
        // Sirius's own DAnnotation objects.
        addFeature(modelElement, "eAnnotations", EcorePackage.Literals.EANNOTATION, true, true);
        addClass("Viewpoint", Viewpoint.class, true);
        EPackage.Registry.INSTANCE.put(eNS_URI, this);
    }
}
