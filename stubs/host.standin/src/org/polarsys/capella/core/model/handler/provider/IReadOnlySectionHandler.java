// Stand-in for host code (not the real host): handler told which read-only listener shows which element.
package org.polarsys.capella.core.model.handler.provider;

import org.eclipse.emf.ecore.EObject;

public interface IReadOnlySectionHandler {
    void register(EObject semanticElement, IReadOnlyListener listener);

    void unregister(EObject semanticElement, IReadOnlyListener listener);

    boolean isLockedByOthers(EObject semanticElement);
}
