// Stand-in for host code (not the real host): base of the hooks run before a Capella delete.
package org.polarsys.capella.core.model.handler.command;

import java.util.Collection;

import org.eclipse.core.runtime.IStatus;

public abstract class AbstractCapellaDeleteHook {
    public abstract IStatus preDelete(Collection<?> elementsToDelete);
}
