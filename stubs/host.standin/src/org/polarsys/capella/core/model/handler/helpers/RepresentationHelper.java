// Stand-in for host code (not the real host): finds the descriptor of a Sirius representation.
package org.polarsys.capella.core.model.handler.helpers;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.DRepresentation;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;

public class RepresentationHelper {
    public static DRepresentationDescriptor getRepresentationDescriptor(DRepresentation representation) {
        if (representation == null || representation.eResource() == null) {
            return null;
        }
        Resource resource = representation.eResource();
        List<Resource> resources = resource.getResourceSet() != null
                ? new ArrayList<>(resource.getResourceSet().getResources()) : List.of(resource);
        for (Resource candidate : resources) {
            if (candidate.getContents().stream().noneMatch(DAnalysis.class::isInstance)) {
                continue;
            }
            for (TreeIterator<EObject> it = candidate.getAllContents(); it.hasNext();) {
                EObject object = it.next();
                if (object instanceof DRepresentationDescriptor) {
                    if (((DRepresentationDescriptor) object).getRepresentation() == representation) {
                        return (DRepresentationDescriptor) object;
                    }
                    it.prune();
                } else if (object instanceof DRepresentation) {
                    it.prune();
                }
            }
        }
        return null;
    }
}
