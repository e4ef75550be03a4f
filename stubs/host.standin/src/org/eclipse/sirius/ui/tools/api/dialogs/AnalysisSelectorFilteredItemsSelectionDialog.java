// Stand-in for host code (not the real host): dialog to choose the analysis of a new representation.
package org.eclipse.sirius.ui.tools.api.dialogs;

import java.util.Collection;
import java.util.List;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.DRepresentation;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Only bestCandidates are listed here and allAnalysis and representation go unused, unlike Sirius,
 * whose dialog extends FilteredItemsSelectionDialog.
 */
public class AnalysisSelectorFilteredItemsSelectionDialog extends ElementListSelectionDialog {
    public AnalysisSelectorFilteredItemsSelectionDialog(Shell shell, DAnalysis bestCandidate, Collection<DAnalysis> allAnalysis,
            List<DAnalysis> bestCandidates, DRepresentation representation) {
        super(shell, new LabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof EObject && ((EObject) element).eResource() != null) {
                    return ((EObject) element).eResource().getURI().toString();
                }
                return super.getText(element);
            }
        });
        setElements(bestCandidates.toArray());
        if (bestCandidate != null) {
            setInitialSelections(bestCandidate);
        }
    }
}
