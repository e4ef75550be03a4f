// Stand-in for host code (not the real host): comparison of two model scopes, matching elements by their identifier.
// Differences are the reference elements missing from the target and the attribute values that differ in a match.
package org.eclipse.emf.diffmerge.diffdata.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.diffmerge.generic.api.IMapping;
import org.eclipse.emf.diffmerge.generic.api.IMatch;
import org.eclipse.emf.diffmerge.generic.api.Role;
import org.eclipse.emf.diffmerge.generic.api.scopes.IEditableTreeDataScope;
import org.eclipse.emf.diffmerge.generic.gdiffdata.GComparison;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.EcoreUtil.Copier;

public class EComparisonImpl implements GComparison<EObject, Object, Object>, IMapping<EObject> {
    private final IEditableTreeDataScope<EObject> targetScope;
    private final IEditableTreeDataScope<EObject> referenceScope;
    private final List<IMatch<EObject>> matches = new ArrayList<>();
    private final Map<EObject, Match> byTarget = new HashMap<>();
    private final Map<EObject, Match> byReference = new HashMap<>();

    public EComparisonImpl(IEditableTreeDataScope<EObject> targetScope, IEditableTreeDataScope<EObject> referenceScope) {
        this.targetScope = targetScope;
        this.referenceScope = referenceScope;
    }

    /**
     * The match, diff and merge policies and the monitor are ignored in this stub, unlike EMF
     * Diff/Merge, where the match policy decides how elements are paired; here elements pair only
     * by their EcoreUtil identifier.
     */
    @Override
    public void compute(Object matchPolicy, Object diffPolicy, Object mergePolicy, IProgressMonitor monitor) {
        Map<String, Match> byId = new HashMap<>();
        for (EObject target : contents(targetScope)) {
            Match match = new Match(null, target);
            byTarget.put(target, match);
            byId.put(EcoreUtil.getID(target), match);
        }
        byId.remove(null);
        for (EObject reference : contents(referenceScope)) {
            Match match = byId.getOrDefault(EcoreUtil.getID(reference), new Match(null, null));
            match.reference = reference;
            byReference.put(reference, match);
        }
        matches.addAll(byTarget.values());
        byReference.values().stream().filter(match -> match.target == null).forEach(matches::add);
    }

    private static List<EObject> contents(IEditableTreeDataScope<EObject> scope) {
        List<EObject> contents = new ArrayList<>();
        for (EObject root : scope.getRoots()) {
            contents.add(root);
            root.eAllContents().forEachRemaining(contents::add);
        }
        return contents;
    }

    /**
     * In this stub the differences are bare reference elements and attribute records, unlike EMF
     * Diff/Merge, whose differences are IDifference objects.
     */
    @Override
    public Collection<?> getRemainingDifferences() {
        List<Object> differences = new ArrayList<>(byReference.values().stream().filter(match -> match.target == null
                && (match.reference.eContainer() == null || byReference.get(match.reference.eContainer()).target != null))
                .map(match -> match.reference).toList());
        for (Match match : byReference.values()) {
            if (match.target != null) {
                for (EAttribute attribute : match.reference.eClass().getEAllAttributes()) {
                    if (attribute.isChangeable() && !attribute.isDerived()
                            && !Objects.equals(match.reference.eGet(attribute), match.target.eGet(attribute))) {
                        differences.add(new AttributeValuePresence(match, attribute));
                    }
                }
            }
        }
        return differences;
    }

    /**
     * The destination and updateReferences are ignored in this stub, and differences always go
     * into the target, unlike EMF Diff/Merge, which merges towards the given role.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void merge(Collection<?> differences, Role destination, boolean updateReferences, IProgressMonitor monitor) {
        Copier copier = new Copier() {
            @Override
            public EObject get(Object key) {
                EObject copy = super.get(key);
                return copy != null || !byReference.containsKey(key) ? copy : byReference.get(key).target;
            }
        };
        for (Object difference : differences) {
            if (difference instanceof AttributeValuePresence presence) {
                presence.match.target.eSet(presence.attribute, presence.match.reference.eGet(presence.attribute));
                continue;
            }
            EObject reference = (EObject) difference;
            EObject copy = copier.copy(reference);
            EStructuralFeature feature = reference.eContainingFeature();
            if (feature == null) {
                targetScope.add(copy);
            } else if (feature.isMany()) {
                ((List<EObject>) byReference.get(reference.eContainer()).target.eGet(feature)).add(copy);
            } else {
                byReference.get(reference.eContainer()).target.eSet(feature, copy);
            }
        }
        copier.copyReferences();
        copier.forEach((reference, copy) -> {
            byReference.get(reference).target = copy;
            byTarget.put(copy, byReference.get(reference));
        });
    }

    @Override
    public IMapping<EObject> getMapping() {
        return this;
    }

    @Override
    public IEditableTreeDataScope<EObject> getTargetScope() {
        return targetScope;
    }

    @Override
    public Collection<IMatch<EObject>> getContents() {
        return matches;
    }

    @Override
    public IMatch<EObject> getMatchFor(EObject element, Role role) {
        return (role == Role.TARGET ? byTarget : byReference).get(element);
    }

    // A value of a matched element's attribute that differs between the two sides.
    private record AttributeValuePresence(Match match, EAttribute attribute) {
    }

    private static final class Match implements IMatch<EObject> {
        private EObject reference;
        private EObject target;

        private Match(EObject reference, EObject target) {
            this.reference = reference;
            this.target = target;
        }

        @Override
        public EObject get(Role role) {
            return role == Role.TARGET ? target : reference;
        }

        @Override
        public boolean isPartial() {
            return reference == null || target == null;
        }
    }
}
