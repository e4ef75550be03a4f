// Stand-in for host code (not the real host): wizard page with the settings of the session to open.
package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SelectSessionSettingsPage extends WizardPage {
    protected SessionSettingsComponent component = new SessionSettingsComponent();

    public SelectSessionSettingsPage() {
        super("selectSessionSettingsPage");
        initialize();
    }

    protected void initialize() {
    }

    @Override
    public void createControl(Composite parent) {
        Composite control = new Composite(parent, SWT.NONE);
        control.setLayout(new GridLayout(1, false));
        component.createControl(control);
        setControl(control);
    }

    public void displayError(String message) {
        if (getShell() != null && !getShell().isDisposed()) {
            getShell().getDisplay().syncExec(() -> setErrorMessage(message));
        }
    }

    protected static class SessionSettingsComponent {
        private boolean projectSpecificSettings;
        private boolean refreshAtOpening;
        private boolean autoRefresh;

        public boolean isProjectSpecificSettings() {
            return projectSpecificSettings;
        }

        public void setProjectSpecificSettings(boolean projectSpecificSettings) {
            this.projectSpecificSettings = projectSpecificSettings;
        }

        public boolean isRefreshAtOpening() {
            return refreshAtOpening;
        }

        public void setRefreshAtOpening(boolean refreshAtOpening) {
            this.refreshAtOpening = refreshAtOpening;
        }

        public boolean isAutoRefresh() {
            return autoRefresh;
        }

        public void setAutoRefresh(boolean autoRefresh) {
            this.autoRefresh = autoRefresh;
        }

        void createControl(Composite parent) {
            Button specific = createCheck(parent, "Enable project specific settings", projectSpecificSettings);
            Button atOpening = createCheck(parent, "Refresh the representations at opening", refreshAtOpening);
            Button auto = createCheck(parent, "Refresh the representations automatically", autoRefresh);
            specific.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                projectSpecificSettings = specific.getSelection();
                atOpening.setEnabled(projectSpecificSettings);
                auto.setEnabled(projectSpecificSettings);
            }));
            atOpening.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> refreshAtOpening = atOpening.getSelection()));
            auto.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> autoRefresh = auto.getSelection()));
            atOpening.setEnabled(projectSpecificSettings);
            auto.setEnabled(projectSpecificSettings);
        }

        private static Button createCheck(Composite parent, String text, boolean selected) {
            Button button = new Button(parent, SWT.CHECK);
            button.setText(text);
            button.setSelection(selected);
            return button;
        }
    }
}
