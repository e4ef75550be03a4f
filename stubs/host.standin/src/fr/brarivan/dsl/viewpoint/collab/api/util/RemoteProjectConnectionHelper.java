// Stand-in for host code (not the real host): creates the local project connected to a shared project.
package fr.brarivan.dsl.viewpoint.collab.api.util;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.cdo.transaction.CDOTransaction;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;

public class RemoteProjectConnectionHelper {
    protected final String projectName;
    protected final CDORepositoryManager repositoryManager;
    protected final String remoteResourcePath;
    protected final CDOTransaction transaction;
    protected final IProgressMonitor monitor;

    public RemoteProjectConnectionHelper(String projectName, CDORepositoryManager repositoryManager,
            String remoteResourcePath, CDOTransaction transaction, IProgressMonitor monitor) {
        this.projectName = projectName;
        this.repositoryManager = repositoryManager;
        this.remoteResourcePath = remoteResourcePath;
        this.transaction = transaction;
        this.monitor = monitor;
    }
}
