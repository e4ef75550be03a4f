// Stand-in for host code (not the real host): EMF helper functions.
package org.polarsys.capella.common.helpers;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.common.util.URI;

public class EcoreUtil2 {
    public static URI getURI(IFile file) {
        return URI.createPlatformResourceURI(file.getFullPath().toString(), true);
    }
}
