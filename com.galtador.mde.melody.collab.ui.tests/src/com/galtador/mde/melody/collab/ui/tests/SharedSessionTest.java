package com.galtador.mde.melody.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtador.mde.melody.collab.MelodyCDORepositoryManager;

import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;
import host.standin.SampleModel;
import host.standin.SharedSession;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.junit.jupiter.api.Test;
import org.polarsys.capella.core.data.capellamodeller.Project;

/** The host opens a shared session on the sample model through its local handle, then closes it. */
public class SharedSessionTest {

  @Test
  public void opensAndClosesASharedSession() {
    RepositoryConfig config = CDOConfigUtils.createDefaultRepositoryConfig();
    SampleModel.commit(config, "bob", "Sample");
    IFile handle = SampleModel.createLocalHandle(config, "Sample");
    SharedSession session = SharedSession.open(handle, "alice");
    try {
      assertTrue(SessionManager.INSTANCE.getSessions().contains(session));
      assertTrue(session.isOpen());
      assertTrue(session.getSemanticResources().stream()
          .anyMatch(r -> r.getContents().get(0) instanceof Project p && "Sample".equals(p.getName())));
      assertTrue(MelodyCDORepositoryManager.getInstance().isRemoteAirdFile(handle));
    } finally {
      session.close(new NullProgressMonitor());
    }
    assertFalse(SessionManager.INSTANCE.getSessions().contains(session));
    assertFalse(session.isOpen());
    assertNull(SharedSession.getSession(handle));
  }
}
