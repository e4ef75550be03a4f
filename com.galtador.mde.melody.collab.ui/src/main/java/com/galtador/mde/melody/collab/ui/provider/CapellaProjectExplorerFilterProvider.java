/*
 * Exposes the viewer filters of the Capella project explorer to a commit history tree viewer. Each
 * instance creates its own navigator content service for the "capella.project.explorer" id, and
 * that service's filter service answers both the list of visible filter descriptors and the
 * mapping from a descriptor to its filter. After dispose releases the content service and clears
 * the filter service, neither method can be used.
 */
package com.galtador.mde.melody.collab.ui.provider;

import fr.brarivan.dsl.viewpoint.collab.ui.api.views.ICommitHistoryTreeViewerFiltersProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.ui.navigator.ICommonFilterDescriptor;
import org.eclipse.ui.navigator.INavigatorContentService;
import org.eclipse.ui.navigator.INavigatorFilterService;
import org.eclipse.ui.navigator.NavigatorContentServiceFactory;

public class CapellaProjectExplorerFilterProvider implements ICommitHistoryTreeViewerFiltersProvider {

    private INavigatorContentService contentService = NavigatorContentServiceFactory.INSTANCE.createContentService("capella.project.explorer");

    private INavigatorFilterService filterService = contentService.getFilterService();

    public Function<ICommonFilterDescriptor, ViewerFilter> getDescriptorToFilterMappingFunction() {
        // The lambda reads filterService each time it is applied, so a function obtained earlier
        // stops working once dispose clears the field.
        return desc -> filterService.getViewerFilter(desc);
    }

    public Collection<ICommonFilterDescriptor> getAvailableViewerFiltersDescriptors() {
        final List<ICommonFilterDescriptor> filterDescList = Arrays.asList(filterService.getVisibleFilterDescriptors());
        // Copies into an ArrayList because Arrays.asList is fixed-size, so callers get a list they
        // can modify.
        return new ArrayList<>(filterDescList);
    }

    public void dispose() {
        contentService.dispose();
        this.filterService = null;
    }
}
