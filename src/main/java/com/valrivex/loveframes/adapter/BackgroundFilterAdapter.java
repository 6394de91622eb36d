/*
 * Shows each ThumbnailItem's preview bitmap and filter name. The constructor's selected index is
 * highlighted from the first bind, and a tap moves the highlight and passes that item's filter to
 * the listener.
 */
package com.valrivex.loveframes.adapter;

import android.view.View;

import com.valrivex.loveframes.listener.FilterSelectListener;
import com.valrivex.romantic.photo.frames.R;
import com.zomato.photofilters.utils.ThumbnailItem;

import java.util.List;

/**
 * The filter previews, each with its name; a tap selects that filter.
 */
public class BackgroundFilterAdapter extends ThumbAdapter<ThumbnailItem> {

    private final FilterSelectListener listener;

    public BackgroundFilterAdapter(List<ThumbnailItem> items, int selected, FilterSelectListener listener) {
        super(R.layout.item_filter_love, items);
        this.listener = listener;
        // Written to the field directly, so no change notification is sent during construction.
        selectedPosition = selected;
    }

    @Override
    protected void bind(ThumbHolder holder, int position) {
        holder.image.setImageBitmap(items.get(position).image);
        holder.name.setText(items.get(position).filterName);
    }

    @Override
    protected void onItemClicked(View view, int position) {
        setSelectedPosition(position);
        listener.onFilterSelected(items.get(position).filter);
    }
}
