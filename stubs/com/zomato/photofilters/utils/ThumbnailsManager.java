// Stand-in for the AndroidPhotoFilters library (com.zomato.photofilters, not served here): preview batch.
package com.zomato.photofilters.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects preview entries, then filters all their images in one pass.
 */
public class ThumbnailsManager {

    private static final List<ThumbnailItem> thumbs = new ArrayList<>();

    public static synchronized void clearThumbs() {
        thumbs.clear();
    }

    public static synchronized void addThumb(ThumbnailItem item) {
        thumbs.add(item);
    }

    /** Filters each added item's image, returns the items and clears the list. */
    public static synchronized List<ThumbnailItem> processThumbs(Context context) {
        List<ThumbnailItem> processed = new ArrayList<>(thumbs);
        for (ThumbnailItem item : processed) {
            // Context is unused and images keep their size here, whereas the library first scales
            // each image to its thumbnail size.
            item.image = item.filter.processFilter(item.image.copy(Bitmap.Config.ARGB_8888, true));
        }
        thumbs.clear();
        return processed;
    }
}
