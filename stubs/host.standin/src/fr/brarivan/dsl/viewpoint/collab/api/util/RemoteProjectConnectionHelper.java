// Stand-in for host code (not the real host): creates the local project connected to a shared project.
package fr.brarivan.dsl.viewpoint.collab.api.util;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.sirius.business.api.session.Session;

import com.galtador.mde.cdo.emf.transaction.MelodyTeamNature;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import host.standin.SharedSession;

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

    public Session connect(ICoreRunnable projectCreation) throws CoreException {
        projectCreation.run(monitor);
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
        IProjectDescription description = project.getDescription();
        String[] natures = description.getNatureIds();
        String[] withTeam = Arrays.copyOf(natures, natures.length + 1);
        withTeam[natures.length] = MelodyTeamNature.NATURE_ID;
        description.setNatureIds(withTeam);
        project.setDescription(description, monitor);
        IFile aird = project.getFile(IPath.fromPortableString(remoteResourcePath).lastSegment());
        Resource handle = new ResourceSetImpl().createResource(URI.createPlatformResourceURI(aird.getFullPath().toString(), true));
        handle.getContents().add(EcoreUtil.copy(repositoryManager.getRepositoryConfiguration()));
        try {
            handle.save(Map.of());
        } catch (IOException e) {
            throw new CoreException(Status.error(e.getMessage(), e));
        }
        return SharedSession.open(aird, repositoryManager.getCurrentCDOSession().getUserID());
    }
}
