// Stand-in for host code (not the real host): keys of the collaboration preferences.
package fr.brarivan.dsl.viewpoint.collab.api.preferences;

public enum CDOSiriusPreferenceKeys {
    PREF_ENABLE_LOCAL_REPRESENTATION_CREATION,
    PREF_ENABLE_PROJECT_SPECIFIC_SETTINGS_DEFAULT_VALUE
}
