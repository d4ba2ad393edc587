/*
 * Lists one store category's filters in a RecyclerView and keeps each row's action button in step
 * with its filter's state: downloaded, downloading, or not yet fetched. Every bind registers a
 * fresh download listener with ActivityListenerManager under the filter's download URL and service
 * code. That listener repaints the row as progress, completion or failure arrive. Clicking the
 * button re-checks the state. A downloaded filter is returned to the calling activity, a locked
 * one routes to subscribing, and anything else starts a download.
 */
package com.miritix.camera.android.store.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.camera.android.R;
import com.miritix.camera.android.database.entity.Flow;
import com.miritix.camera.android.database.store.StoreTypeBean;
import com.miritix.camera.android.download.ActivityListenerManager;
import com.miritix.camera.android.download.DownloadListener;
import com.miritix.camera.android.download.DownloadListenerAdapter;
import com.miritix.camera.android.edit.type.StickerType;
import com.miritix.camera.android.feature.toggle.FeatureToggle;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.util.ArrayList;

/**
 * The filters of one store category, each with a button that downloads it (showing the
 * progress) or, once installed, uses it. Locked filters open the subscribe screen unless the
 * user is subscribed.
 */
public class FilterTypeAdapter extends RecyclerView.Adapter<FilterTypeAdapter.ViewHolder> {
    private final Activity activity;
    /**
     * The caller's list is used as given, so items and their order are whatever it holds when
     * getItemCount and onBindViewHolder read it.
     */
    private final ArrayList<Flow> flows;
    /**
     * Not read by the rows; it only rides along in the result Intent built by apply.
     */
    private final StoreTypeBean typeBean;

    public FilterTypeAdapter(Activity activity, ArrayList<Flow> flows, StoreTypeBean typeBean) {
        this.activity = activity;
        this.flows = flows;
        this.typeBean = typeBean;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.store_filter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Flow flow = flows.get(position);
        holder.titleView.setText(flow.getTitle());
        Glide.with(activity).load(flow.getPreviewUrl()).into(holder.previewView);
        // A recycled row first drops the listener of the flow it showed before.
        if (holder.listener != null) {
            ActivityListenerManager.getInstance().unregisterListener(holder.listener);
        }
        // The listener captures this holder, so progress for the flow lands on the row that
        // currently shows it; storing it on the holder lets the next bind unregister it.
        holder.listener = createDownloadListener(holder);
        ActivityListenerManager.getInstance().registerListener(StickerType.FILTER, flow.getDownloadUrl(),
                flow.getServiceCode(), holder.listener);
        // Downloaded is checked before in-progress, so an installed filter never shows a
        // percentage; a running download starts at "0%" until its next onProgress call updates it.
        if (flow.isDownloaded()) {
            setAction(holder.actionView, activity.getString(R.string.hp), R.drawable.hm, R.color.white);
        } else if (ActivityListenerManager.getInstance().isDownloading(flow.getDownloadUrl(), flow.getServiceCode())) {
            setAction(holder.actionView, "0%", R.drawable.hn, R.color.store_downloading_text_color);
        } else {
            setAction(holder.actionView, activity.getString(R.string.da), R.drawable.hn, R.color.store_free_text_color);
        }
        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State is read again at click time, not at bind time, so a download that finished
                // since binding applies instead of downloading again.
                if (flow.isDownloaded()) {
                    apply(flow);
                } else if (!FeatureToggle.isAllUnlocked() && (flow.isVip() || flow.isPaid())) {
                    SubscribeActivity.startActivity(activity, 11);
                } else {
                    ActivityListenerManager.getInstance().download(flow, null);
                    // The label shows "0%" at once rather than waiting for the first progress
                    // callback from the listener registered above.
                    setAction(holder.actionView, "0%", R.drawable.hn, R.color.store_downloading_text_color);
                }
            }
        });
    }

    /**
     * Each callback repaints with the same text, background and colour the bind step uses for that
     * state, so a row looks the same whether it was drawn by a bind or by a callback.
     */
    private DownloadListener createDownloadListener(final ViewHolder holder) {
        return new DownloadListenerAdapter(activity) {
            @Override
            public void onProgress(BaseDownloadTask task, int percent) {
                setAction(holder.actionView, percent + "%", R.drawable.hn, R.color.store_downloading_text_color);
            }

            @Override
            public void onCompleted(BaseDownloadTask task) {
                setAction(holder.actionView, activity.getString(R.string.hp), R.drawable.hm, R.color.white);
            }

            @Override
            public void onError(BaseDownloadTask task, Throwable e) {
                setAction(holder.actionView, activity.getString(R.string.da), R.drawable.hn, R.color.store_free_text_color);
            }
        };
    }

    private void setAction(TextView view, String text, int background, int color) {
        view.setText(text);
        view.setBackgroundResource(background);
        // The colour argument is a resource id, resolved here to an actual colour through the
        // activity's resources.
        view.setTextColor(activity.getResources().getColor(color));
    }

    /**
     * Hands the installed filter back to the page's caller, as the store's pages return a
     * resource: its package, category, type and server id.
     */
    private void apply(Flow flow) {
        Intent data = new Intent();
        data.putExtra("res_package_name", flow.getPackageName());
        data.putExtra("extra_res_store_type_bean", typeBean);
        data.putExtra("res_type", StickerType.FILTER.getCode());
        data.putExtra("extra_res_serverid", flow.getId());
        // The result must be set before finish(), or the caller would receive no data.
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    @Override
    public int getItemCount() {
        return flows.size();
    }

    /**
     * Caches the three child views so binding avoids repeated lookups; listener is the one
     * currently registered for this row, or null before its first bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView previewView;
        final TextView titleView;
        final TextView actionView;
        DownloadListener listener;

        ViewHolder(View view) {
            super(view);
            previewView = (ImageView) view.findViewById(R.id.store_filter_preview);
            titleView = (TextView) view.findViewById(R.id.store_filter_title);
            actionView = (TextView) view.findViewById(R.id.store_filter_action);
        }
    }
}
