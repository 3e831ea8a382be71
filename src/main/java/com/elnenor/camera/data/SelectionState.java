package com.elnenor.camera.data;

/**
 * A selected entry: its key (the theme's index) and its value (the item).
 */
public class SelectionState<K, V> {
    private K key;
    private V value;

    public void set(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    public void clear() {
        key = null;
        value = null;
    }
}
