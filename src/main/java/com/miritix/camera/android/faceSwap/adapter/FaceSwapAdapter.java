/*
 * Binds a list of face-swap items into RecyclerView rows and keeps one row marked as selected.
 * Each row shows a title and a thumbnail that Glide loads with rounded corners. Tapping an
 * unselected row updates selectedIndex and asks the adapter to rebind the old row, which clears
 * its selected look. The tapped row gets its mark and its lifted panel directly, and the listener
 * receives the position. Each bind works out the selection look again from selectedIndex, so a
 * recycled holder never keeps the look of the row it showed before.
 */
package com.miritix.camera.android.faceSwap.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miritix.camera.android.R;
import com.miritix.camera.android.TimeMachine.ItemSelectListener;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.faceSwap.model.FaceSwapItem;
import com.miritix.camera.android.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;

public class FaceSwapAdapter extends RecyclerView.Adapter {
    private final ItemSelectListener listener;
    /**
     * Pixel distance that the selected row's bottom panel is lifted. It is converted from 17dp
     * once, using the application context.
     */
    private final int selectedOffset = DensityUtil.dpToPx(CameraApp.getApplication(), 17.0F);
    /**
     * Starts at 0, so the first item looks selected before any tap. previousIndex starts at -1 and
     * is written only in the click handler.
     */
    private int selectedIndex = 0;
    private int previousIndex = -1;
    private ArrayList<FaceSwapItem> items;
    private Context context;

    public FaceSwapAdapter(Context context, ArrayList<FaceSwapItem> items, ItemSelectListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View convertView = LayoutInflater.from(this.context).inflate(R.layout.aq, viewGroup, false);
        return new ItemViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final ItemViewHolder itemHolder = (ItemViewHolder) viewHolder;
        // No null check is needed here: getItemCount returns 0 for a null list, so no row is ever
        // bound.
        final FaceSwapItem item = items.get(position);
        itemHolder.title.setText(item.getName());

        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(), 5.0F)))
                .placeholder(R.drawable.b6);
        Glide.with(this.context)
                .load(item.getThumbnailRes())
                .apply(options)
                .into(itemHolder.photo);

        // Every bind installs a new listener that captures this bind's position and holder.
        itemHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the row that is already selected does nothing at all: no rebind, no
                // animation and no callback.
                if (position == selectedIndex) {
                    return;
                }

                previousIndex = selectedIndex;
                selectedIndex = position;
                // The old row is rebound so that onBindViewHolder shows its title, hides its mark
                // and animates its panel back to 0. The tapped row is updated by hand below
                // instead of through a rebind.
                notifyItemChanged(previousIndex);
                itemHolder.selectedMark.setVisibility(View.VISIBLE);

                // Hide the title and lift the bottom panel of the newly selected item
                itemHolder.title.setVisibility(View.GONE);
                // The panel slides up over 300 ms here, while a later bind of the selected row
                // sets the same translation at once.
                itemHolder.bottomPanel.animate().translationY(-selectedOffset).setDuration(300).start();

                if (listener != null) {
                    listener.onItemSelected(position);
                }
            }
        });

        // Example: with selectedIndex 2, row 2 shows the mark, hides its title and sits at
        // -selectedOffset. Every other row shows its title and animates to 0, which brings down a
        // panel left lifted by an earlier selection.
        itemHolder.selectedMark.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);
        itemHolder.title.setVisibility(selectedIndex == position ? View.GONE : View.VISIBLE);
        if (selectedIndex == position) {
            itemHolder.bottomPanel.setTranslationY(-this.selectedOffset);
        } else {
            itemHolder.bottomPanel.animate().translationY(0).setDuration(300).start();
        }
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    /**
     * Returns the adapter's own list, not a copy, so any change to it needs a notify call before
     * the rows show it.
     */
    public ArrayList<FaceSwapItem> getItems() {
        return this.items;
    }

    /**
     * Looks up the row's views once for each inflated layout, so binding does not search the view
     * tree each time.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView photo;
        private TextView title;
        private ImageView selectedMark;
        private RelativeLayout container;
        private LinearLayout bottomPanel;

        public ItemViewHolder(View view) {
            super(view);

            photo = view.findViewById(R.id.a2e);
            title = view.findViewById(R.id.a2g);
            selectedMark = view.findViewById(R.id.a2j);
            container = view.findViewById(R.id.a2f);
            bottomPanel = view.findViewById(R.id.en);
        }
    }
}
