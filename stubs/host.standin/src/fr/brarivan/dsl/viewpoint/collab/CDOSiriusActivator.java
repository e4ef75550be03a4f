// Stand-in for host code (not the real host): the collaboration framework's plug-in singleton (logging, preferences).
package fr.brarivan.dsl.viewpoint.collab;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;

public final class CDOSiriusActivator {
    private static final String QUALIFIER = "fr.brarivan.dsl.viewpoint.collab";
    private static final CDOSiriusActivator INSTANCE = new CDOSiriusActivator();

    private CDOSiriusActivator() {
    }

    public static CDOSiriusActivator getDefault() {
        return INSTANCE;
    }

    public boolean getBooleanCollabPreference(CDOSiriusPreferenceKeys key) {
        return Platform.getPreferencesService().getBoolean(QUALIFIER, key.name(), false, null);
    }

    public void log(int severity, String message, Throwable exception) {
        Platform.getLog(CDOSiriusActivator.class).log(new Status(severity, QUALIFIER, message, exception));
    }
}
