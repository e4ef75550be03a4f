// Stand-in for host code (not the real host): the example host application, a shared sample model, bob's lock and the workbench.
package host.standin.example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.core.commands.common.CommandException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.eresource.CDOResourceFolder;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CommitException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.net4j.util.concurrent.IRWLockManager.LockType;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.views.properties.PropertySheet;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.osgi.framework.Bundle;
import org.polarsys.capella.common.libraries.ILibraryManager;
import org.polarsys.capella.common.libraries.LibraryManager;
import org.polarsys.capella.core.libraries.model.ModelIdentifier;
import org.polarsys.capella.core.libraries.provider.AbstractCapellaProvider;
import org.polarsys.kitalpha.emde.model.Element;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.lock.CDOLockManager;
import fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils.CDOConfigUtils;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;
import host.standin.CommitHistory;
import host.standin.SampleModel;
import host.standin.SharedSession;
import host.standin.Transition;

/**
 * Example application that prepares a shared sample model, then starts the IDE workbench and
 * returns its result. First it commits the model as bob, keeps bob's own transaction, creates the
 * local handle, registers the console commands and locks Sensor as bob. A daemon console thread
 * waits for a workbench page and shows the explorer. If a name follows -open in the arguments, it
 * opens a session as that user, then runs each non-blank stdin line as a command. run() splits a
 * line on whitespace and looks up the first word. When the workbench is running, it executes the
 * command on the UI thread through syncExec, and it prints runtime failures instead of letting
 * them escape. find() searches bob's repository breadth-first through folders, resources and
 * contents and returns the first element whose name matches. alice() maps that element's CDO id
 * into the open shared session's transaction, so one name addresses the same element from both
 * users' views.
 */
public class ExampleHost implements IApplication {
    public static final String EXPLORER_ID = "capella.project.explorer";
    private static final String PLUGIN_ID = "com.galtador.mde.melody.collab.ui";
    private final Map<String, Consumer<String[]>> commands = new LinkedHashMap<>();
    private CDOTransaction bob;
    private IFile handle;
    private IApplication workbench;

    @Override
    public Object start(IApplicationContext context) throws Exception {
        RepositoryConfig config = CDOConfigUtils.createDefaultRepositoryConfig();
        SampleModel.commit(config, "bob", "Sample");
        bob = new CDORepositoryManager(config, "bob").getOrCreateTransaction(new ResourceSetImpl(), Optional.empty(), Map.of());
        handle = SampleModel.createLocalHandle(config, "Sample");
        addCommands();
        run("lock Sensor");
        List<String> appArgs = Arrays.asList((String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS));
        int user = appArgs.indexOf("-open");
        Thread console = new Thread(() -> console(user >= 0 && user + 1 < appArgs.size() ? appArgs.get(user + 1) : null),
                "example host console");
        console.setDaemon(true);
        console.start();
        workbench = (IApplication) Platform.getExtensionRegistry()
                .getExtension("org.eclipse.core.runtime.applications", "org.eclipse.ui.ide.workbench")
                .getConfigurationElements()[0].getChildren("run")[0].createExecutableExtension("class");
        return workbench.start(context);
    }

