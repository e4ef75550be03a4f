// Stand-in for host code (not the real host): one changed object of a repository commit.
package fr.brarivan.dsl.viewpoint.collab.api.commit.info;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.cdo.common.commit.CDOCommitInfo;
import org.eclipse.emf.ecore.EObject;

public class CDOCommitInfoChange implements IAdaptable {
    private final CDOCommitInfo commitInfo;
    private final EObject changedObject;

    public CDOCommitInfoChange(CDOCommitInfo commitInfo, EObject changedObject) {
        this.commitInfo = commitInfo;
        this.changedObject = changedObject;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter.isInstance(commitInfo)) {
            return adapter.cast(commitInfo);
        }
        for (EObject current = changedObject; current != null; current = current.eContainer()) {
            if (adapter.isInstance(current)) {
                return adapter.cast(current);
            }
        }
        return null;
    }
}
