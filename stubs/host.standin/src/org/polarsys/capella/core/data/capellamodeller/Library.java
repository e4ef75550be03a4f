// Stand-in for host code (not the real host): root element of a Capella library model.
package org.polarsys.capella.core.data.capellamodeller;

public interface Library extends Project {
}
