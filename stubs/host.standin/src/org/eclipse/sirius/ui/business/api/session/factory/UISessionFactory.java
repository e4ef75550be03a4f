// Stand-in for host code (not the real host): creates the UI side of a session.
package org.eclipse.sirius.ui.business.api.session.factory;

import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.ui.business.api.session.IEditingSession;

public interface UISessionFactory {
    IEditingSession createUISession(Session session);
}
