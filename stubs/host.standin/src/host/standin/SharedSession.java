// Stand-in for host code (not the real host): a shared session opened on the repository's .aird through a local handle.
package host.standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.CDODeltaNotification;
import org.eclipse.emf.cdo.CDONotification;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.eresource.CDOResourceFolder;
import org.eclipse.emf.cdo.eresource.CDOResourceNode;
import org.eclipse.emf.cdo.eresource.impl.CDOResourceFactoryImpl;
import org.eclipse.emf.cdo.eresource.impl.CDOResourceImpl;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.spi.cdo.InternalCDOObject;
import org.eclipse.emf.spi.cdo.InternalCDOView;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.sirius.business.api.resource.ResourceDescriptor;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.sirius.business.api.session.danalysis.DAnalysisSelectorProvider;
import org.eclipse.sirius.business.api.session.danalysis.DAnalysisSession;
import org.eclipse.sirius.business.api.session.resource.AirdResource;
import org.eclipse.sirius.common.tools.api.resource.ResourceSetSync;
import org.eclipse.sirius.common.tools.api.util.SiriusCrossReferenceAdapter;
import org.eclipse.sirius.ecore.extender.business.api.accessor.ModelAccessor;
import org.eclipse.sirius.ui.business.api.session.IEditingSession;
import org.eclipse.sirius.ui.business.api.session.factory.UISessionFactory;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.DRepresentation;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.eclipse.sirius.viewpoint.ViewpointPackage;
import org.eclipse.ui.statushandlers.StatusManager;
import org.polarsys.capella.common.model.IDelegatedListener;
import org.polarsys.capella.common.platform.sirius.ted.SemanticEditingDomainFactory;
import org.polarsys.capella.common.platform.sirius.ted.SemanticEditingDomainFactory.SemanticEditingDomain;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.internal.CommitFailedException;
import fr.brarivan.dsl.viewpoint.collab.internal.savingpolicy.CDOSavingPolicy;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.session.UICollaborativeSessionImpl;

public class SharedSession implements CollaborativeSession, DAnalysisSession {
    private static final Map<String, CDORepositoryManager> MANAGERS = new HashMap<>();
    private static final Map<IFile, SharedSession> SESSIONS = new HashMap<>();
    private static List<IDelegatedListener> delegatedListeners;
    private final IFile handle;
    private final CDORepositoryManager manager;
    private final SemanticEditingDomain domain = new SemanticEditingDomainFactory().createEditingDomain();
    private final CDOTransaction transaction;
    private final CDOPermissionAuthority authority;
    private final CDOResource sessionResource;
    private final LockOnEdit lockOnEdit = new LockOnEdit();
    private boolean open;
    private IEditingSession uiSession;

    private SharedSession(IFile handle, CDORepositoryManager manager, String path) {
        this.handle = handle;
        this.manager = manager;
        domain.getResourceSet().getResourceFactoryRegistry().getProtocolToFactoryMap().put("cdo", new CDOResourceFactoryImpl() {
            @Override
            protected CDOResourceImpl createCDOResource(URI uri) {
                return "aird".equals(uri.fileExtension()) ? new AirdCDOResource(uri) : super.createCDOResource(uri);
            }
        });
        transaction = manager.getOrCreateTransaction(this);
        authority = new CDOPermissionAuthority(transaction);
        sessionResource = transaction.getResource(path);
    }

    public static synchronized SharedSession open(IFile localAird, String userId) {
        SharedSession session = SESSIONS.get(localAird);
        if (session != null) {
            return session;
        }
        Resource handleResource = new ResourceSetImpl().getResource(URI.createPlatformResourceURI(localAird.getFullPath().toString(), true), true);
        RepositoryConfig config = (RepositoryConfig) handleResource.getContents().get(0);
        CDORepositoryManager manager = manager(config, userId);
        CDOView view = manager.getCurrentCDOSession().openView();
        String path;
        try {
            List<CDOResourceNode> found = new ArrayList<>();
            find(view.getRootResource().getContents(), localAird.getName(), found);
            if (found.isEmpty()) {
                throw new IllegalStateException("No shared resource " + localAird.getName() + " in the repository");
            }
            path = found.stream().filter(n -> n.getFolder() != null && n.getFolder().getName().equals(localAird.getProject().getName()))
                    .findFirst().orElse(found.get(0)).getPath();
        } finally {
            view.close();
        }
        session = new SharedSession(localAird, manager, path);
        SESSIONS.put(localAird, session);
        SessionManager.INSTANCE.add(session);
        SessionManager.INSTANCE.notifyListeners(session, 6);
        session.open = true;
        session.getSemanticResources();
        session.domain.getResourceSet().eAdapters().add(new SiriusCrossReferenceAdapter());
        session.domain.getDataNotifier().addAdapter(CDOObject.class, session.lockOnEdit);
        SessionManager.INSTANCE.notifyListeners(session, 7);
        return session;
    }

