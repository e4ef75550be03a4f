// Stand-in for host code (not the real host): library manager keeping the registered library providers.
package org.polarsys.capella.common.libraries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.polarsys.capella.common.libraries.provider.ILibraryProviderListener;

public class LibraryManager implements ILibraryManager, ILibraryProviderListener {
    private List<Object> providers;

    public synchronized List<Object> getProviders() {
        if (providers == null) {
            List<Object> read = new ArrayList<>();
            for (IConfigurationElement element : Platform.getExtensionRegistry()
                    .getConfigurationElementsFor("host.standin.libraryProvider")) {
                if (!"provider".equals(element.getName())) {
                    continue;
                }
                try {
                    read.add(element.createExecutableExtension("class"));
                } catch (CoreException e) {
                    Platform.getLog(LibraryManager.class).log(e.getStatus());
                }
            }
            providers = Collections.unmodifiableList(read);
        }
        return providers;
    }

    @Override
    public synchronized void onLibraryProviderChanged(LibraryProviderEvent event) {
        providers = null;
    }
}
