/*
 * Batches elements for a job that runs on the UI thread. Callers on any thread add elements, and
 * each add schedules the job after the fixed delay. A run drains the pending set and hands it to
 * the subclass in a single call.
 */
package com.galtador.mde.melody.collab.ui.lock.listeners;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;

/**
 * Used to aggregate Sirius refresh events over time.
 * 
 * @param <T>
 *          Type of elements that need to be refreshed at once.
 */
public abstract class AbstractRefreshUiJob<T> extends UIJob {
  /**
   * Insertion-ordered and free of duplicates, so an element added many times before a run is
   * processed once.
   */
  private final Set<T> innerElements = new LinkedHashSet<T>();

  private final long delay;

  public AbstractRefreshUiJob(String name, long delay) {
    super(name);
    this.delay = delay;
  }

  @Override
  public IStatus runInUIThread(final IProgressMonitor monitor) {
    // The set is copied and cleared under the lock and processed outside it. Adders are not
    // blocked during UI work, and elements added meanwhile wait for the next run.
    final Set<T> innerElementsLocalCopy = new LinkedHashSet<T>();

    synchronized (innerElements) {
      innerElementsLocalCopy.addAll(innerElements);
      innerElements.clear();
    }
    doIT(innerElementsLocalCopy);

    return Status.OK_STATUS;
  }

  protected abstract void doIT(Collection<T> elements);

  public void addElement(T element) {
    if (element != null) {
      addElements(Collections.singletonList(element));
    }
  }

  public void addElements(Collection<T> elements) {
    synchronized (innerElements) {
      innerElements.addAll(elements);
    }

    schedule(delay);
  }

  public void removeElement(T element) {
    if (element != null) {
      removeElement(Collections.singletonList(element));
    }
  }

  /**
   * This only drops pending elements; it does not cancel a scheduled run, which then processes
   * whatever remains.
   */
  public void removeElement(Collection<T> elements) {
    synchronized (innerElements) {
      innerElements.removeAll(elements);
    }
  }

}
