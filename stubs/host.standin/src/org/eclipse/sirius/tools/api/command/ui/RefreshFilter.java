// Stand-in for host code (not the real host): marker of objects that filter representation refreshes.
package org.eclipse.sirius.tools.api.command.ui;

public interface RefreshFilter {
}
