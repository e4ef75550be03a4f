// Stand-in for host code (not the real host): resolves Sirius elements to their Capella elements.
package org.polarsys.capella.core.model.handler.helpers;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.sirius.viewpoint.DRepresentation;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.eclipse.sirius.viewpoint.DSemanticDecorator;

public class CapellaAdapterHelper {
    public static EObject resolveDescriptorOrBusinessObject(EObject object) {
        if (object instanceof DRepresentation) {
            DRepresentationDescriptor descriptor = RepresentationHelper.getRepresentationDescriptor((DRepresentation) object);
            return descriptor != null ? descriptor : object;
        }
        if (object instanceof DSemanticDecorator) {
            return ((DSemanticDecorator) object).getTarget();
        }
        return object;
    }

    public static EObject resolveSemanticObject(EObject object, boolean onlySemantic) {
        EObject semantic = object;
        if (object instanceof DRepresentation) {
            DRepresentationDescriptor descriptor = RepresentationHelper.getRepresentationDescriptor((DRepresentation) object);
            semantic = descriptor != null ? descriptor.getTarget() : null;
        } else if (object instanceof DRepresentationDescriptor) {
            semantic = ((DRepresentationDescriptor) object).getTarget();
        } else if (object instanceof DSemanticDecorator) {
            semantic = ((DSemanticDecorator) object).getTarget();
        }
        return semantic != null || onlySemantic ? semantic : object;
    }
}
