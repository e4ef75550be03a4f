// Stand-in for host code (not the real host): a Sirius session whose models live in the shared repository.
package fr.brarivan.dsl.viewpoint.collab.api.remotesession;

import org.eclipse.sirius.business.api.session.Session;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;

public interface CollaborativeSession extends Session {
    CDORepositoryManager getRepositoryManager();
}
