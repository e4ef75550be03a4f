// Stand-in for host code (not the real host): CDO native implementation of Component.
package org.polarsys.capella.core.data.cs;

import org.eclipse.emf.ecore.EClass;
import org.polarsys.kitalpha.emde.model.ElementImpl;

public class ComponentImpl extends ElementImpl implements Component {
    @Override
    protected EClass eStaticClass() {
        return (EClass) CsPackage.eINSTANCE.getEClassifier("Component");
    }
}
