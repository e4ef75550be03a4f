/*
 * Checks how lock owners and shared status appear in one user's session while a second user works
 * in the same model. Before each test the sample model is committed, a local handle created and a
 * shared session opened as "alice", plus a separate transaction as "bob"; after each test both are
 * closed and the handle's project deleted. alice() and bob() look up the same named element on
 * each side, so a lock taken on one copy can be checked on the other. waitFor spins the display
 * loop until a condition holds, because the shown changes follow lock and commit notifications
 * rather than the call that caused them.
 */
package com.galtador.mde.melody.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtador.mde.melody.collab.ui.Messages;
import com.galtador.mde.melody.collab.ui.decorator.CollabLockDecorator;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;
import fr.brarivan.dsl.viewpoint.collab.ui.api.decorators.CDOLockDecorator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.decorators.CDOSharedRepresentationDecorator;
import host.standin.CDOPermissionAuthority;
import host.standin.SampleModel;
import host.standin.SharedSession;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import org.eclipse.amalgam.explorer.activity.ui.api.editor.ActivityExplorerEditor;
import org.eclipse.amalgam.explorer.activity.ui.api.editor.input.ActivityExplorerEditorInput;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.net4j.util.concurrent.IRWLockManager.LockType;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.polarsys.capella.common.ui.providers.MDEAdapterFactoryLabelProvider;
import org.polarsys.capella.core.data.cs.BlockArchitecture;
import org.polarsys.capella.core.data.cs.Component;
import org.polarsys.capella.core.data.cs.CsPackage;
import org.polarsys.kitalpha.emde.model.Element;

/** Alice's shared session shows and follows what bob locks and commits, in its decorations and in the explorer. */
public class LockDecorationTest {
  private final RepositoryConfig config = CDOConfigUtils.createDefaultRepositoryConfig();
  private IFile handle;
  private SharedSession session;
  private CDOTransaction bob;

  @BeforeEach
  public void open() {
    SampleModel.commit(config, "bob", "Decorated");
    handle = SampleModel.createLocalHandle(config, "Decorated");
    session = SharedSession.open(handle, "alice");
    bob = transaction("bob");
  }

  @AfterEach
  public void close() throws CoreException {
    // The other user's session closes first, then the shared session, and only then is the project
    // holding the handle deleted.
    bob.getSession().close();
    session.close(new NullProgressMonitor());
    handle.getProject().delete(true, null);
  }

  @Test
  public void lockOwnerDecoratesTheText() {
    ILabelDecorator decorator = PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator(CollabLockDecorator.ID);
    CDOObject sensor = alice("Sensor");
    // With no lock yet, the decorator adds nothing and returns null.
    assertNull(decorator.decorateText("Sensor", sensor));
    // The lock is taken through the other user's copy, so the shared session learns of it only
    // through notifications.
    CDOLockManager.INSTANCE.acquireLock(List.of(bob("Sensor")), true, false);
    // The decorated text appends the lock owner's user name in brackets.
    waitFor(() -> "Sensor [bob]".equals(decorator.decorateText("Sensor", sensor)));
    // This decorator changes text only and returns null for images.
    assertNull(decorator.decorateImage(null, sensor));
    CDOObject controller = alice("Controller");
    // A lock held by the session's own user is not decorated.
    CDOLockManager.INSTANCE.acquireLock(List.of(controller), true, false);
    assertNull(decorator.decorateText("Controller", controller));
    // an element of a view that no session holds
    CDOTransaction carol = transaction("carol");
    new CDOPermissionAuthority(carol);
    List<IStatus> logged = new ArrayList<>();
    ILogListener listener = (status, plugin) -> logged.add(status);
    Platform.addLogListener(listener);
    try {
      // The element comes from a view that no open session owns, so the decorator returns null and
      // logs a warning naming the element.
      assertNull(decorator.decorateText("Sensor", find(carol.getResource("/Decorated/Decorated.capella"), "Sensor")));
    } finally {
      Platform.removeLogListener(listener);
      carol.getSession().close();
    }
    // MessageFormat fills the element name into the message, as the decorator's log entry is
    // expected to read.
    String warning = MessageFormat.format(Messages.CollabLockDecorator_problemResolvingSessionMessage, "Sensor");
    assertTrue(logged.stream().anyMatch(s -> s.getSeverity() == IStatus.WARNING && warning.equals(s.getMessage())));
  }

