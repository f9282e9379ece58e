/*
 * The memory cache the image loader reads and fills, keyed by string; get returns the bitmap for a
 * key.
 */
package app.pay.flow.chain;

import android.graphics.Bitmap;

/**
 * Bitmaps kept in memory by key. size and maxSize are in the cache's own unit.
 */
public interface MemoryCache {

    Bitmap get(String key);

    void put(String key, Bitmap bitmap);

    int size();

    int maxSize();

}