    static synchronized CDORepositoryManager manager(RepositoryConfig config, String userId) {
        return MANAGERS.computeIfAbsent(config.getHostLocation() + "/" + config.getRepositoryName() + "/" + userId,
                key -> new CDORepositoryManager(config, userId));
    }

    public static synchronized List<IDelegatedListener> delegatedListeners() {
        if (delegatedListeners == null) {
            delegatedListeners = Extensions.create("host.standin.iDelegatedListener", IDelegatedListener.class);
        }
        return delegatedListeners;
    }

    private static void find(List<? extends EObject> nodes, String name, List<CDOResourceNode> found) {
        for (EObject node : nodes) {
            if (node instanceof CDOResourceFolder folder) {
                find(folder.getNodes(), name, found);
            } else if (node instanceof CDOResource resource && name.equals(resource.getName())) {
                found.add(resource);
            }
        }
    }

    public static synchronized SharedSession getSession(IFile localAird) {
        return SESSIONS.get(localAird);
    }

    public CDOTransaction getTransaction() {
        return transaction;
    }

    @Override
    public CDORepositoryManager getRepositoryManager() {
        return manager;
    }

    @Override
    public Resource getSessionResource() {
        return sessionResource;
    }

    @Override
    public Set<Resource> getAllSessionResources() {
        Set<Resource> resources = new LinkedHashSet<>();
        resources.add(sessionResource);
        resources.addAll(getReferencedSessionResources());
        return resources;
    }

    @Override
    public Set<Resource> getReferencedSessionResources() {
        Set<Resource> resources = new LinkedHashSet<>();
        DAnalysis analysis = getAnalysis();
        if (analysis != null) {
            resources.add(sessionResource);
            analysis.getReferencedAnalysis().forEach(a -> resources.add(a.eResource()));
            resources.remove(null);
        }
        return resources;
    }

    @Override
    public Collection<Resource> getSemanticResources() {
        Set<Resource> resources = new LinkedHashSet<>();
        DAnalysis analysis = getAnalysis();
        if (analysis != null) {
            analysis.getModels().forEach(m -> resources.add(m.eResource()));
            resources.remove(null);
        }
        return resources;
    }

    private DAnalysis getAnalysis() {
        if (!open) {
            return null;
        }
        return sessionResource.getContents().isEmpty() ? null : (DAnalysis) sessionResource.getContents().get(0);
    }

    @Override
    public TransactionalEditingDomain getTransactionalEditingDomain() {
        return domain;
    }

