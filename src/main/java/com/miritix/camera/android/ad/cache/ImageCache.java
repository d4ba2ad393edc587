/*
 * An LruCache weighed in bytes: the memory class in MB × 1024 × 1024 / 8, or 16 MB before dividing
 * if there is no ActivityManager. A memory class of 256 gives a 32 MB budget.
 */
package com.miritix.camera.android.ad.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory cache of images by url, using an eighth of the app's memory.
 */
public class ImageCache extends LruCache<String, Bitmap> {

    public ImageCache(Context context) {
        super(cacheSize(context));
    }

    private static int cacheSize(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryMb = manager != null ? manager.getMemoryClass() : 16;
        return memoryMb * 1024 * 1024 / 8;
    }

    @Override
    protected int sizeOf(String url, Bitmap bitmap) {
        // Each bitmap counts with its byte count, so eviction follows total bytes, not entries.
        return bitmap.getByteCount();
    }
}
