// Stand-in for host code (not the real host): comparison between model scopes.
package org.eclipse.emf.diffmerge.generic.gdiffdata;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.diffmerge.generic.api.IMapping;
import org.eclipse.emf.diffmerge.generic.api.Role;
import org.eclipse.emf.diffmerge.generic.api.scopes.IEditableTreeDataScope;

public interface GComparison<E, A, R> {
    void compute(Object matchPolicy, Object diffPolicy, Object mergePolicy, IProgressMonitor monitor);

    Collection<?> getRemainingDifferences();

    void merge(Collection<?> differences, Role destination, boolean updateReferences, IProgressMonitor monitor);

    IMapping<E> getMapping();

    IEditableTreeDataScope<E> getTargetScope();
}
