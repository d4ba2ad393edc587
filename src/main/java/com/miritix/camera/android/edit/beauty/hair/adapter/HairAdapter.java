/*
 * Supplies the horizontal hair-color strip, in which row 0 is a "no color" entry and the rest are
 * the given colors in order. A tap on a row updates selectedIndex and previousIndex, reports the
 * pick through the HairColorCallback and rebinds just the two affected rows. Binding then draws
 * the check icon, selection frame and lock icon from that state. Rows above 1 are locked for users
 * without a subscription. registerSubscribe and resetSelection add and remove the adapter as a
 * subscription callback, so a successful subscription rebinds every row.
 */
package com.miritix.camera.android.edit.beauty.hair.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miritix.camera.android.R;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.edit.beauty.hair.listener.HairColorCallback;
import com.miritix.camera.android.edit.beauty.hair.model.HairColor;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.feature.toggle.FeatureToggle;
import com.miritix.camera.android.subscribe.callback.SubscribeCallback;

import java.util.ArrayList;

public class HairAdapter extends RecyclerView.Adapter implements SubscribeCallback {

    /**
     * Defaults to 1, the first real color, because row 0 is the "no color" entry; resetSelection
     * restores this value.
     */
    private int selectedIndex = 1;
    /**
     * Stays -1 until the selection first changes.
     */
    private int previousIndex = -1;

    // Placeholder for the "no color" entry at position 0
    private HairColor noneItem = new HairColor(-1, -1);

    private Context context;
    private ArrayList<HairColor> items;
    private HairColorCallback selectListener;

    public HairAdapter(Context context, ArrayList<HairColor> items) {
        this.context = context;
        // Entries are copied into a list owned here. A null argument leaves it empty, without even
        // the "no color" row.
        this.items = new ArrayList<>();
        setItems(items);
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ak, parent, false);
        return new HairViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        HairViewHolder hairViewHolder = (HairViewHolder) holder;
        final HairColor item = items.get(position);
        // Holders are recycled, so every bind first restores normal-row visibility and clears the
        // frame before applying row-specific state.
        hairViewHolder.itemLayout.setVisibility(View.VISIBLE);
        hairViewHolder.noneLayout.setVisibility(View.GONE);
        hairViewHolder.selectedFrame.setBackgroundResource(0);

        if (position == 0) {
            hairViewHolder.selectedFrame.setBackgroundResource(R.drawable.bh);

            hairViewHolder.itemLayout.setVisibility(View.GONE);
            hairViewHolder.noneLayout.setVisibility(View.VISIBLE);
        }
        // Each bind decodes the row's icon again and wraps it in a rounded drawable.
        RoundedBitmapDrawable drawable = createRoundedDrawable(BitmapFactory.decodeResource(context.getResources(), item.getIconResId()));
        hairViewHolder.colorImage.setImageDrawable(drawable);
        hairViewHolder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured at bind time, so tapping the row that is already
                // selected does nothing.
                if (position == selectedIndex) {
                    return;
                }

                EventTracker.trackEvent(context, "HairPositionClick", "" + position);

                // Colors after the first one require a subscription
                if (!FeatureToggle.isSubscribed() && position > 1) {
                    SubscribeActivity.startActivity(context, 17);
                } else {
                    // For example, moving from row 1 to row 0 sends null to the listener and then
                    // rebinds rows 1 and 0.
                    previousIndex = selectedIndex;
                    selectedIndex = position;
                    if (selectListener != null) {
                        if (selectedIndex == 0) {
                            selectListener.onColorSelected(null);
                        } else {
                            selectListener.onColorSelected(items.get(selectedIndex));
                        }
                    }
                    notifyChangedItems();
                }
            }
        });

        // With "no color" selected, no row shows a check icon and the "no color" row its
        // selected frame.
        if (selectedIndex == 0) {
            hairViewHolder.checkIcon.setVisibility(View.GONE);
            if (position == 0) {
                hairViewHolder.selectedFrame.setBackgroundResource(R.drawable.bj);
            }
        } else {
            hairViewHolder.checkIcon.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
        }

        if (FeatureToggle.isSubscribed()) {
            hairViewHolder.lockIcon.setVisibility(View.GONE);
        } else {
            // Follows the same rule as the tap check: rows 0 and 1 never show a lock, and later
            // rows show one only without a subscription.
            hairViewHolder.lockIcon.setVisibility(position <= 1 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    private class HairViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout noneLayout;
        private final RelativeLayout itemLayout;

        private final RelativeLayout clickArea;
        private ImageView colorImage;
        private ImageView checkIcon;
        private ImageView lockIcon;

        private ImageView selectedFrame;

        public HairViewHolder(View itemView) {
            super(itemView);
            colorImage = itemView.findViewById(R.id.kf);
            selectedFrame = itemView.findViewById(R.id.vo);
            checkIcon = itemView.findViewById(R.id.km);
            noneLayout = itemView.findViewById(R.id.vp);
            itemLayout = itemView.findViewById(R.id.lw);
            clickArea = itemView.findViewById(R.id.kh);
            lockIcon = itemView.findViewById(R.id.kg);
        }
    }

    /**
     * Clears the list and rebuilds it with noneItem first, so palette entry i lands at position i
     * + 1.
     */
    private void setItems(ArrayList<HairColor> items) {
        if (items != null) {
            this.items.clear();


            this.items.add(noneItem);
            this.items.addAll(items);
        }
    }

    /**
     * Also drops the subscription callback added by registerSubscribe; the fragment calls this on
     * each detach.
     */
    public void resetSelection() {
        selectedIndex = 1;
        previousIndex = -1;
        FeatureToggle.removeSubscribeCallback(this);
    }

    private void notifyChangedItems() {
        // Rebinding only the old and new rows moves the check icon and frame without redrawing the
        // whole strip.
        notifyItemChanged(previousIndex);
        notifyItemChanged(selectedIndex);
    }

    public RoundedBitmapDrawable createRoundedDrawable(Bitmap bitmap) {
        RoundedBitmapDrawable roundedDrawable =
                RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        // 5 dp, converted to pixels for the device density.
        roundedDrawable.setCornerRadius(DensityUtil.dpToPx(context, 5.0F));
        roundedDrawable.setAntiAlias(true);
        return roundedDrawable;
    }

    public void setSelectListener(HairColorCallback selectListener) {
        this.selectListener = selectListener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void registerSubscribe() {
        FeatureToggle.addSubscribeCallback(this);
    }

    @Override
    public void subSuccess() {
        // Rebinds every row so the lock icons match the new subscription state.
        notifyDataSetChanged();
    }
}
