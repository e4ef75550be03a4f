// Stand-in for host code (not the real host): builds repository configurations from the settings.
package fr.brarivan.dsl.viewpoint.collab.api.model.cdoconfig.utils;

import org.eclipse.emf.ecore.EClass;

import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.CdoconfigPackage;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

public final class CDOConfigUtils {
    private CDOConfigUtils() {
    }

    public static RepositoryConfig createDefaultRepositoryConfig() {
        EClass eClass = (EClass) CdoconfigPackage.eINSTANCE.getEClassifier("RepositoryConfig");
        RepositoryConfig config = (RepositoryConfig) CdoconfigPackage.eINSTANCE.getEFactoryInstance().create(eClass);
        config.setHostLocation(System.getProperty("host.standin.repository.location", "localhost:2036"));
        config.setRepositoryName(System.getProperty("host.standin.repository.name", "repoCapella"));
        return config;
    }
}
