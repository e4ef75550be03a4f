// Stand-in for host code (not the real host): synchronization state of resources.
package org.eclipse.sirius.common.tools.api.resource;

import java.util.stream.Stream;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;

public final class ResourceSetSync {
    /**
     * Only two statuses exist in this stub, unlike Sirius, whose ResourceStatus also covers
     * external changes, deletions and conflicts.
     */
    public enum ResourceStatus {
        SYNC, CHANGED
    }

    private ResourceSetSync() {
    }

    public static boolean isReadOnly(Resource resource) {
        ResourceSet set = resource.getResourceSet();
        EditingDomain domain = set instanceof IEditingDomainProvider provider ? provider.getEditingDomain()
                : SessionManager.INSTANCE.getSessions().stream().map(Session::getTransactionalEditingDomain)
                        .filter(d -> d.getResourceSet() == set).findFirst().orElse(null);
        return set != null && domain != null && domain.isReadOnly(resource);
    }

    public static ResourceStatus getStatus(Resource resource) {
        boolean changed;
        if (resource instanceof CDOResource cdoResource && cdoResource.cdoView() instanceof CDOTransaction transaction) {
            changed = Stream.concat(transaction.getDirtyObjects().values().stream(), transaction.getNewObjects().values().stream())
                    .anyMatch(object -> object == resource || object.eResource() == resource);
        } else {
            changed = resource.isModified();
        }
        return changed ? ResourceStatus.CHANGED : ResourceStatus.SYNC;
    }
}
