package com.galtador.mde.melody.collab.ui;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.osgi.framework.BundleContext;
import org.polarsys.capella.common.ui.services.AbstractUIActivator;
import org.polarsys.capella.core.platform.sirius.ui.actions.CapellaActionsActivator;

/**
 * Plugin activator
 */
public class MelodyCollabNavigatorActivator extends AbstractUIActivator {

  /**
   * The plug-in ID
   */
  public static final String PLUGIN_ID = "com.galtador.mde.melody.collab.ui"; //$NON-NLS-1$

  /**
   * The shared instance
   */
  private static MelodyCollabNavigatorActivator __instance;

  /**
   * {@inheritDoc}
   */
  @Override
  public void start(BundleContext context) throws Exception {
    // The shared instance is set only after the superclass has started.
    super.start(context);
    __instance = this;
    // Turns off the "DetectionVersion" preference of the Capella actions plug-in each time this
    // plug-in starts.
    CapellaActionsActivator.getDefault().getPreferenceStore()
        .setValue("DetectionVersion", false); //$NON-NLS-1$
    DefaultScope.INSTANCE.getNode(PLUGIN_ID);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void stop(BundleContext context) throws Exception {
    // Cleared before the superclass stops, so getDefault returns null from then on.
    __instance = null;
    super.stop(context);
  }

  /**
   * Returns the shared instance.
   * @return the shared instance
   */
  public static MelodyCollabNavigatorActivator getDefault() {
    // Null before start and after stop.
    return __instance;
  }

  /**
   * Log a status into the log file.
   * @param severity
   * @param message
   * @param exception
   */
  public void log(int severity, String message, Exception exception) {
    // A null exception is accepted and logs the message alone.
    getLog().log(new Status(severity, PLUGIN_ID, message, exception));
  }

  /**
   * Log a status into the log file.
   * @param severity
   * @param message
   */
  public void log(int severity, String message) {
    log(severity, message, null);
  }
}
