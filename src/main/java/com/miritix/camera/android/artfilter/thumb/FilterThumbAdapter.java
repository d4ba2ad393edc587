/*
 * Shows the art filter thumbnails in a RecyclerView and tracks which one is selected. thumbResIds
 * and filterNames are parallel arrays indexed by adapter position. Positions 0 and 1 are never
 * blocked by the lock, while higher positions need FeatureToggle.isUnlocked(). A tap on a locked
 * item reports onFilterClick, opens the subscription screen and shows a toast without changing the
 * selection. A tap that selects updates the tapped holder directly and rebinds the previous one,
 * while setSelectedPosition rebinds every item; binding shows the check icon, hides the label and
 * lifts the slide layer for the selected item only.
 */
package com.miritix.camera.android.artfilter.thumb;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miritix.camera.android.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.artfilter.ArtFilterListener;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.feature.toggle.FeatureToggle;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class FilterThumbAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * This array must keep the same length and order as filterNames, since both are indexed by
     * position; getItemCount uses this array's length of 15.
     */
    private int[] thumbResIds = {
            R.drawable.hl,     // Wave
            R.drawable.h8,     // Cartoon
            R.drawable.hk,     // Watercolor
            R.drawable.hc,     // Oil
            R.drawable.hd,     // Paint 1
            R.drawable.he,     // Paint 2
            R.drawable.h9,     // Coal
            R.drawable.hf,     // POP 1
            R.drawable.hg,     // POP 2
            R.drawable.h_,     // Comics
            R.drawable.hh,     // Retro
            R.drawable.hb,     // Grain
            R.drawable.ha,     // Gold
            R.drawable.hj,     // Sketch
            R.drawable.hi,     // Scribble
    };

    public static String[] filterNames = {
            "Wave",
            "Cartoon",
            "Watercolor",
            "Oil",
            "Paint 1",
            "Paint 2",
            "Coal",
            "POP 1",
            "POP 2",
            "Comics",
            "Retro",
            "Grain",
            "Gold",
            "Sketch",
            "Scribble"
    };

    private int selectedPosition = 0;
    private int previousPosition = 0;
    /**
     * Slide distance for the selected item's layer: 12 dp, converted to pixels once at
     * construction.
     */
    private final int selectedOffset;

    private ArtFilterListener listener;

    public FilterThumbAdapter(Context context, ArtFilterListener listener) {
        this.context = context;
        this.listener = listener;
        selectedOffset = DensityUtil.dpToPx(CameraApp.getApplication(), 12.0F);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ag, parent, false);
        return new ThumbViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ThumbViewHolder viewHolder = (ThumbViewHolder) holder;

        int thumbResId = thumbResIds[position];
        String filterName = filterNames[position];

        // first two filters are free
        if (FeatureToggle.isUnlocked()) {
            viewHolder.proBadge.setVisibility(View.GONE);
        } else {
            // position > 1 marks items from index 2 on, so Wave (0) and Cartoon (1) never show the
            // badge, while Watercolor (2) shows it when locked.
            viewHolder.proBadge.setVisibility(position > 1 ? View.VISIBLE : View.GONE);
        }
        viewHolder.labelText.setText(filterName);
        viewHolder.thumbImage.setImageResource(thumbResId);

        // The resource set just above is loaded again through Glide to add 5 dp rounded corners
        // and a placeholder.
        final RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(), 5.0F)))
                .placeholder(R.drawable.b6);
        Glide.with(context)
                .load(thumbResId)
                .apply(options)
                .into(viewHolder.thumbImage);

        viewHolder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured at bind time; the holder gets a fresh listener on
                // each bind.
                if (position == selectedPosition) { // nothing to do
                    return;
                }
                if (position > 1 && !FeatureToggle.isUnlocked()) { // pro filters
                    if (listener != null) {
                        listener.onFilterClick(position);
                    }
                    SubscribeActivity.startActivity(
                            context, context instanceof HomeActivity ? 20 : 15);
                    Toast.makeText(context, R.string.jl, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the old item is rebound; its bind takes the non-selected branch and
                // animates its layer back to 0, while the tapped item is updated below without a
                // rebind.
                previousPosition = selectedPosition;
                selectedPosition = position;
                notifyItemChanged(previousPosition);

                viewHolder.selectedIcon.setVisibility(View.VISIBLE);
                viewHolder.labelText.setVisibility(View.GONE);
                viewHolder.slideLayer.animate().translationY(-selectedOffset).setDuration(300).start();

                if (listener != null) {
                    listener.onFilterSelected(position);
                }
            }
        });

        // Holders are recycled, so the selected state is reset on every bind.
        viewHolder.selectedIcon.setVisibility((position == selectedPosition) ? View.VISIBLE : View.GONE);
        viewHolder.labelText.setVisibility((position == selectedPosition) ? View.GONE : View.VISIBLE);

        // The selected item is placed at once, while the others animate back to 0 over 300 ms.
        if (selectedPosition == position) {
            viewHolder.slideLayer.setTranslationY(-selectedOffset);
        } else {
            viewHolder.slideLayer.animate().translationY(0).setDuration(300).start();
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.marginTarget.getLayoutParams();
        // The first item gets an 11 dp start margin, and all others get 2 dp.
        if (position == 0) {
            lp.setMarginStart(DensityUtil.dpToPx(context, 11.0F));
        } else {
            lp.setMarginStart(DensityUtil.dpToPx(context, 2.0F));
        }
        viewHolder.marginTarget.setLayoutParams(lp);
    }

    @Override
    public int getItemCount() {
        return thumbResIds != null ? thumbResIds.length : 0;
    }

    /**
     * This neither checks the lock nor calls the listener; it only moves the selection and rebinds
     * all items.
     */
    public void setSelectedPosition(int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;

        notifyDataSetChanged();
    }

    /**
     * The casts require the layout inflated in onCreateViewHolder to hold views of these types
     * under these ids.
     */
    private class ThumbViewHolder extends RecyclerView.ViewHolder {

        private View marginTarget;
        private ImageView thumbImage;
        private TextView labelText;
        private ImageView selectedIcon;
        private RelativeLayout clickArea;
        private LinearLayout slideLayer;
        private View proBadge;

        public ThumbViewHolder(View itemView) {
            super(itemView);
            thumbImage = (ImageView) itemView.findViewById(R.id.az);
            labelText = (TextView) itemView.findViewById(R.id.b1);
            selectedIcon = (ImageView) itemView.findViewById(R.id.b4);
            clickArea = (RelativeLayout) itemView.findViewById(R.id.b0);
            slideLayer = (LinearLayout) itemView.findViewById(R.id.en);
            marginTarget = itemView.findViewById(R.id.lw);
            proBadge = itemView.findViewById(R.id.wi);
        }
    }
}
