// Stand-in for host code (not the real host): queries on a resource, from its URI.
package org.eclipse.sirius.business.api.query;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

public class ResourceQuery {
    private final Resource resource;

    public ResourceQuery(Resource resource) {
        this.resource = resource;
    }

    public boolean isAirdOrSrmResource() {
        return hasExtension("aird") || isSrmResource();
    }

    public boolean isSrmResource() {
        return hasExtension("srm");
    }

    private boolean hasExtension(String extension) {
        URI uri = resource == null ? null : resource.getURI();
        return uri != null && extension.equals(uri.fileExtension());
    }
}
