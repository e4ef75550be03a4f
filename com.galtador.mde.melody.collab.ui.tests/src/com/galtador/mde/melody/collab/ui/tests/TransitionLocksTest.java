/*
 * Checks locking around transitions and transformations, rollback of a failed commit, and where
 * some error statuses end up. Two users share one repository: alice through a shared session and
 * bob through a plain CDO transaction. open gives each test a fresh model and close tears both
 * users down. answer handles dialogs opened by the code under test, polling from display timers
 * that fire while the modal dialog runs the event loop, so it must be called before the call that
 * opens the dialog. lock takes a write lock as bob and waits until alice's object sees it.
 */
package com.galtador.mde.melody.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtador.mde.melody.collab.ui.Messages;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.exception.ForbiddenCharacterException;
import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.internal.CommitFailedException;
import fr.brarivan.dsl.viewpoint.collab.internal.ForbiddenStaleReferenceException;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;
import host.standin.SampleModel;
import host.standin.SharedSession;
import host.standin.Transition;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.sirius.ecore.extender.business.api.permission.exception.LockedInstanceException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.polarsys.kitalpha.emde.model.Element;

/** Locks around transitions and transformations, and failed commits, on alice's shared session. */
public class TransitionLocksTest {
  /**
   * Static because JUnit creates a new instance per test; it numbers the model names so each test
   * commits to a path no earlier test used.
   */
  private static int models;
  private final List<String> logged = new ArrayList<>();
  /**
   * Added in open after both users are set up and removed first in close, so it records only the
   * messages of the test body.
   */
  private final ILogListener listener = (status, plugin) -> logged.add(status.getMessage());
  private String model;
  private IFile handle;
  private SharedSession alice;
  private CDOTransaction bob;

  @BeforeEach
  public void open() {
    RepositoryConfig config = CDOConfigUtils.createDefaultRepositoryConfig();
    model = "Transition" + models++;
    SampleModel.commit(config, "bob", model);
    handle = SampleModel.createLocalHandle(config, model);
    alice = SharedSession.open(handle, "alice");
    // Bob's transaction comes from a second repository manager under his own user ID and resource
    // set, so his locks show up as another user's locks for alice.
    bob = new CDORepositoryManager(config, "bob").getOrCreateTransaction(new ResourceSetImpl(), Optional.empty(), Map.of());
    Platform.addLogListener(listener);
  }

  @AfterEach
  public void close() throws Exception {
    Platform.removeLogListener(listener);
    alice.close(null);
    bob.getSession().close();
    handle.getProject().delete(true, null);
  }

  @Test
  public void transitionLocksTracedTargetsAndReleasesThemUnlessMerged() throws Exception {
    Element controller = find(alice.getTransaction(), "Controller");
    // The first transition creates the traced element and is committed, so the later transitions
    // work on a target that exists in the repository.
    assertTrue(new Transition(controller).transition().isOK());
    alice.getTransaction().commit();
    Transition again = new Transition(controller);
    assertTrue(again.transition().isOK());
    // A second transition of Controller lists the traced target among its preventive locks, yet
    // the target's write lock is released afterwards.
    CDOObject target = (CDOObject) Transition.trace(controller);
    assertTrue(((Collection<?>) again.get("PREVENTIVE_LOCKS")).contains(target));
    assertFalse(target.cdoWriteLock().isLocked());
    // A transition of Monitor leaves that target locked and logs the locked-elements warning
    // formatted with 2.
    assertTrue(new Transition(find(alice.getTransaction(), "Monitor")).transition().isOK());
    assertTrue(target.cdoWriteLock().isLocked());
    assertTrue(logged.contains("Transition: " + MessageFormat.format(Messages.ReleaseLocksTransitionActivity_lockedElementsWarning, 2)));
    Transition local = new Transition(controller);
    // Pointing the _T_T_Res entry at an in-memory resource makes the transition record no
    // preventive locks. A transition of the library's root records none either.
    local.put("_T_T_Res", new ResourceImpl());
    assertTrue(local.transition().isOK());
    assertNull(local.get("PREVENTIVE_LOCKS"));
    Transition library = new Transition(alice.getTransaction().getResource("/" + model + "Library/" + model + "Library.capella").getContents().get(0));
    assertTrue(library.transition().isOK());
    assertNull(library.get("PREVENTIVE_LOCKS"));
  }

