// Stand-in for host code (not the real host): failure reading a model's metadata, carrying a status.
package org.polarsys.capella.common.platform.sirius.ted;

import org.eclipse.core.runtime.IStatus;

public class MetadataException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final IStatus status;

    public MetadataException(IStatus status) {
        super(status.getMessage(), status.getException());
        this.status = status;
    }

    public IStatus getStatus() {
        return status;
    }
}
