// Stand-in for host code (not the real host): base of the model packages built in code.
package host.standin;

import java.util.function.Supplier;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public abstract class CodePackage extends EPackageImpl {
    protected CodePackage(String nsURI, String name, EFactory factory) {
        super(nsURI, factory);
        setName(name);
        setNsPrefix(name);
        setNsURI(nsURI);
        createResource(nsURI);
    }

    // The registered package, or the one being initialized while the packages refer to each other.
    protected static EPackage other(String nsURI, Supplier<EPackage> eINSTANCE) {
        EPackage ePackage = EPackage.Registry.INSTANCE.getEPackage(nsURI);
        return ePackage != null ? ePackage : eINSTANCE.get();
    }

    protected EClass addClass(String name, Class<?> type, boolean isAbstract) {
        EClass eClass = EcoreFactory.eINSTANCE.createEClass();
        eClass.setName(name);
        eClass.setInstanceClass(type);
        eClass.setAbstract(isAbstract);
        getEClassifiers().add(eClass);
        return eClass;
    }

    protected static EStructuralFeature addFeature(EClass owner, String name, EClassifier type, boolean many, boolean containment) {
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
}
