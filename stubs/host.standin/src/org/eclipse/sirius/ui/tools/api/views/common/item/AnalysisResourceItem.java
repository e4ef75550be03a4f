// Stand-in for host code (not the real host): explorer item wrapping an analysis resource.
package org.eclipse.sirius.ui.tools.api.views.common.item;

public interface AnalysisResourceItem {
    Object getWrappedObject();
}
