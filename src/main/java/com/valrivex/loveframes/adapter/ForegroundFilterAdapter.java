/*
 * Reuses the background filter adapter unchanged, with the same layout, binding and selection, as
 * a separate type for the front photo's filter list.
 */
package com.valrivex.loveframes.adapter;

import com.valrivex.loveframes.listener.FilterSelectListener;
import com.zomato.photofilters.utils.ThumbnailItem;

import java.util.List;

/**
 * The filter previews of the front photo; they behave as the background's.
 */
public class ForegroundFilterAdapter extends BackgroundFilterAdapter {

    public ForegroundFilterAdapter(List<ThumbnailItem> items, int selected, FilterSelectListener listener) {
        super(items, selected, listener);
    }
}
