// Stand-in for host code (not the real host): a pair of values.
package fr.brarivan.dsl.viewpoint.collab.api.util;

public class Couple<K, V> {
    private final K key;
    private final V value;

    public Couple(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
