// Stand-in for the AndroidPhotoFilters library (com.zomato.photofilters, not served here): a preview entry.
package com.zomato.photofilters.utils;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * One filter preview: its label, its image and its filter; an entry given no filter keeps the
 * image as it is.
 */
public class ThumbnailItem {

    public String filterName;
    public Bitmap image;
    public Filter filter;

    public ThumbnailItem() {
        filter = new Filter("Normal");
    }
}
