// Stand-in for host code (not the real host): helpers between Sirius elements and CDO objects.
package fr.brarivan.dsl.viewpoint.collab.api.util;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.ecore.EObject;

public final class CDOSiriusUtil {
    private CDOSiriusUtil() {
    }

    public static CDOObject getSemanticCDOObject(EObject element) {
        if (element instanceof CDOObject cdoObject && cdoObject.cdoView() != null) {
            return cdoObject;
        }
        return null;
    }
}
