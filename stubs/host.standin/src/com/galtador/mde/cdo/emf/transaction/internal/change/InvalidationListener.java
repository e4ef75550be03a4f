// Stand-in for host code (not the real host): listener of the invalidations of a shared transaction.
package com.galtador.mde.cdo.emf.transaction.internal.change;

import org.eclipse.net4j.util.event.IEvent;
import org.eclipse.net4j.util.event.IListener;

public class InvalidationListener implements IListener {
    @Override
    public void notifyEvent(IEvent event) {
    }
}
