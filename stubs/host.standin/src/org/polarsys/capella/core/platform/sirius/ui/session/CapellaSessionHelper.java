// Stand-in for host code (not the real host): checks on Capella sessions and models.
package org.polarsys.capella.core.platform.sirius.ui.session;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;

public class CapellaSessionHelper {
    public static IStatus checkModelsFullCompliancy(URI uri) {
        return Status.OK_STATUS;
    }
}
