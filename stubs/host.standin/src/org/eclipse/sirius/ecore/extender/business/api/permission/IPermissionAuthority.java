// Stand-in for host code (not the real host): decides whether model elements may be edited.
package org.eclipse.sirius.ecore.extender.business.api.permission;

import org.eclipse.emf.ecore.EObject;

public interface IPermissionAuthority {
    boolean canEditInstance(EObject eObject);

    LockStatus getLockStatus(EObject eObject);

    void addAuthorityListener(IAuthorityListener listener);

    void removeAuthorityListener(IAuthorityListener listener);
}
