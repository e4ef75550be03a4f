// Stand-in for host code (not the real host): transformation rules of a transition.
package org.polarsys.capella.core.transition.common.handlers.transformation;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.polarsys.kitalpha.transposer.rules.handler.rules.api.IContext;

public class TransformationHandlerHelper {
    private static final TransformationHandlerHelper INSTANCE = new TransformationHandlerHelper();

    public static TransformationHandlerHelper getInstance(IContext context) {
        return INSTANCE;
    }

    public EClass getTargetType(EObject source, IContext context) {
        return source.eClass();
    }
}
