package com.miritix.camera.android.gallery.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.camera.android.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.gallery.model.AlbumBean;
import com.miritix.camera.android.gallery.view.RoundCornerTransform;
import com.miritix.camera.android.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * Lists albums as rows with cover, name and image count, and marks the album whose id equals
 * mSelectedPath.
 */
public class AlbumAdapter extends RecyclerView.Adapter {

    private List<AlbumBean> mAlbums;
    private GalleryActivity mActivity;
    private String mSelectedPath;
    private AlbumClickListener mClickListener;

    private final int mSideMargin;
    private final int mBottomMargin;
    private final int mItemMargin;


    /**
     * Margins are converted from dp once here and reused on every bind.
     */
    public AlbumAdapter(GalleryActivity activity, List<AlbumBean> albums,
                        String selectedPath) {
        mActivity = activity;
        mAlbums = albums;
        mSelectedPath = selectedPath;
        mSideMargin = DensityUtil.dpToPx(activity, 12.0F);
        mBottomMargin = DensityUtil.dpToPx(activity, 30.0F);
        mItemMargin = DensityUtil.dpToPx(activity, 6.0F);
    }

    public void setAlbums(List<AlbumBean> albums) {
        mAlbums = albums;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.av, viewGroup, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {
        AlbumViewHolder holder = (AlbumViewHolder) viewHolder;
        final AlbumBean album = mAlbums.get(i);
        // Every branch sets all four margins, so a recycled holder never keeps the last row's
        // bottom margin. The first row gets the side margin on top and the others get the item
        // margin. With a single album, position 0 wins and no bottom margin is added.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.mContainer.getLayoutParams();
        if (i == 0) {
            params.setMargins(mSideMargin, mSideMargin, mSideMargin, 0);
        } else {
            params.setMargins(mSideMargin, mItemMargin, mSideMargin, 0);
            if (i == mAlbums.size() - 1) {
                params.setMargins(mSideMargin, mItemMargin, mSideMargin, mBottomMargin);
            }
        }
        holder.mContainer.setLayoutParams(params);

        holder.bind(mActivity, album, mSelectedPath);
        // The listener is set again on every bind so a recycled row reports the album it now
        // shows. The listener is read at click time, so setClickListener may be called after rows
        // are bound.
        holder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onAlbumClick(album);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows, so onBindViewHolder is never reached with a null list.
        return mAlbums == null ? 0 : mAlbums.size();
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout mContainer;
        private ImageView mCover;
        private ImageView mSelectedMark;
        private TextView mTitle;
        private TextView mCountText;

        public AlbumViewHolder(@NonNull View itemView) {
            super(itemView);
            mContainer = itemView.findViewById(R.id.ct);
            mCover = itemView.findViewById(R.id.iv);
            mTitle = itemView.findViewById(R.id.iw);
            mCountText = itemView.findViewById(R.id.lx);
            mSelectedMark = itemView.findViewById(R.id.j8);
        }


        /**
         * selectedId is compared with the album id, not with a path.
         */
        public void bind(Context context, AlbumBean album, String selectedId) {
            RequestOptions cropOptions = RequestOptions.bitmapTransform(new RoundCornerTransform(DensityUtil.dpToPx(CameraApp.getApplication(), 3.0F)))
                    .placeholder(R.drawable.mw);

            Glide.with(context).asBitmap().apply(cropOptions)
                    .thumbnail(0.1F)
                    .load(album.getCoverPath())
                    .into(mCover);
            mTitle.setText(album.getName());
            // Only counts above 1 take the plural, so 0 shows "0 Image".
            if (album.getCount() > 1) {
                mCountText.setText(album.getCount() + " Images");
            } else {
                mCountText.setText(album.getCount() + " Image");
            }

            // A null or empty selection hides every mark. Non-matching albums have their selected
            // flag cleared, while a matching album's flag is left as it is.
            if (!TextUtils.isEmpty(selectedId) && selectedId.equals(album.getId())) {
                mSelectedMark.setVisibility(View.VISIBLE);
            } else {
                mSelectedMark.setVisibility(View.GONE);
                album.setSelected(false);
            }
        }

    }

    /**
     * This does not notify the adapter, so marks only change when rows are bound again.
     */
    public void setSelectedPath(String path) {
        mSelectedPath = path;
    }

    public void setClickListener(AlbumClickListener listener) {
        mClickListener = listener;
    }

    public interface AlbumClickListener {
        void onAlbumClick(AlbumBean album);
    }
}
