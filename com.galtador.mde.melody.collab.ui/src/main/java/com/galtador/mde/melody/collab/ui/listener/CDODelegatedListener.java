/*
 * Lets the Capella delegated-listener mechanism pick out CDO delta notifications, and allows a
 * property to be set on a model object only when the Sirius permission authority for that object
 * allows editing it.
 */
package com.galtador.mde.melody.collab.ui.listener;

import org.eclipse.emf.cdo.CDODeltaNotification;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.sirius.ecore.extender.business.api.permission.IPermissionAuthority;
import org.eclipse.sirius.ecore.extender.business.api.permission.PermissionAuthorityRegistry;
import org.polarsys.capella.common.model.IDelegatedListener;

public class CDODelegatedListener implements IDelegatedListener {

  @Override
  public boolean filterNotification(Notification notification) {
    // Only CDO delta notifications yield true here; every other notification kind yields false.
    if (notification instanceof CDODeltaNotification) {
      return true;
    }
    return false;
  }

  @Override
  public boolean canSetProperty(Object notifier) {
    // Notifiers that are not EObjects are always allowed; for an EObject, the answer comes from
    // the permission authority the registry returns for that object.
    if (notifier instanceof EObject) {
      EObject eObject = (EObject) notifier;
      IPermissionAuthority permissionAuthority = PermissionAuthorityRegistry.getDefault()
          .getPermissionAuthority(eObject);
      return permissionAuthority.canEditInstance(eObject);
    }
    return true;
  }
}
