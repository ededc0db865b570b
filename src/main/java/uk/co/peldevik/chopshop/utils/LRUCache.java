package uk.co.peldevik.chopshop.utils;

import androidx.collection.LruCache;

/**
 * androidx LruCache, counting entries, with a containsKey that does not touch the access order.
 */
public class LRUCache<K, V> extends LruCache<K, V> {

    private LRUCache(int maxSize) {
        super(maxSize);
    }

    public static <K, V> LRUCache<K, V> newInstance(int maxSize) {
        return new LRUCache<>(maxSize);
    }

    public boolean containsKey(K key) {
        return snapshot().containsKey(key);
    }
}
