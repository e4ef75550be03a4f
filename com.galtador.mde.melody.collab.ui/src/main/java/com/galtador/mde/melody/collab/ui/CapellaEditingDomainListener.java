package com.galtador.mde.melody.collab.ui;

import com.galtador.mde.melody.collab.ui.lock.listeners.CDOMelodyViewerRefresher;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.polarsys.capella.common.ef.domain.IEditingDomainListener;
import org.polarsys.capella.common.platform.sirius.ted.SemanticEditingDomainFactory;

/**
 * Record a listener on a EditingDomain notifications.
 */
public class CapellaEditingDomainListener implements IEditingDomainListener {

  /**
   * The refresher registered on a domain's data notifier, cleared when a domain is disposed.
   */
  private CDOMelodyViewerRefresher _dataListenerForMelodyViewer;

  public void createdEditingDomain(EditingDomain editingDomain) {
	  // The cast throws ClassCastException if the domain is not a SemanticEditingDomain.
	  loadDataListenerForMelodyViewer(SemanticEditingDomainFactory.SemanticEditingDomain.class.cast(editingDomain));
  }

  public void disposedEditingDomain(EditingDomain editingDomain) {
	  unloadDataListenerForMelodyViewer(SemanticEditingDomainFactory.SemanticEditingDomain.class.cast(editingDomain));
  }

  /**
   * listen application changes to add custom behavior/synchronization
   */
  private void loadDataListenerForMelodyViewer(SemanticEditingDomainFactory.SemanticEditingDomain editingDomain) {
    // The null check keeps a second created domain from registering another refresher while one is registered.
    if (_dataListenerForMelodyViewer == null && editingDomain.getDataNotifier() != null) {
      _dataListenerForMelodyViewer = new CDOMelodyViewerRefresher();
      editingDomain.getDataNotifier().addAdapter(EObject.class, _dataListenerForMelodyViewer);
    }
  }

  private void unloadDataListenerForMelodyViewer(SemanticEditingDomainFactory.SemanticEditingDomain editingDomain) {
    // The field is cleared after removal, so a later created domain registers a new refresher.
    if (_dataListenerForMelodyViewer != null && editingDomain.getDataNotifier() != null) {
      editingDomain.getDataNotifier().remove(_dataListenerForMelodyViewer);
      _dataListenerForMelodyViewer = null;
    }
  }

}
