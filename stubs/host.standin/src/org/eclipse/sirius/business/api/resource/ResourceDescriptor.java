// Stand-in for host code (not the real host): the path of a representation's resource.
package org.eclipse.sirius.business.api.resource;

import org.eclipse.emf.common.util.URI;

public class ResourceDescriptor {
    private final URI resourceURI;

    public ResourceDescriptor(URI resourceURI) {
        this.resourceURI = resourceURI;
    }

    public URI getResourceURI() {
        return resourceURI;
    }
}
