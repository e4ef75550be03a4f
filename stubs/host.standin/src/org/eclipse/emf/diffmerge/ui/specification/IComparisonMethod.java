// Stand-in for host code (not the real host): method for comparing model scopes.
package org.eclipse.emf.diffmerge.ui.specification;

import org.eclipse.emf.diffmerge.generic.api.scopes.IEditableTreeDataScope;
import org.eclipse.emf.diffmerge.generic.gdiffdata.GComparison;

public interface IComparisonMethod<E> {
    GComparison<E, ?, ?> createComparison(IEditableTreeDataScope<E> targetScope,
            IEditableTreeDataScope<E> referenceScope, IEditableTreeDataScope<E> ancestorScope);

    default Object getMatchPolicy() {
        return null;
    }

    default Object getDiffPolicy() {
        return null;
    }

    default Object getMergePolicy() {
        return null;
    }
}
