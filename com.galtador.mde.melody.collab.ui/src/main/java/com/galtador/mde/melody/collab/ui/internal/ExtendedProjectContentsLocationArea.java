/*
 * Adds a help icon and a detailed tooltip to the "use default location" button of a project
 * location area. It also lets callers tick or untick that button, reset the location field to the
 * workspace default, or enter a custom path.
 */
package com.galtador.mde.melody.collab.ui.internal;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.sirius.viewpoint.provider.SiriusEditPlugin;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.polarsys.capella.core.platform.sirius.ui.project.internal.ProjectContentsLocationArea;

public class ExtendedProjectContentsLocationArea extends ProjectContentsLocationArea {

  public static final String ICONS_PREFERENCES_HELP = "icons/full/others/prefshelp.gif"; //$NON-NLS-1$

  /**
   * <p>
   * Ctor.
   * </p>
   *
   * @param reporter
   * @param composite
   */
  public ExtendedProjectContentsLocationArea(IErrorMessageReporter reporter, Composite composite) {
    super(reporter, composite);
  }

  @Override
  protected void createContents(Composite composite, boolean resizeShell) {
    super.createContents(composite, resizeShell);
    // These run after the superclass has built the contents, so they set the image and tooltip on
    // the button that call prepared.
    useDefaultsButton.setImage(getHelpIcon());
    useDefaultsButton.setToolTipText(
        "The project will be imported in the file location displayed in the Location field.\n'Use default location' sets the location to the workspace's file location.\n\n When selecting a 'Shared Project to Import Locally',\n"
            +
            "if a project from the workspace matches the project to import, based on <projectName>/<modelName>.aird,\n"
            +
            "and if its file location is different from the workspace file location,\n"
            +
            "Default location is unchecked and the location field is initialized to its file location.\nLocation can still be set:\n"
            +
            "- In the workspace file location by checking 'Use default Location.'\n"
            +
            "- In any file location, by clicking 'Browse...'.");
  }

  public void useDefaultLocation(boolean defaultLocation) {
    useDefaultsButton.setSelection(defaultLocation);
    // The user-editable area is enabled exactly when the default location is not selected, which
    // keeps the checkbox and the field consistent.
    setUserAreaEnabled(!defaultLocation);
  }

  public void setDefaultLocation() {
    // TextProcessor.process adds the directional markers needed to display a file path correctly
    // in bidirectional locales.
    updateLocationField(TextProcessor.process(getDefaultPathDisplayString()));
  }

  public void setLocation(String location) {
    // A custom location is ignored while the default is selected, so callers must call
    // useDefaultLocation(false) first for it to take effect.
    if (!isDefault()) {
      updateLocationField(location);
    }
  }

  protected Image getHelpIcon() {
    // The help icon is resolved through the Sirius edit plugin and served from that plugin's image
    // registry rather than loaded directly.
    ImageDescriptor iconDescriptor = SiriusEditPlugin.Implementation.findImageDescriptor(ICONS_PREFERENCES_HELP);
    return SiriusEditPlugin.getPlugin().getImage(iconDescriptor);
  }
}
