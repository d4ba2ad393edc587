/*
 * Turns the store feed's JSON into a FlowResult. Gson reads the envelope. Each usable flow is
 * marked installed or not through ResourceStore and then appended to one list for every category
 * it names. The categories are then ordered by their sort value, and a second map keeps only the
 * banner flows of each category. Both maps are LinkedHashMaps, so the order built here is the
 * order callers iterate in.
 */
package com.miritix.camera.android.database.flow;

import android.text.TextUtils;

import com.miritix.camera.android.database.entity.Flow;
import com.miritix.camera.android.database.store.StoreTypeBean;
import com.miritix.camera.android.log.LogUtils;
import com.miritix.camera.android.store.ResourceStore;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the feed: {"code":200,"message":"OK","data":[flow, ...]}, each flow listing the
 * categories ("type") it belongs to.
 */
public class FlowLoader {
    private static final String TAG = "FlowLoader";

    private static class Feed {
        @SerializedName("code")
        int code;
        @SerializedName("data")
        List<Flow> data;
    }

    /**
     * Groups the flows by category: categories by their "sort", flows in feed order. A flow of
     * several categories is in each group. Flows already installed here are marked downloaded.
     * Text that is not a feed gives an empty, unsuccessful result.
     */
    public static FlowResult parse(String json) {
        LinkedHashMap<StoreTypeBean, List<Flow>> flows = new LinkedHashMap<>();
        LinkedHashMap<StoreTypeBean, List<Flow>> stickerFlows = new LinkedHashMap<>();
        Feed feed = null;
        try {
            // Malformed text throws a RuntimeException from Gson; it is logged and handled like a
            // missing feed instead of reaching the caller.
            feed = new Gson().fromJson(json, Feed.class);
        } catch (RuntimeException e) {
            LogUtils.error(TAG, "feed not readable", e);
        }
        if (feed == null || feed.data == null) {
            // Code -1 with empty maps makes isSuccess false.
            return new FlowResult(-1, flows, stickerFlows);
        }
        // Collects each category once, in the order it is first seen, so it can be sorted below.
        List<StoreTypeBean> types = new ArrayList<>();
        for (Flow flow : feed.data) {
            if (flow.getTypes() == null || TextUtils.isEmpty(flow.getPackageName())) {
                // A flow without categories or without a package name is skipped; the package name
                // is needed for isInstalled and for installing.
                continue;
            }
            // The same Flow object goes into every group it belongs to, so this flag is shared by
            // all of them.
            flow.setDownloaded(ResourceStore.isInstalled(flow.getPackageName()));
            for (StoreTypeBean type : flow.getTypes()) {
                // Categories are equal by id, so beans with the same id share one list, and the
                // first bean seen stays the key.
                if (!flows.containsKey(type)) {
                    types.add(type);
                    flows.put(type, new ArrayList<Flow>());
                }
                flows.get(type).add(flow);
            }
        }
        Collections.sort(types, new Comparator<StoreTypeBean>() {
            @Override
            public int compare(StoreTypeBean a, StoreTypeBean b) {
                // Orders by ascending sort; for sorts 3 and 1 the result is 3 - 1 = 2, so sort 1
                // comes first. The sort is stable, so equal sorts keep their first-seen order.
                return a.getSort() - b.getSort();
            }
        });
        LinkedHashMap<StoreTypeBean, List<Flow>> sorted = new LinkedHashMap<>();
        for (StoreTypeBean type : types) {
            List<Flow> list = flows.get(type);
            sorted.put(type, list);
            // Banner lists are built in the sorted category order. A category with no banner flow
            // gets no entry.
            List<Flow> banners = new ArrayList<>();
            for (Flow flow : list) {
                if (flow.isBanner()) {
                    banners.add(flow);
                }
            }
            if (!banners.isEmpty()) {
                stickerFlows.put(type, banners);
            }
        }
        return new FlowResult(feed.code, sorted, stickerFlows);
    }
}
