// Stand-in for host code (not the real host): failure of the control of the client's capabilities.
package com.galtador.mde.capella.team.addons.control.model.result;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class ClientCapabilitiesControlFailureException extends CapabilitiesControlFailureException {
    private static final long serialVersionUID = 1L;
    private static final String PLUGIN_ID = "host.standin";

    public ClientCapabilitiesControlFailureException(ClientCapabilitiesControlResult.Failure failure) {
        super("The client does not have the capabilities required by the repository.", toStatus(failure));
    }

    private static IStatus toStatus(ClientCapabilitiesControlResult.Failure failure) {
        MultiStatus status = new MultiStatus(PLUGIN_ID, 0,
                failure.getProblems().size() + " capabilities required by the repository are missing on the client.", null);
        for (String problem : failure.getProblems()) {
            status.add(new Status(IStatus.ERROR, PLUGIN_ID, problem));
        }
        return status;
    }
}
