package com.miritix.camera.android.image.tile.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The decoded photos the preview's pages share, so paging back shows a photo at once. Keyed by
 * path and rotation, bounded to an eighth of the heap.
 */
public class TileLoadCallback {

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public Bitmap get(String key) {
        Bitmap bitmap = cache.get(key);
        return bitmap == null || bitmap.isRecycled() ? null : bitmap;
    }

    public void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    public void release() {
        cache.evictAll();
    }
}
