// Stand-in for host code (not the real host): listener told that library providers changed.
package org.polarsys.capella.common.libraries.provider;

public interface ILibraryProviderListener {
    void onLibraryProviderChanged(LibraryProviderEvent event);

    class LibraryProviderEvent {
    }
}
