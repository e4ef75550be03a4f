// Stand-in for host code (not the real host): the target model scope of a transition merge.
package org.polarsys.capella.core.transition.common.merge.scope;

public interface ITargetModelScope {
    boolean isDirty();
}
