// Stand-in for host code (not the real host): editable tree-shaped model scope.
package org.eclipse.emf.diffmerge.generic.api.scopes;

import java.util.List;

public interface IEditableTreeDataScope<E> {
    List<E> getRoots();

    boolean add(E root);
}
