// Stand-in for host code (not the real host): a representation (diagram, table, ...).
package org.eclipse.sirius.viewpoint;

import org.eclipse.emf.ecore.EObject;

public interface DRepresentation extends EObject {
}
