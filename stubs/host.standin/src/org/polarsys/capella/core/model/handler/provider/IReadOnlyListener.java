// Stand-in for host code (not the real host): a UI part that can be made read-only.
package org.polarsys.capella.core.model.handler.provider;

public interface IReadOnlyListener {
    void setEnabled(boolean enabled);

    void refreshTitleBar();
}
