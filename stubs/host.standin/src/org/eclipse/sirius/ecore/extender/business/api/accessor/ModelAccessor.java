// Stand-in for host code (not the real host): access to the model of a session.
package org.eclipse.sirius.ecore.extender.business.api.accessor;

import org.eclipse.sirius.ecore.extender.business.api.permission.IPermissionAuthority;

public interface ModelAccessor {
    IPermissionAuthority getPermissionAuthority();
}
