// Stand-in for host code (not the real host): parameters given to a workflow activity.
package org.polarsys.kitalpha.cadence.core.api.parameter;

public class ActivityParameters {
}
