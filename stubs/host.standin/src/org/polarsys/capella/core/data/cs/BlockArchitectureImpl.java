// Stand-in for host code (not the real host): CDO native implementation of BlockArchitecture.
package org.polarsys.capella.core.data.cs;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.polarsys.capella.core.data.interaction.AbstractCapability;
import org.polarsys.kitalpha.emde.model.ElementImpl;

public class BlockArchitectureImpl extends ElementImpl implements BlockArchitecture {
    @Override
    protected EClass eStaticClass() {
        return (EClass) CsPackage.eINSTANCE.getEClassifier("BlockArchitecture");
    }
    @Override
    @SuppressWarnings("unchecked")
    public EList<Component> getOwnedComponents() {
        return (EList<Component>) eGet(eClass().getEStructuralFeature("ownedComponents"), true);
    }
    @Override
    @SuppressWarnings("unchecked")
    public EList<Part> getOwnedParts() {
        return (EList<Part>) eGet(eClass().getEStructuralFeature("ownedParts"), true);
    }
    @Override
    @SuppressWarnings("unchecked")
    public EList<AbstractCapability> getOwnedCapabilities() {
        return (EList<AbstractCapability>) eGet(eClass().getEStructuralFeature("ownedCapabilities"), true);
    }
    @Override
    @SuppressWarnings("unchecked")
    public EList<BlockArchitecture> getAllocatingArchitectures() {
        // A stored list here, whereas Capella derives allocatingArchitectures from architecture
        // allocation links.
        return (EList<BlockArchitecture>) eGet(eClass().getEStructuralFeature("allocatingArchitectures"), true);
    }
}
