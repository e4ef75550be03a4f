/*
 * Drives the explorer's "Copy to a Local Project" context-menu entry from start to finish.
 * runFromMenu selects a project and arms a repeating display timer that watches for a wizard
 * shell. It then fires the menu's Show event and the entry's Selection event, so the timer runs
 * the given driver on the wizard, closes it and records the outcome in seen. find walks the widget
 * tree to reach text fields and buttons. Both tests share one default repository config, commit
 * sample models as one user and open shared sessions as another.
 */
package com.galtador.mde.melody.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtador.mde.melody.collab.ui.Messages;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;
import host.standin.SampleModel;
import host.standin.SharedSession;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.ViewpointPackage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.junit.jupiter.api.Test;
import org.polarsys.capella.core.data.capellamodeller.CapellamodellerPackage;

/** Dump a shared session into a new local project from the explorer's context menu. */
public class DumpToLocalTest {
  /**
   * Both tests use this config and work under distinct project names, so their models do not
   * collide in the one repository.
   */
  private static final RepositoryConfig CONFIG = CDOConfigUtils.createDefaultRepositoryConfig();
  private static final IWorkspaceRoot ROOT = ResourcesPlugin.getWorkspace().getRoot();

  /** Selects the project in the explorer and runs its context menu entry: null if not shown, else whether a wizard opened. */
  private static Boolean runFromMenu(IProject project, Consumer<WizardDialog> driver) throws Exception {
    IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
    CommonNavigator explorer = (CommonNavigator) page.showView("capella.project.explorer");
    page.activate(explorer);
    explorer.getCommonViewer().refresh();
    explorer.selectReveal(new StructuredSelection(project));
    Display display = Display.getCurrent();
    List<Object> seen = new ArrayList<>();
    // Polling stops 20 seconds after it is armed; after that the timer no longer reschedules
    // itself.
    long end = System.currentTimeMillis() + 20000;
    // The one-element array lets the lambda reschedule itself, because a lambda cannot refer to
    // itself by name.
    Runnable[] poll = new Runnable[1];
    poll[0] = () -> {
      for (Shell shell : display.getShells()) {
        // JFace stores the window as its shell's data, which is how the poll tells the wizard's
        // shell apart from other shells.
        if (shell.getData() instanceof WizardDialog dialog) {
          try {
            driver.accept(dialog);
          } catch (Throwable e) {
            seen.add(e);
          }
          // A shell that is already gone (for example after Finish) counts as true, so any wizard
          // that appeared leaves a non-Throwable entry; returning here ends the polling.
          seen.add(dialog.getShell() == null || dialog.close());
          return;
        }
      }
      if (System.currentTimeMillis() < end) {
        display.timerExec(100, poll[0]);
      }
    };
    // The timer is armed before the menu fires, because it is the only way to act on the wizard
    // while the selection call runs.
    display.timerExec(100, poll[0]);
    Menu menu = explorer.getCommonViewer().getControl().getMenu();
    // The Show event lets the menu build its items before they are scanned.
    menu.notifyListeners(SWT.Show, new Event());
    Boolean result = null;
    for (MenuItem item : menu.getItems()) {
      // If no entry starts with this label, result stays null, and that is how a project without
      // the action is recognised.
      if (item.getText().startsWith("Copy to a Local Project")) {
        item.notifyListeners(SWT.Selection, new Event());
        // Evaluated right after the selection call returns: true if the wizard was seen during
        // that call, false if the action opened no wizard.
        result = !seen.isEmpty();
      }
    }
    menu.notifyListeners(SWT.Hide, new Event());
    // A negative delay cancels the pending timer, so a poll still waiting after no wizard appeared
    // does not run into later code.
    display.timerExec(-1, poll[0]);
    if (!seen.isEmpty() && seen.get(0) instanceof Throwable e) {
      throw new AssertionError(e);
    }
    return result;
  }

