// Stand-in for host code (not the real host): extension run around a transition activity.
package org.polarsys.capella.core.transition.common.handlers.activity;

import org.eclipse.core.runtime.IStatus;
import org.polarsys.kitalpha.cadence.core.api.parameter.ActivityParameters;
import org.polarsys.kitalpha.transposer.rules.handler.rules.api.IContext;

public interface IActivityExtender {
    IStatus preActivity(IContext context, String activityIdentifier, ActivityParameters activityParams);

    IStatus postActivity(IContext context, String activityIdentifier, ActivityParameters activityParams);
}
