// Stand-in for host code (not the real host): asks the user whether to roll back after a failed commit.
package fr.brarivan.dsl.viewpoint.collab.ui.internal.session;

import fr.brarivan.dsl.viewpoint.collab.internal.CommitFailedException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class CommitFailedPopupRunnable implements Runnable {
    private final CommitFailedException exception;
    private Object result = Boolean.FALSE;

    public CommitFailedPopupRunnable(CommitFailedException exception) {
        this.exception = exception;
    }

    @Override
    public void run() {
        result = MessageDialog.openQuestion(Display.getDefault().getActiveShell(), "Commit failed",
                "The commit failed: " + exception.getMessage() + "\n\nRoll back the local changes?");
    }

    public Object getResult() {
        return result;
    }
}
