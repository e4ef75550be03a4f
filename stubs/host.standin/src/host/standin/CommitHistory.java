// Stand-in for host code (not the real host): the collaboration framework's commit history, asking its filter providers.
package host.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.emf.cdo.common.commit.CDOCommitInfo;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.jface.viewers.ViewerFilter;

import fr.brarivan.dsl.viewpoint.collab.api.commit.info.CDOCommitInfoChange;
import fr.brarivan.dsl.viewpoint.collab.ui.api.views.ICommitHistoryTreeViewerFiltersProvider;

public final class CommitHistory {
    private CommitHistory() {
    }

    public static Map<String, ViewerFilter> filters() {
        Map<String, ViewerFilter> filters = new LinkedHashMap<>();
        for (ICommitHistoryTreeViewerFiltersProvider provider : Extensions.create("host.standin.iCommitHistoryTreeViewerFiltersProvider", ICommitHistoryTreeViewerFiltersProvider.class)) {
            provider.getAvailableViewerFiltersDescriptors().forEach(d -> filters.put(d.getId(), provider.getDescriptorToFilterMappingFunction().apply(d)));
            provider.dispose();
        }
        return filters;
    }

    public static List<CDOCommitInfoChange> lastCommitChanges(SharedSession session) {
        CDOTransaction transaction = session.getTransaction();
        CDOCommitInfo info = transaction.getSession().getCommitInfoManager().getCommitInfo(transaction.getBranch(), Long.MAX_VALUE, false);
        transaction.waitForUpdate(info.getTimeStamp(), 5000);
        List<CDOCommitInfoChange> changes = new ArrayList<>();
        Stream.concat(info.getNewObjects().stream(), info.getChangedObjects().stream())
                .forEach(key -> changes.add(new CDOCommitInfoChange(info, transaction.getObject(key.getID()))));
        return changes;
    }
}
