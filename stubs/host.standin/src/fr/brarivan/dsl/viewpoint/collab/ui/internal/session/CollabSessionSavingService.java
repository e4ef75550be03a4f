// Stand-in for host code (not the real host): asks the user for the commit description of a save.
package fr.brarivan.dsl.viewpoint.collab.ui.internal.session;

import java.util.Optional;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.swt.widgets.Display;

public class CollabSessionSavingService {
    public Optional<String> askEndUserCommitDescription(Session session, boolean descriptionRequired) {
        String[] description = new String[1];
        boolean[] cancelled = new boolean[1];
        Display.getDefault().syncExec(() -> {
            InputDialog dialog = new InputDialog(Display.getDefault().getActiveShell(), "Commit description",
                    "Describe the changes to commit:", "",
                    text -> descriptionRequired && text.isBlank() ? "A description is required" : null);
            cancelled[0] = dialog.open() != Window.OK;
            description[0] = dialog.getValue();
        });
        if (cancelled[0]) {
            throw new OperationCanceledException();
        }
        return Optional.ofNullable(description[0]).filter(text -> !text.isBlank());
    }
}
