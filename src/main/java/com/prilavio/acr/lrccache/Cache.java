/*
 * Key-value cache contract of lookup, insert and removal, implemented by IconLrcCache.
 */
package com.prilavio.acr.lrccache;

public interface Cache<K, V> {
    V get(K key);

    void put(K key, V value);

    void remove(K key);
}
