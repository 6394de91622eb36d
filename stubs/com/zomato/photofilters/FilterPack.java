// Stand-in for the AndroidPhotoFilters library (com.zomato.photofilters, not served here): the filter list.
package com.zomato.photofilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * The ready-made filters, each with a distinct name.
 */
public class FilterPack {

    public static List<Filter> getFilterPack(Context context) {
        List<Filter> filters = new ArrayList<>();
        // These names and matrices belong to the stub and context is unused; the library's pack
        // holds differently named filters built from subfilters.
        filters.add(new Filter("Grayscale", new float[]{
                .299f, .587f, .114f, 0, 0, .299f, .587f, .114f, 0, 0, .299f, .587f, .114f, 0, 0, 0, 0, 0, 1, 0}));
        filters.add(new Filter("Sepia", new float[]{
                .393f, .769f, .189f, 0, 0, .349f, .686f, .168f, 0, 0, .272f, .534f, .131f, 0, 0, 0, 0, 0, 1, 0}));
        filters.add(new Filter("Warm", new float[]{
                1.1f, 0, 0, 0, 10, 0, 1, 0, 0, 0, 0, 0, .85f, 0, 0, 0, 0, 0, 1, 0}));
        filters.add(new Filter("Cool", new float[]{
                .85f, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1.1f, 0, 10, 0, 0, 0, 1, 0}));
        filters.add(new Filter("Contrast", new float[]{
                1.5f, 0, 0, 0, -64, 0, 1.5f, 0, 0, -64, 0, 0, 1.5f, 0, -64, 0, 0, 0, 1, 0}));
        filters.add(new Filter("Bright", new float[]{
                1, 0, 0, 0, 40, 0, 1, 0, 0, 40, 0, 0, 1, 0, 40, 0, 0, 0, 1, 0}));
        filters.add(new Filter("Invert", new float[]{
                -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0}));
        return filters;
    }
}
