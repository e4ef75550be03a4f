/*
 * Exercises the registered export wizard against a shared repository. open builds the wizard as
 * File > Export does, opens it without blocking and presses Connect; it records the session so
 * components() can read the repository back and cleanUp can close it. export picks how existing
 * shared resources are treated, presses Finish and spins the event loop while a polling timer
 * reads and dismisses the result dialog; failedFinish instead returns the first page's error.
 * Local models are changed on disk through load and editLocal, and each project created is tracked
 * for deletion after the test.
 */
package com.galtador.mde.melody.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtador.mde.melody.collab.ui.Messages;

import fr.brarivan.dsl.viewpoint.collab.ui.api.wizards.EnterRepositoryLocationWizardPage;
import host.standin.SampleModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.polarsys.capella.core.data.capellamodeller.Project;
import org.polarsys.capella.core.data.cs.BlockArchitecture;
import org.polarsys.capella.core.data.cs.Component;
import org.polarsys.capella.core.data.cs.CsPackage;

/** Local model projects exported to the shared repository through the registered export wizard. */
public class ExportWizardTest {
  private static final String KEEP = Messages.MelodySelectLocalProjectToExportWizardPage_noOverrideLabel;
  private static final String MERGE = Messages.MelodySelectLocalProjectToExportWizardPage_mergeLabel;
  /**
   * System property that one test sets to false to check that the merge choice is hidden; it is
   * cleared in finally so later tests see the default.
   */
  private static final String MERGE_ENABLED = "com.galtador.mde.melody.collab.export.override.diff.merge.strategy.enable";
  /**
   * Deleted in cleanUp; tests that export the same project again take it as projects.get(0), the
   * first project they created.
   */
  private final List<IProject> projects = new ArrayList<>();
  /**
   * One session per opened wizard, so session() reads through the one opened last.
   */
  private final List<CDOSession> sessions = new ArrayList<>();
  private IWorkbenchWizard wizard;

  @AfterEach
  public void cleanUp() throws Exception {
    for (IProject project : projects) {
      project.delete(true, null);
    }
    sessions.forEach(CDOSession::close);
  }

  @Test
  public void exportsALocalProjectIntoTheEmptyRepository() throws Exception {
    String[] result = export(KEEP, local("LocalExport"));
    // result[0] lists exported resources and must name both files of the new project, while
    // result[1], the list of resources not exported, must be empty.
    assertTrue(result[0].contains("/LocalExport/LocalExport.aird") && result[0].contains("/LocalExport/LocalExport.capella"), result[0]);
    assertEquals("", result[1]);
    assertEquals(Messages.MelodyExportModelToRemoteWizard_tooltipExportedResources, result[2]);
    assertEquals(Set.of("Controller"), components("LocalExport").keySet());
    CDOView view = session().openView();
    // The timestamp of the resource's revision finds the commit that wrote it, and that commit's
    // comment must start with the export prefix and the path.
    long time = view.getResource("/LocalExport/LocalExport.aird").cdoRevision(true).getTimeStamp();
    assertTrue(session().getCommitInfoManager().getCommitInfo(time).getComment().startsWith("[Export][Wizard] /LocalExport/LocalExport.aird"));
    view.close();
  }

  @Test
  public void keepLeavesAndReplaceOverwritesTheSharedResources() throws Exception {
    // After a first export, a local addition exported again with KEEP must leave the shared model
    // alone.
    export(KEEP, local("LocalKeep"));
    Object controller = components("LocalKeep").get("Controller");
    editLocal("LocalKeep", project -> component(project, "Added"));
    String[] kept = export(KEEP, projects.get(0));
    assertEquals("", kept[0]);
    // Only the text up to the first colon is compared, with the {0} placeholder removed, because
    // the list of paths follows the colon.
    assertEquals(Messages.MelodyExportModelToRemoteWizard_textResultNonOverriddenResources.replace("{0}", ""),
        kept[1].substring(0, kept[1].indexOf(':') + 1));
    assertTrue(kept[1].contains("/LocalKeep/LocalKeep.capella"), kept[1]);
    assertEquals(Set.of("Controller"), components("LocalKeep").keySet());
    // Replace exports the local model as new: the added component arrives, and Controller gets a
    // new repository id because its shared object is recreated.
    String[] replaced = export(Messages.MelodySelectLocalProjectToExportWizardPage_asNewLabel, projects.get(0));
    assertTrue(replaced[0].contains("/LocalKeep/LocalKeep.capella"), replaced[0]);
    assertEquals(Messages.MelodyExportModelToRemoteWizard_tooltipOverriddenResources, replaced[2]);
    Map<String, Object> after = components("LocalKeep");
    assertEquals(Set.of("Added", "Controller"), after.keySet());
    assertNotEquals(controller, after.get("Controller"));
  }

