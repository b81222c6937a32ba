/*
 * Process-wide bitmap cache keyed by string, backed by an Android LruCache that evicts least
 * recently used entries once their total size passes one eighth of the heap limit. Sizes are
 * counted in KiB on both sides. Null keys or bitmaps are ignored, and lookups with a null key
 * return null.
 */
package com.prilavio.acr.lrccache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class IconLrcCache implements Cache<String, Bitmap> {

    private static IconLrcCache iconLrcCache = null;
    /**
     * The heap limit is converted from bytes to KiB so the capacity uses the same unit that sizeOf
     * reports.
     */
    private final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    /**
     * maxMemory is in KiB, so a 256 MiB heap limit gives 262144 / 8 = 32768 KiB of bitmaps.
     */
    private final int cacheSize = maxMemory / 8;
    private LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(cacheSize) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Each entry is weighed by its pixel bytes in KiB, so eviction follows memory use
            // rather than entry count; a bitmap under 1024 bytes weighs zero.
            return bitmap.getByteCount() / 1024;
        }
    };

    private IconLrcCache() {
    }

    public static IconLrcCache get() {
        // The single instance is created on the first call and reused afterwards.
        if (iconLrcCache == null)
            iconLrcCache = new IconLrcCache();
        return iconLrcCache;
    }

    @Override
    public Bitmap get(String key) {
        if (key != null) {
            return lruCache.get(key);
        }
        return null;
    }

    @Override
    public void put(String key, Bitmap bitmap) {
        // Nulls are filtered here because LruCache.put throws on a null key or value.
        if (key != null && bitmap != null) {
            lruCache.put(key,bitmap);
        }
    }

    @Override
    public void remove(String key) {
        if (key != null) {
            lruCache.remove(key);
        }
    }
}
