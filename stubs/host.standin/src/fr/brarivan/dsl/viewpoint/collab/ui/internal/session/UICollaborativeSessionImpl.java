// Stand-in for host code (not the real host): UI side of a shared session, giving its saveable.
package fr.brarivan.dsl.viewpoint.collab.ui.internal.session;

import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.tools.api.command.ui.RefreshFilter;
import org.eclipse.sirius.ui.business.api.session.IEditingSession;
import org.eclipse.ui.ISaveablesSource;
import org.eclipse.ui.Saveable;
import org.polarsys.capella.core.platform.sirius.ui.navigator.viewer.CapellaSaveable;

public class UICollaborativeSessionImpl implements IEditingSession, ISaveablesSource, RefreshFilter {
    protected Saveable saveable;

    public UICollaborativeSessionImpl(Session session) {
        saveable = new CapellaSaveable(session);
    }

    @Override
    public Saveable[] getSaveables() {
        return saveable == null ? new Saveable[0] : new Saveable[] { saveable };
    }

    @Override
    public Saveable[] getActiveSaveables() {
        return getSaveables();
    }
}
