/*
 * Store screen: requests the resource feed, builds one tab per category and lists the selected
 * category's resources with their live download state. The feed callback falls back to the cached
 * feed when the request fails; showFlows then rebuilds the tabs and selects the first. Each bound
 * row registers a download listener with ActivityListenerManager, and onDestroy drops them for the
 * whole activity. A row tap goes through openDetail, and a detail page's OK result carrying a
 * package name is applied with the entrance this screen was started with.
 */
package com.miritix.camera.android.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miritix.camera.android.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.database.entity.Flow;
import com.miritix.camera.android.database.flow.FlowLoader;
import com.miritix.camera.android.database.flow.FlowResult;
import com.miritix.camera.android.database.store.StoreTypeBean;
import com.miritix.camera.android.download.ActivityListenerManager;
import com.miritix.camera.android.download.DownloadListener;
import com.miritix.camera.android.download.DownloadListenerAdapter;
import com.miritix.camera.android.edit.type.StickerType;
import com.miritix.camera.android.feature.toggle.FeatureToggle;
import com.miritix.camera.android.store.apply.FeedbackApi;
import com.miritix.camera.android.store.apply.FlowCallback;
import com.miritix.camera.android.store.apply.StoreResourceHelper;
import com.miritix.camera.android.store.detail.ArStickerDetailActivity;
import com.miritix.camera.android.store.detail.FilterDetailActivity;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.PreferenceUtil;
import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The store: its categories as tabs, each listing its resources from the server's feed (or the
 * feed last kept) with their download state. A tap opens the resource's detail page: the
 * category's filter page for a filter, the sticker page for a sticker or AR sticker; a locked one
 * not downloaded opens the subscribe screen instead, unless all is unlocked. A resource a
 * detail page hands back is applied as StoreResourceHelper applies one for this entrance.
 */