  /**
   * Searches depth-first and returns the first control of the given type. When text is not null,
   * only a Button with exactly that label matches, so a Text is found only with a null text.
   * Returns null when nothing matches.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Control> T find(Composite parent, Class<T> type, String text) {
    for (Control child : parent.getChildren()) {
      if (type.isInstance(child) && (text == null || child instanceof Button b && text.equals(b.getText()))) {
        return (T) child;
      }
      T found = child instanceof Composite c ? find(c, type, text) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  @Test
  public void dumpSharedSessionToLocalProject() throws Exception {
    // One sample project is committed as is; a second is built by hand holding only a Library, so
    // the copy of a library model is checked too.
    SampleModel.commit(CONFIG, "bob", "Dump");
    CDOTransaction bob = new CDORepositoryManager(CONFIG, "bob").getCurrentCDOSession().openTransaction();
    DAnalysis analysis = (DAnalysis) EcoreUtil.create((EClass) ViewpointPackage.eINSTANCE.getEClassifier("DAnalysis"));
    analysis.getModels().add(EcoreUtil.create((EClass) CapellamodellerPackage.eINSTANCE.getEClassifier("Library")));
    // The model goes into the .capella resource and the analysis into the .aird, so the analysis
    // refers to its model across the two resources.
    bob.createResource("/DumpL/DumpL.capella").getContents().add(analysis.getModels().get(0));
    bob.createResource("/DumpL/DumpL.aird").getContents().add(analysis);
    bob.commit();
    bob.getSession().close();
    for (String name : new String[] { "Dump", "DumpL" }) {
      IFile handle = SampleModel.createLocalHandle(CONFIG, name);
      SharedSession session = SharedSession.open(handle, "alice");
      // The expected copy name is the shared project name, a space, then the localized dump
      // suffix; the first assertion below checks that the wizard pre-fills it.
      IProject copy = ROOT.getProject(name + " " + Messages.SelectLocalProjectNameToImportPage_dumpDescription);
      try {
        assertTrue(runFromMenu(handle.getProject(), dialog -> {
          assertEquals(copy.getName(), find(dialog.getShell(), Text.class, null).getText());
          // Loading all representations must start unchecked.
          assertFalse(find(dialog.getShell(), Button.class, Messages.SelectLocalProjectNameToImportPage_loadAllRepresentationsLabel).getSelection());
          find(dialog.getShell(), Button.class, "&Finish").notifyListeners(SWT.Selection, new Event());
        }));
        // The nature follows the kind of model: "DumpL" holds a Library and its copy gets the
        // library nature, while "Dump" gets the project nature.
        assertArrayEquals(new String[] { name.endsWith("L") ? "org.polarsys.capella.library.nature" : "org.polarsys.capella.project.nature" },
            copy.getDescription().getNatureIds());
        // The copied .aird is reloaded from the workspace and its first model resolved, so the
        // next check proves the analysis now points at the copied .capella file.
        EObject model = ((DAnalysis) new ResourceSetImpl().getResource(URI.createPlatformResourceURI(copy.getFile(name + ".aird").getFullPath().toString(), true), true)
            .getContents().get(0)).getModels().get(0);
        assertEquals(copy.getFile(name + ".capella").getFullPath().toString(), EcoreUtil.getURI(model).trimFragment().toPlatformString(true));
        // After the dump, the workbench selection is the new project.
        assertEquals(copy, ((IStructuredSelection) PlatformUI.getWorkbench().getWorkbenchWindows()[0].getSelectionService().getSelection()).getFirstElement());
      } finally {
        session.close(null);
        handle.getProject().delete(true, null);
        copy.delete(true, null);
      }
    }
  }

  @Test
  public void pageErrorsAndNoSession() throws Exception {
    SampleModel.commit(CONFIG, "bob", "DumpErrors");
    IFile handle = SampleModel.createLocalHandle(CONFIG, "DumpErrors");
    IProject plain = ROOT.getProject("DumpPlain");
    plain.create(null);
    plain.open(null);
    // A folder in the workspace location that no project owns, for the name clash on disk.
    File folder = ROOT.getLocation().append("DumpErrors disk").toFile();
    folder.mkdir();
    SharedSession session = null;
    try {
      // A project that is not a shared-session handle shows no menu entry, hence null.
      assertNull(runFromMenu(plain, dialog -> {
      }));
      // The shared handle with no open session shows the entry but opens no wizard, hence false.
      assertFalse(runFromMenu(handle.getProject(), dialog -> {
      }));
      session = SharedSession.open(handle, "alice");
      assertTrue(runFromMenu(handle.getProject(), dialog -> {
        Text text = find(dialog.getShell(), Text.class, null);
        // Each row holds the typed name and the expected page error, null when the name is valid.
        // The name in swapped case checks that the workspace clash ignores case, and "DumpErrors
        // disk" clashes with the folder created above.
        String[][] cases = { { "", "The project name can't be empty" }, { "dUMPeRRORS", "A project with the same name already exists in your workspace" },
            { "DumpErrors disk", "A project with the same name already exists on the disk" }, { "DumpErrors new", null } };
        for (String[] c : cases) {
          text.setText(c[0]);
          assertEquals(c[1], dialog.getCurrentPage().getErrorMessage());
          // Finish is enabled exactly when the page shows no error.
          assertEquals(c[1] == null, find(dialog.getShell(), Button.class, "&Finish").isEnabled());
        }
      }));
      // The driver never presses Finish, so closing the dialog must not create the last, valid
      // project.
      assertFalse(ROOT.getProject("DumpErrors new").exists());
    } finally {
      if (session != null) {
        session.close(null);
      }
      handle.getProject().delete(true, null);
      plain.delete(true, null);
      folder.delete();
    }
  }
}
