/*
 * Toolbar action that adds or removes a lock filter on the viewer of the Capella project explorer.
 * On every selection change and every run, the action looks up the viewer again. It then checks
 * whether the action's own filter instance is among the viewer's filters. The checked state and
 * tooltip are kept in step through setState, so a checked action means the filter is active. The
 * constructor forces a checkable style before it sets the image and the first tooltip.
 */
package com.galtador.mde.melody.collab.ui.navigator.filter;

import com.galtador.mde.melody.collab.ui.IImageKeys;
import com.galtador.mde.melody.collab.ui.MelodyCollabNavigatorActivator;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.BaseSelectionListenerAction;
import org.polarsys.capella.core.platform.sirius.ui.navigator.view.CapellaCommonNavigator;
import org.polarsys.capella.core.platform.sirius.ui.navigator.view.CapellaCommonNavigator.CapellaCommonViewer;

public class ShowLocksAction extends BaseSelectionListenerAction {

    private static final String SHOW_ONLY_LOCKED_ELEMENTS = "Show Only Locked Elements"; //$NON-NLS-1$

    private static final String SHOW_ALL_ELEMENTS = "Show All Elements"; //$NON-NLS-1$

    /**
     * The same instance is added, removed and looked for with contains, so it must live as long as
     * the action does.
     */
    private LockFilter _lockFilter = new LockFilter();

    public ShowLocksAction() {
        super(""); //$NON-NLS-1$
        // The style must be set before setChecked is called in setState, or setChecked would have
        // no effect on the action.
        setVerrue();
        ImageDescriptor imageDescriptor = MelodyCollabNavigatorActivator.getDefault().getImageDescriptor(IImageKeys.IMG_LOCK);
        setImageDescriptor(imageDescriptor);
        setToolTipText(SHOW_ONLY_LOCKED_ELEMENTS);
    }

    /**
     * Set the action to checkable style without sacrificing any super class functionality.
     */
    private void setVerrue() {
        try {
            // This writes Boolean.FALSE into the private field named value of Action through
            // reflection. If that fails, the stack trace is printed and construction goes on with
            // the style given by super("").
            Field value = Action.class.getDeclaredField("value"); //$NON-NLS-1$
            value.setAccessible(true);
            value.set(this, Boolean.FALSE);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean updateSelection(IStructuredSelection selection) {
        if (selection != null) {

            final CapellaCommonViewer viewer = getViewer();

            if (viewer != null) {
                // Only the checked state is synced here. Any non-null selection leaves the action
                // enabled, even when no explorer viewer is found.
                if (Arrays.asList(viewer.getFilters()).contains(_lockFilter)) {
                    setState(true);
                } else {
                    setState(false);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void runWithEvent(Event event) {
        final CapellaCommonViewer viewer = getViewer();

        if (viewer != null) {
            // This toggles the filter: if the filter is present it is removed and the action is
            // unchecked, and otherwise it is added and the action is checked.
            if (Arrays.asList(viewer.getFilters()).contains(_lockFilter)) {
                viewer.removeFilter(_lockFilter);
                setState(false);

            } else {
                viewer.addFilter(_lockFilter);
                setState(true);
            }

        }
    }

    /**
     * Walks the workbench, the active window, the active page and then the explorer view. It
     * returns null if any step is missing or if the view is not a CapellaCommonNavigator.
     */
    private CapellaCommonViewer getViewer() {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        if (workbench != null) {
            final IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
            if (workbenchWindow != null) {
                final IWorkbenchPage activePage = workbenchWindow.getActivePage();
                if (activePage != null) {
                    final IViewPart viewPart = activePage.findView("capella.project.explorer"); //$NON-NLS-1$
                    if (viewPart instanceof CapellaCommonNavigator) {
                        return ((CapellaCommonNavigator) viewPart).getCommonViewer();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Update the action state and tooltip
     */
    private void setState(final boolean state) {
        setChecked(state);

        // While checked, the tooltip names the opposite operation that the next click will
        // perform.
        if (state) {
            setToolTipText(SHOW_ALL_ELEMENTS);
        } else {
            setToolTipText(SHOW_ONLY_LOCKED_ELEMENTS);
        }

    }
}
