// Stand-in for host code (not the real host): example host commands checking remote resources and listing libraries.
package host.standin.example;

import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.polarsys.capella.common.libraries.ILibraryManager;
import org.polarsys.capella.common.libraries.LibraryManager;
import org.polarsys.capella.core.libraries.model.ModelIdentifier;
import org.polarsys.capella.core.libraries.provider.AbstractCapellaProvider;

public final class RemoteCommands {
    private RemoteCommands() {
    }

    public static void addTo(Map<String, Consumer<String[]>> commands, Consumer<String> print) {
        commands.put("remote-aird", args -> {
            IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(args[1]));
            print.accept("remote aird " + file.getFullPath() + ": " + call("isRemoteAirdFile", IFile.class, file));
        });
        commands.put("remote-resource", args -> {
            URI uri = URI.createURI(args[1]);
            Resource resource = SessionManager.INSTANCE.getSessions().stream()
                    .map(s -> s.getTransactionalEditingDomain().getResourceSet().getResource(uri, false)).filter(Objects::nonNull)
                    .findFirst().orElseGet(() -> new ResourceSetImpl().getResource(uri, true));
            print.accept("remote resource " + uri + ": " + call("isRemoteResource", Resource.class, resource));
        });
        commands.put("libraries", args -> {
            if (SessionManager.INSTANCE.getSessions().isEmpty()) {
                print.accept("no open session");
            }
            for (Session session : SessionManager.INSTANCE.getSessions()) {
                for (Object provider : ((LibraryManager) ILibraryManager.INSTANCE).getProviders()) {
                    print.accept("libraries of " + session.getSessionResource().getURI() + ": " + ((AbstractCapellaProvider) provider)
                            .getAvailableModels(session.getTransactionalEditingDomain()).stream().map(i -> ((ModelIdentifier) i).getUri()).toList());
                }
            }
        });
    }

    private static Object call(String method, Class<?> type, Object arg) {
        try {
            Class<?> manager = Platform.getBundle("com.galtador.mde.melody.collab.ui").loadClass("com.galtador.mde.melody.collab.MelodyCDORepositoryManager");
            return manager.getMethod(method, type).invoke(manager.getMethod("getInstance").invoke(null), arg);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