    @Override
    public ModelAccessor getModelAccessor() {
        return () -> authority;
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void save(IProgressMonitor monitor) {
        List<Resource> resources = new ArrayList<>(domain.getResourceSet().getResources());
        CDOSavingPolicy policy = createSavingPolicy();
        Collection<Resource> toSave = policy != null ? policy.computeResourcesToSave(resources)
                : resources.stream().filter(r -> ResourceSetSync.getStatus(r) == ResourceSetSync.ResourceStatus.CHANGED).toList();
        try {
            if (toSave.stream().anyMatch(CDOResource.class::isInstance)) {
                // a commit marks every lock state the view knows as released: the locks of other users stay
                List<InternalCDOObject> loaded = ((InternalCDOView) transaction).getObjectsList();
                transaction.getLockStatesOfObjects(loaded); // one request for the states the view does not hold yet
                EObject[] heldByOthers = loaded.stream().filter(o -> o.cdoWriteLock().isLockedByOthers()).toArray(EObject[]::new);
                transaction.options().addAutoReleaseLocksExemptions(false, heldByOthers);
                try {
                    transaction.commit(monitor);
                } finally {
                    transaction.options().removeAutoReleaseLocksExemptions(false, heldByOthers);
                }
            }
            for (Resource resource : toSave) {
                if (!(resource instanceof CDOResource)) {
                    resource.save(Collections.emptyMap());
                }
            }
        } catch (CommitException e) {
            CommitFailedException failure = new CommitFailedException(e.getMessage(), e, transaction);
            StatusManager.getManager().handle(new Status(IStatus.ERROR, "host.standin", e.getMessage(), failure), StatusManager.SHOW);
            throw failure;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private CDOSavingPolicy createSavingPolicy() {
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("host.standin.cdoSavingPolicy")) {
            if ("policy".equals(element.getName())) {
                try {
                    return (CDOSavingPolicy) Platform.getBundle(element.getContributor().getName()).loadClass(element.getAttribute("class"))
                            .getConstructor(CollaborativeSession.class).newInstance(this);
                } catch (ReflectiveOperationException | ClassCastException e) {
                    Platform.getLog(SharedSession.class).error("Cannot create saving policy", e);
                }
            }
        }
        return null;
    }

    @Override
    public void close(IProgressMonitor monitor) {
        if (!open) {
            return;
        }
        SessionManager.INSTANCE.notifyListeners(this, 8);
        domain.getDataNotifier().remove(lockOnEdit);
        authority.dispose();
        transaction.close();
        domain.dispose();
        synchronized (SharedSession.class) {
            SESSIONS.remove(handle);
        }
        SessionManager.INSTANCE.remove(this);
        open = false;
        SessionManager.INSTANCE.notifyListeners(this, 9);
    }

    public synchronized IEditingSession getUISession() {
        if (uiSession == null) {
            uiSession = new UICollaborativeSessionImpl(this);
            for (UISessionFactory factory : Extensions.create("host.standin.uiSessionFactory", UISessionFactory.class)) {
                uiSession = factory.createUISession(this);
            }
        }
        return uiSession;
    }

    public DRepresentationDescriptor addRepresentation(EObject target, String name) {
        List<DAnalysis> analyses = new ArrayList<>(List.of(getAnalysis()));
        analyses.addAll(getAnalysis().getReferencedAnalysis());
        DRepresentation representation = (DRepresentation) EcoreUtil.create((EClass) ViewpointPackage.eINSTANCE.getEClassifier("DRepresentation"));
        DAnalysis analysis = analyses.get(0);
        DAnalysisSelectorProvider selector = null;
        for (DAnalysisSelectorProvider provider : Extensions.create("host.standin.dAnalysisSelectorProvider", DAnalysisSelectorProvider.class)) {
            if (provider.provides(this) && (selector == null || provider.getPriority() > selector.getPriority())) {
                selector = provider;
            }
        }
        if (analyses.size() > 1 && selector != null) {
            analysis = selector.getSelector(this).selectAnalysis(representation, analyses);
            if (analysis == null) {
                throw new OperationCanceledException();
            }
        }
        CDOResource srm = transaction.getOrCreateResource(((CDOResource) analysis.eResource()).getPath().replaceFirst("([^/]*)\\.aird$", ".representations/$1.srm"));
        srm.getContents().add(representation);
        DRepresentationDescriptor descriptor = (DRepresentationDescriptor) EcoreUtil.create((EClass) ViewpointPackage.eINSTANCE.getEClassifier("DRepresentationDescriptor"));
        descriptor.setName(name);
        descriptor.setTarget(target);
        descriptor.setRepresentation(representation);
        descriptor.setRepPath(new ResourceDescriptor(srm.getURI()));
        analysis.getOwnedRepresentationDescriptors().add(descriptor);
        return descriptor;
    }

    private static final class AirdCDOResource extends CDOResourceImpl implements AirdResource {
        AirdCDOResource(URI uri) {
            super(uri);
        }
    }

    private final class LockOnEdit extends AdapterImpl {
        @Override
        public void notifyChanged(Notification notification) {
            if (!notification.isTouch() && !(notification instanceof CDONotification && !(notification instanceof CDODeltaNotification)) && !(notification.getNotifier() instanceof Resource)
                    && ((CDOObject) notification.getNotifier()).cdoView() == transaction
                    && delegatedListeners().stream().noneMatch(l -> l.filterNotification(notification))) {
                CDOLockManager.INSTANCE.lockElementsFromNotifications(List.of(notification));
            }
        }
    }
}
