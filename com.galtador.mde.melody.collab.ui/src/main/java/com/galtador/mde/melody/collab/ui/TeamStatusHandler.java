/*
 * Picks a reaction to a workbench status by its exception type. A stale-reference error shows a
 * popup. A commit failure shows a popup whose answer may trigger a rollback. Popups run on the UI
 * thread and are posted through the workbench display when the caller is off it. On a confirmed
 * rollback, the failed transaction's CDO session is matched against every open collaborative
 * Sirius session, and a rollback command runs on the command stack of each match.
 */
package com.galtador.mde.melody.collab.ui;

import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.api.commands.RollbackCommand;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.internal.CommitFailedException;
import fr.brarivan.dsl.viewpoint.collab.internal.ForbiddenStaleReferenceException;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.session.CommitFailedPopupRunnable;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.session.ForbiddenStaleReferencePopupRunnable;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchErrorHandlerProxy;
import org.eclipse.ui.statushandlers.AbstractStatusHandler;
import org.eclipse.ui.statushandlers.StatusAdapter;

/**
 * Handles collaborative errors with dedicated popups; statuses with any other exception, or none,
 * go to the workbench's default handling.
 */
public class TeamStatusHandler extends AbstractStatusHandler {

  /**
   * Created once with the handler and reused for every delegated status.
   */
  WorkbenchErrorHandlerProxy defaultHandler = new WorkbenchErrorHandlerProxy();

  @SuppressWarnings("restriction")
  @Override
  public void handle(final StatusAdapter statusAdapter, int style) {
    // A status without an exception yields null and goes to the default handling below.
    Throwable e = statusAdapter.getStatus().getException();
    if (e instanceof ForbiddenStaleReferenceException) {
      Runnable forbiddenStaleReferencePopupRunnable = new ForbiddenStaleReferencePopupRunnable((ForbiddenStaleReferenceException) e);
      // Display.getCurrent() is null off the UI thread, so the popup is posted to the workbench
      // display. asyncExec returns at once because no answer is needed here.
      if(Display.getCurrent() == null && PlatformUI.getWorkbench().getDisplay() != null) {
        PlatformUI.getWorkbench().getDisplay().asyncExec(forbiddenStaleReferencePopupRunnable);
      } else {
        forbiddenStaleReferencePopupRunnable.run();
      }
    } else if (e instanceof CommitFailedException) {
      CommitFailedPopupRunnable runnable = new CommitFailedPopupRunnable((CommitFailedException) e);
      if(Display.getCurrent() == null && PlatformUI.getWorkbench().getDisplay() != null) {
        // syncExec blocks until the popup has run, so its result is set before it is read below.
        PlatformUI.getWorkbench().getDisplay().syncExec(runnable);
      } else {
        runnable.run();
      }
      // Only a true answer from the popup leads to a rollback; otherwise nothing more is done.
      if((Boolean) runnable.getResult()) {
        CDOSession cdo = ((CommitFailedException) e).getCDOTransaction().getSession();
        // Roll back the failed transaction in the collaborative session owning it
        for (Session session : SessionManager.INSTANCE.getSessions()) {
          if (session instanceof CollaborativeSession) {
            try {
              // Sessions are matched with equals on the CDO session. A connection error on one
              // session is logged and the loop goes on to the next.
              if(cdo.equals(((CollaborativeSession)session).getRepositoryManager().getCurrentCDOSession())) {
                TransactionalEditingDomain domain = session.getTransactionalEditingDomain();
                domain.getCommandStack().execute(new RollbackCommand(domain, ((CommitFailedException) e).getCDOTransaction()));
              }
            } catch (RepositoryConnectionException e2) {
              MelodyCollabNavigatorActivator.getDefault().log(IStatus.ERROR,
                  Messages.TeamStatusHandler_errorOnCommitMessage, e2);
            }
          }
        }
      }
    } else {
      // Any other status, forbidden characters included, goes to the workbench's default handling.
      defaultHandler.handle(statusAdapter, style);
    }
  }

}
