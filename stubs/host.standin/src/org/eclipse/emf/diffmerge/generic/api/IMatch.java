// Stand-in for host code (not the real host): match of elements across comparison roles.
package org.eclipse.emf.diffmerge.generic.api;

public interface IMatch<E> {
    E get(Role role);

    boolean isPartial();
}