  @Test
  public void sharedProjectAndAirdAreDecorated() throws CoreException {
    ILabelDecorator decorator = PlatformUI.getWorkbench().getDecoratorManager()
        .getLabelDecorator("com.galtador.mde.melody.collab.ui.decorator.TeamProjectOrAirdDecorator");
    Image folder = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
    // Both the shared project and its .aird handle get an image other than the plain folder, and
    // the handle's text gains the session user.
    assertNotSame(folder, decorator.decorateImage(folder, handle.getProject()));
    assertNotSame(folder, decorator.decorateImage(folder, handle));
    assertEquals("Decorated.aird [alice]", decorator.decorateText("Decorated.aird", handle));
    IProject other = ResourcesPlugin.getWorkspace().getRoot().getProject("Unshared");
    other.create(null);
    other.open(null);
    try {
      // An unshared project keeps the very same image instance and gets no text decoration.
      assertSame(folder, decorator.decorateImage(folder, other));
      assertNull(decorator.decorateText("Unshared.aird", other.getFile("Unshared.aird")));
    } finally {
      other.delete(true, null);
    }
  }

  @Test
  public void labelProviderShowsLockAndSharedImages() {
    MDEAdapterFactoryLabelProvider provider = new MDEAdapterFactoryLabelProvider();
    CDOObject sensor = alice("Sensor");
    CDOLockManager.INSTANCE.acquireLock(List.of(bob("Sensor")), true, false);
    // Waits until the lock reaches the shared session before comparing images.
    waitFor(() -> new CDOLockDecorator().decorateImage(null, sensor) != null);
    Image lock = new CDOLockDecorator().decorateImage(null, sensor);
    // The label provider returns the same image instance as the lock decorator.
    assertSame(lock, provider.getImage(sensor));
    DRepresentationDescriptor descriptor = ((DAnalysis) session.getSessionResource().getContents().get(0))
        .getOwnedRepresentationDescriptors().get(0);
    // The first representation descriptor of the session's analysis must carry the shared
    // decoration.
    Image shared = new CDOSharedRepresentationDecorator().decorateImage(null, descriptor);
    assertNotNull(shared);
    assertSame(shared, provider.getImage(descriptor));
    Image own = provider.getImage(alice("Controller"));
    assertNotNull(own);
    // An unlocked element that is not a representation gets neither decorated image.
    assertTrue(own != lock && own != shared);
    // Only the end of the text is checked, so a prefix added by the provider does not matter.
    assertTrue(provider.getText(sensor).endsWith("Sensor"));
    provider.dispose();
  }

