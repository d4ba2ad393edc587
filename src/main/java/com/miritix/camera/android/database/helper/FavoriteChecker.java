package com.miritix.camera.android.database.helper;

import com.miritix.camera.android.store.ResourceStore;

/**
 * The user's own resources are the ones installed on this device.
 */
public class FavoriteChecker {

    public static boolean isFavorite(String packageName) {
        return ResourceStore.isInstalled(packageName);
    }
}
