// Stand-in for host code (not the real host): widgets choosing the location of a new project.
package org.polarsys.capella.core.platform.sirius.ui.project.internal;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ProjectContentsLocationArea {
    public interface IErrorMessageReporter {
        void reportError(String errorMessage);
    }

    protected Button useDefaultsButton;
    private final IErrorMessageReporter errorReporter;
    private Label locationLabel;
    private Text locationPathField;
    private Button browseButton;
    private String projectName = "";
    private String userPath = "";

    public ProjectContentsLocationArea(IErrorMessageReporter reporter, Composite composite) {
        this.errorReporter = reporter;
        createContents(composite, true);
    }

    protected void createContents(Composite composite, boolean resizeShell) {
        Composite area = new Composite(composite, SWT.NONE);
        area.setLayout(new GridLayout(3, false));
        area.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        useDefaultsButton = new Button(area, SWT.CHECK | SWT.RIGHT);
        useDefaultsButton.setText("Use default location");
        useDefaultsButton.setSelection(true);
        useDefaultsButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        locationLabel = new Label(area, SWT.NONE);
        locationLabel.setText("Location:");
        locationPathField = new Text(area, SWT.BORDER);
        locationPathField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        browseButton = new Button(area, SWT.PUSH);
        browseButton.setText("Browse...");
        updateLocationField(getDefaultPathDisplayString());
        setUserAreaEnabled(false);
        useDefaultsButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            if (useDefaultsButton.getSelection()) {
                userPath = locationPathField.getText();
                updateLocationField(getDefaultPathDisplayString());
            } else {
                updateLocationField(userPath);
            }
            setUserAreaEnabled(!useDefaultsButton.getSelection());
        }));
        browseButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            DirectoryDialog dialog = new DirectoryDialog(locationPathField.getShell(), SWT.SHEET);
            dialog.setFilterPath(locationPathField.getText());
            String selected = dialog.open();
            if (selected != null) {
                updateLocationField(selected);
            }
        }));
        locationPathField.addModifyListener(e -> errorReporter.reportError(checkValidLocation()));
        if (resizeShell) {
            composite.layout(true, true);
        }
    }

    private String checkValidLocation() {
        if (isDefault()) {
            return null;
        }
        if (getProjectLocation().isBlank()) {
            return "Project location directory must be specified";
        }
        IStatus status = ResourcesPlugin.getWorkspace().validateProjectLocation(null, IPath.fromOSString(getProjectLocation()));
        return status.isOK() ? null : status.getMessage();
    }

    public boolean isDefault() {
        return useDefaultsButton.getSelection();
    }

    public String getProjectLocation() {
        return locationPathField.getText().trim();
    }

    /**
     * With the default box ticked this rewrites the field, but the default path here ignores
     * projectName, so the text stays the workspace root whatever name is given.
     */
    public void updateProjectName(String newName) {
        projectName = newName == null ? "" : newName;
        if (isDefault()) {
            updateLocationField(getDefaultPathDisplayString());
        }
    }

    public void addLocationPathFieldModifyListener(ModifyListener listener) {
        locationPathField.addModifyListener(listener);
    }

    public void removeLocationPathFieldModifyListener(ModifyListener listener) {
        if (!locationPathField.isDisposed()) {
            locationPathField.removeModifyListener(listener);
        }
    }

    /**
     * Gives only the workspace root, without the project name that the public class appends, so
     * the default location shown never names the project.
     */
    protected String getDefaultPathDisplayString() {
        return Platform.getLocation().toOSString();
    }

    protected void updateLocationField(String location) {
        locationPathField.setText(location);
    }

    protected void setUserAreaEnabled(boolean enabled) {
        locationLabel.setEnabled(enabled);
        locationPathField.setEnabled(enabled);
        browseButton.setEnabled(enabled);
    }
}
