// Stand-in for host code (not the real host): analysis selector of shared sessions.
package fr.brarivan.dsl.viewpoint.collab.ui.internal.session;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.sirius.business.api.session.danalysis.DAnalysisSelector;
import org.eclipse.sirius.ui.tools.api.dialogs.AnalysisSelectorFilteredItemsSelectionDialog;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.DRepresentation;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class RemoteDAnalysisSelector implements DAnalysisSelector {
    @Override
    public DAnalysis selectAnalysis(DRepresentation representation, Collection<DAnalysis> allAnalysis) {
        DAnalysis main = allAnalysis.iterator().next();
        AnalysisSelectorFilteredItemsSelectionDialog dialog = createAnalysisSelectorDialog(Display.getDefault().getActiveShell(), main,
                allAnalysis, List.of(main), representation);
        return dialog.open() == Window.OK ? (DAnalysis) dialog.getFirstResult() : null;
    }

    protected AnalysisSelectorFilteredItemsSelectionDialog createAnalysisSelectorDialog(Shell shell, DAnalysis bestCandidate,
            Collection<DAnalysis> allAnalysis, List<DAnalysis> bestCandidates, DRepresentation representation) {
        return new AnalysisSelectorFilteredItemsSelectionDialog(shell, bestCandidate, allAnalysis, bestCandidates, representation);
    }
}
