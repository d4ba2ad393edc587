/*
 * A Glide bitmap transformation that first centre-crops the source to the requested output size
 * and then rounds the crop's corners. equals, hashCode and the disk-cache key all include the
 * radius, so Glide caches each radius separately and reuses results for the same one.
 */
package com.miritix.camera.android.gallery.view;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Crops the album covers to fill and rounds their corners by the given radius in pixels.
 */
public class RoundCornerTransform extends BitmapTransformation {

    /**
     * Prefix of both the hash and the disk-cache key; it must differ from every other
     * transformation's key, or cached results could mix.
     */
    private static final String ID = "com.miritix.camera.android.gallery.view.RoundCornerTransform";
    private final int radius;

    public RoundCornerTransform(int radiusPx) {
        radius = radiusPx;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        // The rounding works on the already cropped bitmap, so the radius is in pixels of the
        // final outWidth x outHeight image.
        return TransformationUtils.roundedCorners(pool, cropped, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundCornerTransform && ((RoundCornerTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // For example, radius 12 feeds the UTF-8 bytes of the ID followed by "12".
        messageDigest.update((ID + radius).getBytes(Charset.forName("UTF-8")));
    }
}
