// Stand-in for host code (not the real host): provider of viewer filters for the commit history view.
package fr.brarivan.dsl.viewpoint.collab.ui.api.views;

import java.util.Collection;
import java.util.function.Function;

import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.ui.navigator.ICommonFilterDescriptor;

public interface ICommitHistoryTreeViewerFiltersProvider {
    Function<ICommonFilterDescriptor, ViewerFilter> getDescriptorToFilterMappingFunction();

    Collection<ICommonFilterDescriptor> getAvailableViewerFiltersDescriptors();

    void dispose();
}
