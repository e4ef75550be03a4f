// Stand-in for host code (not the real host): setup of a comparison (scopes and comparison method).
package org.eclipse.emf.diffmerge.ui.setup;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.diffmerge.generic.api.Role;
import org.eclipse.emf.diffmerge.ui.specification.IComparisonMethod;
import org.eclipse.emf.diffmerge.ui.specification.IComparisonMethodFactory;
import org.eclipse.emf.diffmerge.ui.specification.IModelScopeDefinition;
import org.eclipse.emf.ecore.EObject;

public class ComparisonSetup {
    private final List<IComparisonMethodFactory<?>> applicableFactories = new ArrayList<>();
    private IComparisonMethodFactory<?> selectedFactory;

    public List<? extends IComparisonMethodFactory<?>> getApplicableComparisonMethodFactories() {
        return applicableFactories;
    }

    public void setSelectedFactory(IComparisonMethodFactory<?> factory) {
        this.selectedFactory = factory;
    }

    public IComparisonMethod<EObject> getComparisonMethod() {
        return null;
    }

    public IModelScopeDefinition getScopeDefinition(Role role) {
        return null;
    }
}
