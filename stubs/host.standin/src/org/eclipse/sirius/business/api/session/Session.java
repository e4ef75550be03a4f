// Stand-in for host code (not the real host): a modelling session.
package org.eclipse.sirius.business.api.session;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.sirius.ecore.extender.business.api.accessor.ModelAccessor;

public interface Session {
    static Optional<Session> of(EObject eObject) {
        return Optional.ofNullable(SessionManager.INSTANCE.getSession(eObject));
    }

    Resource getSessionResource();

    Set<Resource> getAllSessionResources();

    Set<Resource> getReferencedSessionResources();

    Collection<Resource> getSemanticResources();

    TransactionalEditingDomain getTransactionalEditingDomain();

    ModelAccessor getModelAccessor();

    boolean isOpen();

    void save(IProgressMonitor monitor);

    void close(IProgressMonitor monitor);
}
