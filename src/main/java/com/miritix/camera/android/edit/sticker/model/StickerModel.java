/*
 * Immutable: the three values are fixed in the constructor and only read back through the getters,
 * so one instance can sit in several lists without copying.
 */
package com.miritix.camera.android.edit.sticker.model;

/**
 * A built-in AR sticker: its package, name and placeholder image.
 */
public class StickerModel {

    private final String packageName;
    private final String name;
    private final int imageRes;

    public StickerModel(String packageName, String name, int imageRes) {
        this.packageName = packageName;
        this.name = name;
        this.imageRes = imageRes;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public int getImageRes() {
        return imageRes;
    }
}
