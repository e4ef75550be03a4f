// Stand-in for host code (not the real host): capability owning scenarios.
package org.polarsys.capella.core.data.interaction;

import org.eclipse.emf.common.util.EList;
import org.polarsys.kitalpha.emde.model.Element;

public interface AbstractCapability extends Element {
    EList<Scenario> getOwnedScenarios();
}
