// Stand-in for host code (not the real host): part typed by an AbstractType.
package org.polarsys.capella.core.data.cs;

import org.polarsys.capella.common.data.modellingcore.AbstractType;
import org.polarsys.kitalpha.emde.model.Element;

public interface Part extends Element {
    AbstractType getAbstractType();
    void setAbstractType(AbstractType value);
}
