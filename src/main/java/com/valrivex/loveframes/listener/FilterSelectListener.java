/*
 * Callback that receives the Filter chosen from a photofilters list.
 */
package com.valrivex.loveframes.listener;

import com.zomato.photofilters.imageprocessors.Filter;

public interface FilterSelectListener {
    void onFilterSelected(Filter filter);
}
