// Stand-in for host code (not the real host): helpers on Capella block architectures.
package org.polarsys.capella.core.model.helpers;

import org.eclipse.emf.ecore.EObject;
import org.polarsys.capella.core.data.cs.BlockArchitecture;

public class BlockArchitectureExt {
    public static BlockArchitecture getRootBlockArchitecture(EObject element) {
        BlockArchitecture root = null;
        for (EObject current = element; current != null; current = current.eContainer()) {
            if (current instanceof BlockArchitecture) {
                root = (BlockArchitecture) current;
            }
        }
        return root;
    }

    public static EObject getActorPkg(BlockArchitecture architecture) {
        return null;
    }

    /**
     * Gives null whatever create is, while Capella's helper returns the actor package and makes
     * one when create is true.
     */
    public static EObject getActorPkg(BlockArchitecture architecture, boolean create) {
        return null;
    }

    public static EObject getFunctionPkg(BlockArchitecture architecture) {
        return null;
    }

    public static EObject getFunctionPkg(BlockArchitecture architecture, boolean create) {
        return null;
    }

    /**
     * Returns the architecture itself, not a package held inside it.
     */
    public static EObject getAbstractCapabilityPkg(BlockArchitecture architecture) {
        return architecture;
    }

    public static EObject getAbstractCapabilityPkg(BlockArchitecture architecture, boolean create) {
        return architecture;
    }

    public static EObject getDataPkg(BlockArchitecture architecture) {
        return null;
    }

    public static EObject getDataPkg(BlockArchitecture architecture, boolean create) {
        return null;
    }

    public static EObject getInterfacePkg(BlockArchitecture architecture) {
        return null;
    }

    public static EObject getInterfacePkg(BlockArchitecture architecture, boolean create) {
        return null;
    }
}
