// Stand-in for host code (not the real host): example host commands to add a representation, save with a description, list the last commit.
package host.standin.example;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.cdo.common.commit.CDOCommitInfo;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.sirius.ui.tools.api.dialogs.AnalysisSelectorFilteredItemsSelectionDialog;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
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
                DRepresentationDescriptor descriptor = session.addRepresentation(SessionHelper.getCapellaProject(session), "New Diagram");
                print("analyses offered: " + offered + ", added " + descriptor.getName() + " to " + descriptor.eContainer().eResource().getURI());
            } catch (OperationCanceledException e) {
                print("analyses offered: " + offered + ", cancelled, nothing added");
            }
        });
        commands.put("save", args -> {
            SharedSession session = SharedSession.getSession(handle);
            Saveable saveable = ((ISaveablesSource) session.getUISession()).getSaveables()[0];
            typeCommitDescription(args.length > 1 ? String.join(" ", args).substring(args[0].length()).trim() : null);
            NullProgressMonitor monitor = new NullProgressMonitor();
            try {
                saveable.doSave(monitor);
            } catch (CoreException e) {
                throw new IllegalStateException(e);
            }
            print(monitor.isCanceled() ? "save cancelled, dirty: " + saveable.isDirty() : "saved, last commit comment: "
                    + CommitHistory.lastCommitChanges(session).get(0).getAdapter(CDOCommitInfo.class).getComment());
        });
        commands.put("last-commit", args -> {
            for (CDOCommitInfoChange change : CommitHistory.lastCommitChanges(SharedSession.getSession(handle))) {
                print(label(change.getAdapter(EObject.class)) + " -> Element: " + label(Platform.getAdapterManager().loadAdapter(change, Element.class.getName()))
                        + ", DRepresentationDescriptor: " + label(Platform.getAdapterManager().loadAdapter(change, DRepresentationDescriptor.class.getName())));
            }
        });
    }

    private static String label(Object object) {
        if (!(object instanceof EObject eObject)) {
            return String.valueOf(object);
        }
        EStructuralFeature name = eObject.eClass().getEStructuralFeature("name");
        return eObject.eClass().getName() + (name == null ? "" : " " + eObject.eGet(name));
    }

    public static void selectAnalysis(String choice, List<String> offered) {
        answer(AnalysisSelectorFilteredItemsSelectionDialog.class, shell -> {
            Table table = widgets(shell, Table.class).get(0);
            if (table.getSelectionCount() == 0) {
                return false;
            }
            for (TableItem item : table.getItems()) {
                offered.add(item.getText());
            }
            table.deselectAll();
            offered.stream().filter(text -> choice != null && text.contains(choice)).findFirst().ifPresent(text -> table.select(offered.indexOf(text)));
            press(shell, table.getSelectionCount() > 0 ? IDialogConstants.OK_ID : IDialogConstants.CANCEL_ID);
            return true;
        });
    }

    public static void typeCommitDescription(String description) {
        answer(InputDialog.class, shell -> {
            widgets(shell, Text.class).get(0).setText(description == null ? "" : description);
            press(shell, description == null ? IDialogConstants.CANCEL_ID : IDialogConstants.OK_ID);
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

    private static void press(Shell shell, int buttonId) {
        widgets(shell, Button.class).stream().filter(button -> Integer.valueOf(buttonId).equals(button.getData())).findFirst().get()
                .notifyListeners(SWT.Selection, new Event());
    }

    private static <T extends Control> List<T> widgets(Composite parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite composite) {
                found.addAll(widgets(composite, type));
            }
        }
        return found;
    }

    private static void print(String text) {
        System.out.println("[example host] " + text);
    }
}