public class StoreActvity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_ENTRANCE = "extra_entrance";
    /**
     * One request code for both detail pages, so onActivityResult handles their results the same
     * way.
     */
    private static final int DETAIL_REQUEST_CODE = 10006;

    private LinearLayout tabsView;
    private final FlowRowAdapter adapter = new FlowRowAdapter();
    private final List<StoreTypeBean> types = new ArrayList<>();
    /**
     * Feed by category, set by showFlows; it is null until the feed arrives, and selectTab and
     * openDetail read it.
     */
    private Map<StoreTypeBean, List<Flow>> flows;
    private StoreTypeBean selectedType;
    /**
     * Read from the starting intent, 0 when absent; passed on to the detail pages and to
     * applyResource.
     */
    private int entrance;

    /** Held here: the request keeps it only weakly. */
    private final FlowCallback flowCallback = new FlowCallback() {
        @Override
        public void onFlowsLoaded(FlowResult flowResult) {
            // A missing or failed result is replaced by parsing the feed kept in preferences under
            // FeedbackApi.FLOW_CACHE.
            if (flowResult == null || !flowResult.isSuccess()) {
                flowResult = FlowLoader.parse(PreferenceUtil.getString(CameraApp.getApplication(),
                        FeedbackApi.FLOW_CACHE, ""));
            }
            showFlows(flowResult.getFlows());
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_page);
        entrance = getIntent().getIntExtra(EXTRA_ENTRANCE, 0);
        findViewById(R.id.b8).setOnClickListener(this);
        tabsView = (LinearLayout) findViewById(R.id.store_tabs);
        RecyclerView listView = (RecyclerView) findViewById(R.id.store_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        // The reply comes later through flowCallback, which calls showFlows.
        FeedbackApi.requestFlows("/v1/flows", new WeakReference<>(flowCallback));
    }

    private void showFlows(Map<StoreTypeBean, List<Flow>> flows) {
        this.flows = flows;
        types.clear();
        // Tab order follows the map's key order, and tab indexes match indexes in types.
        types.addAll(flows.keySet());
        // Old tabs are removed first so a repeated feed doesn't duplicate them.
        tabsView.removeAllViews();
        for (StoreTypeBean type : types) {
            TextView tab = (TextView) LayoutInflater.from(this).inflate(R.layout.store_tab, tabsView, false);
            tab.setText(type.getTitle());
            // Every tab shares this activity's onClick, which tells tabs apart from other views by
            // their parent.
            tab.setOnClickListener(this);
            tabsView.addView(tab);
        }
        // With no categories, no tab is selected and the list keeps what it showed.
        if (!types.isEmpty()) {
            selectTab(0);
        }
    }

    private void selectTab(int index) {
        selectedType = types.get(index);
        for (int i = 0; i < tabsView.getChildCount(); i++) {
            tabsView.getChildAt(i).setSelected(i == index);
        }
        // A category missing from the map gives null, which setFlows turns into an empty list.
        adapter.setFlows(flows.get(selectedType));
    }

    @Override
    public void onClick(View v) {
        // R.id.b8 closes the screen; any other view is handled only if it is a tab.
        if (v.getId() == R.id.b8) {
            finish();
        } else if (v.getParent() == tabsView) {
            selectTab(tabsView.indexOfChild(v));
        }
    }

    private void openDetail(Flow flow) {
        // A paid or VIP resource that is not downloaded opens the subscribe screen instead (code 3
        // for AR stickers, 11 otherwise), unless everything is unlocked; a downloaded one always
        // reaches its detail page.
        if (!flow.isDownloaded() && !FeatureToggle.isAllUnlocked() && (flow.isPaid() || flow.isVip())) {
            SubscribeActivity.startActivity(this,
                    StoreResourceHelper.typeOfPackage(flow.getPackageName()) == StickerType.AR_STICKER ? 3 : 11);
        } else if (StoreResourceHelper.typeOfPackage(flow.getPackageName()) == StickerType.FILTER) {
            // The filter page gets every filter of the current category, not just the tapped one.
            ArrayList<Flow> filters = new ArrayList<>();
            for (Flow f : flows.get(selectedType)) {
                if (StoreResourceHelper.typeOfPackage(f.getPackageName()) == StickerType.FILTER) {
                    filters.add(f);
                }
            }
            FilterDetailActivity.startActivityForResult(this, filters, selectedType, entrance, DETAIL_REQUEST_CODE);
        } else {
            // Any resource that is not a filter opens the sticker detail page with this resource
            // alone.
            ArStickerDetailActivity.startActivityForResult(this, flow, entrance, DETAIL_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on this request code with RESULT_OK and a non-empty res_package_name; the
        // server id defaults to -1 when it is absent.
        if (requestCode == DETAIL_REQUEST_CODE && resultCode == RESULT_OK && data != null
                && !TextUtils.isEmpty(data.getStringExtra("res_package_name"))) {
            StoreResourceHelper.applyResource(this, entrance, data.getStringExtra("res_package_name"),
                    data.getIntExtra("extra_res_serverid", -1),
                    (StoreTypeBean) data.getSerializableExtra("extra_res_store_type_bean"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every download listener the rows registered for this activity.
        ActivityListenerManager.getInstance().unregister(this);
    }

    /**
     * One row a resource: preview, name and its state (download, progress, use). A row keeps the
     * download listener of its resource as its tag.
     */
    private class FlowRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Flow> rows = new ArrayList<>();

        void setFlows(List<Flow> flows) {
            // The rows are a copy, so later changes to the map's lists don't show until the next
            // setFlows.
            rows.clear();
            if (flows != null) {
                rows.addAll(flows);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(LayoutInflater.from(StoreActvity.this)
                    .inflate(R.layout.store_filter_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final Flow flow = rows.get(position);
            View row = holder.itemView;
            ((TextView) row.findViewById(R.id.store_filter_title)).setText(flow.getTitle());
            Glide.with(StoreActvity.this).load(flow.getIconUrl()).into((ImageView) row.findViewById(R.id.store_filter_preview));
            final TextView stateView = (TextView) row.findViewById(R.id.store_filter_action);
            ActivityListenerManager manager = ActivityListenerManager.getInstance();
            // The listener of the resource this row showed before goes first.
            if (row.getTag() != null) {
                manager.unregisterListener((DownloadListener) row.getTag());
            }
            // Captures this row's flow and state view; when the row is rebound for another
            // resource it is replaced, which is why the old tag is unregistered above.
            DownloadListener listener = new DownloadListenerAdapter(StoreActvity.this) {
                @Override
                public void onProgress(BaseDownloadTask task, int percent) {
                    stateView.setText(percent + "%");
                }

                @Override
                public void onCompleted(BaseDownloadTask task) {
                    // Marks the flow downloaded so a later bind shows string hp without asking the
                    // manager.
                    flow.setDownloaded(true);
                    stateView.setText(R.string.hp);
                }

                @Override
                public void onError(BaseDownloadTask task, Throwable e) {
                    stateView.setText(R.string.da);
                }
            };
            // Kept as the tag so the next bind of this row can unregister it.
            row.setTag(listener);
            // Keyed by type, download URL and service code, so a download that is already running
            // reports to the newly bound row.
            manager.registerListener(StoreResourceHelper.typeOfPackage(flow.getPackageName()),
                    flow.getDownloadUrl(), flow.getServiceCode(), listener);
            if (flow.isDownloaded()) {
                stateView.setText(R.string.hp);
            } else {
                // While a download runs, 0% is shown until the first progress callback replaces
                // it; otherwise string da is shown.
                stateView.setText(manager.isDownloading(flow.getDownloadUrl(), flow.getServiceCode())
                        ? "0%" : getString(R.string.da));
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flow is the one bound to this row, captured at bind time.
                    openDetail(flow);
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }

    /**
     * @param entrance how a resource the store hands back is applied (StoreResourceHelper's type)
     */
    public static void startActivityForResult(Activity activity, int requestCode, int entrance) {
        // The entrance travels in EXTRA_ENTRANCE; onCreate reads it with 0 as the default.
        Intent intent = new Intent(activity, StoreActvity.class);
        intent.putExtra(EXTRA_ENTRANCE, entrance);
        activity.startActivityForResult(intent, requestCode);
    }
}
