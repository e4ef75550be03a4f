// Stand-in for host code (not the real host): role of a model scope in a comparison.
package org.eclipse.emf.diffmerge.generic.api;

public enum Role {
    TARGET, REFERENCE
}
