/*
 * Imports models into a CDO repository and can replace the plain overwrite of resources already on
 * the server with a diff/merge. The merge runs only when shouldMerge and replaceExistingOnes are
 * both true. execute records the first resource URI as primarySource, and
 * createResourceUsedAsTargets maps it to primaryTarget. overrideExistingResource collects the
 * reused CDO resources in toMerges. fillResourcesInTedContext then compares primarySource with
 * primaryTarget, merges every remaining difference into the target and returns the
 * reference-to-target pairs of complete matches. completeProcess first deletes leftover
 * representation resources and then commits through the superclass.
 */
package com.galtador.mde.melody.collab.ui.internal.importer;

import com.galtador.mde.cdo.emf.transaction.MelodyCDOImporter;
import com.galtador.mde.melody.collab.ui.MelodyCollabNavigatorActivator;
import com.galtador.mde.melody.collab.ui.Messages;
import com.galtador.mde.melody.team.compare.MelodyTeamCompareSpecificationFactory;
import com.galtador.mde.melody.team.compare.MelodyTeamScopeFactory;

import fr.brarivan.dsl.viewpoint.collab.api.AbstractImporterExporter;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.diffmerge.generic.api.IMatch;
import org.eclipse.emf.diffmerge.generic.api.Role;
import org.eclipse.emf.diffmerge.generic.api.scopes.IEditableTreeDataScope;
import org.eclipse.emf.diffmerge.generic.gdiffdata.GComparison;
import org.eclipse.emf.diffmerge.ui.EMFDiffMergeUIPlugin;
import org.eclipse.emf.diffmerge.ui.setup.ComparisonSetup;
import org.eclipse.emf.diffmerge.ui.setup.ComparisonSetupManager;
import org.eclipse.emf.diffmerge.ui.specification.IComparisonMethod;
import org.eclipse.emf.diffmerge.ui.specification.IComparisonMethodFactory;
import org.eclipse.emf.diffmerge.ui.specification.IModelScopeDefinition;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.transaction.impl.AbstractTransactionalCommandStack;
import org.eclipse.sirius.business.api.query.ResourceQuery;
import org.eclipse.sirius.common.tools.api.util.StringUtil;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.polarsys.capella.core.data.capellamodeller.Project;

/**
 * Merge implementation of the Melody importer.
 */
public class MelodyMergingImporter extends MelodyCDOImporter {
  public static final String DIFF_MERGE_STRATEGY = "com.galtador.mde.melody.collab.export.override.diff.merge.strategy.enable"; //$NON-NLS-1$

  /**
   * The default factory ID is the class name of MelodyTeamCompareSpecificationFactory. It is used
   * when the force property is unset, and it also decides whether the chosen method gets logged.
   */
  private static final String DIFF_MERGE_STRATEGY_DEFAULT_COMPARISON_METHOD_FACTORY_ID = MelodyTeamCompareSpecificationFactory.class
      .getName();

  /**
   * This is a system property name. When several comparison factories apply, the property's value
   * picks the factory whose ID matches.
   */
  private static final String DIFF_MERGE_STRATEGY_FORCE_COMPARISON_METHOD_FACTORY_ID = "com.galtador.mde.melody.collab.export.override.diff.merge.strategy.force.comparison.method.factory.id"; //$NON-NLS-1$

  /**
   * Holds, in insertion order, the existing CDO resources that were reused instead of replaced. A
   * non-empty set switches fillResourcesInTedContext to the merge path, and execute clears it when
   * it finishes.
   */
  protected Set<CDOResource> toMerges = new LinkedHashSet<>();

  /**
   * The reference side of the comparison. It is set only for non-empty input and reset to null at
   * the end of execute.
   */
  protected URI primarySource;

  /**
   * The target URI mapped from primarySource. It is null when the mapping has no entry for
   * primarySource.
   */
  protected URI primaryTarget;

  /**
   * This flag is read by overrideExistingResource, processNoConnectionCheck and initializeCDOView.
   * execute does not reset it, so it carries over between runs.
   */
  protected boolean shouldMerge;

  /** Constructor. */
  public MelodyMergingImporter() {
    super();
  }

