/*
 * Starts the plug-in bundle transiently and checks that it is active with a default instance. It
 * then listens on the platform log while the activator logs a warning, and checks that the status
 * keeps its severity, plug-in id and exception.
 */
package com.galtador.mde.melody.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.galtador.mde.melody.collab.ui.MelodyCollabNavigatorActivator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/** The plug-in starts in the workbench and logs to the platform log. */
public class ActivatorTest {

  @Test
  public void activatesAndLogsToThePlatformLog() throws Exception {
    Bundle bundle = Platform.getBundle(MelodyCollabNavigatorActivator.PLUGIN_ID);
    // START_TRANSIENT starts the bundle without recording it as persistently started, so the
    // started state does not carry over to later framework launches.
    bundle.start(Bundle.START_TRANSIENT);
    assertEquals(Bundle.ACTIVE, bundle.getState());
    MelodyCollabNavigatorActivator activator = MelodyCollabNavigatorActivator.getDefault();
    assertNotNull(activator);

    List<IStatus> logged = new ArrayList<>();
    ILogListener listener = (status, plugin) -> logged.add(status);
    // The listener is removed in finally so it stops collecting statuses even if the log call
    // throws.
    Platform.addLogListener(listener);
    try {
      activator.log(IStatus.WARNING, "Activator message", new IllegalStateException("Activator"));
    } finally {
      Platform.removeLogListener(listener);
    }
    // Other plug-ins may log at the same time, so the status is picked by its message rather than
    // by position; get() fails the test if no such status arrived.
    IStatus status = logged.stream().filter(s -> "Activator message".equals(s.getMessage())).findFirst().get();
    assertEquals(IStatus.WARNING, status.getSeverity());
    assertEquals(MelodyCollabNavigatorActivator.PLUGIN_ID, status.getPlugin());
    assertEquals("Activator", status.getException().getMessage());
  }
}
