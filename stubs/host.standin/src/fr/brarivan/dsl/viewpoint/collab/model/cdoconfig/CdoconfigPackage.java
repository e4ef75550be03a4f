// Stand-in for host code (not the real host): EPackage built in code for RepositoryConfig.
package fr.brarivan.dsl.viewpoint.collab.model.cdoconfig;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class CdoconfigPackage extends EPackageImpl {
    public static final String eNS_URI = "http://host.standin/cdoconfig/1.0";
    public static final CdoconfigPackage eINSTANCE = new CdoconfigPackage();

    private CdoconfigPackage() {
        super(eNS_URI, new Factory());
        setName("cdoconfig");
        setNsPrefix("cdoconfig");
        setNsURI(eNS_URI);
        createResource(eNS_URI);
        EClass config = EcoreFactory.eINSTANCE.createEClass();
        config.setName("RepositoryConfig");
        config.setInstanceClass(RepositoryConfig.class);
        getEClassifiers().add(config);
        for (String name : new String[] { "hostLocation", "repositoryName" }) {
            EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
            attribute.setName(name);
            attribute.setEType(EcorePackage.Literals.ESTRING);
            config.getEStructuralFeatures().add(attribute);
        }
        EPackage.Registry.INSTANCE.put(eNS_URI, this);
    }

    private static class Factory extends EFactoryImpl {
        @Override
        public EObject create(EClass eClass) {
            return "RepositoryConfig".equals(eClass.getName()) ? new RepositoryConfigImpl() : super.create(eClass);
        }
    }
}
