/*
 * Runs the registered connect and import wizards through real dialogs on the default repository
 * configuration. open finds the wizard in the new or import registry and connects on its first
 * page. It records that page's repository manager so its session is closed after the test, then
 * selects the requested aird on the resource page. The dialogs do not block, so tests press
 * buttons directly, and closeShell catches any modal result or error shell by polling for it on a
 * display timer. Bob's commits prepare the repository content, and each test deletes any workspace
 * projects it may create.
 */
package com.galtador.mde.melody.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtador.mde.cdo.emf.transaction.MelodyTeamNature;
import com.galtador.mde.melody.collab.MelodyCDORepositoryManager;
import com.galtador.mde.melody.collab.ui.Messages;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;
import fr.brarivan.dsl.viewpoint.collab.ui.api.wizards.EnterRepositoryLocationWizardPage;
import host.standin.SampleModel;
import host.standin.SharedSession;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.eclipse.amalgam.explorer.activity.ui.api.editor.ActivityExplorerEditor;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.cdo.common.lob.CDOClob;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.polarsys.capella.common.helpers.operations.ILongRunningListener;
import org.polarsys.capella.common.helpers.operations.LongRunningListenersRegistry;

/** The registered connect and import wizards, driven through their dialogs on the in-memory repository. */
public class RemoteWizardsTest {
  /**
   * Prefix for wizard IDs; open appends the short ID, e.g. "connectToRemoteWizard".
   */
  private static final String ID = "com.galtador.mde.melody.collab.ui.";
  private static final String SHARED_AIRD = "/Connect.shared/Connect.shared.aird";
  private static final String LIBRARY_AIRD = "/ImportLibrary/ImportLibrary.aird";
  private static final RepositoryConfig CONFIG = CDOConfigUtils.createDefaultRepositoryConfig();
  /**
   * Holds the repository manager of each opened wizard, so its session is closed even if the
   * wizard failed.
   */
  private final List<CDORepositoryManager> managers = new ArrayList<>();

  @AfterEach
  public void closeWizardConnections() {
    managers.forEach(m -> m.getCurrentCDOSession().close());
  }

  @Test
  public void connectsToASharedProject() throws Exception {
    SampleModel.commit(CONFIG, "bob", "Connect.shared");
    List<String> events = new ArrayList<>();
    ILongRunningListener listener = new ILongRunningListener() {
      public void operationStarting(Class<?> operation) {
        events.add("start " + operation.getSimpleName());
      }

      public void operationEnded(Class<?> operation) {
        events.add("end " + operation.getSimpleName());
      }
    };
    // Registered before the wizard runs to record when long-running operations start and end, and
    // removed in the finally so it cannot leak into other tests.
    LongRunningListenersRegistry.getInstance().addListener(listener);
    IProject project = project("Connect.team");
    IFile aird = project.getFile("Connect.shared.aird");
    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    try {
      Dialog dialog = open("connectToRemoteWizard", SHARED_AIRD);
      assertEquals("Connect.team", find(dialog.getCurrentPage().getControl(), Text.class).get(0).getText());
      dialog.press(IDialogConstants.NEXT_ID);
      dialog.press(IDialogConstants.FINISH_ID);
      // A null shell means Finish completed and closed the dialog.
      assertEquals(null, dialog.getShell());
      assertTrue(project.hasNature("org.polarsys.capella.project.nature") && project.isNatureEnabled(MelodyTeamNature.NATURE_ID));
      assertTrue(MelodyCDORepositoryManager.getInstance().isRemoteAirdFile(aird));
      SharedSession session = SharedSession.getSession(aird);
      assertTrue(session.isOpen());
      // Finish opens an activity explorer editor on the new session; session() maps each editor
      // reference to its session.
      assertTrue(Arrays.stream(page.getEditorReferences()).anyMatch(e -> session(e) == session));
      // Exactly one start and one end, so the whole wizard runs as one long-running operation.
      assertEquals(List.of("start MelodyConnectToRemoteWizard", "end MelodyConnectToRemoteWizard"), events);
    } finally {
      LongRunningListenersRegistry.getInstance().removeListener(listener);
      // Closes, without saving, only the editors bound to a session, then the session if it is
      // still open, and finally deletes the project with its contents.
      page.closeEditors(Arrays.stream(page.getEditorReferences()).filter(e -> session(e) != null).toArray(IEditorReference[]::new), false);
      Optional.ofNullable(SharedSession.getSession(aird)).ifPresent(s -> s.close(new NullProgressMonitor()));
      project.delete(true, true, null);
    }
  }

