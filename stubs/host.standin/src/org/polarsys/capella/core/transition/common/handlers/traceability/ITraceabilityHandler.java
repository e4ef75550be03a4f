// Stand-in for host code (not the real host): traceability between transition sources and targets.
package org.polarsys.capella.core.transition.common.handlers.traceability;

import java.util.Collection;

import org.eclipse.emf.ecore.EObject;
import org.polarsys.kitalpha.transposer.rules.handler.rules.api.IContext;

public interface ITraceabilityHandler {
    Collection<EObject> retrieveTracedElements(EObject source, IContext context);
}
