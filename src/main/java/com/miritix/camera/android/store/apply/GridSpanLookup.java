package com.miritix.camera.android.store.apply;

import android.support.v7.widget.GridLayoutManager;

/**
 * The header at position 0 fills the whole row; every other item takes one span.
 */
public class GridSpanLookup extends GridLayoutManager.SpanSizeLookup {
    private final GridLayoutManager layoutManager;

    public GridSpanLookup(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        return position == 0 ? layoutManager.getSpanCount() : 1;
    }
}