  /**
   * Constructor.
   *
   * @param transaction
   *          the existing transaction.
   */
  public MelodyMergingImporter(final CDOTransaction transaction) {
    super(transaction);
  }

  /**
   * Allow to tweak merge resolution.
   *
   * @param shouldMerge
   *          boolean that indicate if it was decided to go into the merge strategy.
   */
  public void setShouldMerge(boolean shouldMerge) {
    this.shouldMerge = shouldMerge;
  }

  @Override
  protected Set<String> execute(Set<URI> resourceURIs, CDORepositoryManager repositoryManager,
      boolean replaceExistingOnes, List<String> imagePaths, boolean overrideImages,
      Map<String, String> projectNameReplacement, IProgressMonitor monitor)
      throws RepositoryConnectionException, CommitException, CoreException {
    try {
      if (!resourceURIs.isEmpty()) {
        // Only the first URI in the set's iteration order becomes the comparison root.
        this.primarySource = resourceURIs.iterator().next();
      }
      return super.execute(resourceURIs, repositoryManager, replaceExistingOnes, imagePaths, overrideImages,
          projectNameReplacement, monitor);
    } finally {
      // The finally block runs even when the superclass throws, so a later run on the same
      // importer starts with no stale source and no stale merge resources.
      this.primarySource = null;
      this.toMerges.clear();
    }
  }

  @Override
  protected CDOResource overrideExistingResource(String encodedCdoResourcePath, boolean replaceExistingOnes) {
    // Here the existing resource is fetched from or created in the current transaction instead of
    // being replaced. It is queued for merging, and its decoded path is reported as overridden.
    if (replaceExistingOnes && this.shouldMerge) {
      CDOResource cdoResource = ((CDOTransaction) cdoView).getOrCreateResource(encodedCdoResourcePath);
      this.toMerges.add(cdoResource);
      importedExportedResourcesPath.put(URI.decode(cdoResource.getURI().path()),
          AbstractImporterExporter.ImportExportResourceStatus.OVERRIDDEN_IMPORTED_TO_SERVER);
      return cdoResource;
    }
    return super.overrideExistingResource(encodedCdoResourcePath, replaceExistingOnes);
  };

  @Override
  protected void createResourceUsedAsTargets(Collection<Resource> resourcesUsedAsSources,
      Map<Resource, List<EObject>> resourceToContent, Set<Resource> resourcesUsedAsTargets,
      boolean replaceExistingOnes, CDORepositoryManager repositoryManager, Map<String, String> nameMappings,
      Map<URI, URI> sourceResourceURI2TargetOnesMap) throws RepositoryConnectionException {
    super.createResourceUsedAsTargets(resourcesUsedAsSources, resourceToContent, resourcesUsedAsTargets,
        replaceExistingOnes, repositoryManager, nameMappings, sourceResourceURI2TargetOnesMap);
    // The lookup has to follow the superclass call, because that call is what fills the
    // source-to-target URI map.
    this.primaryTarget = sourceResourceURI2TargetOnesMap.get(primarySource);
  }

  @Override
  protected void processNoConnectionCheck(Set<EObject> allRootsToCopy, boolean replaceExistingOnes)
      throws OperationCanceledException {
    // When merging, the no-connection check is skipped entirely.
    if (!this.shouldMerge) {
      super.processNoConnectionCheck(allRootsToCopy, replaceExistingOnes);
    }
  }

