/*
 * Binds a list of Flow entries into sticker cells, with selectedPosition marking the highlighted
 * one (-1 for none). Entries without a package name are blank fillers with no click handling. A
 * tap goes to one of three listener calls: one for a tap on the highlighted cell, one for an entry
 * that can be used now, and one for a tap that needs another action. The adapter changes no
 * selection itself and leaves that to the listener through setSelectedPosition.
 */
package com.miritix.camera.android.shoot.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.miritix.camera.android.R;
import com.miritix.camera.android.database.entity.Flow;

import java.util.List;

/**
 * A grid of AR stickers. A tap on an installed one selects it, a second tap on it clears the
 * selection; a tap on one not installed (or on the store entry) asks for its action. Rows of
 * empty items only pad the grid.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.Holder> {

    public interface OnStickerClickListener {
        void onStickerClick(Flow bean, int position);

        void onStickerAction(Flow bean);

        void onPositionClick(int position);
    }

    private final Context context;
    private List<Flow> stickers;
    /**
     * -1 means no cell is highlighted, since no position equals it.
     */
    private int selectedPosition = -1;
    private OnStickerClickListener listener;
    /**
     * Set when the adapter is attached, so locatePosition can scroll; before that locatePosition
     * does nothing.
     */
    private RecyclerView recyclerView;

    public StickerAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Flow> stickers, Activity activity) {
        // The selection is kept as an index, so it keeps pointing at the same position in the new
        // list.
        this.stickers = stickers;
        notifyDataSetChanged();
    }

    public void setOnStickerClickListener(OnStickerClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void locatePosition(int position) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * An installed sticker was deleted: the selection (which may have been it) is cleared.
     */
    public void onStickerRemoved(String path) {
        setSelectedPosition(-1);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.camera_sticker_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        final Flow flow = stickers.get(position);
        if (flow.getPackageName() == null) {
            // A recycled holder may carry an earlier sticker's icon, click handler and highlight,
            // so all three are cleared.
            holder.icon.setImageDrawable(null);
            holder.itemView.setOnClickListener(null);
            holder.itemView.setSelected(false);
            return;
        }
        // Entries with no icon url show the store image instead.
        if (flow.getIconUrl() != null) {
            Glide.with(context).load(flow.getIconUrl()).into(holder.icon);
        } else {
            holder.icon.setImageResource(R.drawable.camera_sticker_store);
        }
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                int pos = holder.getAdapterPosition();
                // A tap on the highlighted cell goes to onPositionClick whatever the entry's
                // state.
                if (pos == selectedPosition) {
                    listener.onPositionClick(pos);
                } else if (flow.isDownloaded() && flow.getId() != -1001) {
                    listener.onStickerClick(flow, pos);
                } else {
                    listener.onStickerAction(flow);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickers == null ? 0 : stickers.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.camera_sticker_icon);
        }
    }
}
