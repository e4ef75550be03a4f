// Stand-in for host code (not the real host): chooses the analysis of a session.
package org.eclipse.sirius.business.api.session.danalysis;

public interface DAnalysisSelector {
}
