/*
 * Shows each category's icon drawable. A tap highlights the category, then passes the view and
 * position to the listener.
 */
package com.valrivex.loveframes.adapter;

import android.content.Context;
import android.view.View;

import com.valrivex.loveframes.listener.ItemClickListener;
import com.valrivex.loveframes.model.StickerCategory;
import com.valrivex.romantic.photo.frames.R;

import java.util.ArrayList;

/**
 * The sticker categories, one icon each; a tap opens that category.
 */
public class StickerCategoryAdapter extends ThumbAdapter<StickerCategory> {

    private final ItemClickListener listener;

    public StickerCategoryAdapter(Context context, ArrayList<StickerCategory> categories, ItemClickListener listener) {
        super(R.layout.item_thumb_love, categories);
        this.listener = listener;
    }

    @Override
    protected void bind(ThumbHolder holder, int position) {
        holder.image.setImageDrawable(items.get(position).getIcon());
    }

    @Override
    protected void onItemClicked(View view, int position) {
        setSelectedPosition(position);
        listener.onItemClick(view, position);
    }
}
