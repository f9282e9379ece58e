/*
 * Keeps bitmaps in an LRU map limited by total byte size. Each entry stores the bitmap together
 * with its byte count, so eviction weighs entries by bytes rather than by number.
 */
package app.pay.flow.chain;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class LruBitmapCache implements MemoryCache {

    public static final class CacheEntry {
        public final Bitmap bitmap;
        public final int size;

        public CacheEntry(Bitmap bitmap, int size) {
            this.bitmap = bitmap;
            this.size = size;
        }
    }

    public final LruCache<String, CacheEntry> cache;

    public LruBitmapCache(int maxByteCount) {
        cache = new LruCache<String, CacheEntry>(maxByteCount) {
            @Override
            public int sizeOf(String key, CacheEntry value) {
                // Makes maxByteCount a byte budget and makes size() report the bytes held.
                return value.size;
            }
        };
    }

    @Override
    public Bitmap get(String key) {
        CacheEntry cacheEntry = cache.get(key);
        return cacheEntry != null ? cacheEntry.bitmap : null;
    }

    @Override
    public void put(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            throw new NullPointerException("key == null || bitmap == null");
        }

        int size = ImageUtils.getBitmapBytes(bitmap);
        // A bitmap larger than the whole budget is not stored, for example 1200 bytes against a
        // 1000-byte limit. Any older entry under the same key is also removed, so a stale bitmap
        // is not returned.
        if (size > maxSize()) {
            cache.remove(key);
            return;
        }
        cache.put(key, new CacheEntry(bitmap, size));
    }

    @Override
    public int size() {
        return cache.size();
    }

    @Override
    public int maxSize() {
        return cache.maxSize();
    }
}
