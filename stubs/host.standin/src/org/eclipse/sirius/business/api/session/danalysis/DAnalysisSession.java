// Stand-in for host code (not the real host): a session based on analysis resources.
package org.eclipse.sirius.business.api.session.danalysis;

import org.eclipse.sirius.business.api.session.Session;

public interface DAnalysisSession extends Session {
}
