// Stand-in for host code (not the real host): tells the user that a commit held a stale reference.
package fr.brarivan.dsl.viewpoint.collab.ui.internal.session;

import fr.brarivan.dsl.viewpoint.collab.internal.ForbiddenStaleReferenceException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class ForbiddenStaleReferencePopupRunnable implements Runnable {
    private final ForbiddenStaleReferenceException exception;

    public ForbiddenStaleReferencePopupRunnable(ForbiddenStaleReferenceException exception) {
        this.exception = exception;
    }

    @Override
    public void run() {
        MessageDialog.openError(Display.getDefault().getActiveShell(), "Forbidden stale reference",
                "The changes refer to elements deleted by another user: " + exception.getMessage());
    }
}
