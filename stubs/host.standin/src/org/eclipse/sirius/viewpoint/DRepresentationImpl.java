// Stand-in for host code (not the real host): CDO native implementation of DRepresentation.
package org.eclipse.sirius.viewpoint;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.internal.cdo.CDOObjectImpl;

public class DRepresentationImpl extends CDOObjectImpl implements DRepresentation {
    @Override
    protected EClass eStaticClass() {
        return (EClass) ViewpointPackage.eINSTANCE.getEClassifier("DRepresentation");
    }
}
