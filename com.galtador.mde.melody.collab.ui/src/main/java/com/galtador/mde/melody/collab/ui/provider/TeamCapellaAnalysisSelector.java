/*
 * Makes remote analysis selection open the collaborative selection dialog instead of the default
 * Sirius dialog, keeping the rest of the inherited selection behaviour.
 */
package com.galtador.mde.melody.collab.ui.provider;

import fr.brarivan.dsl.viewpoint.collab.ui.internal.dialog.CollabAnalysisSelectorFilteredItemsSelectionDialog;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.session.RemoteDAnalysisSelector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.sirius.ui.tools.api.dialogs.AnalysisSelectorFilteredItemsSelectionDialog;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.DRepresentation;
import org.eclipse.swt.widgets.Shell;

public class TeamCapellaAnalysisSelector extends RemoteDAnalysisSelector {
  
	@Override
	protected AnalysisSelectorFilteredItemsSelectionDialog createAnalysisSelectorDialog(Shell shell, DAnalysis bestCandidate, Collection<DAnalysis> allAnalysis,
      List<DAnalysis> bestCandidates, DRepresentation representation) {

    // Passes a copy of allAnalysis where the best candidates are expected, so the given
    // bestCandidates list is ignored and every analysis is offered as a candidate.
    return new CollabAnalysisSelectorFilteredItemsSelectionDialog(shell, bestCandidate, allAnalysis, new ArrayList<DAnalysis>(allAnalysis), representation, true);
  }
  
  
}
