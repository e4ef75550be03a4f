/*
 * Check-box action that toggles the LockFilter installed on the Capella project explorer's viewer.
 * run finds the viewer through the active workbench page and flips the first LockFilter it finds.
 * It then syncs the check state and tooltip, refreshes the viewer and, when filtering is on,
 * expands the tree. If the explorer is not open or has no LockFilter, run does nothing.
 */
package com.galtador.mde.melody.collab.ui.navigator.filter;

import com.galtador.mde.melody.collab.ui.IImageKeys;
import com.galtador.mde.melody.collab.ui.MelodyCollabNavigatorActivator;
import com.galtador.mde.melody.collab.ui.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonViewer;
import org.polarsys.capella.core.platform.sirius.ui.navigator.view.CapellaCommonNavigator;

public class ControlLockFilterAction extends Action {

  public ControlLockFilterAction() {
    // The text is empty because the action shows only its lock icon and tooltip; the starting
    // tooltip matches the filter's default inactive state.
    super("", IAction.AS_CHECK_BOX);

    ImageDescriptor icon =
        MelodyCollabNavigatorActivator.getDefault().getImageDescriptor(IImageKeys.IMG_LOCK);
    setImageDescriptor(icon);
    setToolTipText(Messages.ControlLockFilterAction_tooltip_showOnlyLockedElements);
  }

  @Override
  public void run() {
    CommonViewer viewer = getViewer();
    if (viewer != null) {
      // The LockFilter must already be among the viewer's filters; this action never adds one.
      for (ViewerFilter filter : viewer.getFilters()) {
        if (filter instanceof LockFilter) {
          LockFilter lockFilter = (LockFilter) filter;
          // activate or deactivate the filter
          boolean filterActivated = !lockFilter.isActive();
          lockFilter.setActive(filterActivated);
          // set the check box
          setChecked(filterActivated);
          // The tooltip describes what the next click will do, so it names the opposite of the new
          // state.
          setToolTipText(filterActivated ? Messages.ControlLockFilterAction_tooltip_showAllElement
              : Messages.ControlLockFilterAction_tooltip_showOnlyLockedElements);
          // refresh the filter
          viewer.refresh();
          // expand the tree to the end, if the filter is activated
          if (filterActivated) {
            // Everything is expanded because a collapsed tree would hide the locked descendants
            // that kept their ancestors visible.
            viewer.expandAll();
          }
          // Only the first LockFilter found is toggled.
          break;
        }
      }
    }
  }

  private CommonViewer getViewer() {
    // get the Capella project explorer view
    IWorkbench workbench = PlatformUI.getWorkbench();
    if (workbench != null) {
      IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
      if (workbenchWindow != null) {
        IWorkbenchPage activePage = workbenchWindow.getActivePage();

        if (activePage != null) {
          // findView returns null when the view is not open, and the instanceof check rejects that
          // case.
          IViewPart viewPart = activePage.findView("capella.project.explorer");
          if (viewPart instanceof CapellaCommonNavigator) {
            return ((CapellaCommonNavigator) viewPart).getCommonViewer();
          }
        }
      }
    }
    return null;
  }
}
