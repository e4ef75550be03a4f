// Stand-in for host code (not the real host): wizard page choosing a remote aird resource and the local project name.
package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.cdo.eresource.CDOResourceFolder;
import org.eclipse.emf.cdo.eresource.CDOResourceNode;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

public class SelectRemoteResourceAndLocalProjectNamePage extends WizardPage {
    protected CDOTransaction transaction;
    protected Composite control;
    protected Combo comboBox;
    protected String[] valueLabels = new String[0];
    protected String resourcePath;
    protected String cachedLocationPath;
    protected boolean hasAdditionnalErrors;
    protected Map<String, IProject> existingWorkspaceProjets = new LinkedHashMap<>();
    private final AbstractCreateLocalProjectRemoteWizard createLocalProjectFromRemoteWizard;
    private final String airdSelectionLabel;
    private final Set<URI> uris;
    private Text projectNameText;
    private String projectName = "";
    private boolean overrideGroupActive = true;
    private boolean override;
    private boolean replace;
    private boolean localProjectComplete;

    public SelectRemoteResourceAndLocalProjectNamePage(Session session, String pageName, String useCaseDescription,
            String airdSelectionLabel, CDOTransaction transaction,
            AbstractCreateLocalProjectRemoteWizard createLocalProjectFromRemoteWizard, Set<URI> uris) {
        super(pageName);
        setDescription(useCaseDescription);
        this.airdSelectionLabel = airdSelectionLabel;
        this.transaction = transaction;
        this.createLocalProjectFromRemoteWizard = createLocalProjectFromRemoteWizard;
        this.uris = uris;
    }

    @Override
    public void createControl(Composite parent) {
        control = new Composite(parent, SWT.NONE);
        control.setLayout(new GridLayout(1, false));
        Composite fields = new Composite(control, SWT.NONE);
        fields.setLayout(new GridLayout(2, false));
        fields.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        new Label(fields, SWT.NONE).setText(airdSelectionLabel == null ? "" : airdSelectionLabel);
        comboBox = new Combo(fields, SWT.READ_ONLY);
        comboBox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        new Label(fields, SWT.NONE).setText(Messages.SelectRemoteResourceAndLocalProjectNamePage_localProjectNameLabel);
        projectNameText = new Text(fields, SWT.BORDER);
        projectNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        projectNameText.addModifyListener(e -> {
            projectName = projectNameText.getText();
            setPageComplete(isPageComplete());
        });
        if (overrideGroupActive) {
            Button overrideButton = new Button(control, SWT.CHECK);
            overrideButton.setText("Override the existing local project");
            Button replaceButton = new Button(control, SWT.CHECK);
            replaceButton.setText("Replace its content");
            replaceButton.setEnabled(false);
            overrideButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                override = overrideButton.getSelection();
                replaceButton.setEnabled(override);
                setPageComplete(isPageComplete());
            }));
            replaceButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> replace = replaceButton.getSelection()));
        }
        addRemoteResourceSelectionListener();
        setControl(control);
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible && transaction == null) {
            for (IWizardPage page : getWizard().getPages()) {
                if (page instanceof EnterRepositoryLocationWizardPage locationPage && locationPage.getTransaction() != null) {
                    transaction = locationPage.getTransaction();
                }
            }
        }
        if (visible && valueLabels.length == 0) {
            fillRemoteResources();
        }
        super.setVisible(visible);
    }

    public void addRemoteResourceSelectionListener() {
        comboBox.addModifyListener(e -> {
            int index = comboBox.getSelectionIndex();
            if (index >= 0) {
                resourcePath = valueLabels[index];
                updateProjectNameProposalFromResourcePath();
                setPageComplete(isPageComplete());
            }
        });
    }

    protected void processAirdResource(String resourcePath, CDOResourceNode resourceNode) {
    }

    @Override
    public boolean isPageComplete() {
        if (transaction == null || resourcePath == null) {
            return false;
        }
        computeLocalProjectComplete();
        return localProjectComplete;
    }

    protected void computeLocalProjectComplete() {
        String name = getProjectName();
        String error = null;
        computeWorkspaceProjects();
        if (name.isEmpty()) {
            error = "The project name can't be empty";
        } else if (!isOverride() && existingWorkspaceProjets.containsKey(name.toLowerCase())) {
            error = "A project with the same name already exists in your workspace";
        } else if (!isOverride() && new File(computeLocalProjectPath(name)).exists()) {
            error = "A project with the same name already exists on the disk";
        }
        localProjectComplete = error == null && !hasAdditionnalErrors;
        if (!hasAdditionnalErrors) {
            setErrorMessage(error);
        }
    }

    protected String computeLocalProjectPath(String projectName) {
        return ResourcesPlugin.getWorkspace().getRoot().getLocation().append(projectName).toOSString();
    }

    protected void computeWorkspaceProjects() {
        existingWorkspaceProjets.clear();
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            existingWorkspaceProjets.put(project.getName().toLowerCase(), project);
        }
    }

    protected void updateProjectNameProposalFromResourcePath() {
        if (resourcePath != null && projectNameText != null) {
            projectNameText.setText(createLocalProjectFromRemoteWizard.getLocalProjectNameFromRemote(resourcePath));
        }
    }

    public String getProjectName() {
        return projectName;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public IPath getCachedLocationPath() {
        return cachedLocationPath == null ? null : IPath.fromOSString(cachedLocationPath);
    }

    public void activateOverrideGroup(boolean active) {
        overrideGroupActive = active;
    }

    public boolean isOverride() {
        return override;
    }

    public boolean isReplace() {
        return replace;
    }

    public boolean getProjectAlreadyExistsInTargetLocation(String projectName) {
        return new File(localProjectPath(projectName)).exists();
    }

    String localProjectPath(String projectName) {
        String[] path = new String[1];
        Display.getDefault().syncExec(() -> path[0] = computeLocalProjectPath(projectName));
        return path[0];
    }

    public void setHasAdditionalErrors(boolean hasAdditionalErrors) {
        hasAdditionnalErrors = hasAdditionalErrors;
    }

    public void displayError(String message) {
        if (getShell() != null && !getShell().isDisposed()) {
            getShell().getDisplay().syncExec(() -> setErrorMessage(message));
        }
    }

    private void fillRemoteResources() {
        if (transaction == null || comboBox == null || comboBox.isDisposed()) {
            return;
        }
        List<String> paths = new ArrayList<>();
        collectAirdResources(transaction.getRootResource().getContents(), paths);
        valueLabels = paths.toArray(new String[0]);
        comboBox.setItems(valueLabels);
        int selection = valueLabels.length == 0 ? -1 : 0;
        for (URI uri : uris) {
            int index = paths.indexOf(uri.isPlatform() ? uri.toPlatformString(true) : uri.path());
            if (index >= 0) {
                selection = index;
            }
        }
        if (selection >= 0) {
            comboBox.select(selection);
            comboBox.notifyListeners(SWT.Modify, null);
        }
    }

    private void collectAirdResources(List<EObject> nodes, List<String> paths) {
        for (EObject node : nodes) {
            if (node instanceof CDOResourceFolder folder) {
                collectAirdResources(new ArrayList<>(folder.getNodes()), paths);
            } else if (node instanceof CDOResourceNode resourceNode && resourceNode.getPath().endsWith(".aird")) {
                paths.add(resourceNode.getPath());
                processAirdResource(resourceNode.getPath(), resourceNode);
            }
        }
    }
}
