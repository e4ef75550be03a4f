/*
 * Collects CDO delta notifications that signal structural changes, plus annotation changes on
 * representation descriptors. It refreshes the affected elements in the common navigator through a
 * shared delayed UI job.
 */
package com.galtador.mde.melody.collab.ui.lock.listeners;

import com.galtador.mde.melody.collab.ui.Messages;

import java.util.Collection;

import org.eclipse.emf.cdo.CDODeltaNotification;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.eclipse.sirius.viewpoint.description.DescriptionPackage;

/**
 * To refresh viewer according to modification events that occur in the semantic model.
 */
public class CDOMelodyViewerRefresher extends AdapterImpl {
  /**
   * Shared by every adapter instance, so changes on many objects within the delay become one
   * refresh run.
   */
  private static final AbstractRefreshUiJob<Object> refreshJob = new RefreshMelodyViewerJob();

  @Override
  public void notifyChanged(Notification msg) {
    // Notifications that are not CDO deltas are ignored.
    if (!(msg instanceof CDODeltaNotification)) {
      return;
    }
    // Adds, removes and moves change the notifier's children, so the notifier itself is queued;
    // plain value sets do not queue it here.
    if ((msg.getEventType() == Notification.ADD) || (msg.getEventType() == Notification.ADD_MANY)
        || (msg.getEventType() == Notification.REMOVE) || (msg.getEventType() == Notification.REMOVE_MANY)
        || (msg.getEventType() == Notification.MOVE)) {
      refreshJob.addElement(msg.getNotifier());
    }
    // For a descriptor whose annotations change, its target is queued rather than the descriptor;
    // a null target is dropped by addElement.
    if (msg.getFeature() == DescriptionPackage.Literals.DMODEL_ELEMENT__EANNOTATIONS) {
      if (msg.getNotifier() instanceof DRepresentationDescriptor) {
        refreshJob.addElement(((DRepresentationDescriptor) msg.getNotifier()).getTarget());
      }
    }
  }

  private static class RefreshMelodyViewerJob extends AbstractRefreshUiJob<Object> {
    public RefreshMelodyViewerJob() {
      super(Messages.RefreshMelodyViewerJob_name, 500);
    }

    @Override
    protected void doIT(Collection<Object> elements) {
      StructuredViewer capellaCommonNavigatorViewer = RefresherHelpers.getCapellaCommonNavigatorViewer();
      // With no usable navigator the run returns, and the elements already drained for this run
      // are not refreshed.
      if (capellaCommonNavigatorViewer == null || capellaCommonNavigatorViewer.getControl().isDisposed()) {
        return;
      }

      for (Object element : elements) {
        // In JFace, refresh on an element also re-reads its children, which structural changes
        // need.
        capellaCommonNavigatorViewer.refresh(element);
      }
    }

  }

}
