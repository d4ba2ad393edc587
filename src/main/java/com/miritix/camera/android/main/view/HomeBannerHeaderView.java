/*
 * A ViewPager laid out as a full-width RecyclerView row with height home_header_height, showing
 * this view's own copy of the banner flows through TemplatePagerAdapter. setData replaces the
 * list's contents and hands the same list to the adapter. StateChange updates the downloaded flag
 * of each flow whose service code matches, then redraws all pages.
 */
package com.miritix.camera.android.main.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.miritix.camera.android.R;
import com.miritix.camera.android.database.entity.Flow;
import com.miritix.camera.android.main.adapter.TemplatePagerAdapter;
import com.miritix.camera.android.store.apply.BannerListener;
import com.miritix.camera.android.store.apply.StateListener;

import java.util.ArrayList;

/**
 * The header row of the home feed: a pager of the banner flows, one TemplatePagerAdapter page
 * each. An installed or deleted resource redraws its page.
 */
public class HomeBannerHeaderView extends ViewPager implements StateListener {
    /**
     * The adapter gets this same list instance at construction, so setData clears and refills it
     * instead of assigning a new list.
     */
    private final ArrayList<Flow> flows = new ArrayList<>();
    private final TemplatePagerAdapter adapter;

    public HomeBannerHeaderView(Context context, BannerListener listener) {
        super(context);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.home_header_height)));
        adapter = new TemplatePagerAdapter(context, flows, listener);
        setAdapter(adapter);
    }

    public void setData(ArrayList<Flow> data) {
        flows.clear();
        flows.addAll(data);
        adapter.setItems(flows);
    }

    @Override
    public void StateChange(String serviceCode, boolean deleted) {
        for (Flow flow : flows) {
            // serviceCode must be non-null, since equals is called on it. With deleted true, each
            // matching flow gets downloaded false.
            if (serviceCode.equals(flow.getServiceCode())) {
                flow.setDownloaded(!deleted);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
