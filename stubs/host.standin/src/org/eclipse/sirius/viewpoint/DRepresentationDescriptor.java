// Stand-in for host code (not the real host): descriptor of a representation, kept in the analysis.
package org.eclipse.sirius.viewpoint;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.sirius.business.api.resource.ResourceDescriptor;

public interface DRepresentationDescriptor extends EObject {
    String getName();
    void setName(String value);
    EObject getTarget();
    void setTarget(EObject value);
    DRepresentation getRepresentation();
    void setRepresentation(DRepresentation value);
    boolean isLoadedRepresentation();
    ResourceDescriptor getRepPath();
    void setRepPath(ResourceDescriptor value);
}
