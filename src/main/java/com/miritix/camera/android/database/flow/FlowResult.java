package com.miritix.camera.android.database.flow;

import com.miritix.camera.android.database.entity.Flow;
import com.miritix.camera.android.database.store.StoreTypeBean;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parsed feed: its flows grouped by category in the categories' sort order, and the banner
 * flows of each category, which the home header shows.
 */
public class FlowResult {
    private final int code;
    private final Map<StoreTypeBean, List<Flow>> flows;
    private final Map<StoreTypeBean, List<Flow>> stickerFlows;

    FlowResult(int code, LinkedHashMap<StoreTypeBean, List<Flow>> flows,
               LinkedHashMap<StoreTypeBean, List<Flow>> stickerFlows) {
        this.code = code;
        this.flows = flows;
        this.stickerFlows = stickerFlows;
    }

    /**
     * The server answered 200 with a feed that holds at least one flow.
     */
    public boolean isSuccess() {
        return code == 200 && !flows.isEmpty();
    }

    public Map<StoreTypeBean, List<Flow>> getFlows() {
        return flows;
    }

    /**
     * The banner flows ("isbanner": 1) by category; categories without one are left out.
     */
    public Map<StoreTypeBean, List<Flow>> getStickerFlows() {
        return stickerFlows;
    }
}
