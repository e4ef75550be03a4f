/*
 * Checks how write locks taken by a second user, bob, reach alice's shared session and show up in
 * her UI: property sections turn on and off, the permission authority refuses edits, and the
 * explorer's lock filter hides elements. Each test that needs a model calls open, which commits a
 * sample model as bob, opens alice's session on a local handle and gives bob his own transaction.
 * Lock changes arrive asynchronously, so tests poll with waitFor, which pumps the SWT event loop
 * so notifications sent to the UI thread can run while the test waits.
 */
package com.galtador.mde.melody.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtador.mde.melody.collab.ui.lock.listeners.CDOReadOnlySectionHandler;
import com.galtador.mde.melody.collab.ui.navigator.filter.ControlLockFilterAction;
import com.galtador.mde.melody.collab.ui.navigator.filter.LockFilter;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;
import host.standin.CommitHistory;
import host.standin.SampleModel;
import host.standin.SharedSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.net4j.util.concurrent.IRWLockManager.LockType;
import org.eclipse.sirius.ecore.extender.business.api.permission.IPermissionAuthority;
import org.eclipse.sirius.ecore.extender.business.api.permission.LockStatus;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.polarsys.capella.core.ui.properties.sections.AbstractSection;
import org.polarsys.kitalpha.emde.model.Element;

/** How bob's locks show in alice's property sections, explorer and edits. */
public class LockViewsTest {
  /**
   * One default repository configuration is used by every test and by both users, so bob's commits
   * and locks reach alice's session.
   */
  private static final RepositoryConfig CONFIG = CDOConfigUtils.createDefaultRepositoryConfig();
  /**
   * Set by open and read by close; they stay null in tests that never call open, which is why
   * close checks session first.
   */
  private IFile handle;
  private SharedSession session;
  private CDOTransaction bob;

  private void open(String model) {
    SampleModel.commit(CONFIG, "bob", model);
    handle = SampleModel.createLocalHandle(CONFIG, model);
    session = SharedSession.open(handle, "alice");
    // Bob gets his own repository manager and a transaction on a fresh resource set, so objects he
    // finds are separate CDO objects from alice's and his locks count as another user's from her
    // side.
    bob = new CDORepositoryManager(CONFIG, "bob").getOrCreateTransaction(new ResourceSetImpl(), Optional.empty(), Map.of());
  }

  @AfterEach
  public void close() throws Exception {
    if (session == null) {
      return;
    }
    session.close(new NullProgressMonitor());
    // Bob's session is closed on its own because it does not belong to alice's shared session.
    bob.getSession().close();
    // The force flag removes the local handle's files even if they are out of sync with the file
    // system.
    handle.getProject().delete(true, null);
  }

  /**
   * Builds the semantic resource path from the project name, e.g. project "Sections" gives
   * "/Sections/Sections.capella", and returns the first Element whose name matches exactly; an
   * unknown name throws instead of returning null.
   */
  private CDOObject find(CDOView view, String name) {
    String model = handle.getProject().getName();
    for (TreeIterator<EObject> it = view.getResource("/" + model + "/" + model + ".capella").getAllContents(); it.hasNext();) {
      if (it.next() instanceof Element e && name.equals(e.getName())) {
        return (CDOObject) e;
      }
    }
    throw new IllegalArgumentException(name);
  }

  private CDOObject alice(String name) {
    return find(session.getTransaction(), name);
  }

  /**
   * The lookup runs in bob's view, so bob's transaction takes the lock; his copy is returned so
   * the caller can unlock it later.
   */
  private CDOObject bobLocks(String name) {
    CDOObject object = find(bob, name);
    CDOLockManager.INSTANCE.acquireLock(List.of(object), true, false);
    return object;
  }

