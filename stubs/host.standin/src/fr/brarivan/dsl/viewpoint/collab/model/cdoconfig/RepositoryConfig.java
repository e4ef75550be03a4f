// Stand-in for host code (not the real host): connection settings of a shared repository.
package fr.brarivan.dsl.viewpoint.collab.model.cdoconfig;

import org.eclipse.emf.ecore.EObject;

public interface RepositoryConfig extends EObject {
    String getHostLocation();
    void setHostLocation(String value);
    String getRepositoryName();
    void setRepositoryName(String value);
}
