// Stand-in for host code (not the real host): component, a type that parts can be typed by.
package org.polarsys.capella.core.data.cs;

import org.polarsys.capella.common.data.modellingcore.AbstractType;

public interface Component extends AbstractType {
}
