/*
 * Builds ViewPager pages from a PhotoSourceBean list and picks a page type per entry. An empty
 * path gives an ad page, a video gives a still with a play button, a GIF gives an animated view,
 * and any other image gives a TileImageView decoded through the TileLoadCallback. Every page is
 * tagged with its position; getItemPosition compares that tag with mPrimaryPosition to tell the
 * pager which pages to rebuild after setPrimaryPosition or notifyDataSetChanged. Taps on non-ad
 * pages go to the PreviewTapListener, and destroyItem cancels and recycles tile views before
 * removing them.
 */
package com.miritix.camera.android.gallery.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.miritix.camera.android.R;
import com.miritix.camera.android.image.source.MediaTypeUtil;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.image.tile.cache.TileLoadCallback;
import com.miritix.camera.android.image.tile.view.TileImageView;
import com.miritix.camera.android.util.ClickUtils;
import com.bumptech.glide.Glide;

import java.util.List;

import mobi.android.nad.AdLoader;

public class PreviewPagerAdapter extends PagerAdapter {

    private Activity mActivity;
    private TileLoadCallback mTileCache;
    private List<PhotoSourceBean> mPhotos;
    /**
     * These page fields hold only the most recently instantiated page of their kind and are
     * overwritten on each instantiateItem, so they need not match the page on screen.
     */
    private TileImageView mTileView;
    private double mDefaultScale = 0.0D;
    private PreviewTapListener mTapListener;
    /**
     * A value of -1 means rebuild every page; any other value names the one page position to
     * rebuild.
     */
    private int mPrimaryPosition;
    private View mCurrentView;

    /**
     * Ad pages created before setAdLoader stay empty until they are instantiated again.
     */
    private AdLoader mAdHelper;
    private LinearLayout mAdContainer;
    private View mAdRoot;

    public PreviewPagerAdapter(Activity activity,
                               List<PhotoSourceBean> photos, TileLoadCallback tileCache) {
        mPhotos = photos;
        mActivity = activity;
        mTileCache = tileCache;
    }

    public void setTapListener(PreviewTapListener tapListener) {
        mTapListener = tapListener;
    }


