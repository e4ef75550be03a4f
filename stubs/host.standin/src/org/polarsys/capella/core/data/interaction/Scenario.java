// Stand-in for host code (not the real host): scenario owned by a capability.
package org.polarsys.capella.core.data.interaction;

import org.polarsys.kitalpha.emde.model.Element;

public interface Scenario extends Element {
}
