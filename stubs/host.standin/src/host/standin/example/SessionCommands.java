// Stand-in for host code (not the real host): example host commands to add a representation, save with a description, list the last commit.
package host.standin.example;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.cdo.common.commit.CDOCommitInfo;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.sirius.ui.tools.api.dialogs.AnalysisSelectorFilteredItemsSelectionDialog;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISaveablesSource;
import org.eclipse.ui.Saveable;
import org.polarsys.capella.core.sirius.ui.helper.SessionHelper;
import org.polarsys.kitalpha.emde.model.Element;

import fr.brarivan.dsl.viewpoint.collab.api.commit.info.CDOCommitInfoChange;
import fr.brarivan.dsl.viewpoint.collab.internal.CommitFailedException;
import host.standin.CommitHistory;
import host.standin.SharedSession;

public final class SessionCommands {
    private SessionCommands() {
    }

    public static void addTo(Map<String, Consumer<String[]>> commands, IFile handle) {
        commands.put("add-representation", args -> {
            SharedSession session = SharedSession.getSession(handle);
            List<String> offered = new ArrayList<>();
            selectAnalysis(args.length > 1 ? args[1] : null, offered);
            try {
                EObject descriptor = session.addRepresentation(SessionHelper.getCapellaProject(session), "New Diagram");
                print("analyses offered: " + offered + ", added New Diagram to " + descriptor.eResource().getURI());
            } catch (OperationCanceledException e) {
                print("analyses offered: " + offered + ", cancelled, nothing added");
            }
        });
        commands.put("save", args -> {
            SharedSession session = SharedSession.getSession(handle);
            Saveable saveable = ((ISaveablesSource) session.getUISession()).getSaveables()[0];
            typeCommitDescription(args.length > 1 ? String.join(" ", args).substring(args[0].length() + 1) : null);
            NullProgressMonitor monitor = new NullProgressMonitor();
            try {
                saveable.doSave(monitor);
            } catch (CoreException e) {
                throw new IllegalStateException(e);
            } catch (CommitFailedException e) {
                print("commit failed, local changes " + (session.getTransaction().isDirty() ? "kept" : "rolled back"));
                return;
            }
            print(monitor.isCanceled() ? "save cancelled, dirty: " + saveable.isDirty() : "saved, last commit comment: "
                    + CommitHistory.lastCommitChanges(session).get(0).getAdapter(CDOCommitInfo.class).getComment());
        });
        commands.put("last-commit", args -> {
            IAdapterManager adapters = Platform.getAdapterManager();
            for (CDOCommitInfoChange change : CommitHistory.lastCommitChanges(SharedSession.getSession(handle))) {
                print(label(change.getAdapter(EObject.class)) + " -> Element: " + label(adapters.loadAdapter(change, Element.class.getName()))
                        + ", DRepresentationDescriptor: " + label(adapters.loadAdapter(change, DRepresentationDescriptor.class.getName())));
            }
        });
    }

    private static String label(Object object) {
        EStructuralFeature name = object instanceof EObject e ? e.eClass().getEStructuralFeature("name") : null;
        return object instanceof EObject e ? e.eClass().getName() + (name == null ? "" : " " + e.eGet(name)) : String.valueOf(object);
    }

    public static void selectAnalysis(String choice, List<String> offered) {
        answer(AnalysisSelectorFilteredItemsSelectionDialog.class, shell -> {
            Table table = find(shell, Table.class);
            if (table.getSelectionCount() == 0) {
                return false;
            }
            for (TableItem item : table.getItems()) {
                offered.add(item.getText());
            }
            table.deselectAll();
            offered.stream().filter(text -> choice != null && text.contains(choice)).findFirst().ifPresent(text -> table.select(offered.indexOf(text)));
            close(shell, table.getSelectionCount() > 0);
            return true;
        });
    }

    public static void typeCommitDescription(String description) {
        answer(InputDialog.class, shell -> {
            find(shell, Text.class).setText(description == null ? "" : description);
            close(shell, description != null);
            return true;
        });
    }

    private static void answer(Class<?> dialog, Predicate<Shell> action) {
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + 20000;
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (dialog.isInstance(shell.getData()) && shell.isVisible() && action.test(shell)) {
                        return;
                    }
                }
                if (System.currentTimeMillis() < end) {
                    display.timerExec(100, this);
                }
            }
        });
    }

    private static void close(Shell shell, boolean ok) {
        Composite parent = shell.getParent();
        if (ok) {
            shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
        } else {
            shell.close();
        }
        if (parent != null) {
            parent.getShell().forceActive(); // as a window manager does, so that the next dialog has its parent
        }
    }

    private static <T> T find(Control control, Class<T> type) {
        T found = type.isInstance(control) ? type.cast(control) : null;
        for (Control child : control instanceof Composite composite ? composite.getChildren() : new Control[0]) {
            found = found == null ? find(child, type) : found;
        }
        return found;
    }

    private static void print(String text) {
        System.out.println("[example host] " + text);
    }
}
