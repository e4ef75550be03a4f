// Stand-in for host code (not the real host): logger of usage monitoring events.
package org.polarsys.capella.common.tools.report.appenders.usage;

import org.polarsys.capella.common.tools.report.appenders.usage.util.UsageMonitoring.EventStatus;

public class UsageMonitoringLogger {
    private static final UsageMonitoringLogger INSTANCE = new UsageMonitoringLogger();

    public static UsageMonitoringLogger getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores the event here; Capella's logger records it.
     */
    public void log(String eventName, EventStatus eventStatus) {
    }
}
