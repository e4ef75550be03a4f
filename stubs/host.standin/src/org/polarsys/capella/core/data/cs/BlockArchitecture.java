// Stand-in for host code (not the real host): architecture level holding components, parts and capabilities.
package org.polarsys.capella.core.data.cs;

import org.eclipse.emf.common.util.EList;
import org.polarsys.capella.core.data.interaction.AbstractCapability;
import org.polarsys.kitalpha.emde.model.Element;

public interface BlockArchitecture extends Element {
    EList<Component> getOwnedComponents();
    EList<Part> getOwnedParts();
    EList<AbstractCapability> getOwnedCapabilities();
    EList<BlockArchitecture> getAllocatingArchitectures();
}
