// Stand-in for host code (not the real host): validates names of workspace resources.
package org.polarsys.capella.core.model.handler.command;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CapellaResourceNamingHelper {
    public static IStatus validateName(String name, int type) {
        if (name == null || name.isBlank()) {
            return Status.error("The name must not be empty.");
        }
        return ResourcesPlugin.getWorkspace().validateName(name, type);
    }
}
