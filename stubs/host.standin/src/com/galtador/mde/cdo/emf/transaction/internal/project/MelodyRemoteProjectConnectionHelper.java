// Stand-in for host code (not the real host): connects a local project to a shared project.
package com.galtador.mde.cdo.emf.transaction.internal.project;

import com.galtador.mde.capella.team.addons.control.model.result.ClientCapabilitiesControlFailureException;
import com.galtador.mde.capella.team.addons.control.model.result.ClientCapabilitiesControlResult;
import com.galtador.mde.capella.team.addons.control.model.util.CapabilitiesController;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.util.RemoteProjectConnectionHelper;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.sirius.business.api.session.Session;
import org.osgi.framework.Version;

public class MelodyRemoteProjectConnectionHelper extends RemoteProjectConnectionHelper {
    public MelodyRemoteProjectConnectionHelper(String projectName, CDORepositoryManager repositoryManager,
            String remoteResourcePath, CDOTransaction transaction, IProgressMonitor monitor) {
        super(projectName, repositoryManager, remoteResourcePath, transaction, monitor);
    }

    public static Map<String, Version> computeAvailableKitalphaViewpointVersions() {
        return new HashMap<>();
    }

    public static Map<String, Version> computeAvailableSiriusViewpointVersions() {
        return new HashMap<>();
    }

    @Override
    public Session connect(ICoreRunnable projectCreation) throws CoreException {
        if (new CapabilitiesController(transaction).checkClientCapabilities(computeAvailableKitalphaViewpointVersions(),
                computeAvailableSiriusViewpointVersions()) instanceof ClientCapabilitiesControlResult.Failure failure) {
            throw new ClientCapabilitiesControlFailureException(failure);
        }
        return super.connect(projectCreation);
    }
}
