// Stand-in for host code (not the real host): viewpoint of a modelling language description.
package org.eclipse.sirius.viewpoint.description;

import org.eclipse.emf.ecore.EObject;

public interface Viewpoint extends EObject {
}
