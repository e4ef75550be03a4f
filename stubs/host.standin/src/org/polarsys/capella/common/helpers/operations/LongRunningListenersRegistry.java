// Stand-in for host code (not the real host): registry telling its listeners of long-running operations.
package org.polarsys.capella.common.helpers.operations;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LongRunningListenersRegistry {
    private static final LongRunningListenersRegistry INSTANCE = new LongRunningListenersRegistry();
    private final List<ILongRunningListener> listeners = new CopyOnWriteArrayList<>();

    public static LongRunningListenersRegistry getInstance() {
        return INSTANCE;
    }

    public void addListener(ILongRunningListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ILongRunningListener listener) {
        listeners.remove(listener);
    }

    public void operationStarting(Class<?> operation) {
        for (ILongRunningListener listener : listeners) {
            listener.operationStarting(operation);
        }
    }

    public void operationEnded(Class<?> operation) {
        for (ILongRunningListener listener : listeners) {
            listener.operationEnded(operation);
        }
    }
}
