// Stand-in for host code (not the real host): a model made available by a library provider.
package org.polarsys.capella.common.libraries;

public interface IModel {
}
