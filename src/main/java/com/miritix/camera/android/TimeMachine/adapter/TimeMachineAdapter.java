/*
 * A RecyclerView adapter for a fixed row of five age effects, each shown as a thumbnail with its
 * name. It keeps one selected index: a click moves the selection, rebinds the old and new rows so
 * their selected state follows, and reports the new index to the listener. Clicking the item that
 * is already selected does nothing.
 */
package com.miritix.camera.android.TimeMachine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.camera.android.R;
import com.miritix.camera.android.TimeMachine.ItemSelectListener;

/**
 * The five age effects of the time machine, in the order of the activity's effect templates. The
 * third one is selected at first: the face model is built with it.
 */
public class TimeMachineAdapter extends RecyclerView.Adapter<TimeMachineAdapter.ItemHolder> {

    private static final int[] THUMBNAILS = {R.drawable.nt, R.drawable.nu, R.drawable.nv, R.drawable.nw, R.drawable.nx};

    private final Context context;
    private final ItemSelectListener listener;
    private final String[] itemNames;
    /**
     * Starts at 2, so the third row is marked selected before any click and the listener is not
     * called for it.
     */
    private int selectedIndex = 2;

    public TimeMachineAdapter(Context context, ItemSelectListener listener) {
        this.context = context;
        this.listener = listener;
        this.itemNames = context.getResources().getStringArray(R.array.time_machine_effects);
    }

    /** The effects' names, also the analytics labels. */
    public String[] getItemNames() {
        return itemNames;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.time_machine_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        holder.thumbnail.setImageResource(THUMBNAILS[position]);
        holder.name.setText(itemNames[position]);
        // Set on every bind, because recycled rows keep the state of the item they showed before.
        holder.itemView.setSelected(position == selectedIndex);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position is read at click time, not the bound position,
                // since rows can move; it is NO_POSITION while a layout is pending.
                int index = holder.getAdapterPosition();
                if (index == RecyclerView.NO_POSITION || index == selectedIndex) {
                    return;
                }
                int previous = selectedIndex;
                selectedIndex = index;
                // Both rows are rebound, so the old one loses its selected state and the new one
                // gains it.
                notifyItemChanged(previous);
                notifyItemChanged(index);
                if (listener != null) {
                    listener.onItemSelected(index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from THUMBNAILS, so the string array needs at least five names or
        // binding throws.
        return THUMBNAILS.length;
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView name;

        ItemHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.time_machine_thumb);
            name = view.findViewById(R.id.time_machine_name);
        }
    }
}
