// Stand-in for host code (not the real host): listener consulted on model notifications and property edits.
package org.polarsys.capella.common.model;

import org.eclipse.emf.common.notify.Notification;

public interface IDelegatedListener {
    boolean filterNotification(Notification notification);

    boolean canSetProperty(Object notifier);
}
