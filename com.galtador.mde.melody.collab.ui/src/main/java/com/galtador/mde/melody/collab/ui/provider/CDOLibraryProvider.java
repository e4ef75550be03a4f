package com.galtador.mde.melody.collab.ui.provider;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.eresource.CDOResourceFolder;
import org.eclipse.emf.cdo.eresource.CDOResourceNode;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.internal.cdo.view.CDOViewImpl;
import org.eclipse.emf.spi.cdo.InternalCDOTransaction;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.sirius.business.api.session.resource.AirdResource;
import org.polarsys.capella.common.helpers.EcoreUtil2;
import org.polarsys.capella.common.libraries.ILibraryManager;
import org.polarsys.capella.common.libraries.IModel;
import org.polarsys.capella.common.libraries.IModelIdentifier;
import org.polarsys.capella.common.libraries.provider.ILibraryProviderListener;
import org.polarsys.capella.core.data.capellamodeller.Library;
import org.polarsys.capella.core.data.capellamodeller.Project;
import org.polarsys.capella.core.libraries.model.CapellaLibraryExt;
import org.polarsys.capella.core.libraries.model.ModelIdentifier;
import org.polarsys.capella.core.libraries.provider.AbstractCapellaProvider;
import org.polarsys.capella.core.libraries.utils.IFileRequestor;
import org.polarsys.capella.core.model.handler.command.CapellaResourceHelper;

/**
 * Library provider finding Capella libraries in the local workspace and in remote CDO repositories.
 */
public class CDOLibraryProvider extends AbstractCapellaProvider {

