// Stand-in for host code (not the real host): editing domain of a transactional session.
package org.eclipse.emf.transaction;

import org.eclipse.emf.edit.domain.EditingDomain;

public interface TransactionalEditingDomain extends EditingDomain {
    void dispose();
}