    private void addCommands() {
        commands.put("wizard", args -> {
            var wb = PlatformUI.getWorkbench();
            var descriptor = Arrays.asList(wb.getNewWizardRegistry(), wb.getImportWizardRegistry(), wb.getExportWizardRegistry())
                    .stream().map(r -> r.findWizard(args[1])).filter(Objects::nonNull).findFirst().orElseThrow();
            try {
                var wizard = descriptor.createWizard();
                wizard.init(wb, StructuredSelection.EMPTY);
                var dialog = new org.eclipse.jface.wizard.WizardDialog(wb.getWorkbenchWindows()[0].getShell(), wizard);
                dialog.setBlockOnOpen(false);
                dialog.open();
                dialog.getShell().addDisposeListener(e -> print(args[1] + (dialog.getReturnCode() == 0 ? " finished" : " cancelled")));
                print("opened wizard " + descriptor.getLabel());
            } catch (org.eclipse.core.runtime.CoreException e) {
                print(e.getMessage());
            }
        });
        commands.put("open", args -> {
            SharedSession session = SharedSession.open(handle, args[1]);
            refreshExplorer();
            if (explorer() != null) {
                explorer().expandToLevel(handle, AbstractTreeViewer.ALL_LEVELS);
            }
            print("opened " + session.getSessionResource().getURI() + " as " + args[1] + ", semantic resources: "
                    + session.getSemanticResources().size());
        });
        commands.put("close", args -> {
            SharedSession session = SharedSession.getSession(handle);
            if (session != null) {
                session.close(new NullProgressMonitor());
            }
            refreshExplorer();
            print(session == null ? "no open session" : "closed " + session.getSessionResource().getURI());
        });
        commands.put("lock", args -> print("bob locked "
                + CDOLockManager.INSTANCE.acquireLock(List.of(find(args[1])), true, false).size() + " element: " + args[1]));
        commands.put("release", args -> {
            CDOObject object = find(args[1]);
            bob.unlockObjects(List.of(object), LockType.WRITE);
            print("bob released " + args[1] + ", still locked: " + object.cdoWriteLock().isLocked());
        });
        SessionCommands.addTo(commands, handle);
        commands.put("remote-aird", args -> {
            IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(args[1]));
            print("remote aird " + file.getFullPath() + ": " + callManager("isRemoteAirdFile", IFile.class, file));
        });
        commands.put("remote-resource", args -> {
            URI uri = URI.createURI(args[1]);
            Resource resource = SessionManager.INSTANCE.getSessions().stream()
                    .map(s -> s.getTransactionalEditingDomain().getResourceSet().getResource(uri, false)).filter(Objects::nonNull)
                    .findFirst().orElseGet(() -> new ResourceSetImpl().getResource(uri, true));
            print("remote resource " + uri + ": " + callManager("isRemoteResource", Resource.class, resource));
        });
        commands.put("libraries", args -> {
            SharedSession session = SharedSession.getSession(handle);
            if (session == null) {
                print("no open session");
                return;
            }
            for (Object provider : ((LibraryManager) ILibraryManager.INSTANCE).getProviders()) {
                print("libraries of " + session.getSessionResource().getURI() + ": " + ((AbstractCapellaProvider) provider)
                        .getAvailableModels(session.getTransactionalEditingDomain()).stream().map(i -> ((ModelIdentifier) i).getUri()).toList());
            }
        });
        for (String name : List.of("edit", "add-scenario", "delete")) {
            commands.put(name, args -> print(ModelCommands.run(SharedSession.getSession(handle), args)));
        }
        commands.put("dump", args -> {
            page().activate(page().findView(EXPLORER_ID));
            ((CommonNavigator) page().findView(EXPLORER_ID)).selectReveal(new StructuredSelection(handle.getProject()));
            try {
                PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("com.galtador.mde.melody.collab.ui.dumpToLocal", null);
            } catch (CommandException e) {
                throw new IllegalStateException(e);
            }
            print("projects: " + Arrays.stream(ResourcesPlugin.getWorkspace().getRoot().getProjects()).map(IProject::getName).toList());
        });
        commands.put("local-sample", args -> print("wrote the local model project " + SampleModel.createLocalProject(args[1]).getName()
                + " (" + args[1] + ".aird, " + args[1] + ".capella); export it with File > Export > Export Model to Remote Repository"));
        commands.put("exit", args -> PlatformUI.getWorkbench().close());
        commands.put("properties", args -> {
            page().activate(page().findView(EXPLORER_ID));
            explorer().setSelection(new StructuredSelection(alice(args[1])), true);
            try {
                page().showView(IPageLayout.ID_PROP_SHEET, null, IWorkbenchPage.VIEW_VISIBLE);
                if (page().findView(IPageLayout.ID_PROP_SHEET) instanceof PropertySheet sheet
                        && sheet.getCurrentPage() instanceof TabbedPropertySheetPage tabs) {
                    print(NameSection.title(tabs));
                }
            } catch (PartInitException e) {
                print(e.getMessage());
            }
        });
        commands.put("rename", args -> {
            EditingDomain domain = SharedSession.getSession(handle).getTransactionalEditingDomain();
            EObject object = alice(args[1]);
            Command command = SetCommand.create(domain, object, object.eClass().getEStructuralFeature("name"), args[2]);
            boolean can = command.canExecute();
            if (can) {
                domain.getCommandStack().execute(command);
                refreshExplorer();
            }
            print(can ? "alice renamed " + args[1] + " to " + args[2] : "alice cannot set properties of " + args[1]);
        });
        commands.put("toolbar", args -> {
            IContributionItem[] items = page().findView(EXPLORER_ID).getViewSite().getActionBars().getToolBarManager().getItems();
            for (int i = 0; i < items.length; i++) {
                if (items[i] instanceof ActionContributionItem item) {
                    if (args.length > 1 && args[1].equals("" + i)) {
                        item.getAction().run();
                    }
                    print("toolbar " + i + ": " + item.getAction().getToolTipText() + (item.getAction().isChecked() ? " (checked)" : ""));
                }
            }
            print("explorer shows " + shown(explorer().getTree().getItems()));
        });
        commands.put("history-filters", args -> CommitHistory.filters()
                .forEach((id, filter) -> print("commit history filter " + id + ": " + filter.getClass().getName())));
        addTransitionCommands();
        addViewCommands();
    }

    private void addViewCommands() {
        commands.put("label", args -> label(explorer().getTree().getItems(), args[1]));
        commands.put("bob-add-child", args -> {
            String name = args[args.length - 1];
            CDOObject parent = find(String.join(" ", Arrays.copyOfRange(args, 1, args.length - 1)));
            EReference feature = parent.eClass().getEAllContainments().stream()
                    .filter(r -> r.isMany() && !r.getEReferenceType().isAbstract()).findFirst().orElseThrow();
            EObject child = EcoreUtil.create(feature.getEReferenceType());
            child.eSet(child.eClass().getEStructuralFeature("name"), name);
            ((List<EObject>) parent.eGet(feature)).add(child);
            try {
                bob.commit();
            } catch (CommitException e) {
                throw new IllegalStateException(e);
            }
            print("bob committed " + child.eClass().getName() + " " + name + " under " + parent.eGet(parent.eClass().getEStructuralFeature("name")));
        });
    }

    private static void label(TreeItem[] items, String name) {
        for (TreeItem item : items) {
            if (item.getText().startsWith(name)) {
                print("explorer label: " + item.getText() + ", image " + (item.getImage() == null ? "none" : item.getImage().getBounds().width + "px"));
            }
            label(item.getItems(), name);
        }
    }

    private void addTransitionCommands() {
        commands.put("transition", args -> {
            Transition transition = new Transition(alice(args[1]));
            try {
                IStatus status = transition.transition();
                Collection<?> locks = (Collection<?>) transition.get("PREVENTIVE_LOCKS");
                print("transition of " + args[1] + (status.isOK() ? " done" : " cancelled") + ", preventive locks: " + (locks == null ? "none"
                        : locks.stream().map(o -> ((Element) o).getName() + (((CDOObject) o).cdoWriteLock().isLocked() ? " kept" : " released")).toList()));
            } catch (CoreException e) {
                throw new IllegalStateException(e);
            }
        });
        commands.put("transform", args -> {
            try {
                CDOObject result = (CDOObject) new Transition(alice(args[1])).transform(false);
                print("transformed " + args[1] + " into " + ((Element) result.eContainer()).getName() + ", locked by alice: "
                        + result.cdoWriteLock().isLocked());
            } catch (Exception e) {
                print("transform of " + args[1] + " cancelled: " + e.getMessage());
            }
        });
        commands.put("bob-edit", args -> {
            CDOObject object = find(args[1]);
            object.eSet(object.eClass().getEStructuralFeature("name"), args[2]);
            try {
                bob.commit();
                print("bob renamed " + args[1] + " to " + args[2] + " and committed");
            } catch (CommitException e) {
                bob.rollback();
                print("bob's commit failed: " + e.getMessage());
            }
        });
    }

    private static Object callManager(String method, Class<?> type, Object arg) {
        try {
            Class<?> manager = Platform.getBundle(PLUGIN_ID).loadClass("com.galtador.mde.melody.collab.MelodyCDORepositoryManager");
            return manager.getMethod(method, type).invoke(manager.getMethod("getInstance").invoke(null), arg);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void stop() {
        workbench.stop();
    }

    private void console(String user) {
        try {
            while (page() == null) {
                Thread.sleep(200);
            }
            PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
                try {
                    page().showView(EXPLORER_ID);
                } catch (PartInitException e) {
                    print(e.getMessage());
                }
            });
            if (user != null) {
                run("open " + user);
            }
            Bundle plugin = Platform.getBundle(PLUGIN_ID);
            print(PLUGIN_ID + (plugin.getState() == Bundle.ACTIVE ? " is active" : " state: " + plugin.getState()));
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (!line.isBlank()) {
                    run(line.trim());
                }
            }
        } catch (Exception e) {
            print("console stopped: " + e);
        }
    }

    private void run(String line) {
        String[] args = line.split("\\s+");
        Consumer<String[]> command = commands.get(args[0]);
        Runnable action = () -> {
            try {
                if (command == null) {
                    print("unknown command " + args[0] + ", commands: " + commands.keySet());
                } else {
                    command.accept(args);
                }
            } catch (RuntimeException e) {
                print(line + " failed: " + e);
            }
        };
        if (PlatformUI.isWorkbenchRunning()) {
            PlatformUI.getWorkbench().getDisplay().syncExec(action);
        } else {
            action.run();
        }
    }

    private CDOObject find(String name) {
        Deque<EObject> todo = new ArrayDeque<>(bob.getRootResource().getContents());
        while (!todo.isEmpty()) {
            EObject object = todo.pop();
            if (object instanceof CDOResourceFolder folder) {
                todo.addAll(folder.getNodes());
            } else if (object instanceof CDOResource resource) {
                todo.addAll(resource.getContents());
            } else {
                EStructuralFeature feature = object.eClass().getEStructuralFeature("name");
                if (feature != null && name.equals(object.eGet(feature))) {
                    return (CDOObject) object;
                }
                todo.addAll(object.eContents());
            }
        }
        throw new IllegalArgumentException("no element named " + name);
    }

    private EObject alice(String name) {
        return SharedSession.getSession(handle).getTransaction().getObject(find(name).cdoID());
    }

    private static List<String> shown(TreeItem[] items) {
        List<String> names = new ArrayList<>();
        for (TreeItem item : items) {
            names.add(item.getText());
            if (item.getExpanded()) {
                names.addAll(shown(item.getItems()));
            }
        }
        return names;
    }

    private static IWorkbenchPage page() {
        if (!PlatformUI.isWorkbenchRunning()) {
            return null;
        }
        IWorkbenchPage[] page = new IWorkbenchPage[1];
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
            var windows = PlatformUI.getWorkbench().getWorkbenchWindows();
            page[0] = windows.length == 0 ? null : windows[0].getActivePage();
        });
        return page[0];
    }

    private static CommonViewer explorer() {
        IWorkbenchPage page = page();
        return page != null && page.findView(EXPLORER_ID) instanceof CommonNavigator navigator ? navigator.getCommonViewer() : null;
    }

    private static void refreshExplorer() {
        if (explorer() != null) {
            explorer().refresh();
        }
    }

    private static void print(String text) {
        System.out.println("[example host] " + text);
    }
}
