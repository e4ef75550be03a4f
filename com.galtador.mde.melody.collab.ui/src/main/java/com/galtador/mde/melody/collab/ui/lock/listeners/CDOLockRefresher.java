/*
 * Turns lock and release notifications from a permission authority into delayed UI refreshes.
 * Every event, single or bulk, feeds one static batching job, and locks and releases take the same
 * path. After the delay, the job keeps only elements whose session is an open collaborative
 * session with an open transaction. It updates their image and text in the common navigator and
 * marks the five architecture pages dirty in each activity explorer editor showing a touched
 * session.
 */
package com.galtador.mde.melody.collab.ui.lock.listeners;

import com.galtador.mde.melody.collab.ui.Messages;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.eclipse.amalgam.explorer.activity.ui.api.editor.ActivityExplorerEditor;
import org.eclipse.amalgam.explorer.activity.ui.api.editor.input.ActivityExplorerEditorInput;
import org.eclipse.amalgam.explorer.activity.ui.api.editor.pages.BasicSessionActivityExplorerPage;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.IBasicPropertyConstants;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.sirius.ecore.extender.business.api.permission.IAuthorityListener;
import org.eclipse.ui.forms.editor.IFormPage;

/**
 * To refresh the model explorer and the activity explorer pages when semantic locks change.
 * 
 */
public class CDOLockRefresher implements IAuthorityListener {
  /**
   * Only label image and text are updated, which in JFace is lighter than a structural refresh of
   * the tree.
   */
  protected static final String[] PROPERTIES_TO_UPDATE = { IBasicPropertyConstants.P_IMAGE,
      IBasicPropertyConstants.P_TEXT };

  /**
   * Static, so refreshers of all sessions share one job, and events from several sessions within
   * the delay merge into a single run.
   */
  private final static AbstractRefreshUiJob<EObject> updateJob = new UpdateLockDecorationJob();

  @Override
  public void notifyIsLocked(Collection<EObject> elements) {
    updateJob.addElements(elements);
  }

  @Override
  public void notifyIsReleased(Collection<EObject> elements) {
    updateJob.addElements(elements);
  }

  @Override
  public void notifyIsLocked(EObject element) {
    updateJob.addElement(element);
  }

  @Override
  public void notifyIsReleased(EObject element) {
    updateJob.addElement(element);
  }
  
  private static class UpdateLockDecorationJob extends AbstractRefreshUiJob<EObject> {

    public UpdateLockDecorationJob() {
      // A 500 ms delay lets a burst of lock events collapse into one refresh.
      super(Messages.UpdateLockDecorationJob_name, 500);
    }

    @Override
    protected void doIT(Collection<EObject> elements) {
      Collection<Session> sessions = SessionManager.INSTANCE.getSessions();
      // With no sessions open, no element can belong to a valid session, so the run ends early.
      if (sessions.isEmpty()) {
        return;
      }

      Collection<Session> touchedSessions = new HashSet<Session>();
      Collection<EObject> elementsNeedingUpdate = new HashSet<EObject>();
      for (EObject element : elements) {
        // Elements whose session is missing, closed or not collaborative are dropped, and that
        // session is not counted as touched.
        Session session = RefresherHelpers.getSession(element);
        if (isValidSession(session)) {
          touchedSessions.add(session);
          elementsNeedingUpdate.add(element);
        }
      }

      StructuredViewer capellaCommonNavigatorViewer = RefresherHelpers.getCapellaCommonNavigatorViewer();
      // The navigator may be absent or its control disposed; the update is then skipped, and it is
      // also skipped when no element passed the session check.
      if (!elementsNeedingUpdate.isEmpty() && capellaCommonNavigatorViewer != null && !capellaCommonNavigatorViewer.getControl().isDisposed()) {
        capellaCommonNavigatorViewer.update(elementsNeedingUpdate.toArray(), PROPERTIES_TO_UPDATE);
      }

      List<ActivityExplorerEditor> capellaDashboardEditors = RefresherHelpers.getDashboardEditors();
      for (ActivityExplorerEditor capellaDashboardEditor : capellaDashboardEditors) {
        ActivityExplorerEditorInput capellaDashboardEditorInput = capellaDashboardEditor.getEditorInput();
        // Editors without input, or showing a session with no valid changed element, are left
        // untouched.
        if ((capellaDashboardEditorInput != null) && touchedSessions.contains(capellaDashboardEditorInput.getSession())) {
          markDiagramViewerAsDirty(capellaDashboardEditor,
              "org.polarsys.capella.core.explorer.activity.ui.page.operational.analysis"); //$NON-NLS-1$
          markDiagramViewerAsDirty(capellaDashboardEditor,
              "org.polarsys.capella.core.explorer.activity.ui.page.system.analysis"); //$NON-NLS-1$
          markDiagramViewerAsDirty(capellaDashboardEditor,
              "org.polarsys.capella.core.explorer.activity.ui.page.logical.architecture"); //$NON-NLS-1$
          markDiagramViewerAsDirty(capellaDashboardEditor,
              "org.polarsys.capella.core.explorer.activity.ui.page.physical.architecture"); //$NON-NLS-1$
          markDiagramViewerAsDirty(capellaDashboardEditor,
              "org.polarsys.capella.core.explorer.activity.ui.page.epbs"); //$NON-NLS-1$
        }
      }
    }

    private boolean isValidSession(Session session) {
      // Each check guards the next one: the cast, the manager lookup and the transaction call all
      // rely on the earlier conditions holding.
      if (session != null && session.isOpen() && session instanceof CollaborativeSession) {
        CollaborativeSession collabSession = (CollaborativeSession) session;
        CDORepositoryManager repoManager = collabSession.getRepositoryManager();
        if (repoManager != null) {
          CDOTransaction transaction = repoManager.getOrCreateTransaction(session);
          if (transaction != null && !transaction.isClosed()) {
            return true;
          }
        }
      }
      return false;
    }

    protected void markDiagramViewerAsDirty(ActivityExplorerEditor capellaDashboardEditor, String pageId) {
      // A page that is missing or of another type is ignored, so an editor lacking one of the five
      // ids causes no error.
      IFormPage page = capellaDashboardEditor.findPage(pageId);
      if (page instanceof BasicSessionActivityExplorerPage) {
        ((BasicSessionActivityExplorerPage) page).markAsDirty();
      }
    }
  }
  
}
