// Stand-in for host code (not the real host): factory of comparison methods.
package org.eclipse.emf.diffmerge.ui.specification;

public interface IComparisonMethodFactory<E> {
    String getID();

    String getLabel();

    IComparisonMethod<E> createComparisonMethod();
}
