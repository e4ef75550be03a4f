package com.galtador.mde.melody.collab.query;

import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;

import org.eclipse.emf.ecore.resource.Resource;

/**
 * Queries on the local handle of a shared aird resource.
 */
public class CDOAirdResourceQuery {

  private final Resource resource;

  public CDOAirdResourceQuery(Resource resource) {
    this.resource = resource;
  }

  /**
   * @return <code>true</code> if the resource holds the repository configuration of a shared aird.
   */
  public boolean isRemoteResource() {
    // A null resource or empty contents give false. Only the first root object is checked.
    return resource != null && !resource.getContents().isEmpty() && resource.getContents().get(0) instanceof RepositoryConfig;
  }
}
