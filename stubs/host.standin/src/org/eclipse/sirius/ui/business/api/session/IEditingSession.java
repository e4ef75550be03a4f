// Stand-in for host code (not the real host): the UI side of a session.
package org.eclipse.sirius.ui.business.api.session;

public interface IEditingSession {
}