  @Test
  public void resourcePageAndCapabilityErrors() throws Exception {
    SampleModel.commit(CONFIG, "bob", "Connect.shared");
    SampleModel.commit(CONFIG, "bob", "Import");
    IProject existing = project("Connect.existing");
    existing.create(null);
    Path folder = Files.createTempDirectory("location");
    Dialog dialog = open("connectToRemoteWizard", SHARED_AIRD);
    try {
      IWizardPage page = dialog.getCurrentPage();
      Text name = find(page.getControl(), Text.class).get(0);
      // A name with a slash and the name of an existing project each leave the page incomplete
      // with an error.
      for (String invalid : new String[] { "Connect/bad", "Connect.existing" }) {
        name.setText(invalid);
        assertFalse(page.isPageComplete(), invalid);
        assertNotNull(page.getErrorMessage(), invalid);
      }
      name.setText("Connect.team");
      assertTrue(page.isPageComplete());
      // The first check box is the default-location option; the Selection event is fired by hand
      // because setSelection sends none, and unchecking it requires an explicit location.
      Button useDefault = find(page.getControl(), Button.class).stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0).findFirst().get();
      useDefault.setSelection(false);
      useDefault.notifyListeners(SWT.Selection, null);
      assertFalse(page.isPageComplete());
      assertEquals(Messages.MelodySelectRemoteResourceAndLocalProjectNamePage_errorTargetLocation, page.getErrorMessage());
      Text location = find(page.getControl(), Text.class).get(1);
      // A relative path keeps the page incomplete and is reported through the message, not the
      // error; the absolute temp folder then completes it.
      location.setText("relative");
      assertFalse(page.isPageComplete());
      assertNotNull(((WizardPage) page).getMessage());
      location.setText(folder.toString());
      assertTrue(page.isPageComplete());
    } finally {
      dialog.close();
      existing.delete(true, true, null);
      Files.delete(folder);
    }
    // Commits a capabilities file whose requirement the client does not meet, so both wizards
    // fail; the finally deletes it again.
    commit(t -> t.getOrCreateTextResource("capabilities.properties").setContents(new CDOClob(new StringReader("kitalpha.required.vp=1.0"))));
    boolean automated = ErrorDialog.AUTOMATED_MODE;
    // With automated mode off the error dialog really opens, so closeShell can catch it; the
    // previous value is restored afterwards.
    ErrorDialog.AUTOMATED_MODE = false;
    try {
      failsOnCapabilities("connectToRemoteWizard", SHARED_AIRD, Messages.MelodyConnectToRemoteWizard_erroDialogTitle, "Connect.team");
      failsOnCapabilities("importModelFromRemoteWizard", "/Import/Import.aird", Messages.MelodyImportModelFromRemoteWizard_errorDialogTitle, "Import");
    } finally {
      ErrorDialog.AUTOMATED_MODE = automated;
      commit(t -> t.getTextResource("/capabilities.properties").delete(null));
    }
  }

  @Test
  public void importsASharedLibrary() throws Exception {
    SampleModel.commit(CONFIG, "bob", "Import");
    // An extra fragment in the library folder should appear among the resources that were not
    // selected.
    commit(t -> t.getOrCreateResource("/ImportLibrary/extra.capellafragment"));
    IProject project = project("ImportLib");
    try {
      Dialog dialog = open("importModelFromRemoteWizard", LIBRARY_AIRD);
      find(dialog.getCurrentPage().getControl(), Text.class).get(0).setText("ImportLib");
      dialog.press(IDialogConstants.NEXT_ID);
      // Finish shows a result dialog; its texts must match the messages with {0} replaced by each
      // path on its own tab-indented line, with a line separator before and after.
      List<String> result = closeShell(Messages.MelodyImportModelFromRemoteWizard_dialogTitle, () -> dialog.press(IDialogConstants.FINISH_ID));
      assertTrue(project.getFile("ImportLibrary.aird").exists() && project.getFile("ImportLibrary.capella").exists());
      // The imported project gets the library nature and nothing else.
      assertArrayEquals(new String[] { "org.polarsys.capella.library.nature" }, project.getDescription().getNatureIds());
      String cr = System.lineSeparator();
      assertEquals(List.of(
          Messages.MelodyImportModelFromRemoteWizard_textResultImportedResources.replace("{0}", cr + "\t" + LIBRARY_AIRD + cr + "\t/ImportLibrary/ImportLibrary.capella" + cr),
          Messages.MelodyImportModelFromRemoteWizard_textResultNotSelectedResources.replace("{0}", cr + "\t/ImportLibrary/extra.capellafragment" + cr)), result);
    } finally {
      project.delete(true, true, null);
    }
  }

  /**
   * With the capabilities file present, Finish raises an error dialog titled title; once it is
   * closed, the location page shows the capabilities error, Finish stays disabled and no project
   * exists.
   */
  private void failsOnCapabilities(String id, String aird, String title, String projectName) {
    Dialog dialog = open(id, aird);
    try {
      closeShell(title, () -> dialog.press(IDialogConstants.FINISH_ID));
      IWizard wizard = dialog.getCurrentPage().getWizard();
      assertEquals("The client does not have the capabilities required by the repository.", wizard.getPage("locationPage").getErrorMessage());
      assertFalse(wizard.canFinish());
      assertFalse(project(projectName).exists());
    } finally {
      dialog.close();
    }
  }

  private static IProject project(String name) {
    return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
  }

  /**
   * Gives the session of an opened activity explorer editor, or null for other editors, for
   * editors not yet restored (getEditor(false) does not restore them) and for an editor with no
   * input.
   */
  private static Object session(IEditorReference editor) {
    return editor.getEditor(false) instanceof ActivityExplorerEditor part && part.getEditorInput() != null ? part.getEditorInput().getSession() : null;
  }

  /**
   * Lets a repository change throw checked exceptions.
   */
  private interface Change {
    void apply(CDOTransaction transaction) throws Exception;
  }

  /**
   * Each change runs in a new transaction of a fresh bob session; the transaction is committed,
   * and its session is closed even on failure.
   */
  private static void commit(Change change) throws Exception {
    CDOTransaction transaction = new CDORepositoryManager(CONFIG, "bob").getCurrentCDOSession().openTransaction();
    try {
      change.apply(transaction);
      transaction.commit();
    } finally {
      transaction.getSession().close();
    }
  }

  /** Opens the registered wizard, connects on its first page and selects the shared aird on the second. */
  private Dialog open(String id, String aird) {
    IWorkbench workbench = PlatformUI.getWorkbench();
    try {
      // The new-wizard registry is searched first, then the import registry; an ID found in
      // neither fails here and is wrapped like any other error.
      var wizard = Optional.ofNullable(workbench.getNewWizardRegistry().findWizard(ID + id))
          .orElseGet(() -> workbench.getImportWizardRegistry().findWizard(ID + id)).createWizard();
      wizard.init(workbench, StructuredSelection.EMPTY);
      Dialog dialog = new Dialog(wizard);
      dialog.open();
      // A click on Connect is simulated by firing Selection on the button labelled "Connect".
      find(dialog.getShell(), Button.class).stream().filter(b -> "Connect".equals(b.getText())).findFirst().get().notifyListeners(SWT.Selection, null);
      // Must run while the location page is still current, before Next moves on.
      managers.add(((EnterRepositoryLocationWizardPage) dialog.getCurrentPage()).getRepositoryManager());
      dialog.press(IDialogConstants.NEXT_ID);
      Combo combo = find(dialog.getCurrentPage().getControl(), Combo.class).get(0);
      // Picks the aird by its repository path; Modify is fired by hand because select sends no
      // event, and an index of -1 for a missing path is ignored by select.
      combo.select(combo.indexOf(aird));
      combo.notifyListeners(SWT.Modify, null);
      return dialog;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** Runs the action, waits for the shell of the given title (maybe modal), returns its texts and closes it. */
  private static List<String> closeShell(String title, Runnable action) {
    Display display = Display.getCurrent();
    List<String> texts = new ArrayList<>();
    // A one-element array, so the timer's inner class can set the flag.
    boolean[] closed = { false };
    Runnable closer = new Runnable() {
      public void run() {
        for (Shell shell : display.getShells()) {
          if (title.equals(shell.getText())) {
            find(shell, Text.class).forEach(t -> texts.add(t.getText()));
            shell.close();
            closed[0] = true;
            return;
          }
        }
        // If no matching shell exists yet, the closer schedules itself again in 50 ms.
        display.timerExec(50, this);
      }
    };
    // The timer is armed before the action because a modal shell blocks action.run until it
    // closes; the closer then runs from the modal event loop.
    display.timerExec(50, closer);
    action.run();
    long end = System.currentTimeMillis() + 30000;
    // For shells that are not modal, events are pumped here for up to 30 seconds.
    while (!closed[0] && System.currentTimeMillis() < end) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
    // A negative delay cancels the closer if it is still pending because the shell never appeared.
    display.timerExec(-1, closer);
    assertTrue(closed[0], title);
    return texts;
  }

  /**
   * Collects the control itself and every descendant of the given type, depth-first in child
   * order, so index 0 is the first such widget in the layout tree.
   */
  private static <T> List<T> find(Control control, Class<T> type) {
    List<T> found = new ArrayList<>();
    if (type.isInstance(control)) {
      found.add(type.cast(control));
    }
    for (Control child : control instanceof Composite composite ? composite.getChildren() : new Control[0]) {
      found.addAll(find(child, type));
    }
    return found;
  }

  /**
   * A wizard dialog that opens without blocking and exposes buttonPressed, so tests can press Next
   * or Finish directly.
   */
  private static final class Dialog extends WizardDialog {
    Dialog(IWizard wizard) {
      super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
      setBlockOnOpen(false);
    }

    void press(int buttonId) {
      buttonPressed(buttonId);
    }
  }
}
