// Stand-in for host code (not the real host): recognizes Capella model resources by extension.
package org.polarsys.capella.core.model.handler.command;

import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

public class CapellaResourceHelper {
    private static final Set<String> CAPELLA_EXTENSIONS = Set.of("capella", "capellafragment", "melodymodeller",
            "melodyfragment");

    public static boolean isCapellaResource(Resource resource) {
        return resource != null && isCapellaResource(resource.getURI());
    }

    public static boolean isCapellaResource(URI uri) {
        return uri != null && uri.fileExtension() != null && CAPELLA_EXTENSIONS.contains(uri.fileExtension());
    }
}
