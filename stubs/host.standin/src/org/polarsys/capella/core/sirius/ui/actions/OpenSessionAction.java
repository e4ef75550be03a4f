// Stand-in for host code (not the real host): opens the activity explorer of a session.
package org.polarsys.capella.core.sirius.ui.actions;

import org.eclipse.amalgam.explorer.activity.ui.api.editor.input.ActivityExplorerEditorInput;
import org.eclipse.core.runtime.ILog;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class OpenSessionAction {
    private static final String ACTIVITY_EXPLORER_EDITOR_ID = "org.eclipse.amalgam.explorer.activity.ui.editor.activityExplorerEditor";

    public static void openActivityExplorer(Session session) {
        if (session == null || !PlatformUI.isWorkbenchRunning()) {
            return;
        }
        Display.getDefault().syncExec(() -> {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            if (window != null && window.getActivePage() != null) {
                try {
                    window.getActivePage().openEditor(new ActivityExplorerEditorInput(session), ACTIVITY_EXPLORER_EDITOR_ID);
                } catch (PartInitException e) {
                    ILog.of(OpenSessionAction.class).log(e.getStatus());
                }
            }
        });
    }
}
