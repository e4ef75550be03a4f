// Stand-in for host code (not the real host): identifier of a Capella model by its URI.
package org.polarsys.capella.core.libraries.model;

import org.eclipse.emf.common.util.URI;
import org.polarsys.capella.common.libraries.IModelIdentifier;

public class ModelIdentifier implements IModelIdentifier {
    private final URI uri;

    public ModelIdentifier(URI uri) {
        this.uri = uri;
    }

    public URI getUri() {
        return uri;
    }
}
