// Stand-in for host code (not the real host): chooses the analysis of a session.
package org.eclipse.sirius.business.api.session.danalysis;

import java.util.Collection;

import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.DRepresentation;

public interface DAnalysisSelector {
    DAnalysis selectAnalysis(DRepresentation representation, Collection<DAnalysis> allAnalysis);
}
