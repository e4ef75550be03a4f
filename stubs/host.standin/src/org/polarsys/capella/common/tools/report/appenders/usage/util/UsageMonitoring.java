// Stand-in for host code (not the real host): usage monitoring event statuses.
package org.polarsys.capella.common.tools.report.appenders.usage.util;

public class UsageMonitoring {
    public enum EventStatus {
        NONE, OK, ERROR
    }
}
