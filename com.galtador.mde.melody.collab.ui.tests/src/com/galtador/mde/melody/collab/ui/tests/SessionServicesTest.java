/*
 * Checks three services that shared sessions get from the collaborative UI. These are choosing
 * which analysis receives a new representation, saving through the UI saveable with a commit
 * description, and adapting the changes of the last commit to model elements and representation
 * descriptors. Each test first calls open, which commits a sample model as bob and opens a session
 * on its local handle as alice. open stores the handle and session in fields, which close uses
 * after every test to close the session and delete the project.
 */
package com.galtador.mde.melody.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.galtador.mde.melody.collab.ui.navigator.viewer.CapellaCollaborativeSaveable;

import fr.brarivan.dsl.viewpoint.collab.api.commit.info.CDOCommitInfoChange;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;
import host.standin.CommitHistory;
import host.standin.SampleModel;
import host.standin.SharedSession;
import host.standin.example.SessionCommands;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.cdo.common.commit.CDOCommitInfo;
import org.eclipse.sirius.business.api.dialect.DialectManager;
import org.eclipse.sirius.business.api.session.danalysis.DAnalysisSelectorProvider;
import org.eclipse.sirius.business.api.session.danalysis.DAnalysisSession;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.eclipse.ui.ISaveablesSource;
import org.eclipse.ui.Saveable;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.polarsys.capella.core.data.capellamodeller.Project;
import org.polarsys.capella.core.sirius.ui.helper.SessionHelper;
import org.polarsys.kitalpha.emde.model.Element;

/** Analysis selection, saving with a commit description and commit history adapters of shared sessions. */
public class SessionServicesTest {
  /**
   * Set by open, which each test calls first; close dereferences both fields and would fail if
   * open had not run.
   */
  private IFile handle;
  private SharedSession session;

  private Project open(String name) {
    RepositoryConfig config = CDOConfigUtils.createDefaultRepositoryConfig();
    SampleModel.commit(config, "bob", name);
    handle = SampleModel.createLocalHandle(config, name);
    session = SharedSession.open(handle, "alice");
    return SessionHelper.getCapellaProject(session);
  }

  @AfterEach
  public void close() throws CoreException {
    session.close(new NullProgressMonitor());
    handle.getProject().delete(true, null);
  }

  @Test
  public void addingARepresentationOffersEveryAnalysisOfASharedSession() throws CoreException {
    Project project = open("Analysis");
    List<String> offered = new ArrayList<>();
    // The preset choice answers the analysis selection, and the list records what was offered. Two
    // analyses are offered here, and the new descriptor lands in the library's aird.
    SessionCommands.selectAnalysis("/AnalysisLibrary.aird", offered);
    DRepresentationDescriptor descriptor = session.addRepresentation(project, "Analysis Diagram");
    assertEquals(2, offered.size());
    assertTrue(descriptor.eResource().getURI().toString().endsWith("/AnalysisLibrary/AnalysisLibrary.aird"));
    // With no preset choice the selection is cancelled, so addRepresentation throws
    // OperationCanceledException and the descriptor count stays at 3.
    SessionCommands.selectAnalysis(null, offered);
    try {
      session.addRepresentation(project, "Analysis Cancelled");
      fail();
    } catch (OperationCanceledException e) {
      assertEquals(3, DialectManager.INSTANCE.getAllRepresentationDescriptors(session).size());
    }

    // The selector provider contributed to this extension point has priority 3. It serves the
    // shared session but not a session proxy whose every method returns null.
    DAnalysisSelectorProvider provider = (DAnalysisSelectorProvider) Platform.getExtensionRegistry()
        .getConfigurationElementsFor("host.standin.dAnalysisSelectorProvider")[0].createExecutableExtension("class");
    assertEquals(3, provider.getPriority());
    assertTrue(provider.provides(session));
    assertFalse(provider.provides((DAnalysisSession) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] { DAnalysisSession.class }, (proxy, method, args) -> null)));
  }

  @Test
  public void savingASharedSessionCommitsWithTheTypedDescription() throws CoreException {
    open("Description").setName("Description renamed");
    Saveable saveable = ((ISaveablesSource) session.getUISession()).getSaveables()[0];
    assertInstanceOf(CapellaCollaborativeSaveable.class, saveable);
    NullProgressMonitor monitor = new NullProgressMonitor();
    // With no description typed, saving cancels the monitor and the saveable stays dirty, so
    // nothing is committed.
    SessionCommands.typeCommitDescription(null);
    saveable.doSave(monitor);
    assertTrue(monitor.isCanceled());
    assertTrue(saveable.isDirty());

    // Once a description is typed, the save commits with it as the comment, under alice's user ID.
    SessionCommands.typeCommitDescription("Description rename");
    saveable.doSave(new NullProgressMonitor());
    assertFalse(saveable.isDirty());
    CDOCommitInfo last = CommitHistory.lastCommitChanges(session).get(0).getAdapter(CDOCommitInfo.class);
    assertEquals("Description rename", last.getComment());
    assertEquals("alice", last.getUserID());
  }

  @Test
  public void lastCommitChangesAdaptToTheirElementOrRepresentationDescriptor() {
    Project project = open("History");
    project.setName("History renamed");
    // The rename and a new representation in the session's own aird go into one save. The last
    // commit therefore holds changes that adapt to exactly the project and exactly the descriptor;
    // changes that adapt to neither give null and are filtered out.
    SessionCommands.selectAnalysis("/History.aird", new ArrayList<>());
    DRepresentationDescriptor descriptor = session.addRepresentation(project, "History Diagram");
    session.save(new NullProgressMonitor());
    IAdapterManager adapters = Platform.getAdapterManager();
    List<CDOCommitInfoChange> changes = CommitHistory.lastCommitChanges(session);
    assertEquals(List.of(project), changes.stream().map(c -> adapters.loadAdapter(c, Element.class.getName())).filter(Objects::nonNull).toList());
    assertEquals(List.of(descriptor),
        changes.stream().map(c -> adapters.loadAdapter(c, DRepresentationDescriptor.class.getName())).filter(Objects::nonNull).toList());
  }
}
