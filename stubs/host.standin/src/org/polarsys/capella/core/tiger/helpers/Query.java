// Stand-in for host code (not the real host): queries on Tiger transformation traces.
package org.polarsys.capella.core.tiger.helpers;

import org.eclipse.emf.ecore.EObject;
import org.polarsys.capella.core.tiger.ITransfo;

import host.standin.Transition;

public class Query {
    public static Object retrieveTransformedElement(EObject source, ITransfo transfo) {
        return Transition.trace(source);
    }
}
