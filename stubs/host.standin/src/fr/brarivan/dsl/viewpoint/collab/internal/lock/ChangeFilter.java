// Stand-in for host code (not the real host): change filter attached to the framework's transactions.
package fr.brarivan.dsl.viewpoint.collab.internal.lock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.ecore.resource.Resource;

public class ChangeFilter {
    private final List<Predicate<Resource>> resourcePredicates = new CopyOnWriteArrayList<>();

    public static ChangeFilter getChangeFilterFromTransaction(CDOTransaction transaction) {
        Object filter = transaction == null ? null : transaction.properties().get(ChangeFilter.class.getName());
        return filter instanceof ChangeFilter ? (ChangeFilter) filter : null;
    }

    public void registerResourcePredicate(Predicate<Resource> predicate) {
        resourcePredicates.add(predicate);
    }
}
