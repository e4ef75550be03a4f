// Stand-in for host code (not the real host): CDO native implementation of Project.
package org.polarsys.capella.core.data.capellamodeller;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.polarsys.capella.core.data.cs.BlockArchitecture;
import org.polarsys.kitalpha.emde.model.ElementImpl;

public class ProjectImpl extends ElementImpl implements Project {
    @Override
    protected EClass eStaticClass() {
        return (EClass) CapellamodellerPackage.eINSTANCE.getEClassifier("Project");
    }
    @Override
    @SuppressWarnings("unchecked")
    public EList<BlockArchitecture> getOwnedArchitectures() {
        return (EList<BlockArchitecture>) eGet(eClass().getEStructuralFeature("ownedArchitectures"), true);
    }
}
