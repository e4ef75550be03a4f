// Stand-in for host code (not the real host): takes and releases CDO write locks on model elements.
package fr.brarivan.dsl.viewpoint.collab.api.lock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.common.util.CDOException;
import org.eclipse.emf.cdo.util.LockTimeoutException;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.net4j.util.concurrent.IRWLockManager.LockType;
import org.eclipse.sirius.ecore.extender.business.api.permission.exception.LockedInstanceException;

import host.standin.Extensions;

public final class CDOLockManager {
    public static final CDOLockManager INSTANCE = new CDOLockManager();

    private static final long LOCK_TIMEOUT = 5000L;

    private final Set<CDOObject> implicitLocks = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private List<SiriusCDOLockStrategy> lockStrategies;

    private CDOLockManager() {
    }

    public Collection<CDOObject> acquireLock(Collection<? extends CDOObject> elements, boolean explicit, boolean recursive) {
        Map<CDOView, List<CDOObject>> objectsByView = collect(elements, recursive);
        List<CDOObject> lockedObjects = new ArrayList<>();
        for (Map.Entry<CDOView, List<CDOObject>> entry : objectsByView.entrySet()) {
            CDOView view = entry.getKey();
            List<CDOObject> toLock = new ArrayList<>();
            for (CDOObject object : entry.getValue()) {
                if (object.cdoWriteLock().isLockedByOthers()) {
                    throw new LockedInstanceException(object);
                }
                if (!object.cdoWriteLock().isLocked()) {
                    toLock.add(object);
                }
            }
            if (!toLock.isEmpty()) {
                try {
                    view.lockObjects(toLock, LockType.WRITE, LOCK_TIMEOUT);
                } catch (LockTimeoutException e) {
                    throw lockedByOthers(toLock, e);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw lockedByOthers(toLock, new CDOException(e));
                }
            }
            for (CDOObject object : entry.getValue()) {
                if (explicit) {
                    implicitLocks.remove(object);
                } else if (toLock.contains(object)) {
                    implicitLocks.add(object);
                }
                lockedObjects.add(object);
            }
        }
        return lockedObjects;
    }

    public void releaseImplicitLocks(Collection<? extends CDOObject> elements, boolean recursive) {
        for (Map.Entry<CDOView, List<CDOObject>> entry : collect(elements, recursive).entrySet()) {
            List<CDOObject> toUnlock = new ArrayList<>();
            for (CDOObject object : entry.getValue()) {
                if (implicitLocks.remove(object) && object.cdoWriteLock().isLocked()) {
                    toUnlock.add(object);
                }
            }
            if (!toUnlock.isEmpty()) {
                entry.getKey().unlockObjects(toUnlock, LockType.WRITE);
            }
        }
    }

    public void lockElementsFromNotifications(Collection<Notification> notifications) {
        Set<CDOObject> toLock = new LinkedHashSet<>();
        for (Notification notification : notifications) {
            if (notification.getNotifier() instanceof CDOObject notifier) {
                toLock.add(notifier);
                if (notification.getFeatureID(null) < 0 && notification.getOldValue() instanceof CDOObject oldContainer) {
                    toLock.add(oldContainer);
                }
            }
            for (SiriusCDOLockStrategy strategy : getLockStrategies()) {
                if (strategy.isRelevantNotification(notification)) {
                    toLock.addAll(strategy.getElementsToLock(notification));
                }
            }
        }
        if (!toLock.isEmpty()) {
            acquireLock(toLock, false, false);
        }
    }

    private Map<CDOView, List<CDOObject>> collect(Collection<? extends CDOObject> elements, boolean recursive) {
        Map<CDOView, List<CDOObject>> objectsByView = new LinkedHashMap<>();
        for (CDOObject element : elements) {
            add(objectsByView, element);
            if (recursive && element != null) {
                for (TreeIterator<EObject> it = element.eAllContents(); it.hasNext();) {
                    if (it.next() instanceof CDOObject child) {
                        add(objectsByView, child);
                    }
                }
            }
        }
        return objectsByView;
    }

    private void add(Map<CDOView, List<CDOObject>> objectsByView, CDOObject object) {
        CDOView view = object == null ? null : object.cdoView();
        if (view != null && !view.isClosed() && object.cdoID() != null && !object.cdoID().isTemporary()) {
            List<CDOObject> objects = objectsByView.computeIfAbsent(view, v -> new ArrayList<>());
            if (!objects.contains(object)) {
                objects.add(object);
            }
        }
    }

    private RuntimeException lockedByOthers(List<CDOObject> objects, CDOException failure) {
        for (CDOObject object : objects) {
            if (object.cdoWriteLock().isLockedByOthers()) {
                return new LockedInstanceException(object);
            }
        }
        return failure;
    }

    private synchronized List<SiriusCDOLockStrategy> getLockStrategies() {
        if (lockStrategies == null) {
            lockStrategies = Extensions.create("host.standin.siriusCDOLockStrategy", SiriusCDOLockStrategy.class);
        }
        return lockStrategies;
    }
}
