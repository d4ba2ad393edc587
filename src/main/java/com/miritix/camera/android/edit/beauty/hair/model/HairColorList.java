package com.miritix.camera.android.edit.beauty.hair.model;

import com.miritix.camera.android.R;

import java.util.ArrayList;

/**
 * The hair colours in strip order. HairAdapter puts its "no colour" row before them, so the first
 * one here (black) is the free row 1 and the rest are the VIP rows.
 */
public class HairColorList {

    public static ArrayList<HairColor> getColors() {
        ArrayList<HairColor> colors = new ArrayList<>();
        colors.add(new HairColor(R.drawable.hair_black, 0xFF1B1B1B));
        colors.add(new HairColor(R.drawable.hair_brown, 0xFF6D3B1F));
        colors.add(new HairColor(R.drawable.hair_blonde, 0xFFE0B85A));
        colors.add(new HairColor(R.drawable.hair_red, 0xFFB3261E));
        colors.add(new HairColor(R.drawable.hair_pink, 0xFFE86FA8));
        colors.add(new HairColor(R.drawable.hair_purple, 0xFF7B3FA0));
        colors.add(new HairColor(R.drawable.hair_blue, 0xFF2F5FD0));
        colors.add(new HairColor(R.drawable.hair_grey, 0xFFB0B0B0));
        return colors;
    }
}
