// Stand-in for host code (not the real host): comparison method factory for shared models.
package com.galtador.mde.melody.team.compare;

import org.eclipse.emf.diffmerge.diffdata.impl.EComparisonImpl;
import org.eclipse.emf.diffmerge.ui.specification.IComparisonMethod;
import org.eclipse.emf.diffmerge.ui.specification.IComparisonMethodFactory;
import org.eclipse.emf.ecore.EObject;

public class MelodyTeamCompareSpecificationFactory implements IComparisonMethodFactory<EObject> {
    @Override
    public String getID() {
        return getClass().getName();
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public IComparisonMethod<EObject> createComparisonMethod() {
        return (targetScope, referenceScope, ancestorScope) -> new EComparisonImpl(targetScope, referenceScope);
    }
}
