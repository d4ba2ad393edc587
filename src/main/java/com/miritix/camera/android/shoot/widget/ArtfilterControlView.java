/*
 * Shows a horizontal strip of art filter thumbnails and applies the chosen one to a CustomPreview.
 * Choosing a thumbnail destroys the previous filter, builds a CompressedArtFilter for that
 * position and installs it through setFilter(null, filter, 2). selectedPosition records the
 * choice, with -1 meaning none. Reset and clear both install a plain GPUImageFilter but differ in
 * whether the choice is forgotten, and onResumeFilter rebuilds the filter from the remembered
 * position. Close and album taps go to an OnButtonClickListener.
 */
package com.miritix.camera.android.shoot.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miritix.camera.android.R;
import com.miritix.camera.android.artfilter.ArtFilter;
import com.miritix.camera.android.artfilter.ArtFilterListener;
import com.miritix.camera.android.artfilter.postprocess.CompressedArtFilter;
import com.miritix.camera.android.artfilter.thumb.FilterThumbAdapter;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.shoot.helper.ShootUiUtils;

public class ArtfilterControlView extends FrameLayout implements View.OnClickListener {

    private Context context;
    private RecyclerView filterList;
    private ImageView resetButton, closeButton, albumButton;
    /**
     * -1 means no filter is chosen; hasSelectArtFilter and getSelectArtFilterPosition report this
     * value.
     */
    private int selectedPosition = -1;
    private ArtFilter artFilter;
    /**
     * While null, every setFilter call is skipped, but selections are still recorded.
     */
    private CustomPreview cameraView;
    private FilterThumbAdapter filterAdapter;

    public ArtfilterControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.ax, this);
        filterList = contentView.findViewById(R.id.ax);
        resetButton = contentView.findViewById(R.id.e2);
        closeButton = contentView.findViewById(R.id.vt);
        albumButton = contentView.findViewById(R.id.b2);

        ShootUiUtils.tintImage(R.mipmap.jc, R.color.icon_black, albumButton, this.context);

        resetButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        filterList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // With no item animator, selection changes in the strip redraw without a change animation.
        filterList.setItemAnimator(null);
        filterAdapter = new FilterThumbAdapter(context, new ArtFilterListener() {
            @Override
            public void onFilterSelected(int position) {
                // Recorded even when cameraView is null, so onResumeFilter can apply it once a
                // preview is set.
                selectedPosition = position;

                if (artFilter != null) {
                    // The previous instance is destroyed before it is replaced, so only one
                    // CompressedArtFilter from this listener is live.
                    artFilter.destroy();
                }
                artFilter = new CompressedArtFilter(ArtfilterControlView.this.context, position);

                if (cameraView != null) {
                    cameraView.setFilter(null, artFilter, 2);
                }
            }

            @Override
            public void onFilterClick(int position) {

            }
        });
        filterList.setAdapter(filterAdapter);
    }

    public ArtfilterControlView(Context context) {
        this(context, null);
    }

    public ArtfilterControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setCameraView(CustomPreview cameraView) {
        this.cameraView = cameraView;
    }

    /**
     * 启用之前选中的滤镜
     */
    public void onResumeFilter() {
        if (cameraView == null) {
            return;
        }
        if (selectedPosition != -1) {
            // A fresh filter is built from the position on every call; after clearArtFilter this
            // brings the effect back.
            artFilter = new CompressedArtFilter(context, selectedPosition);
            cameraView.setFilter(null, artFilter, 2);
            filterAdapter.setSelectedPosition(selectedPosition);
        }
    }

    /**
     * 重置滤镜
     */
    public void resetArtFilter() {
        if (cameraView == null) {
            return;
        }
        // With nothing chosen there is nothing to undo, and the adapter highlight is left as it
        // is.
        if (selectedPosition == -1) {
            return;
        }

        cameraView.setFilter(null, new GPUImageFilter(), 2);
        selectedPosition = -1;
        filterAdapter.setSelectedPosition(selectedPosition);
    }

    /**
     * 仅仅清除滤镜效果，不重置选中状态
     */
    public void clearArtFilter() {
        if (cameraView == null) {
            return;
        }
        if (selectedPosition == -1) {
            return;
        }

        // selectedPosition is kept, so hasSelectArtFilter stays true and onResumeFilter can put
        // the same filter back.
        cameraView.setFilter(null, new GPUImageFilter(), 2);
    }

    /**
     * 重置选中状态
     */
    public void resetSelectPositionState() {
        if (filterAdapter == null) {
            return;
        }
        if (selectedPosition == -1) {
            return;
        }

        // Only the choice and the highlight are forgotten; the preview's current filter is not
        // touched.
        selectedPosition = -1;
        filterAdapter.setSelectedPosition(selectedPosition);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.vt) {
            if (buttonClickListener != null) {
                buttonClickListener.onClose();
            }
        } else if (id == R.id.e2) {
            // resetArtFilter returns early when there is no preview or no selection, so the
            // highlight is also cleared here to cover those cases.
            resetArtFilter();
            if (filterAdapter != null) {
                filterAdapter.setSelectedPosition(-1);
            }
        } else if (id == R.id.b2) {
            if (buttonClickListener != null) {
                buttonClickListener.onAlbumClick();
            }
        }
    }

    /**
     * With canSwitch, filter 0 is selected and applied. Otherwise only a stale highlight is
     * cleared when no filter was chosen. showAlbumButton shows (true) or hides the album button.
     */
    public void setNormalSelect(boolean canSwitch, boolean showAlbumButton) {
        if (canSwitch) {
            // Position 0 is recorded and highlighted even when no preview is set yet.
            selectedPosition = 0;
            artFilter = new CompressedArtFilter(context, selectedPosition);
            if (cameraView != null) {
                cameraView.setFilter(null, artFilter, 2);
            }
            filterAdapter.setSelectedPosition(selectedPosition);
        } else {
            if (selectedPosition == -1 && filterAdapter != null) {//原来不是滤镜
                filterAdapter.setSelectedPosition(-1);
            }
        }

        if (albumButton != null) {
            albumButton.setVisibility(showAlbumButton ? VISIBLE : GONE);
        }
    }

    public void notifyAdapterDatasState(){
        if(filterAdapter != null) {
            filterAdapter.notifyDataSetChanged();
        }
    }

    public boolean hasSelectArtFilter() {
        return selectedPosition != -1;
    }

    public int getSelectArtFilterPosition() {
        return selectedPosition;
    }

    /**
     * Null until setOnButtomClickListener is called; close and album taps do nothing while it is
     * null.
     */
    OnButtonClickListener buttonClickListener;

    public static interface OnButtonClickListener {
        void onClose();

        void onAlbumClick();
    }

    /**
     * 设置属性按钮响应监听
     *
     * @param listener
     */
    public void setOnButtomClickListener(OnButtonClickListener listener) {
        buttonClickListener = listener;
    }
}
