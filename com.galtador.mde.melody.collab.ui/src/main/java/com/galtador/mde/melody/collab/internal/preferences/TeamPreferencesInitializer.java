package com.galtador.mde.melody.collab.internal.preferences;

import com.galtador.mde.melody.collab.ui.MelodyCollabNavigatorActivator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Applies the preference values given on the command line.
 */
public class TeamPreferencesInitializer {

  private TeamPreferencesInitializer() {
  }

  /**
   * Each preference key given as a system property (<code>-Dkey=value</code>) takes that value; the other
   * keys keep theirs.
   * 
   * @param preferences
   *          the preferences to customize.
   */
  public static void applyCommandLineCustomizations(IEclipsePreferences preferences) {
    try {
      // Only keys already set in this node are looked up, so a system property for any other key
      // is ignored.
      for (String key : preferences.keys()) {
        String value = System.getProperty(key);
        if (value != null) {
          // put changes the node in memory only. Nothing here flushes it to the backing store.
          preferences.put(key, value);
        }
      }
    } catch (BackingStoreException exception) {
      // Only keys() throws here, so on failure no value has been applied.
      MelodyCollabNavigatorActivator.getDefault().log(IStatus.ERROR, exception.getMessage(), exception);
    }
  }
}