  /**
   * Polls for up to ten seconds and then fails with "timed out". Each pass handles one pending UI
   * event and sleeps 20 ms only when the queue is empty, so lock notifications posted to the
   * display thread can run. It must be called on the UI thread, since Display.getCurrent returns
   * null anywhere else.
   */
  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      assertTrue(System.currentTimeMillis() < end, "timed out");
      if (!Display.getCurrent().readAndDispatch()) {
        Thread.sleep(20);
      }
    }
  }

  @Test
  public void sectionDisabledWhileBobLocksItsElement() throws Exception {
    open("Sections");
    CDOObject controller = alice("Controller");
    List<String> calls = new ArrayList<>();
    // The anonymous section records each load and each change of enablement in calls, so the test
    // can assert their exact order; refreshTitleBar does nothing, so no title widgets are needed.
    AbstractSection section = new AbstractSection() {
      @Override
      public void loadData(EObject element) {
        calls.add("load " + ((Element) element).getName());
      }

      @Override
      public void setEnabled(boolean enabled) {
        calls.add("enabled " + enabled);
      }

      @Override
      public void refreshTitleBar() {
      }
    };
    // Setting the input loads Controller and enables the section, which gives the first two
    // recorded calls.
    section.setInput(null, new TreeSelection(new TreePath(new Object[] { controller })));
    CDOObject bobs = bobLocks("Controller");
    waitFor(() -> calls.contains("enabled false"));
    bob.unlockObjects(List.of(bobs), LockType.WRITE);
    // Five calls in all: load and enabled true from the input, enabled false when bob locks, then
    // enabled true and a reload when he unlocks.
    waitFor(() -> calls.size() == 5);
    assertEquals(List.of("load Controller", "enabled true", "enabled false", "enabled true", "load Controller"), calls);
    CDOObject sensor = alice("Sensor");
    bobLocks("Sensor");
    // Waits until the authority sees Sensor's lock, so the section reads the lock state at once
    // when the selection changes.
    waitFor(() -> !session.getModelAccessor().getPermissionAuthority().canEditInstance(sensor));
    section.setInput(null, new TreeSelection(new TreePath(new Object[] { sensor })));
    section.setInput(null, new TreeSelection(new TreePath(new Object[] { controller })));
    // Each input switch records a load and then an enablement: Sensor is locked, so false;
    // Controller is free, so true. subList from 5 skips the earlier calls.
    assertEquals(List.of("load Sensor", "enabled false", "load Controller", "enabled true"), calls.subList(5, calls.size()));
    // closing another shared session leaves the section following the locks of its own session
    SampleModel.commit(CONFIG, "bob", "SectionsOther");
    IFile other = SampleModel.createLocalHandle(CONFIG, "SectionsOther");
    SharedSession.open(other, "alice").close(new NullProgressMonitor());
    other.getProject().delete(true, null);
    bobLocks("Controller");
    // Calls 5 to 8 come from the input switches, so the tenth call is bob's new lock on Controller
    // reaching the section, and it has to be a disable.
    waitFor(() -> calls.size() == 10);
    assertEquals("enabled false", calls.get(9));
    section.dispose();
    // A fresh handler reports the repository object Controller as not controllable, while a plain
    // EObject created outside any repository is controllable.
    CDOReadOnlySectionHandler handler = new CDOReadOnlySectionHandler();
    assertFalse(handler.isControllable(controller));
    assertTrue(handler.isControllable(EcoreFactory.eINSTANCE.createEObject()));
  }

  @Test
  public void propertiesOfBobsLockedElementCannotBeSet() throws Exception {
    open("Properties");
    CDOObject sensor = alice("Sensor");
    CDOObject controller = alice("Controller");
    Object name = sensor.eClass().getEStructuralFeature("name");
    IPermissionAuthority authority = session.getModelAccessor().getPermissionAuthority();
    bobLocks("Sensor");
    waitFor(() -> !authority.canEditInstance(sensor));
    EditingDomain domain = session.getTransactionalEditingDomain();
    // Bob holds Sensor's lock, so the set command built for it cannot execute; Controller is free,
    // so its rename can.
    assertFalse(SetCommand.create(domain, sensor, name, "Sensor2").canExecute());
    Command rename = SetCommand.create(domain, controller, name, "Controller2");
    assertTrue(rename.canExecute());
    domain.getCommandStack().execute(rename);
    // Running the rename through alice's command stack makes her session take Controller's write
    // lock itself.
    assertEquals(LockStatus.LOCKED_BY_ME, authority.getLockStatus(controller));
    // bob's change reaches alice as a CDO delta notification: the plug-in's delegated listener keeps it from locking
    CDOObject monitor = alice("Monitor");
    // A thread-safe list, because the test does not fix which thread calls the adapter.
    List<LockStatus> notified = new CopyOnWriteArrayList<>();
    monitor.eAdapters().add(new AdapterImpl() {
      @Override
      public void notifyChanged(Notification notification) {
        // Records Monitor's lock status at the moment the change is delivered; any value other
        // than NOT_LOCKED would mean alice locked Monitor in response to bob's commit.
        notified.add(authority.getLockStatus(monitor));
      }
    });
    // Bob renames his own copy of Monitor and commits, so alice only receives it as a remote
    // change.
    find(bob, "Monitor").eSet(monitor.eClass().getEStructuralFeature("name"), "Watch");
    bob.commit();
    waitFor(() -> !notified.isEmpty());
    assertEquals(List.of(LockStatus.NOT_LOCKED), notified);
  }

  /**
   * Lists each item's data depth-first, followed by its descendants, covering only items the tree
   * has already created, e.g. project, file, then nested model elements.
   */
  private static List<Object> shown(TreeItem[] items) {
    List<Object> shown = new ArrayList<>();
    for (TreeItem item : items) {
      shown.add(item.getData());
      shown.addAll(shown(item.getItems()));
    }
    return shown;
  }

  @Test
  public void toolbarToggleShowsOnlyLockedElements() throws Exception {
    // The explorer is shown by its ID before the model is opened, and the finally hides it even if
    // open or an assertion fails.
    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    IViewPart view = page.showView("capella.project.explorer");
    try {
      open("Toolbar");
      bobLocks("Sensor");
      CDOObject sensor = alice("Sensor");
      waitFor(() -> !session.getModelAccessor().getPermissionAuthority().canEditInstance(sensor));
      var viewer = ((CommonNavigator) view).getCommonViewer();
      // The refresh makes the viewer pick up the new project and lock state before its filters and
      // items are checked.
      viewer.refresh();
      assertTrue(Arrays.stream(viewer.getFilters()).anyMatch(LockFilter.class::isInstance));
      // Takes the first toolbar contribution whose action is a ControlLockFilterAction; get throws
      // if there is none.
      IAction toggle = Arrays.stream(view.getViewSite().getActionBars().getToolBarManager().getItems())
          .filter(ActionContributionItem.class::isInstance).map(i -> ((ActionContributionItem) i).getAction())
          .filter(ControlLockFilterAction.class::isInstance).findFirst().get();
      // The first run checks the toggle and narrows the tree to locked elements and their
      // ancestors, in depth-first order: project, model file, Sensor's grandparent, its parent,
      // then Sensor.
      toggle.run();
      assertTrue(toggle.isChecked());
      assertEquals(List.of(handle.getProject(), handle, sensor.eContainer().eContainer(), sensor.eContainer(), sensor),
          shown(viewer.getTree().getItems()));
      // A second run unchecks the toggle, so unlocked elements such as Controller show again.
      toggle.run();
      assertFalse(toggle.isChecked());
      assertTrue(shown(viewer.getTree().getItems()).contains(alice("Controller")));
    } finally {
      page.hideView(view);
    }
  }

  @Test
  public void commitHistoryOffersTheExplorerFilters() {
    // The filters are keyed by ID; the lock filter must be present under its ID, and there must be
    // at least one other filter.
    Map<String, ?> filters = CommitHistory.filters();
    assertTrue(filters.get("com.galtador.mde.melody.collab.ui.lockFilter") instanceof LockFilter);
    assertTrue(filters.size() > 1, filters.toString());
  }
}
