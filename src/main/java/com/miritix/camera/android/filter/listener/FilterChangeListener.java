package com.miritix.camera.android.filter.listener;

/**
 * Marks an object that a renderer keeps to hear about its filter (ImageRenderer
 * .setFilterChangeListener). Nothing in the app calls back through it, so it declares no method.
 */
public interface FilterChangeListener {
}
