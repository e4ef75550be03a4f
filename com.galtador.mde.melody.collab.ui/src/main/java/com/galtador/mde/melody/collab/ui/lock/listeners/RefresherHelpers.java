package com.galtador.mde.melody.collab.ui.lock.listeners;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.eclipse.amalgam.explorer.activity.ui.api.editor.ActivityExplorerEditor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.polarsys.capella.core.platform.sirius.ui.navigator.view.CapellaCommonNavigator;

/**
 * Helper methods to find opened editors, the navigator viewer and sessions.
 */
public class RefresherHelpers {

  /**
   * Computes the list of all Architecture Dashboard Editor opened, or an empty list if none
   */
  public static List<ActivityExplorerEditor> getDashboardEditors() {
    IWorkbench workbench = PlatformUI.getWorkbench();
    IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
    if (workbenchWindow == null) {
      /*
       * if no active workbench, return an empty list
       */
      return Collections.emptyList();
    }
    IWorkbenchPage activePage = workbenchWindow.getActivePage();
    if (activePage == null) {
      /*
       * if no active page, return an empty list
       */
      return Collections.emptyList();
    }

    // Editors are matched by id only, so the null input is ignored.
    IEditorReference editorsReferences[] = activePage.findEditors(null,
        "org.eclipse.amalgam.explorer.activity.ui.editor.activityExplorerEditor", IWorkbenchPage.MATCH_ID);
    List<ActivityExplorerEditor> capellaDashboardEditors = new ArrayList<ActivityExplorerEditor>(
        editorsReferences.length);

    for (IEditorReference editorRef : editorsReferences) {
      // Passing false does not restore editors that are not instantiated yet, so those are left
      // out of the list.
      IEditorPart activeEditor = editorRef.getEditor(false);

      if (activeEditor instanceof ActivityExplorerEditor) {
        capellaDashboardEditors.add((ActivityExplorerEditor) activeEditor);
      }
    }
    return capellaDashboardEditors;
  }

  /**
   * Returns the viewer of the Capella project explorer, or null if it is not opened
   */
  public static StructuredViewer getCapellaCommonNavigatorViewer() {
    IWorkbench workbench = PlatformUI.getWorkbench();
    IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
    if (workbenchWindow == null) {
      /*
       * no active workbench, return null
       */
      return null;
    }
    IWorkbenchPage activePage = workbenchWindow.getActivePage();
    if (activePage == null) {
      /*
       * no active page, return null
       */
      return null;
    }

    CapellaCommonNavigator melodyCommonNavigator =
        ((CapellaCommonNavigator) activePage.findView("capella.project.explorer"));

    if (melodyCommonNavigator != null) {
      return melodyCommonNavigator.getCommonViewer();
    } else {
      return null;
    }
  }

  /**
   * Used to compute the opened {@link Session} given a list of model elements.
   */
  public static Collection<Session> getSessions(Collection<EObject> modelElements) {

    // The set merges elements of the same session. Elements with no open session are skipped, and
    // empty input gives an empty set.
    Set<Session> sessions = new HashSet<Session>();
    for (EObject modelElement : modelElements) {
      Session session = getSession(modelElement);
      if (session != null) {
        sessions.add(session);
      }
    }
    return sessions;
  }

  /**
   * Returns the opened {@link Session} of the given element, or null if none
   */
  public static Session getSession(EObject eObject) {
    // An empty Optional is turned into null for callers.
    Optional<Session> optionalSession = Session.of(eObject);

    /*
     * If the element is open.
     */
    if (optionalSession.isPresent()) {
      return optionalSession.get();
    }
    return null;
  }

}
