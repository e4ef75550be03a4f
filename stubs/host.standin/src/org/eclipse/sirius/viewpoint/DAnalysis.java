// Stand-in for host code (not the real host): root of an aird, referencing the semantic models.
package org.eclipse.sirius.viewpoint;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface DAnalysis extends EObject {
    String getUid();
    void setUid(String value);
    EList<EObject> getModels();
    EList<DAnalysis> getReferencedAnalysis();
    EList<DRepresentationDescriptor> getOwnedRepresentationDescriptors();
}
