// Stand-in for host code (not the real host): marker type of a session (aird) resource.
package org.eclipse.sirius.business.api.session.resource;

import org.eclipse.emf.ecore.resource.Resource;

public interface AirdResource extends Resource {
}
