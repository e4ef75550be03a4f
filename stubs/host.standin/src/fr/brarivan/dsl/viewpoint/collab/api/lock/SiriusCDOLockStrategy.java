// Stand-in for host code (not the real host): strategy naming extra elements to lock for a change.
package fr.brarivan.dsl.viewpoint.collab.api.lock;

import java.util.Collection;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.common.notify.Notification;

public interface SiriusCDOLockStrategy {
    Collection<? extends CDOObject> getElementsToLock(Notification notification);

    boolean isRelevantNotification(Notification notification);
}
