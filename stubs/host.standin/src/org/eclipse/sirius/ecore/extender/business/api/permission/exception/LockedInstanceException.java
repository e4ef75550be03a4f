// Stand-in for host code (not the real host): thrown when an element is locked by another user.
package org.eclipse.sirius.ecore.extender.business.api.permission.exception;

import org.eclipse.emf.ecore.EObject;
import org.polarsys.capella.common.helpers.EObjectLabelProviderHelper;

public class LockedInstanceException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final transient EObject lockedElement;

    public LockedInstanceException(EObject lockedElement) {
        super("Locked by another user: " + EObjectLabelProviderHelper.getText(lockedElement));
        this.lockedElement = lockedElement;
    }

    public EObject getLockedElement() {
        return lockedElement;
    }
}