  /**
   * Notify the ILibraryManager INSTANCE that Library providers have changed.
   * 
   * @param session  : the session event. It can be null;
   */
  public static void sessionChanged(final Session session) {
  	// We notify the ILibraryManager that the library provider has changed.
  	((ILibraryProviderListener) ILibraryManager.INSTANCE).onLibraryProviderChanged(new ILibraryProviderListener.LibraryProviderEvent());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Collection<IModelIdentifier> getAvailableModels() {
    final ArrayList<IModelIdentifier> modelIds = new ArrayList<IModelIdentifier>();

    // Parse every local project
    for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
      if (project.isOpen()) {
        // Add the identifiers of the models found in this project
        for (IModelIdentifier identifier: getModels(project)){
          modelIds.add(identifier);
        }
      }
    }
    return modelIds;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Collection<IModelIdentifier> getAvailableModels(TransactionalEditingDomain domain) {
    // Only non-local domains are searched; a null domain or a local project yields an empty list.
    if (!isLocalProject(domain) && domain != null) {

      // The session is looked up from the first aird resource in the resource set; with no aird,
      // or no registered session for it, nothing is returned.
      Session session = domain.getResourceSet().getResources().stream()
          .filter(AirdResource.class::isInstance)
          .map(AirdResource.class::cast)
          .findFirst()
          .map(aird -> SessionManager.INSTANCE.getExistingSession(aird.getURI()))
          .orElse(null);

      if (session != null) {
        // Find the CDO repository manager assigned to this session
        CDORepositoryManager repositoryManager = CDORepositoryManagerRegistry.getRepositoryManager(session);
        if (repositoryManager != null) {
          CDOTransaction cdoTransaction = repositoryManager.getOrCreateTransaction(session);
          return collectRemoteModels(cdoTransaction);
        }
      }
    }
    return Collections.emptyList();
  }

  /**
   * Discovers the remote Capella libraries in a separate CDOView, then resolves them with the given transaction.
   * 
   * @param cdoTransaction
   *          the CDOTransaction of any resource in the session we are looking for remote Capella libraries.
   * @return The list of {@link IModelIdentifier} for remote Capella libraries of this session.
   */
  private List<IModelIdentifier> collectRemoteModels(CDOTransaction cdoTransaction) {
    // Library discovery and resolution use different views: paths are gathered in a throwaway
    // view, then each path is loaded through the session transaction.
    List<String> remoteCapellaLibraryResourcePaths = collectRemoteCapellaLibraryInSeparateCDOView(cdoTransaction);
    /*
     * Now we can resolve the resources and load their metadata using a "regular" CDOTransaction.
     */
    List<IModelIdentifier> remoteModels = new ArrayList<>();
    for (String path : remoteCapellaLibraryResourcePaths) {
      CDOResource cdoResource = cdoTransaction.getResource(path);
      ModelIdentifier modelIdentifier = createModelIdentifier(cdoResource);
      // Resources for which no identifier can be created are skipped.
      if (modelIdentifier != null) {
        remoteModels.add(modelIdentifier);
      }
    }
    return remoteModels;
  }

  /**
   * Opens a new CDOView, with lock state prefetching disabled on the session transactions, to look for remote
   * Capella libraries.
   * 
   * @param cdoTransaction
   *          the CDOTransaction of any resource in the session we are looking for remote Capella libraries.
   * @return The list of resource paths of remote Capella libraries of this session.
   */
  private List<String> collectRemoteCapellaLibraryInSeparateCDOView(CDOTransaction cdoTransaction) {
    List<String> remoteCapellaLibraryResourcePaths = new ArrayList<>();

    // Records only the transactions whose prefetching was switched off here, so the finally block
    // re-enables just those and leaves others as they were.
    List<CDOView> viewToReset = new ArrayList<>();
    CDOView cdoView = null;
    try {
      // Disable LockStatePrefetchEnabled for every InternalCDOTransaction
      for (CDOView currentCdoView : cdoTransaction.getSession().getViews()) {
        if (currentCdoView instanceof InternalCDOTransaction) {
          CDOViewImpl.OptionsImpl options = (CDOViewImpl.OptionsImpl) currentCdoView.options();
          if (options.isLockStatePrefetchEnabled()) {
            viewToReset.add(currentCdoView);
            options.setLockStatePrefetchEnabled(false);
          }
        }
      }

      // Use an open view with disabled lock prefetching, instead of cdoTransaction
      cdoView = cdoTransaction.getSession().openView();

      /*
       * Discover remote CapellaLibrary elements by exploring the folders of the root resource.
       */
      EList<EObject> contents = cdoView.getRootResource().getContents();
      // Only folders under the root resource are explored; resources sitting directly in the root
      // are not considered libraries.
      for (EObject eObject : contents) {
        if (eObject instanceof CDOResourceFolder) {
          collectRemoteCapellaLibraryInSeparateCDOView(remoteCapellaLibraryResourcePaths, (CDOResourceFolder) eObject);
        }
      }

    } finally {
      // The view is closed before prefetching is restored, so the discovery view never runs with
      // prefetching back on.
      if (cdoView != null) {
        cdoView.close();
      }

      // Enable LockStatePrefetchEnabled for every InternalCDOTransaction
      for (CDOView currentCdoView : viewToReset) {
        CDOViewImpl.OptionsImpl options = (CDOViewImpl.OptionsImpl) currentCdoView.options();
        options.setLockStatePrefetchEnabled(true);
      }
    }
    return remoteCapellaLibraryResourcePaths;
  }

  /**
   * Recursively appends the paths of resources whose project is a Library; the list is filled in
   * place.
   */
  private void collectRemoteCapellaLibraryInSeparateCDOView(List<String> remoteCapellaResourceURIPaths, CDOResourceFolder folder) {

    // Folders named ".representations" are pruned along with their whole subtree.
    if (".representations".equals(folder.getName())) {
      return;
    }
    for (CDOResourceNode cdoResourceNode : folder.getNodes()) {
      if (cdoResourceNode instanceof CDOResourceFolder) {
        collectRemoteCapellaLibraryInSeparateCDOView(remoteCapellaResourceURIPaths, (CDOResourceFolder) cdoResourceNode);
      } else if (cdoResourceNode instanceof CDOResource) {
        Project project = CapellaLibraryExt.getProject((Resource) cdoResourceNode);
        if (project instanceof Library) {
          remoteCapellaResourceURIPaths.add(cdoResourceNode.getPath());
        }
      }
    }
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected Collection<IModelIdentifier> getModels(IProject project) {
    final List<IModelIdentifier> models = new ArrayList<IModelIdentifier>();
    if (project.isOpen()) {
      List<IFile> airdFiles = new IFileRequestor().search(project, "aird", false);
      for (IFile airdFile : airdFiles) {
        // An aird file is only inspected when no "capella" file sits in the same folder, so local
        // projects with a capella model beside the aird are excluded here.
        if (new IFileRequestor().search(airdFile.getParent(), "capella", false).isEmpty()) {
          models.addAll(getIdentifiers(airdFile));
        }
      }
    }
    return models;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Collection<IModelIdentifier> getIdentifiers(IFile airdFile) {
    List<IModelIdentifier> models = new ArrayList<>();
    URI airdURI = EcoreUtil2.getURI(airdFile);
    Session session = null;
    // Tracks whether the session was created by this call, so only such sessions are torn down
    // afterwards.
    boolean newSession = false;
    try {
      session = SessionManager.INSTANCE.getExistingSession(airdURI);
      if (session == null) { // session not registered: create and open one for this call
        newSession = true;
        session = SessionManager.INSTANCE.getSession(airdURI, new NullProgressMonitor());
      }
      if (session != null) {
      for (Resource resource : session.getSemanticResources()) {
        if (CapellaResourceHelper.isCapellaResource(resource)) {
          models.add(createModelIdentifier(resource));
        }
      }
    }
    } finally {
      // Teardown order is close, unregister, then dispose the editing domain; failures are
      // swallowed so cleanup never hides the collected identifiers.
      if (session != null && newSession) { // only remove session if it wasn't part of the workspace
        try {
          session.close(new NullProgressMonitor());
          SessionManager.INSTANCE.remove(session);
          session.getTransactionalEditingDomain().dispose();
        } catch (Exception e) {
          // catch all exception during the clean when we are done to avoid to return error
          // during the loading of elements of the capella model
          // at this point, this don't matter if the clean is done or not
        }
      }
    }
    return models;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IModel getModelDefinition(IModelIdentifier identifier, TransactionalEditingDomain domain) {
    // check inputs
    if (!(identifier instanceof  ModelIdentifier)) {
      return null;
    }
    URI modelURI = ((ModelIdentifier) identifier).getUri();

    // check the URI is supported
    if (!isHandled(modelURI)) {
      return null;
    }
    
    // check resource location
    if (domain != null) {
      Resource resource = getResource(domain, modelURI, false);

      // A model is created only when the resource is already present in the domain and loaded
      // without errors.
      if (resource != null && resource.getErrors().isEmpty()) {
        return createModel((ModelIdentifier)identifier, domain);
      }

    }
    return null;
  }

  /**
   * @param modelURI
   * @return always null
   */
  public IModelIdentifier getModelIdentifier(URI modelURI) {
    return null;
  }

  /**
   * @param uri
   *          the URI to check
   * @return true for a Capella resource URI with a cdo scheme
   */
  @Override
  protected boolean isHandled(URI uri) {
    // Both conditions are required: a cdo scheme and a Capella resource URI.
    if ("cdo".equals(uri.scheme())) {
      if (CapellaResourceHelper.isCapellaResource(uri)) {
        return true;
      }
    }
    return false;
  }

 
}
