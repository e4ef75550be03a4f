// Stand-in for host code (not the real host): base of the Capella property sections.
package org.polarsys.capella.core.ui.properties.sections;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.polarsys.capella.core.model.handler.helpers.CapellaAdapterHelper;
import org.polarsys.capella.core.model.handler.provider.IReadOnlyListener;
import org.polarsys.capella.core.model.handler.provider.IReadOnlySectionHandler;
import host.standin.Extensions;

public abstract class AbstractSection extends AbstractPropertySection implements IReadOnlyListener {
    private static List<IReadOnlySectionHandler> handlers;
    private EObject semanticElement;

    public abstract void loadData(EObject capellaElement);

    @Override
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);
        unregisterFromHandlers();
        if (selection instanceof IStructuredSelection
                && ((IStructuredSelection) selection).getFirstElement() instanceof EObject) {
            semanticElement = CapellaAdapterHelper
                    .resolveDescriptorOrBusinessObject((EObject) ((IStructuredSelection) selection).getFirstElement());
            loadData(semanticElement);
            boolean lockedByOthers = false;
            for (IReadOnlySectionHandler handler : getHandlers()) {
                handler.register(semanticElement, this);
                lockedByOthers |= handler.isLockedByOthers(semanticElement);
            }
            setEnabled(!lockedByOthers);
        }
    }

    @Override
    public void dispose() {
        unregisterFromHandlers();
        super.dispose();
    }

    private void unregisterFromHandlers() {
        if (semanticElement != null) {
            for (IReadOnlySectionHandler handler : getHandlers()) {
                handler.unregister(semanticElement, this);
            }
            semanticElement = null;
        }
    }

    private static synchronized List<IReadOnlySectionHandler> getHandlers() {
        if (handlers == null) {
            handlers = Extensions.create("host.standin.iReadOnlySectionHandler", IReadOnlySectionHandler.class);
        }
        return handlers;
    }
}
