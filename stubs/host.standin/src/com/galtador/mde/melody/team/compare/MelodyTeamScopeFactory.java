// Stand-in for host code (not the real host): factory of model scopes for shared models.
package com.galtador.mde.melody.team.compare;

import org.eclipse.emf.diffmerge.generic.api.scopes.IEditableTreeDataScope;
import org.eclipse.emf.diffmerge.ui.specification.IModelScopeDefinition;
import org.eclipse.emf.ecore.resource.ResourceSet;

public class MelodyTeamScopeFactory {
    public static class MelodyTeamScopeSpecification implements IModelScopeDefinition {
        private boolean collectAllAirdAsEntryPoints;

        public void setCollectAllAirdAsEntryPoints(boolean collectAllAirdAsEntryPoints) {
            this.collectAllAirdAsEntryPoints = collectAllAirdAsEntryPoints;
        }

        @Override
        public <E> IEditableTreeDataScope<E> createScope(ResourceSet resourceSet) {
            return null;
        }
    }
}
