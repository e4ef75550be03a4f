// Stand-in for host code (not the real host): listener of lock changes told by a permission authority.
package org.eclipse.sirius.ecore.extender.business.api.permission;

import java.util.Collection;
import org.eclipse.emf.ecore.EObject;

public interface IAuthorityListener {
    void notifyIsLocked(EObject instance);

    void notifyIsLocked(Collection<EObject> instances);

    void notifyIsReleased(EObject instance);

    void notifyIsReleased(Collection<EObject> instances);
}
