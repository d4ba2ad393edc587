package com.miritix.camera.android.artfilter;

/**
 * Told by the art-filter thumbnail strip which tile was tapped.
 */
public interface ArtFilterListener {

    /**
     * A free or unlocked tile became the selected filter.
     */
    void onFilterSelected(int position);

    /**
     * A locked (pro) tile was tapped; the selection stays as it was.
     */
    void onFilterClick(int position);
}
