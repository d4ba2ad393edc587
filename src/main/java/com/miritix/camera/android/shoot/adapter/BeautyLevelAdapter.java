/*
 * Shows one tappable cell per level, numbered by its position, with the current level's cell
 * selected. A tap makes that position the level, rebinds every cell so only that one shows
 * selected, then reports it. Calling setLevel from outside does the same without reporting.
 */
package com.miritix.camera.android.shoot.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miritix.camera.android.R;

/**
 * The six levels 0..5 of the selected beauty type; the tapped one is selected and told to the
 * listener.
 */
public class BeautyLevelAdapter extends RecyclerView.Adapter<BeautyLevelAdapter.Holder> {

    public interface OnLevelChangeListener {
        void onLevelChanged(int level);
    }

    /**
     * Positions 0 to 5 are the levels themselves, so no list backs the adapter.
     */
    private static final int LEVELS = 6;
    private final Context context;
    private int level;
    private OnLevelChangeListener listener;

    public BeautyLevelAdapter(Context context) {
        this.context = context;
    }

    public void setLevel(int level) {
        this.level = level;
        notifyDataSetChanged();
    }

    public void setOnLevelChangeListener(OnLevelChangeListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.camera_beauty_level_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        holder.text.setText(String.valueOf(position));
        holder.text.setSelected(position == level);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position is read at tap time, since the position it was
                // bound with may be stale after a rebind.
                setLevel(holder.getAdapterPosition());
                if (listener != null) {
                    // Called after setLevel, so the listener gets the new level.
                    listener.onLevelChanged(level);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return LEVELS;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View view) {
            super(view);
            text = view.findViewById(R.id.camera_beauty_level);
        }
    }
}
