// Stand-in for host code (not the real host): setup of a comparison (scopes and comparison method).
package org.eclipse.emf.diffmerge.ui.setup;

import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.diffmerge.generic.api.Role;
import org.eclipse.emf.diffmerge.ui.specification.IComparisonMethod;
import org.eclipse.emf.diffmerge.ui.specification.IComparisonMethodFactory;
import org.eclipse.emf.diffmerge.ui.specification.IModelScopeDefinition;
import org.eclipse.emf.ecore.EObject;

import com.galtador.mde.melody.team.compare.MelodyTeamCompareSpecificationFactory;
import com.galtador.mde.melody.team.compare.MelodyTeamScopeFactory.MelodyTeamScopeSpecification;

public class ComparisonSetup {
    /**
     * This stub always offers the one factory below, whatever is compared, unlike EMF Diff/Merge,
     * where the setup manager picks the applicable factories from those registered.
     */
    private final List<IComparisonMethodFactory<?>> applicableFactories = List.of(new MelodyTeamCompareSpecificationFactory());
    private final Object target;
    private final Object reference;
    private IComparisonMethodFactory<?> selectedFactory;

    public ComparisonSetup(Object target, Object reference) {
        this.target = target;
        this.reference = reference;
    }

    public List<? extends IComparisonMethodFactory<?>> getApplicableComparisonMethodFactories() {
        return applicableFactories;
    }

    public void setSelectedFactory(IComparisonMethodFactory<?> factory) {
        this.selectedFactory = factory;
    }

    @SuppressWarnings("unchecked")
    public IComparisonMethod<EObject> getComparisonMethod() {
        return (IComparisonMethod<EObject>) selectedFactory.createComparisonMethod();
    }

    public IModelScopeDefinition getScopeDefinition(Role role) {
        return new MelodyTeamScopeSpecification((URI) (role == Role.TARGET ? target : reference));
    }
}
