// Stand-in for host code (not the real host): the Capella project explorer view.
package org.polarsys.capella.core.platform.sirius.ui.navigator.view;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import host.standin.Extensions;

public class CapellaCommonNavigator extends CommonNavigator implements ITabbedPropertySheetPageContributor {
    @Override
    public void createPartControl(Composite parent) {
        super.createPartControl(parent);
        IToolBarManager toolBar = getViewSite().getActionBars().getToolBarManager();
        Extensions.create("host.standin.explorerAction", IAction.class).forEach(toolBar::add);
        getViewSite().getActionBars().updateActionBars();
    }

    @Override
    public String getContributorId() {
        return getViewSite().getId();
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return adapter == IPropertySheetPage.class ? adapter.cast(new TabbedPropertySheetPage(this)) : super.getAdapter(adapter);
    }

    @Override
    protected CommonViewer createCommonViewerObject(Composite parent) {
        return new CapellaCommonViewer(getViewSite().getId(), parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
    }

    @Override
    public CapellaCommonViewer getCommonViewer() {
        return (CapellaCommonViewer) super.getCommonViewer();
    }

    public static class CapellaCommonViewer extends CommonViewer {
        public CapellaCommonViewer(String viewerId, Composite parent, int style) {
            super(viewerId, parent, style);
        }
    }
}
