// Stand-in for host code (not the real host): shared instance holding the Capella actions preferences.
package org.polarsys.capella.core.platform.sirius.ui.actions;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class CapellaActionsActivator {
    private static final CapellaActionsActivator INSTANCE = new CapellaActionsActivator();
    private IPreferenceStore preferenceStore;

    public static CapellaActionsActivator getDefault() {
        return INSTANCE;
    }

    public synchronized IPreferenceStore getPreferenceStore() {
        if (preferenceStore == null) {
            // Uses the fixed qualifier host.standin, where Capella's plug-in activator uses its
            // own bundle id.
            preferenceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, "host.standin");
        }
        return preferenceStore;
    }
}
