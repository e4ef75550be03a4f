// Stand-in for host code (not the real host): export wizard page choosing the workspace images to send to the repository.
package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.sirius.common.tools.api.resource.ImageFileFormat;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;

public class SelectImagesToExportWizardPage extends WizardPage {
    private final List<String> imagesToExport = new ArrayList<>();
    private boolean overrideExistingImages;

    public SelectImagesToExportWizardPage(String pageName) {
        super(pageName);
        setDescription("Select the workspace images to export with the model");
    }

    @Override
    public void createControl(Composite parent) {
        Composite control = new Composite(parent, SWT.NONE);
        control.setLayout(new GridLayout(1, false));
        Table table = new Table(control, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        for (String path : findWorkspaceImages()) {
            TableItem item = new TableItem(table, SWT.NONE);
            item.setText(path);
        }
        table.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            imagesToExport.clear();
            for (TableItem item : table.getItems()) {
                if (item.getChecked()) {
                    imagesToExport.add(item.getText());
                }
            }
        }));
        Button override = new Button(control, SWT.CHECK);
        override.setText("Override the images already in the repository");
        override.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> overrideExistingImages = override.getSelection()));
        setControl(control);
    }

    public List<String> getAllImagesToExport() {
        return new ArrayList<>(imagesToExport);
    }

    public boolean isOverrideExistingImages() {
        return overrideExistingImages;
    }

    private static List<String> findWorkspaceImages() {
        List<String> paths = new ArrayList<>();
        try {
            ResourcesPlugin.getWorkspace().getRoot().accept(resource -> {
                if (resource instanceof IFile && resource.getFileExtension() != null) {
                    for (ImageFileFormat format : ImageFileFormat.VALUES) {
                        if (format.getName().equalsIgnoreCase(resource.getFileExtension())) {
                            paths.add(resource.getFullPath().toString());
                        }
                    }
                }
                return true;
            });
        } catch (CoreException e) {
            CDOSiriusUIActivator.getDefault().getLog().log(e.getStatus());
        }
        return paths;
    }
}
