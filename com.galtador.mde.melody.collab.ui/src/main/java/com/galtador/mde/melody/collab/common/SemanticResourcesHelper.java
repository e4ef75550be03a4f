package com.galtador.mde.melody.collab.common;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CDOURIUtil;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.sirius.business.api.query.ResourceQuery;

/**
 * Finds the semantic resources that a shared resource references.
 */
public class SemanticResourcesHelper {

  private SemanticResourcesHelper() {
  }

  /**
   * Follows the cross-references of the resource of the given URI, and of every resource reached, in the
   * given transaction.
   * 
   * @return the URIs of the semantic (not aird) resources reached.
   */
  public static Set<URI> getAllReferencedSemanticResources(CDOTransaction transaction, URI uri) {
    Set<URI> semanticResources = new HashSet<>();
    Set<Resource> visited = new HashSet<>();
    Deque<Resource> toVisit = new ArrayDeque<>();
    // The start resource is visited first, and only targets not yet visited are added, so it never
    // appears in the result.
    toVisit.add(transaction.getResource(CDOURIUtil.extractResourcePath(uri)));
    while (!toVisit.isEmpty()) {
      // pop takes from the head and add appends at the tail, so the walk is breadth first.
      Resource resource = toVisit.pop();
      // A resource can be queued several times before its first visit. This check walks it once
      // and stops cycles.
      if (!visited.add(resource)) {
        continue;
      }
      for (TreeIterator<EObject> contents = resource.getAllContents(); contents.hasNext();) {
        for (EObject target : contents.next().eCrossReferences()) {
          Resource targetResource = target.eResource();
          if (targetResource != null && !visited.contains(targetResource)) {
            toVisit.add(targetResource);
            // Aird and srm resources are still queued and walked. They are only left out of the
            // result.
            if (!new ResourceQuery(targetResource).isAirdOrSrmResource()) {
              semanticResources.add(targetResource.getURI());
            }
          }
        }
      }
    }
    return semanticResources;
  }
}
