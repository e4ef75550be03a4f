// Stand-in for host code (not the real host): wizard page that connects the user to the shared repository.
package fr.brarivan.dsl.viewpoint.collab.ui.api.wizards;

import java.util.Collections;
import java.util.Optional;

import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

public class EnterRepositoryLocationWizardPage extends WizardPage {
    private final RepositoryConfig repositoryConfig;
    private CDORepositoryManager repositoryManager;
    private CDOTransaction transaction;

    public EnterRepositoryLocationWizardPage(String pageName, Session session, RepositoryConfig repositoryConfig) {
        super(pageName);
        this.repositoryConfig = repositoryConfig;
        setDescription("Enter the location of the shared repository and connect to it");
        setPageComplete(false);
    }

    @Override
    public void createControl(Composite parent) {
        Composite control = new Composite(parent, SWT.NONE);
        control.setLayout(new GridLayout(2, false));
        Text location = createField(control, "Repository location:", repositoryConfig.getHostLocation());
        Text name = createField(control, "Repository name:", repositoryConfig.getRepositoryName());
        Text user = createField(control, "User:", System.getProperty("user.name"));
        Button connect = new Button(control, SWT.PUSH);
        connect.setText("Connect");
        connect.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            repositoryConfig.setHostLocation(location.getText().trim());
            repositoryConfig.setRepositoryName(name.getText().trim());
            connect(user.getText().trim());
        }));
        setControl(control);
    }

    private static Text createField(Composite parent, String label, String value) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, SWT.BORDER);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        text.setText(value == null ? "" : value);
        return text;
    }

    private void connect(String userID) {
        try {
            CDORepositoryManager manager = new CDORepositoryManager(repositoryConfig, userID);
            transaction = manager.getOrCreateTransaction(new ResourceSetImpl(), Optional.empty(), Collections.emptyMap());
            repositoryManager = manager;
            setErrorMessage(null);
            setMessage("Connected to " + repositoryConfig.getRepositoryName() + " as " + userID);
            setPageComplete(true);
        } catch (RuntimeException e) {
            setErrorMessage("Cannot connect to the repository: " + e.getMessage());
            setPageComplete(false);
        }
    }

    public CDORepositoryManager getRepositoryManager() {
        return repositoryManager;
    }

    public CDOTransaction getTransaction() {
        return transaction;
    }

    public void displayError(String message) {
        if (getShell() != null && !getShell().isDisposed()) {
            getShell().getDisplay().syncExec(() -> setErrorMessage(message));
        }
    }
}
