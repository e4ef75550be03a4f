// Stand-in for host code (not the real host): failure of a capabilities control.
package com.galtador.mde.capella.team.addons.control.model.result;

import org.eclipse.core.runtime.IStatus;

public class CapabilitiesControlFailureException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final String shortMessage;
    private final transient IStatus status;

    public CapabilitiesControlFailureException(String shortMessage, IStatus status) {
        super(status.getMessage(), status.getException());
        this.shortMessage = shortMessage;
        this.status = status;
    }

    public String getShortMessage() {
        return shortMessage;
    }

    public IStatus getStatus() {
        return status;
    }
}
