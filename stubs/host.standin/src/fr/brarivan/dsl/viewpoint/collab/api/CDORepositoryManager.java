// Stand-in for host code (not the real host): a user's connection to the shared repository and its transactions.
package fr.brarivan.dsl.viewpoint.collab.api;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import org.eclipse.emf.cdo.common.CDOCommonSession.Options.PassiveUpdateMode;
import org.eclipse.emf.cdo.common.branch.CDOBranch;
import org.eclipse.emf.cdo.net4j.CDONet4jSession;
import org.eclipse.emf.cdo.net4j.CDONet4jSessionConfiguration;
import org.eclipse.emf.cdo.net4j.CDONet4jUtil;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.cdo.view.CDOViewSet;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.sirius.business.api.session.Session;

import fr.brarivan.dsl.viewpoint.collab.internal.lock.ChangeFilter;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;
import host.standin.InMemoryRepository;

public class CDORepositoryManager {
    private final RepositoryConfig repositoryConfig;
    private final String userID;
    private final Map<Session, CDOTransaction> sessionTransactions = new WeakHashMap<>();
    private CDONet4jSession cdoSession;

    public CDORepositoryManager(RepositoryConfig repositoryConfig, String userID) {
        this.repositoryConfig = repositoryConfig;
        this.userID = userID;
    }

    public RepositoryConfig getRepositoryConfiguration() {
        return repositoryConfig;
    }

    public synchronized CDOSession getCurrentCDOSession() {
        if (cdoSession == null || cdoSession.isClosed()) {
            try {
                CDONet4jSessionConfiguration configuration = CDONet4jUtil.createNet4jSessionConfiguration();
                configuration.setConnector(InMemoryRepository.getConnector(repositoryConfig.getHostLocation(),
                        repositoryConfig.getRepositoryName()));
                configuration.setRepositoryName(repositoryConfig.getRepositoryName());
                configuration.setUserID(userID);
                configuration.setPassiveUpdateMode(PassiveUpdateMode.CHANGES);
                cdoSession = configuration.openNet4jSession();
            } catch (RuntimeException e) {
                throw new RepositoryConnectionException(e.getMessage(), e);
            }
        }
        return cdoSession;
    }

    public synchronized CDOTransaction getOrCreateTransaction(Session session) {
        CDOTransaction transaction = sessionTransactions.get(session);
        if (transaction == null || transaction.isClosed()) {
            transaction = getOrCreateTransaction(session.getTransactionalEditingDomain().getResourceSet(),
                    Optional.empty(), Map.of());
            sessionTransactions.put(session, transaction);
            CDORepositoryManagerRegistry.register(session, this);
        }
        return transaction;
    }

    public synchronized CDOTransaction getOrCreateTransaction(ResourceSet resourceSet, Optional<CDOBranch> branch,
            Map<String, Object> options) {
        CDOSession session = getCurrentCDOSession();
        CDOTransaction transaction = null;
        CDOViewSet viewSet = CDOUtil.getViewSet(resourceSet);
        if (viewSet != null) {
            for (CDOView view : viewSet.getViews()) {
                if (view instanceof CDOTransaction && view.getSession() == session && !view.isClosed()) {
                    transaction = (CDOTransaction) view;
                }
            }
        }
        if (transaction == null) {
            transaction = session.openTransaction(branch.orElse(session.getBranchManager().getMainBranch()), resourceSet);
            transaction.options().setLockNotificationEnabled(true);
        }
        transaction.properties().putIfAbsent(ChangeFilter.class.getName(), new ChangeFilter());
        transaction.properties().putAll(options);
        return transaction;
    }
}