  @Test
  public void explorerFollowsBobsLocksAndCommits() throws Exception {
    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    CommonViewer viewer = ((CommonNavigator) page.showView("capella.project.explorer")).getCommonViewer();
    viewer.refresh();
    viewer.expandToLevel(handle, AbstractTreeViewer.ALL_LEVELS);
    CDOObject sensor = alice("Sensor");
    // testFindItem returns the tree item showing the shared session's copy of the element.
    TreeItem item = (TreeItem) viewer.testFindItem(sensor);
    assertEquals("Sensor", item.getText());
    ActivityExplorerEditor editor = (ActivityExplorerEditor) page.openEditor(new ActivityExplorerEditorInput(session),
        "org.eclipse.amalgam.explorer.activity.ui.editor.activityExplorerEditor");
    String pages = "org.polarsys.capella.core.explorer.activity.ui.page.";
    // The part of the logical architecture page is kept, so its stale state can be checked after
    // another page becomes active.
    IFormPart part = ((FormPage) editor.setActivePage(pages + "logical.architecture")).getManagedForm().getParts()[0];
    editor.setActivePage(pages + "epbs"); // the active page refreshes at once, the other stays dirty
    CDOObject bobSensor = bob("Sensor");
    CDOLockManager.INSTANCE.acquireLock(List.of(bobSensor), true, false);
    // The lock must update the tree label and also mark the part of the page that is not active as
    // stale.
    waitFor(() -> "Sensor [bob]".equals(item.getText()) && part.isStale());
    assertSame(new CDOLockDecorator().decorateImage(null, sensor), item.getImage());
    // Releasing the write lock must bring back the plain label.
    bob.unlockObjects(List.of(bobSensor), LockType.WRITE);
    waitFor(() -> "Sensor".equals(item.getText()));
    page.closeEditor(editor, false);
    // A component committed by the other user under Logical Architecture must appear as a child in
    // the shared session's tree.
    Component child = (Component) EcoreUtil.create((EClass) CsPackage.eINSTANCE.getEClassifier("Component"));
    child.setName("Child");
    ((BlockArchitecture) bob("Logical Architecture")).getOwnedComponents().add(child);
    bob.commit();
    TreeItem parent = (TreeItem) viewer.testFindItem(alice("Logical Architecture"));
    waitFor(() -> Arrays.stream(parent.getItems()).anyMatch(i -> "Child".equals(i.getText())));
    session.close(new NullProgressMonitor()); // opened again: a new editing domain still refreshes the explorer
    session = SharedSession.open(handle, "alice");
    // Refresh and expansion rebuild the tree for the reopened session before items are looked up.
    viewer.refresh();
    viewer.expandToLevel(handle, AbstractTreeViewer.ALL_LEVELS);
    Component again = (Component) EcoreUtil.create(child.eClass());
    again.setName("Child again");
    ((BlockArchitecture) bob("Logical Architecture")).getOwnedComponents().add(again);
    bob.commit();
    // The item is looked up again because the tree items were rebuilt after the reopening.
    TreeItem reopened = (TreeItem) viewer.testFindItem(alice("Logical Architecture"));
    waitFor(() -> Arrays.stream(reopened.getItems()).anyMatch(i -> "Child again".equals(i.getText())));
  }

  private CDOTransaction transaction(String user) {
    // Each user gets its own repository manager and a transaction on a new resource set, so the
    // two users never share objects.
    return new CDORepositoryManager(config, user).getOrCreateTransaction(new ResourceSetImpl(), Optional.empty(), Map.of());
  }

  private CDOObject alice(String name) {
    // Only the first semantic resource of the session is searched.
    return find(session.getSemanticResources().iterator().next(), name);
  }

  private CDOObject bob(String name) {
    return find(bob.getResource("/Decorated/Decorated.capella"), name);
  }

  /**
   * Walks all contents depth-first and returns the first Element with exactly this name; otherwise
   * it throws IllegalArgumentException with the name, so a missing element fails at once.
   */
  private static CDOObject find(Resource resource, String name) {
    for (Iterator<EObject> it = resource.getAllContents(); it.hasNext();) {
      if (it.next() instanceof Element element && name.equals(element.getName())) {
        return (CDOObject) element;
      }
    }
    throw new IllegalArgumentException(name);
  }

  /**
   * Polls for up to 10 seconds and then fails with "timed out". When no event is pending, a 20 ms
   * empty timer is armed so sleep wakes up and the condition is checked again even if nothing else
   * arrives.
   */
  private static void waitFor(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      assertTrue(System.currentTimeMillis() < end, "timed out");
      if (!Display.getCurrent().readAndDispatch()) {
        Display.getCurrent().timerExec(20, () -> { });
        Display.getCurrent().sleep();
      }
    }
  }
}
