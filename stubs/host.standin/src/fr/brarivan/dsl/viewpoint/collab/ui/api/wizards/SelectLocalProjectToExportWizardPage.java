// Stand-in for host code (not the real host): export wizard page with the export options of the selected projects.
package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SelectLocalProjectToExportWizardPage extends WizardPage {
    protected boolean overrideExistingResources;
    protected boolean connectToExportedProject;
    private final IStructuredSelection selection;

    public SelectLocalProjectToExportWizardPage(String pageName, IStructuredSelection selection,
            ExportModelToRemoteWizard exportModelToRemoteWizard) {
        super(pageName);
        this.selection = selection;
    }

    @Override
    public void createControl(Composite parent) {
        Composite control = new Composite(parent, SWT.NONE);
        control.setLayout(new GridLayout(1, false));
        for (Object element : selection == null ? List.of() : selection.toList()) {
            if (element instanceof IResource resource) {
                new Label(control, SWT.NONE).setText(resource.getFullPath().toString());
            }
        }
        createOverrideExistingResourcesButton(control);
        createConnectToExportedProjectButton(control);
        setControl(control);
    }

    protected void createOverrideExistingResourcesButton(Composite parent) {
        Button button = new Button(parent, SWT.CHECK);
        button.setText("Override the existing remote resources");
        button.setSelection(overrideExistingResources);
        button.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> overrideExistingResources = button.getSelection()));
    }

    protected void createConnectToExportedProjectButton(Composite parent) {
        Button button = new Button(parent, SWT.CHECK);
        button.setText("Connect to the exported project");
        button.setSelection(connectToExportedProject);
        button.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> connectToExportedProject = button.getSelection()));
    }

    public boolean isOverrideExistingResources() {
        return overrideExistingResources;
    }

    protected Image getHelpIcon() {
        return JFaceResources.getImage(Dialog.DLG_IMG_HELP);
    }
}
