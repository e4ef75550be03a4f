// Stand-in for host code (not the real host): checks on Capella sessions and models.
package org.polarsys.capella.core.platform.sirius.ui.session;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.sirius.viewpoint.DAnalysis;

public class CapellaSessionHelper {
    public static IStatus checkModelsFullCompliancy(URI uri) {
        try {
            Resource resource = new ResourceSetImpl().getResource(uri, true);
            return !resource.getContents().isEmpty() && resource.getContents().get(0) instanceof DAnalysis ? Status.OK_STATUS
                    : Status.error(uri.toPlatformString(true) + " holds no representations analysis");
        } catch (RuntimeException e) {
            return Status.error(uri.toPlatformString(true) + " cannot be read: " + e.getMessage(), e);
        }
    }
}
