// Stand-in for host code (not the real host): analysis selection dialog used in shared sessions.
package fr.brarivan.dsl.viewpoint.collab.ui.internal.dialog;

import java.util.Collection;
import java.util.List;

import org.eclipse.sirius.ui.tools.api.dialogs.AnalysisSelectorFilteredItemsSelectionDialog;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.DRepresentation;
import org.eclipse.swt.widgets.Shell;

public class CollabAnalysisSelectorFilteredItemsSelectionDialog extends AnalysisSelectorFilteredItemsSelectionDialog {
    public CollabAnalysisSelectorFilteredItemsSelectionDialog(Shell shell, DAnalysis bestCandidate, Collection<DAnalysis> allAnalysis,
            List<DAnalysis> bestCandidates, DRepresentation representation, boolean collaborative) {
        super(shell, bestCandidate, allAnalysis, bestCandidates, representation);
    }
}
