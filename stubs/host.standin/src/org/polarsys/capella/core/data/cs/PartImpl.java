// Stand-in for host code (not the real host): CDO native implementation of Part.
package org.polarsys.capella.core.data.cs;

import org.eclipse.emf.ecore.EClass;
import org.polarsys.capella.common.data.modellingcore.AbstractType;
import org.polarsys.kitalpha.emde.model.ElementImpl;

public class PartImpl extends ElementImpl implements Part {
    @Override
    protected EClass eStaticClass() {
        return (EClass) CsPackage.eINSTANCE.getEClassifier("Part");
    }
    @Override
    public AbstractType getAbstractType() {
        return (AbstractType) eGet(eClass().getEStructuralFeature("abstractType"), true);
    }
    @Override
    public void setAbstractType(AbstractType value) {
        eSet(eClass().getEStructuralFeature("abstractType"), value);
    }
}
