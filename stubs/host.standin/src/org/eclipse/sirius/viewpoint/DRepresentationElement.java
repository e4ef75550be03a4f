// Stand-in for host code (not the real host): element shown inside a representation.
package org.eclipse.sirius.viewpoint;

public interface DRepresentationElement extends DSemanticDecorator {
}
