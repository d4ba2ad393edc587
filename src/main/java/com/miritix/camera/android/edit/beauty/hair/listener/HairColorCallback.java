package com.miritix.camera.android.edit.beauty.hair.listener;

import com.miritix.camera.android.edit.beauty.hair.model.HairColor;

/**
 * Told by HairAdapter which colour was picked; null for the "no colour" row.
 */
public interface HairColorCallback {

    void onColorSelected(HairColor color);
}
