// Stand-in for host code (not the real host): the host's delete, which runs the registered delete hooks first.
package host.standin;

import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.polarsys.capella.core.model.handler.command.AbstractCapellaDeleteHook;

public final class Delete {
    private Delete() {
    }

    public static IStatus run(Collection<? extends EObject> elements) {
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("host.standin.abstractCapellaDeleteHook")) {
            try {
                IStatus status = ((AbstractCapellaDeleteHook) element.createExecutableExtension("class")).preDelete(elements);
                if (!status.isOK()) {
                    return status;
                }
            } catch (CoreException e) {
                return e.getStatus();
            }
        }
        elements.forEach(e -> EcoreUtil.delete(e, true));
        return Status.OK_STATUS;
    }
}
