// Stand-in for host code (not the real host): root element of a Capella model.
package org.polarsys.capella.core.data.capellamodeller;

import org.eclipse.emf.common.util.EList;
import org.polarsys.capella.core.data.cs.BlockArchitecture;
import org.polarsys.kitalpha.emde.model.Element;

public interface Project extends Element {
    EList<BlockArchitecture> getOwnedArchitectures();
}