  @Override
  protected Map<EObject, EObject> fillResources(Map<Resource, List<EObject>> resourceToContent,
      Set<EObject> allRootsToCopy, Set<Resource> resourcesUsedAsTargets,
      Map<URI, URI> sourceResourceURI2TargetOnesMap, IProgressMonitor monitor) {
    // A handler is installed on the command stack so that an exception raised while commands run
    // inside super.fillResources is captured and rethrown as an IllegalStateException. The cast
    // requires the editing domain's stack to be an AbstractTransactionalCommandStack.
    AbstractTransactionalCommandStack stack = (AbstractTransactionalCommandStack) this.transactionalEditingDomain
        .getCommandStack();
    AtomicReference<Exception> rollbackListener = new AtomicReference<>();
    stack.setExceptionHandler(rollbackListener::set);
    try {
      Map<EObject, EObject> result = super.fillResources(resourceToContent, allRootsToCopy, resourcesUsedAsTargets,
          sourceResourceURI2TargetOnesMap, monitor);
      Exception rollback = rollbackListener.get();
      if (rollback != null) {
        throw new IllegalStateException(rollback.getMessage(), rollback);
      }
      return result;
    } finally {
      // Removing the handler in finally keeps it from catching exceptions from commands run after
      // this import.
      stack.setExceptionHandler(null);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Map<EObject, EObject> fillResourcesInTedContext(Map<Resource, List<EObject>> resourceToContent,
      Set<EObject> allRootsToCopy, Set<Resource> resourcesUsedAsTargets, Map<URI, URI> sourceResourceURI2TargetOnesMap,
      IProgressMonitor monitor) {
    // An empty set means no existing resource was reused, so the plain copy of the superclass
    // applies.
    if (this.toMerges.isEmpty()) {
      return super.fillResourcesInTedContext(resourceToContent, allRootsToCopy, resourcesUsedAsTargets,
          sourceResourceURI2TargetOnesMap, monitor);
    } else {
      try {
        // Duplicate roots are rejected before any comparison work starts.
        this.checkSourceScopeValidity(allRootsToCopy);
        ComparisonSetupManager scopeManager = EMFDiffMergeUIPlugin.getDefault().getSetupManager();
        ComparisonSetup compSetup;
        // The argument order follows the Diff/Merge plugin's default left role, so the target URI
        // goes first when that role is TARGET.
        if (EMFDiffMergeUIPlugin.getDefault().getDefaultLeftRole() == Role.TARGET) {
          compSetup = scopeManager.createComparisonSetup(this.primaryTarget, this.primarySource, null);
        } else {
          compSetup = scopeManager.createComparisonSetup(this.primarySource, this.primaryTarget, null);
        }
        selectComparisonMethod(compSetup);
        // Create the source/target scope
        Resource sourceResource = allRootsToCopy.iterator().next().eResource();
        GComparison<EObject, ?, ?> comparison = mergeContents(compSetup, compSetup.getComparisonMethod(),
            sourceResource, monitor);
        // SRM resources present in the editing domain's resource set after the merge are added to
        // the targets, so later steps treat them as targets.
        List<Resource> targetSrmResources = this.transactionalEditingDomain.getResourceSet().getResources().stream()
            .filter(resource -> new ResourceQuery(resource).isSrmResource()).collect(Collectors.toList());
        resourcesUsedAsTargets.addAll(targetSrmResources);
        fixDiffMergeFragmentedModelScopeResourceForNewRoots(sourceResourceURI2TargetOnesMap, comparison);
        // Partial matches, whose element exists on only one side, are dropped. Each complete match
        // yields one reference-to-target pair. A duplicate reference key would make toMap throw,
        // and that exception gets wrapped below.
        return comparison.getMapping().getContents().stream().filter(it -> !it.isPartial())
            .collect(Collectors.toMap(it -> it.get(Role.REFERENCE), it -> it.get(Role.TARGET)));
      } catch (Exception e) {
        // Any failure on the merge path surfaces as a WrappedException that tells the user to
        // switch to the Replace strategy.
        throw new WrappedException(
            "Detection of a case not handled by Merge strategy, please use the Replace strategy.", e); //$NON-NLS-1$
      }
    }
  }

  /**
   * Project roots are keyed by their id, and a null id is skipped. DAnalysis roots are keyed by
   * their uid, and other roots are ignored. For example, two Projects that both have id "A" make
   * the second one throw.
   */
  private void checkSourceScopeValidity(Set<EObject> allRootsToCopy) {
    // reject selections holding two roots with the same id
    Set<String> knownIds = new HashSet<>();
    for (EObject root : allRootsToCopy) {
      Optional<String> id = Optional.empty();
      if (root instanceof Project prj) {
        id = Optional.ofNullable(prj.getId());
      } else if (root instanceof DAnalysis analysis) {
        id = Optional.of(analysis.getUid());
      }
      if (id.isPresent()) {
        if (knownIds.contains(id.get())) {
          throw new IllegalArgumentException(
              "At least one of the selected project has been created as copy of another project in current selection."); //$NON-NLS-1$
        }
        knownIds.add(id.get());
      }
    }
  }

  /**
   * Moves the target roots into the resource expected from the source-to-target resource mapping
   * when they ended up in another resource.
   * 
   * @param sourceResourceURI2TargetOnesMap
   *          references scope mapping
   * @param comparison
   */
  private void fixDiffMergeFragmentedModelScopeResourceForNewRoots(Map<URI, URI> sourceResourceURI2TargetOnesMap,
      GComparison<EObject, ?, ?> comparison) {
    // For each target root, the reference root of its match locates the source resource. The
    // source-to-target URI map then gives the resource the target root should live in.
    for (EObject tgtRoot : comparison.getTargetScope().getRoots()) {
      IMatch<EObject> matchFor = comparison.getMapping().getMatchFor(tgtRoot, Role.TARGET);
      EObject sourceRoot = matchFor.get(Role.REFERENCE);
      if (sourceRoot != null) {
        // value not null only if match was discovered
        Resource srcRes = sourceRoot.eResource();
        Resource tgtRes = tgtRoot.eResource();
        if (srcRes != null && tgtRes != null) {
          URI expectedTgtResUri = sourceResourceURI2TargetOnesMap.get(srcRes.getURI());
          if (!tgtRes.getURI().equals(expectedTgtResUri)) {
            // move new root in the expected resource
            Resource resourceReference = this.transactionalEditingDomain.getResourceSet()
                .getResource(expectedTgtResUri, true);
            if (resourceReference != null) {
              // Adding the root to the contents of the expected resource detaches it from the
              // resource it was in before.
              resourceReference.getContents().add(tgtRoot);
            }
          }
        }
      }
    }
  }

  private void selectComparisonMethod(ComparisonSetup compSetup) {
    List<? extends IComparisonMethodFactory<?>> methods = compSetup.getApplicableComparisonMethodFactories();
    // With no applicable factory, the error message names primaryTarget.
    if (methods.isEmpty()) {
      throw new IllegalStateException(
          MessageFormat.format(Messages.MelodyMergingImporter_noApplicableComparison, primaryTarget));
    }
    // With a single factory, that factory is used whatever the property says. With several, the
    // property's value or the default ID must match one of them. For example, with factories "a"
    // and "b" and the property unset, the code looks for the default class name, and if neither
    // matches, the error lists "a, b".
    IComparisonMethodFactory<?> method = methods.get(0);
    if (methods.size() > 1) {
      // get factory by ID, and handle invalid ID
      String factoryID = System.getProperty(DIFF_MERGE_STRATEGY_FORCE_COMPARISON_METHOD_FACTORY_ID,
          DIFF_MERGE_STRATEGY_DEFAULT_COMPARISON_METHOD_FACTORY_ID);
      method = methods.stream().filter(it -> factoryID.equals(it.getID())).findFirst().orElseThrow(() -> {
        String availableMethodIds = methods.stream().map(IComparisonMethodFactory::getID)
            .collect(Collectors.joining(", ")); //$NON-NLS-1$
        return new IllegalStateException(MessageFormat.format(Messages.MelodyMergingImporter_chosenComparisonMethodNotFound,
            factoryID, availableMethodIds));
      });
    }
    // Log when the chosen method is not the default one
    if (!DIFF_MERGE_STRATEGY_DEFAULT_COMPARISON_METHOD_FACTORY_ID.equals(method.getID())) {
      String info = MessageFormat.format(Messages.MelodyMergingImporter_selectedApplicableComparisonNotDefault,
          method.getID(), getLabel(method));
      MelodyCollabNavigatorActivator.getDefault().log(IStatus.INFO, info);
    }
    compSetup.setSelectedFactory(method);
  }

  private String getLabel(IComparisonMethodFactory<?> method) {
    // Falls back to the factory's class name so that the log message always shows something
    // readable.
    String label = method.getLabel();
    if (StringUtil.isEmpty(label))
      label = "No label (class: " + method.getClass().getName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
    return label;
  }

  private <T> GComparison<T, ?, ?> mergeContents(ComparisonSetup setup, IComparisonMethod<T> method,
      Resource sourceResource, IProgressMonitor monitor) {
    // The reference scope reads from the source resource set. The target scope is built on the CDO
    // transaction's resource set, so merge results are written into the transaction.
    IEditableTreeDataScope<T> refScope = createScope(setup, Role.REFERENCE, sourceResource.getResourceSet());
    IEditableTreeDataScope<T> targetScope = createScope(setup, Role.TARGET,
        ((CDOTransaction) cdoView).getResourceSet());
    // The ancestor is null, so this is a two-way comparison between the target and reference
    // scopes.
    GComparison<T, ?, ?> result = method.createComparison(targetScope, refScope, null);
    result.compute(method.getMatchPolicy(), method.getDiffPolicy(), method.getMergePolicy(), monitor);
    // Merging every remaining difference toward TARGET makes the target content follow the
    // reference.
    result.merge(result.getRemainingDifferences(), Role.TARGET, true, monitor);
    return result;
  }

  private <T> IEditableTreeDataScope<T> createScope(ComparisonSetup setup, Role role, ResourceSet resourceSet) {
    IModelScopeDefinition roleScopeDefinition = setup.getScopeDefinition(role);
    // For Melody team scopes, every aird file becomes a scope entry point. Other scope definitions
    // are used unchanged.
    if (roleScopeDefinition instanceof MelodyTeamScopeFactory.MelodyTeamScopeSpecification) {
      ((MelodyTeamScopeFactory.MelodyTeamScopeSpecification) roleScopeDefinition)
          .setCollectAllAirdAsEntryPoints(true);
    }
    return roleScopeDefinition.createScope(resourceSet);
  }

  @Override
  protected void completeProcess(Set<Resource> resourcesUsedAsTargets, CDORepositoryManager repositoryManager,
      Set<Resource> resourcesUsedAsSources, Map<EObject, EObject> initial2copied, boolean replaceExistingOnes,
      IProgressMonitor monitor) throws CommitException {
    // Leftover representation resources are deleted before the superclass completes the process,
    // so their removal is part of the same transaction.
    deleteTargetResourceDescriptors(resourcesUsedAsTargets);
    super.completeProcess(resourcesUsedAsTargets, repositoryManager, resourcesUsedAsSources, initial2copied,
        replaceExistingOnes, monitor);
  }

  private void deleteTargetResourceDescriptors(Set<Resource> resourcesUsedAsTargets) {
    // The snapshot of detached objects is taken before deleting, so the deletions cannot disturb
    // the iteration. Only resources that still exist in the transaction and are not import targets
    // get deleted.
    new ArrayList<>(((CDOTransaction) this.cdoView).getDetachedObjects().values()).stream()
        .filter(DRepresentationDescriptor.class::isInstance)
        .map(it -> ((DRepresentationDescriptor) it).getRepPath().getResourceURI().path())
        .filter(((CDOTransaction) cdoView)::hasResource).map(it -> ((CDOTransaction) cdoView).getResource(it, false))
        .filter(it -> it != null && !resourcesUsedAsTargets.contains(it)).forEach(it -> {
          try {
            it.delete(Collections.emptyMap());
          } catch (IOException e) {
            // A failed delete is logged as a warning, and the remaining resources are still
            // processed.
            MelodyCollabNavigatorActivator.getDefault().log(IStatus.WARNING, e.getMessage(), e);
          }
        });
  }

  protected CDOTransaction initializeCDOView(CDORepositoryManager repositoryManager, ResourceSet sourceResourceSet)
      throws RepositoryConnectionException {
    // The editing domain must be created first, because the transaction is opened on its resource
    // set.
    createEditingDomain();
    final Map<String, Object> options = new HashMap<>();
    // The lock mechanism is deactivated exactly when merging.
    options.put("DEACTIVATE_LOCK_MECHANISM", this.shouldMerge); //$NON-NLS-1$
    return repositoryManager.getOrCreateTransaction(transactionalEditingDomain.getResourceSet(), Optional.empty(),
        options);
  }
}
