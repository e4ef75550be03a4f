// Stand-in for host code (not the real host): common base of the repository importers and exporters.
package fr.brarivan.dsl.viewpoint.collab.api;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

public abstract class AbstractImporterExporter {
    public enum ImportExportResourceStatus {
        IMPORTED_TO_SERVER, OVERRIDDEN_IMPORTED_TO_SERVER, EXPORTED_FROM_SERVER, OVERRIDDEN_EXPORTED_FROM_SERVER,
        NON_DISCOVERED_CANDIDATE, NOT_OVERRIDDEN, READ_ONLY, NOT_FOUND, INVALID_IMAGE_SIZE
    }

    public enum ImportExportImageMode {
        NONE
    }

    protected CDOView cdoView;
    protected TransactionalEditingDomain transactionalEditingDomain;
    protected final Map<String, ImportExportResourceStatus> importedExportedResourcesPath = new LinkedHashMap<>();
    private String commitComment;

    protected AbstractImporterExporter() {
    }

    protected AbstractImporterExporter(CDOView cdoView) {
        this.cdoView = cdoView;
    }

    public void setCommitComment(String commitComment) {
        this.commitComment = commitComment;
    }

    public Set<String> getResourcesPathByStatus(ImportExportResourceStatus status) {
        return importedExportedResourcesPath.entrySet().stream().filter(entry -> entry.getValue() == status)
                .map(Map.Entry::getKey).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    public Set<String> importLocalFilesIntoRepository(Set<URI> resourceURIs, CDORepositoryManager repositoryManager,
            boolean replaceExistingOnes, boolean checkNoConnection, List<String> imagePaths, boolean overrideImages,
            Map<String, String> projectNameReplacement, IProgressMonitor monitor)
            throws RepositoryConnectionException, CommitException, CoreException {
        return execute(resourceURIs, repositoryManager, replaceExistingOnes, imagePaths, overrideImages,
                projectNameReplacement, monitor);
    }

    protected Set<String> execute(Set<URI> resourceURIs, CDORepositoryManager repositoryManager,
            boolean replaceExistingOnes, List<String> imagePaths, boolean overrideImages,
            Map<String, String> projectNameReplacement, IProgressMonitor monitor)
            throws RepositoryConnectionException, CommitException, CoreException {
        return Collections.emptySet();
    }

    protected void createEditingDomain() {
    }

    protected CDOTransaction initializeCDOView(CDORepositoryManager repositoryManager, ResourceSet sourceResourceSet)
            throws RepositoryConnectionException {
        return repositoryManager.getOrCreateTransaction(new ResourceSetImpl(), Optional.empty(), Collections.emptyMap());
    }

    protected CDOResource overrideExistingResource(String encodedCdoResourcePath, boolean replaceExistingOnes) {
        CDOTransaction transaction = (CDOTransaction) cdoView;
        boolean exists = transaction.hasResource(encodedCdoResourcePath);
        if (exists && !replaceExistingOnes) {
            importedExportedResourcesPath.put(URI.decode(encodedCdoResourcePath), ImportExportResourceStatus.NOT_OVERRIDDEN);
            return null;
        }
        CDOResource resource = transaction.getOrCreateResource(encodedCdoResourcePath);
        if (exists) {
            resource.getContents().clear();
        }
        importedExportedResourcesPath.put(URI.decode(resource.getURI().path()), exists
                ? ImportExportResourceStatus.OVERRIDDEN_IMPORTED_TO_SERVER : ImportExportResourceStatus.IMPORTED_TO_SERVER);
        return resource;
    }

    protected void createResourceUsedAsTargets(Collection<Resource> resourcesUsedAsSources,
            Map<Resource, List<EObject>> resourceToContent, Set<Resource> resourcesUsedAsTargets,
            boolean replaceExistingOnes, CDORepositoryManager repositoryManager, Map<String, String> nameMappings,
            Map<URI, URI> sourceResourceURI2TargetOnesMap) throws RepositoryConnectionException {
    }

    protected void processNoConnectionCheck(Set<EObject> allRootsToCopy, boolean replaceExistingOnes)
            throws OperationCanceledException {
    }

    protected Map<EObject, EObject> fillResources(Map<Resource, List<EObject>> resourceToContent,
            Set<EObject> allRootsToCopy, Set<Resource> resourcesUsedAsTargets,
            Map<URI, URI> sourceResourceURI2TargetOnesMap, IProgressMonitor monitor) {
        return fillResourcesInTedContext(resourceToContent, allRootsToCopy, resourcesUsedAsTargets,
                sourceResourceURI2TargetOnesMap, monitor);
    }

    protected Map<EObject, EObject> fillResourcesInTedContext(Map<Resource, List<EObject>> resourceToContent,
            Set<EObject> allRootsToCopy, Set<Resource> resourcesUsedAsTargets,
            Map<URI, URI> sourceResourceURI2TargetOnesMap, IProgressMonitor monitor) {
        return Collections.emptyMap();
    }

    protected void completeProcess(Set<Resource> resourcesUsedAsTargets, CDORepositoryManager repositoryManager,
            Set<Resource> resourcesUsedAsSources, Map<EObject, EObject> initial2copied, boolean replaceExistingOnes,
            IProgressMonitor monitor) throws CommitException {
        if (cdoView instanceof CDOTransaction transaction && transaction.isDirty()) {
            transaction.setCommitComment(commitComment);
            transaction.commit(monitor);
        }
    }
}
