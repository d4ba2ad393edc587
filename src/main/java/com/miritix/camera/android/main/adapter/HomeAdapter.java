/*
 * Binds a RecyclerView of square Flow thumbnails, optionally preceded by one header view at
 * position 0. Each thumbnail shows the flow's preview image, plus a lock icon for VIP or paid
 * flows unless everything is unlocked. It also shows a download icon, a progress ring or neither,
 * as the flow is idle, downloading or downloaded. Each bind registers a DownloadListener with
 * ActivityListenerManager and stores it on the holder, so a recycled holder drops its old listener
 * before taking a new flow. Taps apply, subscribe or download, and StateChange updates a flow's
 * lock state and redraws the list.
 */
package com.miritix.camera.android.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miritix.camera.android.R;
import com.miritix.camera.android.ad.cache.ImageCache;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.entity.Flow;
import com.miritix.camera.android.download.ActivityListenerManager;
import com.miritix.camera.android.download.DownloadListener;
import com.miritix.camera.android.download.DownloadListenerAdapter;
import com.miritix.camera.android.edit.type.StickerType;
import com.miritix.camera.android.edit.ui.ProgressCircleView;
import com.miritix.camera.android.feature.toggle.FeatureToggle;
import com.miritix.camera.android.store.apply.BannerListener;
import com.miritix.camera.android.store.apply.StateListener;
import com.miritix.camera.android.store.apply.StoreResourceHelper;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.ScreenInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.util.ArrayList;

public class HomeAdapter extends RecyclerView.Adapter implements StateListener {
    private final Context context;
    private ArrayList<Flow> items;
    private BannerListener clickListener;
    private ImageCache imageCache;
    /**
     * Side of each square cell in pixels, fixed at construction from the screen width.
     */
    private final int itemSize;
    /**
     * Static, so it is computed once when the class loads, from the application's density; 13 dp
     * is 39 px at density 3.
     */
    private static final int itemMargin = DensityUtil.dpToPx(CameraApp.getApplication(), 13.0F);
    private View headerView;

