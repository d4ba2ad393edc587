/*
 * Computes per-item offsets for a RecyclerView laid out by a GridLayoutManager, converting the dp
 * spacings to pixels once at construction and reading span count, span size and span index for
 * each child. Vertical offsets come first: an optional header at position 0 gets only top spacing;
 * otherwise either every item gets top spacing and the last row gets extra bottom spacing, or only
 * the first row (or every item, when topOnly is set) gets top spacing. In vertical grids,
 * horizontal offsets are then split across spans so the gaps between items and at the edges come
 * out equal.
 */
package com.miritix.camera.android.store.apply;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.log.LogUtils;
import com.miritix.camera.android.util.DensityUtil;

/**
 * GridLayoutManager分割线
 *
 * 注意：处理了GridLayoutManager使用SpanSize设置每一个Item占SpanCount比例的情况。
 *
 * 未处理情况：同一行的item高度不一致时
 */

public class GridSpacingDecoration extends RecyclerView.ItemDecoration{
    private int horizontalSpacing;
    private int verticalSpacing;
    private final boolean hasHeader;

    /**
     * Fixed at 30dp, converted with the application context when the decoration is created, and
     * used only when addBottomSpacing is set.
     */
    private final int bottomSpacing = DensityUtil.dpToPx(CameraApp.getApplication(),30);
    private boolean addBottomSpacing;
    /**
     * When true and addBottomSpacing is false, every item gets top spacing and a zero bottom, not
     * just the first row.
     */
    boolean topOnly = false;

    /**
     *
     * @param horizontalSpacing dp
     * @param verticalSpacing dp
     */
    public GridSpacingDecoration(boolean hasHeader, int horizontalSpacing, int verticalSpacing, boolean topOnly,boolean addBottomSpacing){
        this.hasHeader = hasHeader;
        this.topOnly = topOnly;
        this.horizontalSpacing = DensityUtil.dpToPx(CameraApp.getApplication(),horizontalSpacing);
        this.verticalSpacing = DensityUtil.dpToPx(CameraApp.getApplication(),verticalSpacing);
        this.addBottomSpacing = addBottomSpacing;
    }

    public GridSpacingDecoration(boolean hasHeader) {
        this(hasHeader, 13,7,false,false);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view); // item position

        // The header returns before the grid cast and the span math, so it gets no side offsets
        // and keeps the full width.
        if(hasHeader && position == 0){
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = verticalSpacing;
            outRect.bottom = 0;
            return;
        }

        GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.LayoutParams params = ((GridLayoutManager.LayoutParams)view.getLayoutParams());
        int spanCount = gridLayoutManager.getSpanCount();

        if(addBottomSpacing){
            outRect.top = verticalSpacing;

            if(position < spanCount){
                outRect.top = verticalSpacing;
                outRect.bottom = 0;
            }

            RecyclerView.Adapter adapter = parent.getAdapter();
            if(adapter != null){
                int itemCount = adapter.getItemCount();
                int rowCount = itemCount / spanCount;

                int mod = itemCount % spanCount;
                if (mod != 0) {
                    // Items past the last full row form a partial last row; for example, 10 items
                    // in 4 spans give rowCount 2 and mod 2, so positions 8 and 9 get the bottom
                    // spacing.
                    if (position >= rowCount * spanCount) {
                        outRect.bottom = bottomSpacing;
                    }
                } else {
                    // When the items fill every row, the positions of the last row get the
                    // bottom spacing.
                    if(position >= rowCount * spanCount - spanCount){
                        outRect.bottom = bottomSpacing;
                    }
                }
            }
        } else if(topOnly ||(!hasHeader && position < spanCount)){
            outRect.top = verticalSpacing;
            outRect.bottom = 0;
        }

        if(gridLayoutManager.getOrientation() == GridLayoutManager.VERTICAL) {
            if (params.getSpanSize() == spanCount) {
                outRect.left = horizontalSpacing;
                outRect.right = horizontalSpacing;
            } else {
                // Each item gets (spanCount+1)*h/spanCount in total, split so that adjacent right
                // and left offsets add up to h; with 3 spans and h=30px, the lefts are 30, 20 and
                // 10 and the rights are 10, 20 and 30.
                outRect.left = (int) ((spanCount - params.getSpanIndex() + 0f) / spanCount * horizontalSpacing + 0.5f);
                outRect.right = (int) (((spanCount + 1f) * horizontalSpacing) / spanCount - outRect.left + 0.5f);
            }
            LogUtils.debug("getItemOffsets", outRect.toString());
        }
        LogUtils.debug("RecyclerViewSpacesIte", outRect.toString());

    }
}
