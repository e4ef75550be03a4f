// Stand-in for host code (not the real host): access to the representations of a session.
package org.eclipse.sirius.business.api.dialect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;

public final class DialectManager {
    public static final DialectManager INSTANCE = new DialectManager();

    private DialectManager() {
    }

    public Collection<DRepresentationDescriptor> getAllRepresentationDescriptors(Session session) {
        Set<Resource> resources = new LinkedHashSet<>();
        if (session.getSessionResource() != null) {
            resources.add(session.getSessionResource());
        }
        resources.addAll(session.getAllSessionResources());
        List<DRepresentationDescriptor> descriptors = new ArrayList<>();
        for (Resource resource : resources) {
            for (TreeIterator<EObject> it = EcoreUtil.getAllContents(resource, true); it.hasNext();) {
                EObject eObject = it.next();
                if (eObject instanceof DRepresentationDescriptor) {
                    descriptors.add((DRepresentationDescriptor) eObject);
                }
            }
        }
        return descriptors;
    }
}
