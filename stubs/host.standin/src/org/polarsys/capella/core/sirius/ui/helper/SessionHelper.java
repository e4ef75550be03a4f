// Stand-in for host code (not the real host): finds sessions, aird files and Capella projects.
package org.polarsys.capella.core.sirius.ui.helper;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.sirius.business.api.session.danalysis.DAnalysisSession;
import org.polarsys.capella.core.data.capellamodeller.Library;
import org.polarsys.capella.core.data.capellamodeller.Project;

import host.standin.SharedSession;

public class SessionHelper {
    public static Project getCapellaProject(Session session) {
        Project library = null;
        for (Resource resource : session.getSemanticResources()) {
            for (EObject root : resource.getContents()) {
                if (root instanceof Library) {
                    library = library == null ? (Project) root : library;
                } else if (root instanceof Project) {
                    return (Project) root;
                }
            }
        }
        return library;
    }

    public static IFile getFirstAnalysisFile(DAnalysisSession session) {
        Resource sessionResource = session.getSessionResource();
        if (sessionResource == null || !sessionResource.getURI().isPlatformResource()) {
            return null;
        }
        return ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(sessionResource.getURI().toPlatformString(true)));
    }

    public static Session getSession(IFile file) {
        Session session = SessionManager.INSTANCE.getExistingSession(URI.createPlatformResourceURI(file.getFullPath().toString(), true));
        return session != null ? session : SharedSession.getSession(file);
    }
}