    /**
     * Does not notify, so the caller must call notifyDataSetChanged for the pager to see the new
     * count and pages.
     */
    public void setPhotos(List<PhotoSourceBean> photos) {
        mPhotos = photos;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
        final int type = mPhotos.get(position).getType();
        final PhotoSourceBean bean = mPhotos.get(position);

        if (TextUtils.isEmpty(bean.getPath())) {
            // an entry without a path is an ad page
            mAdRoot = View.inflate(mActivity, R.layout.c6, null);
            mAdContainer = mAdRoot.findViewById(R.id.nq);
            if (mAdHelper != null) {
                // The ad is shown into the fresh container only when a loader is present.
                mAdContainer.removeAllViews();
                mAdHelper.showAd(mAdContainer);
            }
            // Every page kind sets this position tag; getItemPosition casts it to Integer, so a
            // page without a tag would fail there.
            mAdRoot.setTag(Integer.valueOf(position));
            container.addView(mAdRoot);
            return mAdRoot;
        } else {
            if (MediaTypeUtil.isVideo(type)) {
                mCurrentView = View.inflate(mActivity, R.layout.b2, null);
                ImageView imageView = (ImageView) mCurrentView.findViewById(R.id.me);
                mCurrentView.findViewById(R.id.mr).setVisibility(View.GONE);
                final ImageView playView = (ImageView)mCurrentView.findViewById(R.id.my);
                playView.setVisibility(View.VISIBLE);
                playView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The play button ignores rapid repeat taps; a bean without a Uri makes
                        // the tap do nothing.
                        if(ClickUtils.isFastClickOn(view.getId())){
                            return;
                        }

                        if(bean.getUri()!=null){
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            try {
                                intent.setDataAndType(bean.getUri(),"video/*");
                                mActivity.startActivity(intent);
                            }catch (Exception e){
                                Toast.makeText(mActivity,"cannot find file",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                // Glide loads the still shown under the play button from the video's path.
                Glide.with(mActivity).load(bean.getPath()).into(imageView);
                bindTapListener( mCurrentView);
                mCurrentView.setTag(Integer.valueOf(position));
                container.addView(mCurrentView);
                return mCurrentView;
            } else if (MediaTypeUtil.isGif(mPhotos.get(position).getPath())) {
                mCurrentView = View.inflate(mActivity, R.layout.b2, null);
                ImageView imageView = (ImageView) mCurrentView.findViewById(R.id.me);
                mCurrentView.findViewById(R.id.mr).setVisibility(View.VISIBLE);
                mCurrentView.findViewById(R.id.my).setVisibility(View.GONE);
                // asGif decodes the file as an animated GIF; the GIF mark is shown and the play
                // button is hidden.
                Glide.with(mActivity).asGif().load(bean.getPath()).into(imageView);
                bindTapListener( mCurrentView);
                mCurrentView.setTag(Integer.valueOf(position));
                container.addView(mCurrentView);
                return mCurrentView;
            }
            mTileView = new TileImageView(mActivity);
            // The decode goes through the shared TileLoadCallback and uses the bean's mDegree.
            mTileView.setBitmapPath(bean.getPath(), bean.mDegree, true, mTileCache);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mTileView.setLayoutParams(layoutParams);
            // The background is cleared only after a successful decode, so a failed decode keeps
            // it.
            mTileView.setDecodeListener(new TileImageView.DecodeListener() {
                @Override
                public void onDecodeFinished(View view,boolean decoded) {
                    if(decoded){
                        view.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            });
            mTileView.resume();
            // Tile pages report taps through the view's own tap callback, with no fast-click
            // guard, unlike the video and GIF pages.
            mTileView.setOnViewTapListener(new TileImageView.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    if (mTapListener != null) {
                        mTapListener.onTap();
                    }
                }
            });
            container.addView(mTileView);

            mTileView.setTag(Integer.valueOf(position));
            return mTileView;
        }


    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Tile views are cancelled and recycled before removal; other page kinds are only removed.
        if (object instanceof TileImageView) {
            TileImageView view = (TileImageView) object;
            view.cancel();
            view.recycle();
            container.removeView(view);
        } else {
            container.removeView((View) object);
        }
    }

    @Override
    public int getCount() {
        return mPhotos == null ? 0 : mPhotos.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are their own keys, because instantiateItem returns the added view itself.
        return view == object;
    }

    /**
     * Calls the superclass directly, bypassing the override that would reset the field to -1.
     * After setPrimaryPosition(3), only the page tagged 3 reports POSITION_NONE and is rebuilt,
     * while pages 2 and 4 stay.
     */
    public void setPrimaryPosition(int position) {
        mPrimaryPosition = position;
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // -1 makes every page be rebuilt
        mPrimaryPosition = -1;
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        if (mPrimaryPosition == -1) {
            return POSITION_NONE;
        }
        // The tag is unboxed and compared with the primary position, so only the page at that
        // position is dropped.
        if (mPrimaryPosition == (Integer) ((View) object).getTag()) {
            return POSITION_NONE;
        } else {
            return POSITION_UNCHANGED;
        }
    }

    public interface PreviewTapListener {
        void onTap();
    }

    /**
     * Only the loader is kept; it is used by ad pages instantiated after this call.
     */
    public void setAdLoader(AdLoader loader, int queryPosition) {
        mAdHelper = loader;
    }

    /**
     * Shared by the video and GIF pages. The fast-click guard is keyed on the page view's id
     * before the tap is forwarded.
     */
    private void bindTapListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isFastClickOn(view.getId()))
                    return;
                if (mTapListener != null) {
                    mTapListener.onTap();
                }
            }
        });
    }

}
