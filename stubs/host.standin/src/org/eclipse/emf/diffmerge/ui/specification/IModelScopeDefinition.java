// Stand-in for host code (not the real host): definition of a model scope for one comparison role.
package org.eclipse.emf.diffmerge.ui.specification;

import org.eclipse.emf.diffmerge.generic.api.scopes.IEditableTreeDataScope;
import org.eclipse.emf.ecore.resource.ResourceSet;

public interface IModelScopeDefinition {
    <E> IEditableTreeDataScope<E> createScope(ResourceSet resourceSet);
}
