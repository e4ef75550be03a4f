// Stand-in for host code (not the real host): EPackage built in code for the representation model types.
package org.eclipse.sirius.viewpoint;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.sirius.business.api.resource.ResourceDescriptor;
import org.eclipse.sirius.viewpoint.description.DescriptionPackage;

import host.standin.CodePackage;

public class ViewpointPackage extends CodePackage {
    /**
     * Sirius registers its viewpoint package under a different namespace URI, so documents saved
     * by Sirius do not resolve to this package.
     */
    public static final String eNS_URI = "http://host.standin/viewpoint/1.0";
    public static final ViewpointPackage eINSTANCE = new ViewpointPackage();

    private ViewpointPackage() {
        super(eNS_URI, "viewpoint", new Factory());
        EDataType resourceDescriptor = EcoreFactory.eINSTANCE.createEDataType();
        resourceDescriptor.setName("ResourceDescriptor");
        resourceDescriptor.setInstanceClass(ResourceDescriptor.class);
        getEClassifiers().add(resourceDescriptor);
        EClass decorator = addClass("DSemanticDecorator", DSemanticDecorator.class, true);
        decorator.setInterface(true);
        EClass representationElement = addClass("DRepresentationElement", DRepresentationElement.class, true);
        representationElement.setInterface(true);
        representationElement.getESuperTypes().add(decorator);
        EClass representation = addClass("DRepresentation", DRepresentation.class, false);
        EClass descriptor = addClass("DRepresentationDescriptor", DRepresentationDescriptor.class, false);
        EClass analysis = addClass("DAnalysis", DAnalysis.class, false);
        EPackage description = other(DescriptionPackage.eNS_URI, () -> DescriptionPackage.eINSTANCE);
        descriptor.getESuperTypes().add((EClass) description.getEClassifier("DModelElement"));
        EClass eObject = EcorePackage.Literals.EOBJECT;
        addFeature(decorator, "target", eObject, false, false);
        addFeature(descriptor, "name", EcorePackage.Literals.ESTRING, false, false);
        addFeature(descriptor, "target", eObject, false, false);
        addFeature(descriptor, "representation", representation, false, false);
        addFeature(descriptor, "repPath", resourceDescriptor, false, false);
        ((EAttribute) addFeature(analysis, "uid", EcorePackage.Literals.ESTRING, false, false)).setID(true);
        addFeature(analysis, "models", eObject, true, false);
        addFeature(analysis, "referencedAnalysis", analysis, true, false);
        // Descriptors hang directly off the analysis here. In Sirius an analysis owns views, and
        // each view owns its representation descriptors.
        addFeature(analysis, "ownedRepresentationDescriptors", descriptor, true, true);
        EPackage.Registry.INSTANCE.put(eNS_URI, this);
    }

    private static class Factory extends EFactoryImpl {
        @Override
        public EObject create(EClass eClass) {
            switch (eClass.getName()) {
            case "DRepresentation":
                return new DRepresentationImpl();
            case "DRepresentationDescriptor":
                return new DRepresentationDescriptorImpl();
            case "DAnalysis":
                return new DAnalysisImpl();
            default:
                return super.create(eClass);
            }
        }

        @Override
        public Object createFromString(EDataType eDataType, String value) {
            if ("ResourceDescriptor".equals(eDataType.getName())) {
                return value == null ? null : new ResourceDescriptor(URI.createURI(value));
            }
            return super.createFromString(eDataType, value);
        }

        @Override
        public String convertToString(EDataType eDataType, Object value) {
            if ("ResourceDescriptor".equals(eDataType.getName())) {
                return value == null ? null : ((ResourceDescriptor) value).getResourceURI().toString();
            }
            return super.convertToString(eDataType, value);
        }
    }
}