  @Test
  public void transformationLocksTheTransformedElement() throws Exception {
    Element controller = find(alice.getTransaction(), "Controller");
    new Transition(controller).transform(false);
    alice.getTransaction().commit();
    // transform(false) created the target, which was committed. transform(true) then returns it
    // unlocked, and a further transform(false) returns the same target with its write lock held.
    CDOObject target = (CDOObject) new Transition(controller).transform(true);
    assertFalse(target.cdoWriteLock().isLocked());
    assertEquals(target, new Transition(controller).transform(false));
    assertTrue(target.cdoWriteLock().isLocked());
  }

  @Test
  public void bobsLocksAskTheUserAndNoCancels() throws Exception {
    PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell().forceActive();
    Element controller = find(alice.getTransaction(), "Controller");
    Element sensor = find(alice.getTransaction(), "Sensor");
    new Transition(controller).transform(false);
    // Bob waits up to 10 seconds for alice's commit, so the traced Controller exists in his view
    // when he locks it below.
    bob.waitForUpdate(alice.getTransaction().commit().getTimeStamp(), 10000);
    lock(find(bob, "Sensor"), sensor);
    // Bob holds Sensor, so the transition opens a native box. Answering NO makes it return CANCEL
    // and create no trace, and the box title is read once the transition has returned.
    String[] box = answer(null, SWT.NO);
    assertEquals(IStatus.CANCEL, new Transition(sensor).transition().getSeverity());
    assertEquals(Messages.CheckLocksTransitionActivity_sourceLockedByOtherTitle, box[0]);
    assertNull(Transition.trace(sensor));
    answer(null, SWT.NO);
    // The same answer makes the transformation throw OperationCanceledException naming Sensor.
    assertTrue(thrown(() -> new Transition(sensor).transform(false)) instanceof OperationCanceledException e && e.getMessage().contains("Sensor"));
    // Bob now holds Controller's traced target, so the preventive lock can't be taken and a box
    // with another title asks. NO cancels both the transition and the transformation.
    lock(Transition.trace(find(bob, "Controller")), Transition.trace(controller));
    box = answer(null, SWT.NO);
    assertEquals(IStatus.CANCEL, new Transition(controller).transition().getSeverity());
    assertEquals(Messages.CheckLocksTransitionActivity_unableToAcquirePreventiveLocksTitle, box[0]);
    answer(null, SWT.NO);
    assertTrue(thrown(() -> new Transition(controller).transform(false)) instanceof OperationCanceledException e
        && e.getMessage().startsWith(MessageFormat.format(Messages.TransfoEngineExt_OperationCancelMessage, "")));
  }

  @Test
  public void failedCommitIsRolledBackWhenTheUserAccepts() throws Exception {
    Element sensor = find(alice.getTransaction(), "Sensor");
    Element bobs = find(bob, "Sensor");
    // Bob's lock makes alice's rename fail at once. Bob then renames and commits, and alice waits
    // for that commit.
    lock(bobs, sensor);
    assertTrue(thrown(() -> sensor.setName("Alice")) instanceof LockedInstanceException);
    bobs.setName("Bob");
    alice.getTransaction().waitForUpdate(bob.commit().getTimeStamp(), 10000);
    // Presses Yes on the dialog the failed save opens; after that the transaction is clean and
    // shows bob's name.
    String[] popup = answer("Yes", 0);
    assertTrue(thrown(() -> alice.save(null)) instanceof CommitFailedException);
    assertEquals("Commit failed", popup[0]);
    assertFalse(alice.getTransaction().isDirty());
    assertEquals("Bob", sensor.getName());
  }

