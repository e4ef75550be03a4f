// Stand-in for host code (not the real host): EPackage built in code for RepositoryConfig.
package fr.brarivan.dsl.viewpoint.collab.model.cdoconfig;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

import host.standin.CodePackage;

public class CdoconfigPackage extends CodePackage {
    public static final String eNS_URI = "http://host.standin/cdoconfig/1.0";
    public static final CdoconfigPackage eINSTANCE = new CdoconfigPackage();

    private CdoconfigPackage() {
        super(eNS_URI, "cdoconfig", new Factory());
        EClass config = addClass("RepositoryConfig", RepositoryConfig.class, false);
        for (String name : new String[] { "hostLocation", "repositoryName" }) {
            addFeature(config, name, EcorePackage.Literals.ESTRING, false, false);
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
