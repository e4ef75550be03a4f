// Stand-in for host code (not the real host): library manager keeping the registered library providers.
package org.polarsys.capella.common.libraries;

import java.util.Collections;
import java.util.List;

import org.polarsys.capella.common.libraries.provider.ILibraryProviderListener;
import host.standin.Extensions;

public class LibraryManager implements ILibraryManager, ILibraryProviderListener {
    private List<Object> providers;

    public synchronized List<Object> getProviders() {
        if (providers == null) {
            providers = Collections.unmodifiableList(Extensions.create("host.standin.libraryProvider", Object.class));
        }
        return providers;
    }

    @Override
    public synchronized void onLibraryProviderChanged(LibraryProviderEvent event) {
        providers = null;
    }
}
