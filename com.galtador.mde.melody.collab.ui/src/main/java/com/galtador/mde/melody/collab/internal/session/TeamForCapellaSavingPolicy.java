/*
 * Decides whether a resource in a collaborative session needs saving, and inherits all other
 * saving behaviour from the parent policy. A resource counts as changed only when it is writable
 * and its sync status is not SYNC.
 */
package com.galtador.mde.melody.collab.internal.session;

import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.internal.savingpolicy.CDOSavingPolicy;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.sirius.common.tools.api.resource.ResourceSetSync;
import org.eclipse.sirius.common.tools.api.resource.ResourceSetSync.ResourceStatus;

public class TeamForCapellaSavingPolicy extends CDOSavingPolicy {

    public TeamForCapellaSavingPolicy(CollaborativeSession session) {
        super(session);
    }

    @Override
    protected boolean hasChangesToSave(Resource resource) {
        boolean result = false;
        if (!ResourceSetSync.isReadOnly(resource)) {
            ResourceStatus resourceStatus = ResourceSetSync.getStatus(resource);
            // Any status other than SYNC counts as a change. A read-only resource returns false,
            // whatever its status.
            if (ResourceStatus.SYNC != resourceStatus) {
                result = true;
            }
        }
        return result;

    }
}
