/*
 * Checks which write locks alice's shared session takes on its own when she edits or deletes
 * elements, and how her edits behave while bob holds locks. Before each test a fresh "Locks" model
 * is committed and opened as alice. bobLocks creates bob's repository manager on demand; close
 * shuts it only if it exists, then deletes the local project. The name lookup searches the
 * semantic resources and the session resource, so diagrams are found as well as model elements.
 * Locks are checked on each object's CDO write lock, either directly or from adapters at the
 * moment a notification arrives.
 */
package com.galtador.mde.melody.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;
import host.standin.Delete;
import host.standin.SampleModel;
import host.standin.SharedSession;
import host.standin.example.ModelCommands;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.sirius.ecore.extender.business.api.permission.exception.LockedInstanceException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.polarsys.capella.core.data.interaction.AbstractCapability;
import org.polarsys.capella.core.data.interaction.InteractionPackage;
import org.polarsys.capella.core.data.interaction.Scenario;
import org.polarsys.kitalpha.emde.model.Element;

/** Locks that alice's session takes when she changes or deletes elements of a shared model. */
public class ModelLocksTest {
  private static final String MODEL = "Locks";
  private final RepositoryConfig config = CDOConfigUtils.createDefaultRepositoryConfig();
  private IFile handle;
  private SharedSession session;
  /**
   * Stays null until a test calls bobLocks.
   */
  private CDORepositoryManager bob;

  @BeforeEach
  public void open() {
    SampleModel.commit(config, "bob", MODEL);
    handle = SampleModel.createLocalHandle(config, MODEL);
    session = SharedSession.open(handle, "alice");
  }

  @AfterEach
  public void close() throws Exception {
    session.close(new NullProgressMonitor());
    if (bob != null) {
      bob.getCurrentCDOSession().close();
    }
    handle.getProject().delete(true, null);
  }

  @Test
  public void partAndTypeLockEachOther() {
    ((Element) find("Sensor")).setName("Sensor1");
    // find matches names exactly, so "Sensor" and "sensor" are different elements; renaming one
    // element of each such pair locks the other and leaves unrelated ones free.
    assertTrue(find("sensor").cdoWriteLock().isLocked());
    assertFalse(find("controller").cdoWriteLock().isLocked());
    ((Element) find("controller")).setName("controller1");
    assertTrue(find("Controller").cdoWriteLock().isLocked());
  }

  @Test
  public void scenarioChangesLockTheCapabilityAsTheyAreMade() throws InterruptedException {
    CDOObject monitor = find("Monitor");
    List<Scenario> scenarios = ((AbstractCapability) monitor).getOwnedScenarios();
    bobLocks("Monitor");
    // The command reports that Monitor is held by another user and takes no locks; the next assert
    // shows Nominal is still the only scenario.
    assertEquals("add-scenario Monitor: locked by another user: Monitor, locked by me: []",
        ModelCommands.run(session, new String[] {"add-scenario", "Monitor", "Late"}));
    assertEquals(List.of(find("Nominal")), scenarios);
    // Editing the existing scenario is still allowed, and the renamed N2 ends up locked by alice.
    assertEquals("edit Nominal, locked by me: [N2]", ModelCommands.run(session, new String[] {"edit", "Nominal", "N2"}));
    // Bob's only view is the transaction opened in bobLocks; unlocking all its objects frees
    // Monitor, and the wait lets alice see this before she edits.
    bob.getCurrentCDOSession().getViews()[0].unlockObjects();
    waitUntilLockedByOthers(monitor, false);

    // Records, at each notification on Monitor, whether Monitor is already write-locked.
    List<Boolean> locked = lockedWhenNotified(monitor, monitor);
    scenarios.remove(0);
    // The implicit lock is released between the remove and the add, so [true, true] shows the add
    // took the lock again before its notification, just as the remove did.
    CDOLockManager.INSTANCE.releaseImplicitLocks(List.of(monitor), false);
    scenarios.add((Scenario) EcoreUtil.create((EClass) InteractionPackage.eINSTANCE.getEClassifier("Scenario")));
    assertEquals(List.of(true, true), locked);
  }

  @Test
  public void deleteLocksContainerAndReferrersFirst() {
    CDOObject monitor = find("Monitor");
    CDOObject architecture = find("Logical Architecture");
    CDOObject diagram = find("Monitor Diagram");
    // The adapter is on the diagram and watches both the diagram and the architecture that
    // contains Monitor; a single true shows both were locked by the time delete changed the
    // diagram.
    List<Boolean> locked = lockedWhenNotified(diagram, architecture, diagram);
    assertTrue(Delete.run(List.of(monitor)).isOK());
    assertEquals(List.of(true), locked);
    assertFalse(((EObject) architecture).eContents().contains(monitor));
  }

