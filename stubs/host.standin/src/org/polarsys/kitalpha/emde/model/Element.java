// Stand-in for host code (not the real host): base interface of all model elements.
package org.polarsys.kitalpha.emde.model;

import org.eclipse.emf.ecore.EObject;

public interface Element extends EObject {
    String getId();
    void setId(String value);
    String getName();
    void setName(String value);
}