  @Test
  public void staleReferencesShowTheirPopupAndForbiddenCharactersGoToTheWorkbench() {
    // A stale-reference status passed with SHOW opens a popup, answered with OK.
    // Forbidden-character and other errors passed with LOG reach the platform log under their
    // messages.
    String[] popup = answer("OK", 0);
    StatusManager.getManager().handle(new Status(IStatus.ERROR, "Handler", "stale", new ForbiddenStaleReferenceException("Handler")), StatusManager.SHOW);
    assertEquals("Forbidden stale reference", popup[0]);
    StatusManager.getManager().handle(new Status(IStatus.ERROR, "Handler", "Handler character", new ForbiddenCharacterException("Handler")), StatusManager.LOG);
    assertTrue(logged.contains("Handler character"));
    StatusManager.getManager().handle(new Status(IStatus.ERROR, "Handler", "Handler other", new IllegalStateException("Handler")), StatusManager.LOG);
    assertTrue(logged.contains("Handler other"));
  }

  private interface Step {
    void run() throws Exception;
  }

  /**
   * Returns what the step threw, or null, and null fails the callers' instanceof checks.
   */
  private static Exception thrown(Step step) {
    try {
      step.run();
    } catch (Exception e) {
      return e;
    }
    return null;
  }

  /**
   * Searches the whole content tree of the model's main resource and returns the first Element
   * with that name, or null.
   */
  private Element find(CDOView view, String name) {
    for (Iterator<?> it = view.getResource("/" + model + "/" + model + ".capella").getAllContents(); it.hasNext();) {
      if (it.next() instanceof Element element && name.equals(element.getName())) {
        return element;
      }
    }
    return null;
  }

  /**
   * Takes bob's lock, then runs the event loop until alice's object reports a lock by others,
   * failing the test after 10 seconds.
   */
  private static void lock(Object bobs, Object alices) {
    CDOLockManager.INSTANCE.acquireLock(List.of((CDOObject) bobs), true, false);
    for (long end = System.currentTimeMillis() + 10000; !((CDOObject) alices).cdoWriteLock().isLockedByOthers();) {
      assertTrue(System.currentTimeMillis() < end);
      Display.getCurrent().readAndDispatch();
    }
  }

  /** Answers the next native message box with the response, or presses the dialog button with the label. */
  private static String[] answer(String label, int response) {
    Display display = Display.getCurrent();
    String[] title = new String[1];
    // The count is checked before it is decremented, so the callback reschedules itself 200 times
    // and runs at most 201 times, 50 ms apart: about 10 seconds.
    int[] tries = { 200 };
    // Held in an array so the lambda can reschedule itself.
    Runnable[] poll = new Runnable[1];
    poll[0] = () -> {
      try {
        Field modal = Display.class.getDeclaredField("modalDialog");
        Field handle = MessageBox.class.getDeclaredField("handle");
        modal.setAccessible(true);
        handle.setAccessible(true);
        // With no label, only a native message box is answered. The GTK response signal is emitted
        // on its handle with the given code, which ends the box as if the user had answered.
        if (label == null && modal.get(display) instanceof MessageBox box) {
          Class<?> os = Display.class.getClassLoader().loadClass("org.eclipse.swt.internal.gtk.OS");
          os.getMethod("g_signal_emit_by_name", long.class, byte[].class, long.class).invoke(null, handle.get(box),
              os.getField("response").get(null), (long) response);
          title[0] = box.getText();
          return;
        }
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
      for (Shell shell : display.getShells()) {
        // With a label, every open shell is searched for a button with that text. The first match
        // is selected and its shell's title is recorded.
        Button button = label == null ? null : button(shell, label);
        if (button != null) {
          title[0] = shell.getText();
          button.notifyListeners(SWT.Selection, new Event());
          return;
        }
      }
      if (tries[0]-- > 0) {
        display.timerExec(50, poll[0]);
      }
    };
    display.timerExec(50, poll[0]);
    // The title is filled in later by the timer, so callers read it only after the dialog-opening
    // call has returned.
    return title;
  }

  /**
   * Depth-first search that ignores & mnemonic markers; a control is checked before its children,
   * and the first match wins.
   */
  private static Button button(Control control, String label) {
    Button found = control instanceof Button button && label.equals(button.getText().replace("&", "")) ? button : null;
    for (Control child : control instanceof Composite composite ? composite.getChildren() : new Control[0]) {
      found = found != null ? found : button(child, label);
    }
    return found;
  }
}
