// Stand-in for host code (not the real host): controls the client's viewpoint versions against the repository's requirements.
package com.galtador.mde.capella.team.addons.control.model.util;

import com.galtador.mde.capella.team.addons.control.model.result.CapabilitiesControlFailureException;
import com.galtador.mde.capella.team.addons.control.model.result.ClientCapabilitiesControlResult;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.common.lob.CDOClob;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.osgi.framework.Version;

public class CapabilitiesController {
    // The requirements are a properties text resource of the repository: "kitalpha.<id>" or "sirius.<id>" = minimum version.
    private static final String REQUIREMENTS_PATH = "/capabilities.properties";
    private final CDOTransaction transaction;

    public CapabilitiesController(CDOTransaction transaction) {
        this.transaction = transaction;
    }

    public ClientCapabilitiesControlResult checkClientCapabilities(Map<String, Version> availableKitalphaViewpoints,
            Map<String, Version> availableSiriusViewpoints) {
        Properties requirements = readRequirements();
        List<String> problems = new ArrayList<>();
        for (String key : requirements.stringPropertyNames()) {
            int dot = key.indexOf('.');
            String kind = key.substring(0, Math.max(dot, 0));
            Map<String, Version> available = "kitalpha".equals(kind) ? availableKitalphaViewpoints
                    : "sirius".equals(kind) ? availableSiriusViewpoints : null;
            if (available == null) {
                continue;
            }
            String id = key.substring(dot + 1);
            Version required = Version.parseVersion(requirements.getProperty(key).trim());
            Version version = available.get(id);
            if (version == null) {
                problems.add("Missing " + kind + " viewpoint " + id + " (required version " + required + ").");
            } else if (version.compareTo(required) < 0) {
                problems.add(kind + " viewpoint " + id + " has version " + version + ", " + required + " is required.");
            }
        }
        return problems.isEmpty() ? new ClientCapabilitiesControlResult() : new ClientCapabilitiesControlResult.Failure(problems);
    }

    private Properties readRequirements() {
        Properties requirements = new Properties();
        if (!transaction.hasResource(REQUIREMENTS_PATH)) {
            return requirements;
        }
        CDOClob contents = transaction.getTextResource(REQUIREMENTS_PATH).getContents();
        if (contents != null) {
            try (Reader reader = contents.getContents()) {
                requirements.load(reader);
            } catch (IOException | RuntimeException e) {
                IStatus status = new Status(IStatus.ERROR, "host.standin", "Cannot read the repository's capability requirements.", e);
                throw new CapabilitiesControlFailureException(status.getMessage(), status);
            }
        }
        return requirements;
    }
}
