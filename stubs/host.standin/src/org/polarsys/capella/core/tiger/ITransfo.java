// Stand-in for host code (not the real host): a running Tiger transformation.
package org.polarsys.capella.core.tiger;

import org.eclipse.emf.ecore.EObject;

public interface ITransfo {
    boolean isDryRun();

    Object get(String key);

    ITransfoRule findCachedMatchingRule(EObject element);
}
