/*
 * Supplies TeamCapellaAnalysisSelector to Sirius for sessions that are both shared through the
 * collaboration layer and hold a Capella project. A new selector is created on every request.
 */
package com.galtador.mde.melody.collab.ui.provider;

import fr.brarivan.dsl.viewpoint.collab.internal.session.SessionHelper;

import org.eclipse.sirius.business.api.session.danalysis.DAnalysisSelector;
import org.eclipse.sirius.business.api.session.danalysis.DAnalysisSelectorProvider;
import org.eclipse.sirius.business.api.session.danalysis.DAnalysisSession;

/**
 * A provider for an {@link TeamCapellaAnalysisSelector}.
 */
public class TeamCapellaAnalysisSelectorProvider implements DAnalysisSelectorProvider {

  @Override
  public DAnalysisSelector getSelector(DAnalysisSession session) {
    return new TeamCapellaAnalysisSelector();
  }

  @Override
  public boolean provides(DAnalysisSession session) {
    boolean result = SessionHelper.isSharedSession(session);
    // The Capella project lookup runs only for shared sessions.
    if (result) {
      result = org.polarsys.capella.core.sirius.ui.helper.SessionHelper.getCapellaProject(session) != null;
    }
    return result;
  }

  @Override
  public int getPriority() {
    // Fixed priority that Sirius uses to rank this provider against other selector providers that
    // also accept the session.
    return 3;
  }
}
