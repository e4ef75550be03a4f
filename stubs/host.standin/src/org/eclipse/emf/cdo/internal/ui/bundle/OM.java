// Stand-in for host code (not the real host): CDO UI preferences.
package org.eclipse.emf.cdo.internal.ui.bundle;

import org.eclipse.net4j.util.om.pref.OMPreference;
import org.eclipse.net4j.util.om.pref.OMPreferences;

public final class OM {
    public static final OMPreference<String> PREF_LABEL_DECORATION = new StringPreference("PREF_LABEL_DECORATION");

    private OM() {
    }

    private static final class StringPreference implements OMPreference<String> {
        private final String name;
        private String value;

        StringPreference(String name) {
            this.name = name;
        }

        @Override
        public OMPreferences getPreferences() {
            // This stub gives null, unlike CDO, where a preference returns the preferences it
            // belongs to.
            return null;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Type getType() {
            return Type.STRING;
        }

        @Override
        public String getDefaultValue() {
            return null;
        }

        @Override
        public synchronized String getValue() {
            return value;
        }

        @Override
        public synchronized String setValue(String newValue) {
            String oldValue = value;
            value = newValue;
            return oldValue;
        }

        @Override
        public synchronized String unSet() {
            return setValue(null);
        }

        @Override
        public synchronized boolean isSet() {
            return value != null;
        }
    }
}
