// Stand-in for host code (not the real host): action closing Sirius sessions.
package org.polarsys.capella.core.sirius.ui.actions;

public class CloseSessionAction {
}
