// Stand-in for host code (not the real host): listener told when a long-running operation starts and ends.
package org.polarsys.capella.common.helpers.operations;

public interface ILongRunningListener {
    void operationStarting(Class<?> operation);

    void operationEnded(Class<?> operation);
}
