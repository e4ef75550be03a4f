// Stand-in for host code (not the real host): the host's library manager.
package org.polarsys.capella.common.libraries;

public interface ILibraryManager {
    ILibraryManager INSTANCE = new LibraryManager();
}
