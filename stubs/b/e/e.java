// Stand-in for the obfuscated LRU cache that map/BitmapCache extends, which ships with no
// package that can be had here. It hands the work on to android.util.LruCache.
package b.e;

import android.util.LruCache;

public class e<K, V> {

    private final LruCache<K, V> cache;

    public e(int maxSize) {
        cache = new LruCache<K, V>(maxSize) {
            @Override
            protected int sizeOf(K key, V value) {
                return b(key, value);
            }

            @Override
            protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
                a(evicted, key, oldValue, newValue);
            }
        };
    }

    // the size of one entry
    protected int b(K key, V value) {
        return 1;
    }

    // called when an entry is evicted, removed or replaced
    protected void a(boolean evicted, K key, V oldValue, V newValue) {
    }
}
