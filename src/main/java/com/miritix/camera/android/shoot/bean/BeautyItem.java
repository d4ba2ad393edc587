package com.miritix.camera.android.shoot.bean;

/**
 * One beauty type of the camera's beauty panel: its name, icon and level (0..5).
 */
public class BeautyItem {

    private final String name;
    private final int iconRes;
    private int level;

    public BeautyItem(String name, int iconRes, int level) {
        this.name = name;
        this.iconRes = iconRes;
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
