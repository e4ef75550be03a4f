// Stand-in for host code (not the real host): CDO native base implementation of model elements.
package org.polarsys.kitalpha.emde.model;

import org.eclipse.emf.internal.cdo.CDOObjectImpl;

public abstract class ElementImpl extends CDOObjectImpl implements Element {
    @Override
    public String getId() {
        return (String) eGet(eClass().getEStructuralFeature("id"), true);
    }
    @Override
    public void setId(String value) {
        eSet(eClass().getEStructuralFeature("id"), value);
    }
    @Override
    public String getName() {
        return (String) eGet(eClass().getEStructuralFeature("name"), true);
    }
    @Override
    public void setName(String value) {
        eSet(eClass().getEStructuralFeature("name"), value);
    }
}
