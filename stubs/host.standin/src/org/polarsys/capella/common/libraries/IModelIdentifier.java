// Stand-in for host code (not the real host): identifier of a model offered by a library provider.
package org.polarsys.capella.common.libraries;

public interface IModelIdentifier {
}
