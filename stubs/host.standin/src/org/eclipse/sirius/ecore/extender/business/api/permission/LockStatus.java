// Stand-in for host code (not the real host): lock state of a model element.
package org.eclipse.sirius.ecore.extender.business.api.permission;

public enum LockStatus {
    NOT_LOCKED, LOCKED_BY_ME, LOCKED_BY_OTHER
}
