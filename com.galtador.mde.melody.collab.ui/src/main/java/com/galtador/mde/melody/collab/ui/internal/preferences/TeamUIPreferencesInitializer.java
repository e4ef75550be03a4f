/*
 * Sets default preference values when the platform requests them. Two boolean flags in the default
 * scope of the collaborative viewpoint node are turned on, and command line customizations are
 * layered over them. The CDO label decoration preference is then set to no decoration.
 */
package com.galtador.mde.melody.collab.ui.internal.preferences;

import com.galtador.mde.melody.collab.internal.preferences.TeamPreferencesInitializer;

import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.emf.cdo.internal.ui.bundle.OM;
import org.eclipse.emf.cdo.ui.CDOLabelDecorator;

public class TeamUIPreferencesInitializer extends AbstractPreferenceInitializer {

  @Override
  public void initializeDefaultPreferences() {
    // Default-scope values only apply where no instance or user value is stored, so neither step
    // overwrites an explicit user choice.
    customizeCollaborativeDefaultPreferences();
    customizeCDODefaultPreferences();
  }

  /** Override some Sirius Preferences default values. */
  private void customizeCollaborativeDefaultPreferences() {
    final IEclipsePreferences eclipsePrefs = DefaultScope.INSTANCE.getNode("fr.brarivan.dsl.viewpoint.collab");
    eclipsePrefs.putBoolean(CDOSiriusPreferenceKeys.PREF_ENABLE_LOCAL_REPRESENTATION_CREATION.name(), true);
    eclipsePrefs.putBoolean(CDOSiriusPreferenceKeys.PREF_ENABLE_PROJECT_SPECIFIC_SETTINGS_DEFAULT_VALUE.name(),
        true);

    // Apply the command line customizations on top of the defaults set above.
    TeamPreferencesInitializer.applyCommandLineCustomizations(eclipsePrefs);
  }

  /**
   * Override some CDO Preferences default values.
   */
  private void customizeCDODefaultPreferences() {
    OM.PREF_LABEL_DECORATION.setValue(CDOLabelDecorator.NO_DECORATION);
  }
}