  @Test
  public void mergeAddsLocalElementsAndKeepsTheSharedOnes() throws Exception {
    export(MERGE, local("LocalMerge"));
    Object controller = components("LocalMerge").get("Controller");
    CDOTransaction transaction = session().openTransaction();
    // A component added directly in the repository, which the merge must keep.
    component((Project) transaction.getResource("/LocalMerge/LocalMerge.capella").getContents().get(0), "Shared");
    transaction.commit();
    editLocal("LocalMerge", project -> {
      component(project, "Local");
      ((BlockArchitecture) project.getOwnedArchitectures().get(0)).getOwnedComponents().get(0).setName("Ctrl2");
    });
    export(MERGE, projects.get(0));
    Map<String, Object> after = components("LocalMerge");
    assertEquals(Set.of("Ctrl2", "Local", "Shared"), after.keySet());
    // The renamed component keeps its repository id, so the merge updated the existing object
    // rather than replacing it; Shared stays and Local is added.
    assertEquals(controller, after.get("Ctrl2"));
  }

  @Test
  public void refusesInvalidSelectionsAndModels() throws Exception {
    IProject plain = ResourcesPlugin.getWorkspace().getRoot().getProject("LocalPlain");
    plain.create(null);
    plain.open(null);
    projects.add(plain);
    IProject team = local("LocalTeam");
    // The team nature next to the Capella nature makes the project refused; natures(noNature) with
    // no ids strips every nature.
    natures(team, "com.galtador.mde.teamforcapella.project.nature", "org.polarsys.capella.project.nature");
    IProject noNature = local("LocalNoNature");
    natures(noNature);
    // Each row holds the expected page message, then the projects to select; the first row selects
    // nothing.
    for (Object[] refused : new Object[][] { { Messages.MelodyExportModelToRemoteWizard_emptySelection },
        { Messages.MelodyExportModelToRemoteWizard_invalidSelection, plain },
        { Messages.MelodyExportModelToRemoteWizard_invalidSelection, team },
        { Messages.MelodyExportModelToRemoteWizard_invalidSelection, noNature } }) {
      // copyOfRange with IProject[].class turns the rest of the row into the varargs array; for
      // the first row the range is empty, so the selection is empty.
      WizardDialog dialog = open(Arrays.copyOfRange(refused, 1, refused.length, IProject[].class));
      assertFalse(button(dialog.getShell(), IDialogConstants.FINISH_LABEL).isEnabled());
      assertEquals(refused[0], page().getMessage());
      dialog.close();
    }
    // Both models are given the same project id, then one becomes a project and the other a
    // library, and merging the pair must ask for the Replace strategy.
    editLocal("LocalTeam", project -> project.setId(((Project) load("LocalNoNature", "capella").getContents().get(0)).getId()));
    natures(team, "org.polarsys.capella.project.nature");
    natures(noNature, "org.polarsys.capella.library.nature");
    assertTrue(failedFinish(MERGE, team, noNature).contains("please use the Replace strategy"));
    Resource aird = load("LocalTeam", "aird");
    // An .aird emptied and saved holds no analysis, which Finish must reject even with KEEP.
    aird.getContents().clear();
    aird.save(Collections.emptyMap());
    assertTrue(failedFinish(KEEP, team).contains("holds no representations analysis"));
    System.setProperty(MERGE_ENABLED, "false");
    try {
      WizardDialog dialog = open(team);
      assertTrue(find(dialog.getShell(), Button.class, new ArrayList<>()).stream().noneMatch(b -> MERGE.equals(b.getText())));
      dialog.close();
    } finally {
      System.clearProperty(MERGE_ENABLED);
    }
  }

  /**
   * Creates the sample project and tracks it so cleanUp deletes it.
   */
  private IProject local(String name) {
    IProject project = SampleModel.createLocalProject(name);
    projects.add(project);
    return project;
  }

  /**
   * setNatureIds replaces all natures, so calling with no ids removes every nature.
   */
  private static void natures(IProject project, String... ids) throws Exception {
    IProjectDescription description = project.getDescription();
    description.setNatureIds(ids);
    project.setDescription(description, null);
  }

  /**
   * Each call reads the workspace file into a new resource set, so loaded objects and edits are
   * not shared between calls.
   */
  private static Resource load(String project, String extension) {
    return new ResourceSetImpl().getResource(URI.createPlatformResourceURI(project + "/" + project + "." + extension, true), true);
  }

  /**
   * The edit is saved back to the workspace file, which the next export reads.
   */
  private static void editLocal(String name, Consumer<Project> edit) throws Exception {
    Resource resource = load(name, "capella");
    edit.accept((Project) resource.getContents().get(0));
    resource.save(Collections.emptyMap());
  }

  /**
   * A random id keeps added components from ever sharing an id; the component goes under the first
   * owned architecture.
   */
  private static void component(Project project, String name) {
    Component component = (Component) EcoreUtil.create((EClass) CsPackage.eINSTANCE.getEClassifier("Component"));
    component.setId(UUID.randomUUID().toString());
    component.setName(name);
    ((BlockArchitecture) project.getOwnedArchitectures().get(0)).getOwnedComponents().add(component);
  }

