// Stand-in for host code (not the real host): saving policy of shared sessions.
package fr.brarivan.dsl.viewpoint.collab.internal.savingpolicy;

import java.util.Collection;

import org.eclipse.emf.ecore.resource.Resource;

import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;

public abstract class CDOSavingPolicy {
    private final CollaborativeSession session;

    protected CDOSavingPolicy(CollaborativeSession session) {
        this.session = session;
    }

    public Collection<Resource> computeResourcesToSave(Collection<Resource> resources) {
        return resources.stream().filter(this::hasChangesToSave).toList();
    }

    protected abstract boolean hasChangesToSave(Resource resource);
}
