// Stand-in for host code (not the real host): dumps a shared session's resources to a local project.
package fr.brarivan.dsl.viewpoint.collab.internal;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CDOURIUtil;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

import fr.brarivan.dsl.viewpoint.collab.api.CDOExporter;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;

public class CDOSharedSessionToLocalDump extends CDOExporter {
    public CDOSharedSessionToLocalDump(CDOTransaction transaction) {
        this.cdoView = transaction;
    }

    @Override
    public Set<String> exportResourcesFromRepository(Set<URI> resourceURIs, CDORepositoryManager repositoryManager,
            boolean replaceExistingResources, ImportExportImageMode exportImageMode,
            Map<String, String> localAndRemoteProjectNameMapping, IProgressMonitor monitor) throws CoreException {
        URI root = URI.createFileURI(ResourcesPlugin.getWorkspace().getRoot().getLocation().addTrailingSeparator().toString());
        ResourceSet resourceSet = new ResourceSetImpl();
        EcoreUtil.Copier copier = new EcoreUtil.Copier();
        for (URI uri : resourceURIs) {
            String path = CDOURIUtil.extractResourcePath(uri);
            String[] segments = path.substring(1).split("/", 2);
            resourceSet.createResource(URI.createURI(localAndRemoteProjectNameMapping.getOrDefault(segments[0], segments[0]) + "/" + segments[1]).resolve(root))
                    .getContents().addAll(copier.copyAll(cdoView.getResource(path).getContents()));
        }
        copier.copyReferences();
        for (Resource target : resourceSet.getResources()) {
            try {
                target.save(Collections.emptyMap());
            } catch (IOException e) {
                throw new CoreException(Status.error(e.getMessage(), e));
            }
            importedExportedResourcesPath.put(URI.decode(target.getURI().deresolve(root).toString()), ImportExportResourceStatus.EXPORTED_FROM_SERVER);
        }
        return getResourcesPathByStatus(ImportExportResourceStatus.EXPORTED_FROM_SERVER);
    }
}