  private CDOSession session() {
    return sessions.get(sessions.size() - 1);
  }

  /** Names of the components of the shared project, with their repository ids. */
  private Map<String, Object> components(String name) {
    CDOView view = session().openView();
    Project project = (Project) view.getResource("/" + name + "/" + name + ".capella").getContents().get(0);
    // toMap throws on duplicate names, so component names within one shared project must be unique
    // for this to work.
    Map<String, Object> components = ((BlockArchitecture) project.getOwnedArchitectures().get(0)).getOwnedComponents().stream()
        .collect(Collectors.toMap(Component::getName, c -> ((CDOObject) c).cdoID()));
    view.close();
    return components;
  }

  private EnterRepositoryLocationWizardPage page() {
    // The repository location page is taken to be the wizard's first page.
    return (EnterRepositoryLocationWizardPage) wizard.getPages()[0];
  }

  /** Opens the registered wizard on the projects as File > Export does and connects to the repository. */
  private WizardDialog open(IProject... selection) throws Exception {
    wizard = PlatformUI.getWorkbench().getExportWizardRegistry()
        .findWizard("com.galtador.mde.melody.collab.ui.exportModelToRemoteWizard").createWizard();
    wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(selection));
    WizardDialog dialog = new WizardDialog(null, wizard);
    // Without blocking, open returns at once and the test drives the dialog itself.
    dialog.setBlockOnOpen(false);
    dialog.open();
    // Connect comes first, because the session recorded next is taken from the page's repository
    // manager.
    press(dialog.getShell(), "Connect");
    sessions.add(page().getRepositoryManager().getCurrentCDOSession());
    return dialog;
  }

  /** Finishes the wizard with the choice for existing resources; returns the error shown on the first page. */
  private String failedFinish(String choice, IProject... selection) throws Exception {
    WizardDialog dialog = open(selection);
    press(dialog.getShell(), choice);
    press(dialog.getShell(), IDialogConstants.FINISH_LABEL);
    // The page is read after the dialog closes; its error message stays on the page object.
    dialog.close();
    return page().getErrorMessage();
  }

  /** Exports with the choice and answers the result dialog: exported list, not exported list, tooltips. */
  private String[] export(String choice, IProject... selection) throws Exception {
    WizardDialog dialog = open(selection);
    press(dialog.getShell(), choice);
    Display display = Display.getCurrent();
    // The 60-second limit bounds both the polling timer and the event loop below.
    long end = System.currentTimeMillis() + 60_000;
    String[] result = new String[3];
    display.timerExec(100, new Runnable() {
      @Override
      public void run() {
        for (Shell shell : display.getShells()) {
          // The result dialog is recognised by its title.
          if (Messages.MelodyExportModelToRemoteWizard_dialogTitle.equals(shell.getText())) {
            List<Text> texts = find(shell, Text.class, new ArrayList<>());
            // The second Text holds the resources not exported; the tooltips of all labels are
            // joined, so a single tooltip comes back as is.
            result[1] = texts.get(1).getText();
            result[2] = find(shell, Label.class, new ArrayList<>()).stream().map(Label::getToolTipText)
                .filter(t -> t != null).collect(Collectors.joining());
            // Written last because the loop below stops as soon as result[0] is set, so the other
            // two slots are already filled by then.
            result[0] = texts.get(0).getText();
            press(shell, IDialogConstants.OK_LABEL);
            return;
          }
        }
        if (System.currentTimeMillis() < end) {
          display.timerExec(100, this);
        }
      }
    });
    // Events are then dispatched until the timer has read the result dialog or the time runs out;
    // a missing dialog fails the assertion below.
    press(dialog.getShell(), IDialogConstants.FINISH_LABEL);
    while (result[0] == null && System.currentTimeMillis() < end) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
    assertNotNull(result[0], "no result dialog");
    return result;
  }

  private static Button button(Shell shell, String text) {
    // The first button with exactly this label; get() throws if there is none, which fails the
    // test.
    return find(shell, Button.class, new ArrayList<>()).stream().filter(b -> text.equals(b.getText())).findFirst().get();
  }

  private static void press(Shell shell, String text) {
    Button button = button(shell, text);
    // setSelection comes before the Selection event so that radio and check buttons are actually
    // chosen when their listeners read their state; SWT push buttons ignore it.
    button.setSelection(true);
    button.notifyListeners(SWT.Selection, new Event());
  }

  /**
   * Depth-first: every matching control is added to found in tree order, so index 0 is the first
   * one in the tree.
   */
  private static <T extends Control> List<T> find(Composite parent, Class<T> type, List<T> found) {
    for (Control child : parent.getChildren()) {
      if (type.isInstance(child)) {
        found.add(type.cast(child));
      }
      if (child instanceof Composite composite) {
        find(composite, type, found);
      }
    }
    return found;
  }
}
