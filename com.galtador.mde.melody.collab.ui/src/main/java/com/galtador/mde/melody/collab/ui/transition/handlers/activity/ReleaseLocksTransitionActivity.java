/*
 * After the transition, when the target CDO view is open, releases the preventive locks that the
 * check activity stored in the context. A dirty merge target scope keeps them and logs their count
 * instead. The activity returns OK in every case.
 */
package com.galtador.mde.melody.collab.ui.transition.handlers.activity;

import com.galtador.mde.melody.collab.ui.Messages;

import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;

import java.text.MessageFormat;
import java.util.Collection;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.CDOObject;
import org.polarsys.capella.core.transition.common.handlers.log.LogHelper;
import org.polarsys.capella.core.transition.common.merge.scope.ITargetModelScope;
import org.polarsys.kitalpha.cadence.core.api.parameter.ActivityParameters;
import org.polarsys.kitalpha.transposer.rules.handler.rules.api.IContext;

/**
 * This class implements an activity to release all remaining <i>preventive
 * locks</i>.<br/>
 * If the user has merged changes into the target, the locks are kept and a
 * warning is logged.
 */
public class ReleaseLocksTransitionActivity extends AbstractLocksTransactionActivity {

  @Override
  public IStatus postActivity(IContext context, String activityIdentifier, ActivityParameters activityParams) {
    if (isValidTransaction(context)) {
      return releasePreventiveLocks(context);

    }
    return Status.OK_STATUS;
  }

  protected IStatus releasePreventiveLocks(IContext context) {
    Collection<CDOObject> preventiveLocks = getPreventiveLocks(context);
    if (!preventiveLocks.isEmpty()) {
      // An empty collection, for instance after a refused lock request, skips the scope lookup
      // entirely.
      if (!hasUserMerged(context)) {
        // Partially releasing the locks
        CDOLockManager.INSTANCE.releaseImplicitLocks(preventiveLocks, false);
      } else {
        // The argument is the number of kept locks; for example, three locked packages give 3.
        String message = MessageFormat.format(
            Messages.ReleaseLocksTransitionActivity_lockedElementsWarning, preventiveLocks.size());
        LogHelper.getInstance().warn(message,
            org.polarsys.capella.core.transition.common.constants.Messages.Activity_Transition);
      }
    }
    return Status.OK_STATUS;
  }

  protected boolean hasUserMerged(IContext context) {
    ITargetModelScope targetScope = (ITargetModelScope) context.get("MERGE_TARGET_SCOPE");
    // Expects MERGE_TARGET_SCOPE to hold an ITargetModelScope; its dirty flag is the only signal
    // used to keep the locks.
    return targetScope.isDirty();
  }
}
