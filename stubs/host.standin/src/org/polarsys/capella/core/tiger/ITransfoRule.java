// Stand-in for host code (not the real host): a rule of a Tiger transformation.
package org.polarsys.capella.core.tiger;

import org.eclipse.emf.ecore.EClass;

public interface ITransfoRule {
    EClass getTargetType();
}
