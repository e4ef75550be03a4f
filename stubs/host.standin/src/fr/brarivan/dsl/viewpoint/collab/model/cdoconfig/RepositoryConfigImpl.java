// Stand-in for host code (not the real host): CDO native implementation of RepositoryConfig.
package fr.brarivan.dsl.viewpoint.collab.model.cdoconfig;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.internal.cdo.CDOObjectImpl;

public class RepositoryConfigImpl extends CDOObjectImpl implements RepositoryConfig {
    @Override
    protected EClass eStaticClass() {
        return (EClass) CdoconfigPackage.eINSTANCE.getEClassifier("RepositoryConfig");
    }
    @Override
    public String getHostLocation() {
        return (String) eGet(eClass().getEStructuralFeature("hostLocation"), true);
    }
    @Override
    public void setHostLocation(String value) {
        eSet(eClass().getEStructuralFeature("hostLocation"), value);
    }
    @Override
    public String getRepositoryName() {
        return (String) eGet(eClass().getEStructuralFeature("repositoryName"), true);
    }
    @Override
    public void setRepositoryName(String value) {
        eSet(eClass().getEStructuralFeature("repositoryName"), value);
    }
}