  @Test
  public void elementsLockedByBob() throws Exception {
    // Bob locks one model element and one diagram from the aird resource.
    bobLocks("Sensor", "Monitor Diagram");
    ((Element) find("Controller")).setName("Ctl");
    session.save(new NullProgressMonitor());
    // After the save, alice no longer holds the lock on the renamed Controller, now found as
    // "Ctl".
    assertFalse(find("Ctl").cdoWriteLock().isLocked());
    try {
      ((Element) find("sensor")).setName("s");
      fail();
    } catch (LockedInstanceException e) {
      assertSame(find("Sensor"), e.getLockedElement());
    }

    CDOObject monitor = find("Monitor");
    List<String> dialogs = new ArrayList<>();
    Display display = Display.getCurrent();
    // Delete opens a modal error dialog; this timer fires every 100 ms for up to 100 more tries,
    // records the title of any MessageDialog shell and closes it so Delete.run can return.
    display.timerExec(100, new Runnable() {
      int tries;

      @Override
      public void run() {
        for (Shell shell : display.getShells()) {
          if (shell.getData() instanceof MessageDialog) {
            dialogs.add(shell.getText());
            shell.close();
          }
        }
        if (dialogs.isEmpty() && tries++ < 100) {
          display.timerExec(100, this);
        }
      }
    });
    // With the diagram that refers to Monitor locked by bob, the delete is cancelled: Monitor
    // stays in its container and alice keeps no lock on it.
    assertEquals(IStatus.CANCEL, Delete.run(List.of(monitor)).getSeverity());
    assertEquals(List.of("Delete command error"), dialogs);
    assertSame(find("Logical Architecture"), monitor.eContainer());
    assertFalse(monitor.cdoWriteLock().isLocked());
  }

  private void bobLocks(String... names) throws InterruptedException {
    bob = new CDORepositoryManager(config, "bob");
    CDOTransaction transaction = bob.getCurrentCDOSession().openTransaction();
    // Bob reads the same model through his own transaction, e.g. "/Locks/Locks.capella" and
    // "/Locks/Locks.aird".
    String path = "/" + MODEL + "/" + MODEL;
    List<Resource> resources = List.of(transaction.getResource(path + ".capella"), transaction.getResource(path + ".aird"));
    for (String name : names) {
      CDOLockManager.INSTANCE.acquireLock(List.of(find(resources, name)), true, false);
      waitUntilLockedByOthers(find(name), true);
    }
  }

  /**
   * Polls up to 100 times at 50 ms, about five seconds, and returns silently on timeout; a lock
   * that never arrives is caught by later asserts.
   */
  private static void waitUntilLockedByOthers(CDOObject object, boolean locked) throws InterruptedException {
    for (int i = 0; i < 100 && object.cdoWriteLock().isLockedByOthers() != locked; i++) {
      Thread.sleep(50);
    }
  }

  private static List<Boolean> lockedWhenNotified(CDOObject notifier, CDOObject... watched) {
    List<Boolean> locked = new ArrayList<>();
    // Index 0 puts this adapter ahead of those already attached, so it records lock state before
    // they react.
    notifier.eAdapters().add(0, new AdapterImpl() {
      @Override
      public void notifyChanged(Notification notification) {
        locked.add(List.of(watched).stream().allMatch(o -> o.cdoWriteLock().isLocked()));
      }
    });
    return locked;
  }

  private CDOObject find(String name) {
    List<Resource> resources = new ArrayList<>(session.getSemanticResources());
    resources.add(session.getSessionResource());
    return find(resources, name);
  }

  /**
   * Returns the first object in resource order whose name feature equals name exactly, skipping
   * objects that have no such feature; an unknown name fails the test.
   */
  private static CDOObject find(List<Resource> resources, String name) {
    for (Resource resource : resources) {
      for (Iterator<EObject> it = resource.getAllContents(); it.hasNext();) {
        EObject object = it.next();
        EStructuralFeature feature = object.eClass().getEStructuralFeature("name");
        if (feature != null && name.equals(object.eGet(feature))) {
          return (CDOObject) object;
        }
      }
    }
    throw new AssertionError(name);
  }
}
