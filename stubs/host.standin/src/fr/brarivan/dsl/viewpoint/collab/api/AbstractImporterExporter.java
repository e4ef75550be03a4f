// Stand-in for host code (not the real host): common base of the repository importers and exporters.
package fr.brarivan.dsl.viewpoint.collab.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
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
import org.eclipse.emf.common.command.AbstractCommand;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.EcoreUtil.Copier;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.impl.AbstractTransactionalCommandStack;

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
        ResourceSet sourceSet = new ResourceSetImpl();
        resourceURIs.forEach(uri -> sourceSet.getResource(uri, true));
        EcoreUtil.resolveAll(sourceSet);
        List<Resource> sources = new ArrayList<>(sourceSet.getResources());
        Map<Resource, List<EObject>> resourceToContent = new LinkedHashMap<>();
        Set<EObject> roots = new LinkedHashSet<>();
        for (Resource source : sources) {
            resourceToContent.put(source, new ArrayList<>(source.getContents()));
            roots.addAll(source.getContents());
        }
        cdoView = initializeCDOView(repositoryManager, sourceSet);
        try {
            Set<Resource> targets = new LinkedHashSet<>();
            Map<URI, URI> targetURIs = new HashMap<>();
            createResourceUsedAsTargets(sources, resourceToContent, targets, replaceExistingOnes, repositoryManager,
                    projectNameReplacement, targetURIs);
            processNoConnectionCheck(roots, replaceExistingOnes);
            Map<EObject, EObject> copies = fillResources(resourceToContent, roots, targets, targetURIs, monitor);
            completeProcess(targets, repositoryManager, new LinkedHashSet<>(sources), copies, replaceExistingOnes, monitor);
        } catch (RuntimeException | CommitException e) {
            ((CDOTransaction) cdoView).rollback();
            throw e;
        }
        return getResourcesPathByStatus(ImportExportResourceStatus.IMPORTED_TO_SERVER);
    }

    protected void createEditingDomain() {
        class ImportEditingDomain extends AdapterFactoryEditingDomain implements TransactionalEditingDomain {
            ImportEditingDomain(ResourceSet resourceSet) {
                super(new ComposedAdapterFactory(), new AbstractTransactionalCommandStack() {
                }, resourceSet);
            }

            @Override
            public void dispose() {
            }
        }
        transactionalEditingDomain = new ImportEditingDomain(cdoView != null ? cdoView.getResourceSet() : new ResourceSetImpl());
    }

    protected CDOTransaction initializeCDOView(CDORepositoryManager repositoryManager, ResourceSet sourceResourceSet)
            throws RepositoryConnectionException {
        createEditingDomain();
        return repositoryManager.getOrCreateTransaction(transactionalEditingDomain.getResourceSet(), Optional.empty(),
                Collections.emptyMap());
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
        for (Resource source : resourcesUsedAsSources) {
            CDOResource target = overrideExistingResource(source.getURI().toPlatformString(true), replaceExistingOnes);
            if (target != null) {
                resourcesUsedAsTargets.add(target);
                sourceResourceURI2TargetOnesMap.put(source.getURI(), target.getURI());
            }
        }
    }

    protected void processNoConnectionCheck(Set<EObject> allRootsToCopy, boolean replaceExistingOnes)
            throws OperationCanceledException {
    }

    protected Map<EObject, EObject> fillResources(Map<Resource, List<EObject>> resourceToContent,
            Set<EObject> allRootsToCopy, Set<Resource> resourcesUsedAsTargets,
            Map<URI, URI> sourceResourceURI2TargetOnesMap, IProgressMonitor monitor) {
        Map<EObject, EObject> copies = new HashMap<>();
        transactionalEditingDomain.getCommandStack().execute(new AbstractCommand() {
            @Override
            protected boolean prepare() {
                return true;
            }

            @Override
            public void execute() {
                copies.putAll(fillResourcesInTedContext(resourceToContent, allRootsToCopy, resourcesUsedAsTargets,
                        sourceResourceURI2TargetOnesMap, monitor));
            }

            @Override
            public void redo() {
            }
        });
        return copies;
    }

    protected Map<EObject, EObject> fillResourcesInTedContext(Map<Resource, List<EObject>> resourceToContent,
            Set<EObject> allRootsToCopy, Set<Resource> resourcesUsedAsTargets,
            Map<URI, URI> sourceResourceURI2TargetOnesMap, IProgressMonitor monitor) {
        Copier copier = new Copier();
        resourceToContent.forEach((source, content) -> {
            URI target = sourceResourceURI2TargetOnesMap.get(source.getURI());
            if (target != null) {
                transactionalEditingDomain.getResourceSet().getResource(target, false).getContents().addAll(copier.copyAll(content));
            }
        });
        copier.copyReferences();
        return copier;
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
