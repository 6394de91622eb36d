/*
 * Base for the thumbnail strips. It inflates the layout given by the subclass, looks up an image
 * view and an optional name view in each item, and marks the item at selectedPosition as selected
 * so its state drawable can show it. Every click is routed through onItemClicked. Subclasses only
 * bind content and decide what a tap does; setSelectedPosition refreshes the whole list.
 */
package com.valrivex.loveframes.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrivex.loveframes.helper.BitmapLoader;
import com.valrivex.loveframes.model.FrameItem;
import com.valrivex.romantic.photo.frames.R;

import java.util.List;

/**
 * A horizontal list of thumbnails; the selected one is highlighted and a tap is handed to
 * onItemClicked.
 */
public abstract class ThumbAdapter<T> extends RecyclerView.Adapter<ThumbAdapter.ThumbHolder> {

    private final int layoutId;
    protected List<T> items;
    /**
     * -1 highlights nothing, since no position equals it.
     */
    protected int selectedPosition = -1;

    protected ThumbAdapter(int layoutId, List<T> items) {
        this.layoutId = layoutId;
        this.items = items;
    }

    public static class ThumbHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView name;

        ThumbHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_thumb);
            // name is null for layouts without an item_name view, so only adapters whose layout
            // has one may use it.
            name = itemView.findViewById(R.id.item_name);
        }
    }

    protected abstract void bind(ThumbHolder holder, int position);

    protected abstract void onItemClicked(View view, int position);

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds every item, so both the old and the new highlight update.
        notifyDataSetChanged();
    }

    /**
     * Shows a catalogue image: a bundled drawable, or a file saved on storage.
     */
    protected static void showFrame(ImageView image, FrameItem item) {
        // A path of "offLine", in any letter case, marks a bundled drawable given by getResId; any
        // other path is loaded as a bitmap through BitmapLoader.
        if (item.getPath().equalsIgnoreCase("offLine")) {
            image.setImageResource(item.getResId());
        } else {
            image.setImageBitmap(BitmapLoader.loadBitmap(item.getPath()));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(final ThumbHolder holder, int position) {
        // The selected state drives the item's state-list background, so the highlight needs no
        // separate view.
        holder.itemView.setSelected(position == selectedPosition);
        bind(holder, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the holder's position at click time rather than the one captured at bind,
                // so a click still maps to the right item after items move.
                onItemClicked(v, holder.getLayoutPosition());
            }
        });
    }
}
