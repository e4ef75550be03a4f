// Stand-in for host code (not the real host): the cross-referencer the host attaches to model objects.
package org.eclipse.sirius.common.tools.api.util;

import org.eclipse.emf.ecore.util.ECrossReferenceAdapter;

public class SiriusCrossReferenceAdapter extends ECrossReferenceAdapter {
}
