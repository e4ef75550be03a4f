// Stand-in for host code (not the real host): creates the contributions to the stand-in's extension points.
package host.standin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public final class Extensions {
    private Extensions() {
    }

    public static <T> List<T> create(String point, Class<T> type) {
        List<T> created = new ArrayList<>();
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(point)) {
            try {
                created.add(type.cast(element.createExecutableExtension("class")));
            } catch (CoreException | ClassCastException e) {
                Platform.getLog(Extensions.class).error("Cannot create a contribution to " + point, e);
            }
        }
        return created;
    }
}
