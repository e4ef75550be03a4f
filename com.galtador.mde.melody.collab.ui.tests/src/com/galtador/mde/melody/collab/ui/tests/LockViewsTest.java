package com.galtador.mde.melody.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtador.mde.melody.collab.ui.lock.listeners.CDOReadOnlySectionHandler;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;
import host.standin.SampleModel;
import host.standin.SharedSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.net4j.util.concurrent.IRWLockManager.LockType;
import org.eclipse.sirius.ecore.extender.business.api.permission.IPermissionAuthority;
import org.eclipse.sirius.ecore.extender.business.api.permission.LockStatus;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.polarsys.capella.core.ui.properties.sections.AbstractSection;
import org.polarsys.kitalpha.emde.model.Element;

/** J10, J11, J12, J28: how bob's locks show in alice's property sections, explorer and edits. */
public class LockViewsTest {
  private static final RepositoryConfig CONFIG = CDOConfigUtils.createDefaultRepositoryConfig();
  private IFile handle;
  private SharedSession session;
  private CDOTransaction bob;

  private void open(String model) {
    SampleModel.commit(CONFIG, "bob", model);
    handle = SampleModel.createLocalHandle(CONFIG, model);
    session = SharedSession.open(handle, "alice");
    bob = new CDORepositoryManager(CONFIG, "bob").getOrCreateTransaction(new ResourceSetImpl(), Optional.empty(), Map.of());
  }

  @AfterEach
  public void close() throws Exception {
    session.close(new NullProgressMonitor());
    bob.getSession().close();
    handle.getProject().delete(true, null);
  }

  private CDOObject find(CDOView view, String name) {
    String model = handle.getProject().getName();
    for (TreeIterator<EObject> it = view.getResource("/" + model + "/" + model + ".capella").getAllContents(); it.hasNext();) {
      if (it.next() instanceof Element e && name.equals(e.getName())) {
        return (CDOObject) e;
      }
    }
    throw new IllegalArgumentException(name);
  }

  private CDOObject bobLocks(String name) {
    CDOObject object = find(bob, name);
    CDOLockManager.INSTANCE.acquireLock(List.of(object), true, false);
    return object;
  }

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
  public void j10SectionDisabledWhileBobLocksItsElement() throws Exception {
    open("J10");
    CDOObject controller = find(session.getTransaction(), "Controller");
    List<String> calls = new ArrayList<>();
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
    section.setInput(null, new TreeSelection(new TreePath(new Object[] { controller })));
    CDOObject bobs = bobLocks("Controller");
    waitFor(() -> calls.contains("enabled false"));
    bob.unlockObjects(List.of(bobs), LockType.WRITE);
    waitFor(() -> calls.contains("enabled true"));
    assertEquals(List.of("load Controller", "enabled false", "enabled true", "load Controller"), calls);
    section.dispose();
    CDOReadOnlySectionHandler handler = (CDOReadOnlySectionHandler) Platform.getExtensionRegistry()
        .getConfigurationElementsFor("host.standin.iReadOnlySectionHandler")[0].createExecutableExtension("class");
    assertFalse(handler.isControllable(controller));
    assertTrue(handler.isControllable(EcoreFactory.eINSTANCE.createEObject()));
  }

  @Test
  public void j12PropertiesOfBobsLockedElementCannotBeSet() throws Exception {
    open("J12");
    CDOObject sensor = find(session.getTransaction(), "Sensor");
    CDOObject controller = find(session.getTransaction(), "Controller");
    Object name = sensor.eClass().getEStructuralFeature("name");
    IPermissionAuthority authority = session.getModelAccessor().getPermissionAuthority();
    bobLocks("Sensor");
    waitFor(() -> !authority.canEditInstance(sensor));
    EditingDomain domain = session.getTransactionalEditingDomain();
    assertFalse(SetCommand.create(domain, sensor, name, "Sensor2").canExecute());
    Command rename = SetCommand.create(domain, controller, name, "Controller2");
    assertTrue(rename.canExecute());
    domain.getCommandStack().execute(rename);
    // A local edit is not filtered, so the host locks the element for alice.
    assertEquals(LockStatus.LOCKED_BY_ME, authority.getLockStatus(controller));
  }
}
