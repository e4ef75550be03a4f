// Stand-in for host code (not the real host): listener told of created and disposed editing domains.
package org.polarsys.capella.common.ef.domain;

import org.eclipse.emf.edit.domain.EditingDomain;

public interface IEditingDomainListener {
    void createdEditingDomain(EditingDomain editingDomain);

    void disposedEditingDomain(EditingDomain editingDomain);
}
