// Stand-in for host code (not the real host): representation object decorating a semantic target.
package org.eclipse.sirius.viewpoint;

import org.eclipse.emf.ecore.EObject;

public interface DSemanticDecorator extends EObject {
    EObject getTarget();
    void setTarget(EObject value);
}
