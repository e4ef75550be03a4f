// Stand-in for host code (not the real host): CDO native implementation of DRepresentationDescriptor.
package org.eclipse.sirius.viewpoint;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.internal.cdo.CDOObjectImpl;
import org.eclipse.sirius.business.api.resource.ResourceDescriptor;

public class DRepresentationDescriptorImpl extends CDOObjectImpl implements DRepresentationDescriptor {
    @Override
    protected EClass eStaticClass() {
        return (EClass) ViewpointPackage.eINSTANCE.getEClassifier("DRepresentationDescriptor");
    }
    @Override
    public String getName() {
        return (String) eGet(eClass().getEStructuralFeature("name"), true);
    }
    @Override
    public void setName(String value) {
        eSet(eClass().getEStructuralFeature("name"), value);
    }
    @Override
    public EObject getTarget() {
        return (EObject) eGet(eClass().getEStructuralFeature("target"), true);
    }
    @Override
    public void setTarget(EObject value) {
        eSet(eClass().getEStructuralFeature("target"), value);
    }
    @Override
    public DRepresentation getRepresentation() {
        // Reads a plain stored reference. Sirius instead resolves the representation from repPath,
        // and its setter also rewrites repPath, which setRepresentation here leaves untouched.
        return (DRepresentation) eGet(eClass().getEStructuralFeature("representation"), true);
    }
    @Override
    public void setRepresentation(DRepresentation value) {
        eSet(eClass().getEStructuralFeature("representation"), value);
    }
    @Override
    public boolean isLoadedRepresentation() {
        EObject representation = (EObject) eGet(eClass().getEStructuralFeature("representation"), false);
        return representation != null && !representation.eIsProxy();
    }
    @Override
    public ResourceDescriptor getRepPath() {
        return (ResourceDescriptor) eGet(eClass().getEStructuralFeature("repPath"), true);
    }
    @Override
    public void setRepPath(ResourceDescriptor value) {
        eSet(eClass().getEStructuralFeature("repPath"), value);
    }
}
