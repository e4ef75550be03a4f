// Stand-in for host code (not the real host): forwards the notifications of a resource set's contents to adapters registered per notifier type.
package org.polarsys.capella.common.platform.sirius.ted;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.util.EContentAdapter;

public class DataNotifier extends EContentAdapter {
    private final Map<Adapter, Class<?>> adapters = new ConcurrentHashMap<>();

    public void addAdapter(Class<?> notifierType, Adapter adapter) {
        adapters.put(adapter, notifierType);
    }

    public void remove(Adapter adapter) {
        adapters.remove(adapter);
    }

    @Override
    public void notifyChanged(Notification notification) {
        super.notifyChanged(notification);
        adapters.forEach((adapter, notifierType) -> {
            if (notifierType.isInstance(notification.getNotifier())) {
                adapter.notifyChanged(notification);
            }
        });
    }
}
