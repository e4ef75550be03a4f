// Stand-in for host code (not the real host): set of matches of a comparison.
package org.eclipse.emf.diffmerge.generic.api;

import java.util.Collection;

public interface IMapping<E> {
    Collection<IMatch<E>> getContents();

    IMatch<E> getMatchFor(E element, Role role);
}
