/*
 * Lists beauty items as icon-and-name cells and keeps one selected by position, starting at the
 * first. A tap moves the selection there, rebinds all cells and passes the tapped item to the
 * listener. setData swaps the list and returns the selection to the first item.
 */
package com.miritix.camera.android.shoot.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.camera.android.R;
import com.miritix.camera.android.shoot.bean.BeautyItem;

import java.util.List;

/**
 * The beauty types (icon and name); the tapped one is selected and told to the listener.
 */
public class BeautyTypeAdapter extends RecyclerView.Adapter<BeautyTypeAdapter.Holder> {

    public interface OnBeautyItemClickListener {
        void onItemClick(BeautyItem item);
    }

    private final Context context;
    private List<BeautyItem> items;
    /**
     * Index into items of the highlighted cell; it is 0 after construction and after every
     * setData.
     */
    private int selected = 0;
    private OnBeautyItemClickListener listener;

    public BeautyTypeAdapter(Context context, List<BeautyItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setData(List<BeautyItem> items) {
        this.items = items;
        selected = 0;
        notifyDataSetChanged();
    }

    public void setOnBeautyItemClickListener(OnBeautyItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.camera_beauty_type_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        // The item is captured at bind time and reported as is, while the selected index comes
        // from the holder's position when tapped.
        final BeautyItem item = items.get(position);
        holder.icon.setImageResource(item.getIconRes());
        holder.name.setText(item.getName());
        holder.itemView.setSelected(position == selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = holder.getAdapterPosition();
                // A full rebind clears the old highlight, whose cell is not known here.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no cells rather than failing.
        return items == null ? 0 : items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.camera_beauty_icon);
            name = view.findViewById(R.id.camera_beauty_name);
        }
    }
}
