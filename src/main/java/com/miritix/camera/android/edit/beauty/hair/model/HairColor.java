package com.miritix.camera.android.edit.beauty.hair.model;

/**
 * One hair colour of the strip: its swatch drawable and the ARGB colour the hair is tinted with.
 */
public class HairColor {

    private final int iconResId;
    private final int color;

    public HairColor(int iconResId, int color) {
        this.iconResId = iconResId;
        this.color = color;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getColor() {
        return color;
    }
}