    public HomeAdapter(Context context, ArrayList<Flow> items, BannerListener clickListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
        // Half of the width left after three itemMargin gaps, e.g. a 1080 px screen with 39 px
        // margins gives (1080 - 117) / 2 = 481 px after truncation.
        itemSize = (int) ((ScreenInfo.screenWidth - 3 * itemMargin) * 1.0f / 2);
        imageCache = new ImageCache(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 2 yields a header holder only while headerView is set. Every other case inflates a
        // thumbnail cell whose container is resized to an itemSize square.
        if (viewType == 2 && headerView != null) {
            return new HeaderViewHolder(headerView);
        }
        View view = LayoutInflater.from(context)
                .inflate(R.layout.al, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(view);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.container.getLayoutParams();
        layoutParams.width = itemSize;
        layoutParams.height = itemSize;
        viewHolder.container.setLayoutParams(layoutParams);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        // Header positions need no binding since the header view is supplied whole.
        if (itemType != 2) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // With a header, adapter positions run one ahead of the list, e.g. position 5 reads
            // items.get(4).
            int indexPosition = position;
            if (headerView != null) {
                indexPosition = position - 1;
            }
            final Flow flow = items.get(indexPosition);
            bindBadges(flow, itemViewHolder);
            //去请求的真实图片的地址
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(CameraApp
                    .getApplication(), 8.0F)))
                    .placeholder(R.drawable.mw)
                    .override(itemSize, itemSize);
            // Loads the preview at the cell's own size, with 8 dp rounded corners.
            Glide.with(context).load(flow.getPreviewUrl())
                    .apply(options)
                    .into(itemViewHolder.imageView);
            StickerType stickerType = StoreResourceHelper.getStickerType(flow.getServiceCode());
            // Holders are recycled, so the listener registered for the previously bound flow is
            // removed first; otherwise its progress would keep drawing on this cell.
            if (itemViewHolder.getDownloadListener() != null) {
                ActivityListenerManager.getInstance().unregisterListener(itemViewHolder.getDownloadListener());
            }
            if (flow.isDownloaded()) {
                updateProgress(100, itemViewHolder.progressView, itemViewHolder.downloadIcon);
            } else {
                // A flow already downloading just gets the ring shown and the icon hidden.
                if (ActivityListenerManager.getInstance().isDownloading(flow.getDownloadUrl(), flow.getServiceCode())) {
                    itemViewHolder.downloadIcon.setVisibility(View.GONE);
                    itemViewHolder.progressView.setVisibility(View.VISIBLE);
                } else {
                    // -1 puts the cell in the idle state.
                    updateProgress(-1, itemViewHolder.progressView, itemViewHolder.downloadIcon);
                }
                // The new listener is kept on the holder so the next bind can unregister it.
                DownloadListener downloadListener = createDownloadListener(itemViewHolder);
                itemViewHolder.setDownloadListener(downloadListener);
                ActivityListenerManager.getInstance().registerListener(stickerType, flow.getDownloadUrl(), flow.getServiceCode(), downloadListener);
            }
            //给imageview设置onClickListener
            itemViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The lock check runs only for flows not yet downloaded; a downloaded flow is
                    // applied whatever its VIP or paid flag.
                    if (flow.isDownloaded()) {
                        clickListener.onApply(flow);
                        EventTracker.trackEvent(context, "HomepageFlowApply", flow.getServiceCode());
                    } else {
                        EventTracker.trackEvent(context, "HomepageFlowDownloadCli", flow.getServiceCode());
                        if (FeatureToggle.isAllUnlocked()) {
                            ActivityListenerManager.getInstance().download(flow, null);
                        } else {
                            if (flow.isVip() || flow.isPaid()) {
                                SubscribeActivity.startActivity(context, 11);
                            } else {
                                ActivityListenerManager.getInstance().download(flow, null);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * vipBadge is hidden in every branch. Only lockIcon changes: it is shown for VIP or paid flows
     * unless FeatureToggle reports everything unlocked.
     */
    private void bindBadges(Flow flow, ItemViewHolder itemViewHolder) {
        if (FeatureToggle.isAllUnlocked()) {
            itemViewHolder.lockIcon.setVisibility(View.GONE);
            itemViewHolder.vipBadge.setVisibility(View.GONE);
        } else {
            if (flow.isVip() || flow.isPaid()) {
                itemViewHolder.lockIcon.setVisibility(View.VISIBLE);
                itemViewHolder.vipBadge.setVisibility(View.GONE);
            } else {
                itemViewHolder.lockIcon.setVisibility(View.GONE);
                itemViewHolder.vipBadge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Three bands: below 0 is idle, with only the download icon; 0 to 99 is in progress, with only
     * the ring; 100 or more is done, with both hidden. For example, 42 shows the ring at 42.
     */
    private void updateProgress(int progress, ProgressCircleView view, ImageView icon) {
        if (progress < 0) {
            view.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
        } else if (progress < 100) {
            view.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.GONE);
            icon.setVisibility(View.GONE);
        }
        view.setProgress(progress);
    }

    @Override
    public int getItemCount() {
        // The header takes one extra slot ahead of the items.
        if (headerView != null) {
            return items.size() + 1;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && headerView != null) {
            return 2;
        }
        return 1;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private ImageView imageView, vipBadge, lockIcon;
        private final ProgressCircleView progressView;
        private final ImageView downloadIcon;
        /**
         * The listener last registered for this cell, or null if no bind has registered one yet.
         */
        private DownloadListener downloadListener;

        public ItemViewHolder(View view) {
            super(view);
            container = (RelativeLayout) view.findViewById(R.id.lp);
            imageView = (ImageView) view.findViewById(R.id.ll);
            vipBadge = (ImageView) view.findViewById(R.id.wi);
            lockIcon = (ImageView) view.findViewById(R.id.a4c);

            progressView = (ProgressCircleView) view.findViewById(R.id.wh);
            downloadIcon = (ImageView) view.findViewById(R.id.mt);
        }

        public void setDownloadListener(DownloadListener downloadListener) {
            this.downloadListener = downloadListener;
        }

        public DownloadListener getDownloadListener() {
            return downloadListener;
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Forwards each download event to updateProgress for this holder's views: progress passes its
     * value through, completion sends 100 and an error sends -1 (idle, the download icon again).
     */
    private DownloadListener createDownloadListener(final ItemViewHolder holder) {
        return new DownloadListenerAdapter((Activity) context) {
            @Override
            public void onProgress(BaseDownloadTask task, int soFarBytes) {
                Flow flow = (Flow) task.getTag();
                int percent = soFarBytes;
                updateProgress(percent, holder.progressView, holder.downloadIcon);
            }

            @Override
            public void onCompleted(BaseDownloadTask task) {
                updateProgress(100, holder.progressView, holder.downloadIcon);
            }

            @Override
            public void onError(BaseDownloadTask task, Throwable ex) {
                updateProgress(-1, holder.progressView, holder.downloadIcon);
            }
        };
    }

    /**
     * Nothing is notified here, so the header should be set before the list is shown, or the
     * adapter refreshed afterwards.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    @Override
    public void StateChange(String serviceCode, boolean isUnLock) {
        // Only the first flow with a matching service code is updated, with locked set to the
        // inverse of isUnLock. The whole list is redrawn even when no flow matches.
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                Flow flow = items.get(i);
                if (serviceCode.equals(flow.getServiceCode())) {
                    flow.setLocked(!isUnLock);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }
}
