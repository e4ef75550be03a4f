// Stand-in for host code (not the real host): key/value context of a transformation.
package org.polarsys.kitalpha.transposer.rules.handler.rules.api;

public interface IContext {
    Object get(Object key);

    void put(Object key, Object value);
}
