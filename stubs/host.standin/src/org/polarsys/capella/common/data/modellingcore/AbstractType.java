// Stand-in for host code (not the real host): model type that typed elements refer to.
package org.polarsys.capella.common.data.modellingcore;

import org.polarsys.kitalpha.emde.model.Element;

public interface AbstractType extends Element {
}
