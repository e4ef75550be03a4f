package com.galtador.mde.melody.collab.ui.transition.handlers.activity;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.ecore.resource.Resource;
import org.polarsys.capella.core.transition.common.handlers.activity.IActivityExtender;
import org.polarsys.kitalpha.cadence.core.api.parameter.ActivityParameters;
import org.polarsys.kitalpha.transposer.rules.handler.rules.api.IContext;

/**
 * Abstract class that implements common code for the two activities to release
 * Locks when save/load the context object and to create Locks for the post
 * activity.
 */
public abstract class AbstractLocksTransactionActivity implements IActivityExtender {

  /** The key to retrieve the locks acquires just before the transformation */
  public static final String PREVENTIVE_LOCKS = "PREVENTIVE_LOCKS";

  /**
   * Locks only make sense when the transformation target is a CDO resource with an open view; any
   * other resource makes both lock activities do nothing.
   */
  protected boolean isValidTransaction(IContext context) {
    Resource targetResource = (Resource) context.get("_T_T_Res");
    if (targetResource instanceof CDOResource) {
      CDOResource cdoResource = (CDOResource) targetResource;
      if (cdoResource.cdoView() != null && !cdoResource.cdoView().isClosed()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Store onto the given context parameter the given locks.
   * @param context the activity's context.
   * @param allLockedElements the locks acquired on elements.
   */
  protected void setPreventiveLocks(IContext context, Collection<CDOObject> allLockedElements) {
    context.put(PREVENTIVE_LOCKS, allLockedElements);
  }

  /**
   * The cast is unchecked; the value is trusted to be what setPreventiveLocks stored.
   */
  @SuppressWarnings("unchecked")
  protected Collection<CDOObject> getPreventiveLocks(IContext context) {
    // Retrieve from the context
    Object objects = context.get(PREVENTIVE_LOCKS);
    if (objects instanceof Collection<?>) {
      return (Collection<CDOObject>) objects;
    }
    // A missing or mistyped entry reads as "no locks", so releasing then does nothing.
    return new ArrayList<>(0);
  }

  public IStatus init(IContext context) {
    // Do nothing
    return Status.OK_STATUS;
  }

  public IStatus dispose(IContext context) {
    // Do nothing
    return Status.OK_STATUS;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IStatus preActivity(IContext context, String activityIdentifier, ActivityParameters activityParams) {
    // Do nothing
    return Status.OK_STATUS;
  }
}
