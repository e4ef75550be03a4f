/*
 * Collaborative UI session whose constructor replaces the inherited saveable with one that asks
 * for a commit description before each save.
 */
package com.galtador.mde.melody.collab.ui.navigator.viewer;

import fr.brarivan.dsl.viewpoint.collab.ui.internal.session.UICollaborativeSessionImpl;

import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.tools.api.command.ui.RefreshFilter;
import org.eclipse.sirius.ui.business.api.session.IEditingSession;
import org.eclipse.ui.ISaveablesSource;

public class CapellaCollaborativeUISession extends UICollaborativeSessionImpl implements IEditingSession, ISaveablesSource, RefreshFilter {

	public CapellaCollaborativeUISession(Session session) {
		super(session);

		super.saveable = new CapellaCollaborativeSaveable(session);
	}

}
