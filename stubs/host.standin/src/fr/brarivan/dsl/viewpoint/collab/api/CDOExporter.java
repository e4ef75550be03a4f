// Stand-in for host code (not the real host): copies repository resources into the local workspace.
package fr.brarivan.dsl.viewpoint.collab.api;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;

public class CDOExporter extends AbstractImporterExporter {
    public CDOExporter() {
    }

    public Set<String> exportResourcesFromRepository(Set<URI> resourceURIs, CDORepositoryManager repositoryManager,
            boolean replaceExistingResources, ImportExportImageMode exportImageMode,
            Map<String, String> localAndRemoteProjectNameMapping, IProgressMonitor monitor)
            throws RepositoryConnectionException, CoreException {
        return Collections.emptySet();
    }

    protected boolean isCandidateResource(String resourcePath) {
        return false;
    }

    protected void ensurePathAvailability(String fileFullPath) throws CoreException {
    }
}
