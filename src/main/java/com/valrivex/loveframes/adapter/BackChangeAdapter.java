/*
 * Fills the background choice strip from drawable resource ids, except that position 1 shows the
 * supplied bitmap instead of its id. Index 1 still needs an entry in the list, because the item
 * count comes from the list. A tap moves the highlight and then forwards the view and position to
 * the listener.
 */
package com.valrivex.loveframes.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.valrivex.loveframes.listener.ItemClickListener;
import com.valrivex.romantic.photo.frames.R;

import java.util.List;

/**
 * The choices of the back-change list: the gallery, the original photo (shown as itself), then the
 * bundled backgrounds.
 */
public class BackChangeAdapter extends ThumbAdapter<Integer> {

    private final Bitmap original;
    private final ItemClickListener listener;

    public BackChangeAdapter(Context context, List<Integer> iconResIds, Bitmap original, ItemClickListener listener) {
        super(R.layout.item_thumb_love, iconResIds);
        this.original = original;
        this.listener = listener;
    }

    @Override
    protected void bind(ThumbHolder holder, int position) {
        // Whatever id sits at index 1 is never shown.
        if (position == 1) {
            holder.image.setImageBitmap(original);
        } else {
            holder.image.setImageResource(items.get(position));
        }
    }

    @Override
    protected void onItemClicked(View view, int position) {
        setSelectedPosition(position);
        listener.onItemClick(view, position);
    }
}
