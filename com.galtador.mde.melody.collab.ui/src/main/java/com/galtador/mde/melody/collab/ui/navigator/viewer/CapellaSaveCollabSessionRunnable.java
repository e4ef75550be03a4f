/*
 * Saves a Sirius session as a job step. It looks up the session's repository manager in the
 * registry, sets the commit comment on that manager's transaction for the session, then saves, and
 * returns OK once the save returns.
 */
package com.galtador.mde.melody.collab.ui.navigator.viewer;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;

import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.ui.progress.IJobRunnable;

/**
 * Saves a collaborative session: its changes are committed with the given description as commit comment.
 */
public class CapellaSaveCollabSessionRunnable implements IJobRunnable {

  private final Session session;

  private final Optional<String> commitDescription;

  public CapellaSaveCollabSessionRunnable(Session session, Optional<String> commitDescription) {
    this.session = session;
    this.commitDescription = commitDescription;
  }

  @Override
  public IStatus run(IProgressMonitor monitor) {
    CDORepositoryManager manager = CDORepositoryManagerRegistry.getRepositoryManager(session);
    if (manager != null) {
      // An empty description sets a null comment, which replaces any comment left on the
      // transaction.
      manager.getOrCreateTransaction(session).setCommitComment(commitDescription.orElse(null));
    }
    // The comment is set first so that the commit made by the save carries it.
    session.save(monitor);
    return Status.OK_STATUS;
  }
}
