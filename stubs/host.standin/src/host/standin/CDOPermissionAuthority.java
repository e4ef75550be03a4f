// Stand-in for host code (not the real host): permission authority of a shared session, from the CDO write locks.
package host.standin;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.common.lock.CDOLockChangeInfo.Operation;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.view.CDOViewLocksChangedEvent;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.net4j.util.event.IEvent;
import org.eclipse.net4j.util.event.IListener;
import org.eclipse.sirius.ecore.extender.business.api.permission.IAuthorityListener;
import org.eclipse.sirius.ecore.extender.business.api.permission.IPermissionAuthority;
import org.eclipse.sirius.ecore.extender.business.api.permission.LockStatus;
import org.eclipse.sirius.ecore.extender.business.api.permission.PermissionAuthorityRegistry;

public class CDOPermissionAuthority implements IPermissionAuthority, IListener {
    private final List<IAuthorityListener> listeners = new CopyOnWriteArrayList<>();
    private final CDOTransaction transaction;

    public CDOPermissionAuthority(CDOTransaction transaction) {
        this.transaction = transaction;
        transaction.addListener(this);
        PermissionAuthorityRegistry.getDefault().registerPermissionAuthority(transaction.getResourceSet(), this);
    }

    public void dispose() {
        transaction.removeListener(this);
        listeners.clear();
    }

    @Override
    public boolean canEditInstance(EObject eObject) {
        return getLockStatus(eObject) != LockStatus.LOCKED_BY_OTHER;
    }

    @Override
    public LockStatus getLockStatus(EObject eObject) {
        if (!(eObject instanceof CDOObject object) || object.cdoView() == null || object.cdoView().isClosed()
                || object.cdoID() == null || object.cdoID().isTemporary()) {
            return LockStatus.NOT_LOCKED;
        }
        if (object.cdoWriteLock().isLockedByOthers()) {
            return LockStatus.LOCKED_BY_OTHER;
        }
        return object.cdoWriteLock().isLocked() ? LockStatus.LOCKED_BY_ME : LockStatus.NOT_LOCKED;
    }

    @Override
    public void addAuthorityListener(IAuthorityListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeAuthorityListener(IAuthorityListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void notifyEvent(IEvent event) {
        if (event instanceof CDOViewLocksChangedEvent locksEvent && locksEvent.getAffectedObjects().length > 0) {
            Collection<EObject> objects = Arrays.asList(locksEvent.getAffectedObjects());
            for (IAuthorityListener listener : listeners) {
                if (locksEvent.getOperation() == Operation.LOCK) {
                    listener.notifyIsLocked(objects);
                } else {
                    listener.notifyIsReleased(objects);
                }
            }
        }
    }
}
