// Stand-in for host code (not the real host): factory of model scopes for shared models.
package com.galtador.mde.melody.team.compare;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.diffmerge.generic.api.scopes.IEditableTreeDataScope;
import org.eclipse.emf.diffmerge.ui.specification.IModelScopeDefinition;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class MelodyTeamScopeFactory {
    public static class MelodyTeamScopeSpecification implements IModelScopeDefinition {
        private final URI entryPoint;
        private boolean collectAllAirdAsEntryPoints;

        public MelodyTeamScopeSpecification(URI entryPoint) {
            this.entryPoint = entryPoint;
        }

        public void setCollectAllAirdAsEntryPoints(boolean collectAllAirdAsEntryPoints) {
            this.collectAllAirdAsEntryPoints = collectAllAirdAsEntryPoints;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <E> IEditableTreeDataScope<E> createScope(ResourceSet resourceSet) {
            List<Resource> resources = new ArrayList<>(List.of(resourceSet.getResource(entryPoint, true)));
            for (int i = 0; i < resources.size(); i++) {
                for (EObject referenced : EcoreUtil.ExternalCrossReferencer.find(List.of(resources.get(i))).keySet()) {
                    if (referenced.eResource() != null && !resources.contains(referenced.eResource())) {
                        resources.add(referenced.eResource());
                    }
                }
            }
            return (IEditableTreeDataScope<E>) new IEditableTreeDataScope<EObject>() {
                @Override
                public List<EObject> getRoots() {
                    return resources.stream().flatMap(resource -> resource.getContents().stream()).toList();
                }

                @Override
                public boolean add(EObject root) {
                    return resources.get(0).getContents().add(root);
                }
            };
        }
    }
}
