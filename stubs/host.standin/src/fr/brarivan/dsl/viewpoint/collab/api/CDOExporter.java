// Stand-in for host code (not the real host): copies repository resources into the local workspace.
package fr.brarivan.dsl.viewpoint.collab.api;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.eresource.CDOResourceFolder;
import org.eclipse.emf.cdo.eresource.CDOResourceNode;
import org.eclipse.emf.cdo.util.CDOURIUtil;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.sirius.business.api.query.ResourceQuery;

public class CDOExporter extends AbstractImporterExporter {
    public CDOExporter() {
    }

    public Set<String> exportResourcesFromRepository(Set<URI> resourceURIs, CDORepositoryManager repositoryManager,
            boolean replaceExistingResources, ImportExportImageMode exportImageMode,
            Map<String, String> localAndRemoteProjectNameMapping, IProgressMonitor monitor)
            throws RepositoryConnectionException, CoreException {
        CDOView view = repositoryManager.getCurrentCDOSession().openView();
        try {
            // The selected resources go with the representation resources of their sessions.
            Set<CDOResource> resources = new LinkedHashSet<>();
            for (URI uri : resourceURIs) {
                String path = CDOURIUtil.extractResourcePath(uri);
                if (!view.hasResource(path)) {
                    importedExportedResourcesPath.put("cdo:" + uri.path(), ImportExportResourceStatus.NOT_FOUND);
                    continue;
                }
                CDOResource resource = view.getResource(path);
                resources.add(resource);
                resource.getAllContents().forEachRemaining(o -> o.eCrossReferences().stream().map(EObject::eResource)
                        .filter(r -> new ResourceQuery(r).isAirdOrSrmResource()).forEach(r -> resources.add((CDOResource) r)));
            }
            ResourceSet local = new ResourceSetImpl();
            EcoreUtil.Copier copier = new EcoreUtil.Copier();
            Set<CDOResourceNode> projects = new LinkedHashSet<>();
            for (CDOResource resource : resources) {
                IPath path = IPath.fromPortableString(resource.getPath());
                String project = path.segment(0);
                projects.add(view.getResourceNode("/" + project));
                IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(
                        IPath.fromPortableString(localAndRemoteProjectNameMapping.getOrDefault(project, project)).append(path.removeFirstSegments(1)));
                boolean exists = file.exists();
                String key = "cdo:" + resource.getURI().path();
                if (exists && !replaceExistingResources) {
                    importedExportedResourcesPath.put(key, ImportExportResourceStatus.NOT_OVERRIDDEN);
                    continue;
                }
                ensurePathAvailability(file.getFullPath().toString());
                local.createResource(URI.createPlatformResourceURI(file.getFullPath().toString(), true)).getContents()
                        .addAll(copier.copyAll(resource.getContents()));
                importedExportedResourcesPath.put(key, exists ? ImportExportResourceStatus.OVERRIDDEN_EXPORTED_FROM_SERVER
                        : ImportExportResourceStatus.EXPORTED_FROM_SERVER);
            }
            copier.copyReferences();
            for (Resource resource : local.getResources()) {
                resource.save(Map.of());
            }
            for (CDOResourceNode project : projects) {
                addCandidates(project);
            }
            return getResourcesPathByStatus(ImportExportResourceStatus.EXPORTED_FROM_SERVER);
        } catch (IOException e) {
            throw new CoreException(Status.error(e.getMessage(), e));
        } finally {
            view.close();
        }
    }

    private void addCandidates(CDOResourceNode node) {
        if (node instanceof CDOResourceFolder folder) {
            folder.getNodes().forEach(this::addCandidates);
        } else if (isCandidateResource(node.getPath())) {
            importedExportedResourcesPath.putIfAbsent("cdo:" + node.getURI().path(), ImportExportResourceStatus.NON_DISCOVERED_CANDIDATE);
        }
    }

    protected boolean isCandidateResource(String resourcePath) {
        return resourcePath.endsWith(".aird");
    }

    protected void ensurePathAvailability(String fileFullPath) throws CoreException {
    }
}
