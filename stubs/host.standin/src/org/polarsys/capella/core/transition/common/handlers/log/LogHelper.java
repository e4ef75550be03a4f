// Stand-in for host code (not the real host): logger of the Capella transitions.
package org.polarsys.capella.core.transition.common.handlers.log;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class LogHelper {
    private static final LogHelper INSTANCE = new LogHelper();

    public static LogHelper getInstance() {
        return INSTANCE;
    }

    public void warn(String message, String source) {
        ILog.of(LogHelper.class).log(new Status(IStatus.WARNING, "host.standin", source + ": " + message));
    }
}
