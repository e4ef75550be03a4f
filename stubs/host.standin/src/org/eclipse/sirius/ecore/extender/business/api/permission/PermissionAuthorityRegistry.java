// Stand-in for host code (not the real host): permission authorities of the resource sets.
package org.eclipse.sirius.ecore.extender.business.api.permission;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;

public final class PermissionAuthorityRegistry {
    private static final PermissionAuthorityRegistry DEFAULT = new PermissionAuthorityRegistry();
    private static final IPermissionAuthority READ_WRITE = new ReadWriteAuthority();
    private final Map<ResourceSet, IPermissionAuthority> authorities = Collections.synchronizedMap(new WeakHashMap<>());

    private PermissionAuthorityRegistry() {
    }

    public static PermissionAuthorityRegistry getDefault() {
        return DEFAULT;
    }

    public void registerPermissionAuthority(ResourceSet resourceSet, IPermissionAuthority authority) {
        authorities.put(resourceSet, authority);
    }

    public IPermissionAuthority getPermissionAuthority(EObject eObject) {
        return getPermissionAuthority(eObject instanceof Resource ? (Resource) eObject : eObject == null ? null : eObject.eResource());
    }

    public IPermissionAuthority getPermissionAuthority(Resource resource) {
        ResourceSet resourceSet = resource == null ? null : resource.getResourceSet();
        if (resourceSet == null) {
            throw new IllegalStateException("The resource has no resource set, so no permission authority");
        }
        return authorities.getOrDefault(resourceSet, READ_WRITE);
    }

    private static final class ReadWriteAuthority implements IPermissionAuthority {
        @Override
        public boolean canEditInstance(EObject eObject) {
            return true;
        }

        @Override
        public LockStatus getLockStatus(EObject eObject) {
            return LockStatus.NOT_LOCKED;
        }

        @Override
        public void addAuthorityListener(IAuthorityListener listener) {
        }

        @Override
        public void removeAuthorityListener(IAuthorityListener listener) {
        }
    }
}
