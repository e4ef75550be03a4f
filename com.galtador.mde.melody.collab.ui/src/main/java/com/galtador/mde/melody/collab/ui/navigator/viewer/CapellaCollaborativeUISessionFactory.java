/*
 * Factory that wraps each given session in a new collaborative UI session, whose saveable prompts
 * for a commit description.
 */
package com.galtador.mde.melody.collab.ui.navigator.viewer;

import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.ui.business.api.session.IEditingSession;
import org.eclipse.sirius.ui.business.api.session.factory.UISessionFactory;

public class CapellaCollaborativeUISessionFactory implements UISessionFactory {

	@Override
	public IEditingSession createUISession(Session session) {
		return new CapellaCollaborativeUISession(session);
	}

}
