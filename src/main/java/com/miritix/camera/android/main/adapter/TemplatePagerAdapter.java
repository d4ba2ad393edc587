/*
 * Feeds a ViewPager with one banner page per Flow. Each page shows the banner image with rounded
 * corners and a lock icon for paid or VIP flows. Flows not yet downloaded also get a download icon
 * and a progress ring, driven by a listener registered with ActivityListenerManager. Tapping a
 * page applies a downloaded flow through the BannerListener, opens SubscribeActivity for a locked
 * one, or requests its download. getItemPosition reports every page as gone, so each
 * notifyDataSetChanged from setItems makes the pager rebuild all pages from the new list.
 */
package com.miritix.camera.android.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.miritix.camera.android.R;
import com.miritix.camera.android.ad.cache.ImageCache;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.entity.Flow;
import com.miritix.camera.android.download.ActivityListenerManager;
import com.miritix.camera.android.download.DownloadListener;
import com.miritix.camera.android.download.DownloadListenerAdapter;
import com.miritix.camera.android.edit.type.StickerType;
import com.miritix.camera.android.edit.ui.ProgressCircleView;
import com.miritix.camera.android.feature.toggle.FeatureToggle;
import com.miritix.camera.android.store.apply.BannerListener;
import com.miritix.camera.android.store.apply.StoreResourceHelper;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.util.List;

public class TemplatePagerAdapter extends PagerAdapter {

    /**
     * Every instantiateItem call overwrites these view fields, so they only hold the views of the
     * page built last; listeners and click handlers capture their own page's views and flow
     * instead.
     */
    private ImageView imageView;
    private ImageView downloadIcon;
    private ProgressCircleView progressView;
    private View lockIconIv;
    private Activity activity;
    private List<Flow> items;
    /**
     * Cached from items.size() in the constructor and setItems. The constructor calls size()
     * directly, so items must not be null there.
     */
    private int itemCount;
    private BannerListener clickListener;
    private ImageCache imageCache;

    public TemplatePagerAdapter(Context context, List<Flow> items, BannerListener clickListener) {
        this.activity = (Activity) context;
        this.items = items;
        this.itemCount = this.items.size();
        this.clickListener = clickListener;
        imageCache = new ImageCache(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // getCount also returns items.size(), so the modulo leaves every requested position
        // unchanged, e.g. position 2 of 5 stays 2.
        final Flow flow = items.get(position % itemCount);
        // 创建view
        View inflateView = View.inflate(activity, R.layout.cv, null);
        imageView = (ImageView) inflateView.findViewById(R.id.md);
        lockIconIv = inflateView.findViewById(R.id.a4c);
        progressView = (ProgressCircleView) inflateView.findViewById(R.id.wh);
        downloadIcon = (ImageView) inflateView.findViewById(R.id.mt);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // When everything is unlocked the lock icon is always hidden; otherwise it shows only for
        // paid or VIP flows.
        if (FeatureToggle.isAllUnlocked()) {
            lockIconIv.setVisibility(View.GONE);
        } else {
            if (flow.isPaid() || flow.isVip()) {
                lockIconIv.setVisibility(View.VISIBLE);
            } else {
                lockIconIv.setVisibility(View.GONE);
            }
        }

        //去请求的真实图片的地址
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(), 6.0F)))
                .placeholder(R.drawable.mw);
        Glide.with(activity).load(flow.getBannerUrl()).apply(options).into(imageView);
        inflateView.setTag(R.id.a1_, flow);

        StickerType stickerType = StoreResourceHelper.typeOfPackage(flow.getServiceCode());
        if (flow.isDownloaded()) {
            downloadIcon.setVisibility(View.GONE);
        } else {
            downloadIcon.setVisibility(View.VISIBLE);
            // Each page gets its own listener bound to that page's ring and icon. It is kept as
            // the ring's tag and registered under the flow's sticker type, download URL and
            // service code.
            DownloadListener downloadListener = createDownloadListener(progressView, downloadIcon);
            progressView.setTag(downloadListener);
            ActivityListenerManager.getInstance().registerListener(stickerType, flow.getDownloadUrl(), flow.getServiceCode(), downloadListener);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the lock rule above. Downloaded flows are applied; locked paid or VIP
                // flows open SubscribeActivity with 3 for AR stickers and 11 otherwise. All others
                // request a download, passing null as the second argument.
                if (flow != null) {
                    if (flow.isDownloaded()) {
                        clickListener.onApply(flow);
                    } else if (!FeatureToggle.isAllUnlocked() && (flow.isPaid() || flow.isVip())) {
                        StickerType stickerType = StoreResourceHelper.typeOfPackage(flow.getServiceCode());
                        SubscribeActivity.startActivity(activity, stickerType == StickerType.AR_STICKER ? 3 : 11);
                    } else {
                        // 请求下载
                        ActivityListenerManager.getInstance().download(flow, null);
                    }
                }
            }
        });
        ((ViewPager) container).addView(inflateView, 0);
        // The page view itself is returned as the page key, which isViewFromObject compares by
        // identity.
        return inflateView;
    }

    /**
     * Progress reports show the ring with the value passed through unchanged, and completion sets
     * 100 and hides it and the download icon. An error resets the ring to 0, hides it and shows the
     * download icon again.
     */
    private DownloadListener createDownloadListener(final ProgressCircleView progress, final ImageView icon) {
        return new DownloadListenerAdapter(activity) {
            @Override
            public void onProgress(BaseDownloadTask task, int percent) {
                updateProgress(percent, progress, true);
            }

            @Override
            public void onCompleted(BaseDownloadTask task) {
                updateProgress(100, progress, false);
                icon.setVisibility(View.GONE);
            }

            @Override
            public void onError(BaseDownloadTask task, Throwable ex) {
                updateProgress(0, progress, false);
                icon.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * Visibility is set before the value, so a hidden ring still records the last progress it was
     * given.
     */
    private void updateProgress(int progress, ProgressCircleView view, boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        view.setProgress(progress);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public void finishUpdate(View container) {

    }

    public void setItems(List<Flow> items) {
        this.items = items;
        this.itemCount = this.items.size();
        notifyDataSetChanged();
    }

    /**
     * POSITION_NONE makes ViewPager destroy and recreate every page on each data change, which is
     * what lets setItems replace all pages.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * No adapter state is saved, so restoreState has nothing to read back.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

}
