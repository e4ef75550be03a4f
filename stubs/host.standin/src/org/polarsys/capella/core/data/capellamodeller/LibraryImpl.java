// Stand-in for host code (not the real host): CDO native implementation of Library.
package org.polarsys.capella.core.data.capellamodeller;

import org.eclipse.emf.ecore.EClass;

public class LibraryImpl extends ProjectImpl implements Library {
    @Override
    protected EClass eStaticClass() {
        return (EClass) CapellamodellerPackage.eINSTANCE.getEClassifier("Library");
    }
}
