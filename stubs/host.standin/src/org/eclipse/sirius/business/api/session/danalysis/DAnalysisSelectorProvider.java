// Stand-in for host code (not the real host): provides an analysis selector for a session.
package org.eclipse.sirius.business.api.session.danalysis;

public interface DAnalysisSelectorProvider {
    DAnalysisSelector getSelector(DAnalysisSession session);

    boolean provides(DAnalysisSession session);

    int getPriority();
}
