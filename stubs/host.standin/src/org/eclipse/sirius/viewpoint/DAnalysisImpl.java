// Stand-in for host code (not the real host): CDO native implementation of DAnalysis.
package org.eclipse.sirius.viewpoint;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.internal.cdo.CDOObjectImpl;

public class DAnalysisImpl extends CDOObjectImpl implements DAnalysis {
    @Override
    protected EClass eStaticClass() {
        return (EClass) ViewpointPackage.eINSTANCE.getEClassifier("DAnalysis");
    }
    @Override
    public String getUid() {
        return (String) eGet(eClass().getEStructuralFeature("uid"), true);
    }
    @Override
    public void setUid(String value) {
        eSet(eClass().getEStructuralFeature("uid"), value);
    }
    @Override
    @SuppressWarnings("unchecked")
    public EList<EObject> getModels() {
        return (EList<EObject>) eGet(eClass().getEStructuralFeature("models"), true);
    }
    @Override
    @SuppressWarnings("unchecked")
    public EList<DAnalysis> getReferencedAnalysis() {
        return (EList<DAnalysis>) eGet(eClass().getEStructuralFeature("referencedAnalysis"), true);
    }
    @Override
    @SuppressWarnings("unchecked")
    public EList<DRepresentationDescriptor> getOwnedRepresentationDescriptors() {
        return (EList<DRepresentationDescriptor>) eGet(eClass().getEStructuralFeature("ownedRepresentationDescriptors"), true);
    }
}
