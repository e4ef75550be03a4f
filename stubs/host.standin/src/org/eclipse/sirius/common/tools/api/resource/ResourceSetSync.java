// Stand-in for host code (not the real host): synchronization state of resources.
package org.eclipse.sirius.common.tools.api.resource;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;

public final class ResourceSetSync {
    public enum ResourceStatus {
        SYNC
    }

    private ResourceSetSync() {
    }

    public static boolean isReadOnly(Resource resource) {
        if (resource.getResourceSet() instanceof IEditingDomainProvider) {
            EditingDomain domain = ((IEditingDomainProvider) resource.getResourceSet()).getEditingDomain();
            return domain != null && domain.isReadOnly(resource);
        }
        return false;
    }

    public static ResourceStatus getStatus(Resource resource) {
        return null;
    }
}
