// Stand-in for host code (not the real host): saving policy of shared sessions.
package fr.brarivan.dsl.viewpoint.collab.internal.savingpolicy;

import org.eclipse.emf.ecore.resource.Resource;

import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;

public abstract class CDOSavingPolicy {
    private final CollaborativeSession session;

    protected CDOSavingPolicy(CollaborativeSession session) {
        this.session = session;
    }

    protected abstract boolean hasChangesToSave(Resource resource);
}
