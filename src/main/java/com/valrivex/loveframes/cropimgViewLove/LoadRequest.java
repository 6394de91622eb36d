/*
 * Collects load options for one CropImageView image through chained setters; startLoad then passes
 * them to the view's loadNow, which decodes and calls back before startLoad returns. Setters must
 * be called before startLoad to take effect.
 */
package com.valrivex.loveframes.cropimgViewLove;

import android.graphics.RectF;
import android.net.Uri;

import com.valrivex.loveframes.cropimgViewLove.callback.CropLoadCallback;

/**
 * Options for loading one image into a CropImageView; startLoad decodes it at once.
 */
public class LoadRequest {

    private final CropImageView view;
    private final Uri uri;
    private RectF initialFrameRect;
    private boolean useThumbnail;

    LoadRequest(CropImageView view, Uri uri) {
        this.view = view;
        this.uri = uri;
    }

    /**
     * Frame to start with, in source-image pixels; null gives the largest centred square.
     */
    public LoadRequest setInitialFrameRect(RectF frameRect) {
        initialFrameRect = frameRect;
        return this;
    }

    /**
     * Shows a smaller preview (longest side at most 1024 instead of 2048 pixels).
     */
    public LoadRequest setUseThumbnail(boolean useThumbnail) {
        this.useThumbnail = useThumbnail;
        return this;
    }

    public void startLoad(CropLoadCallback callback) {
        // The preview is halved until its longest side fits, so a 4000-pixel side becomes 1000
        // with the thumbnail option (sample 4) and 2000 without it (sample 2).
        view.loadNow(uri, initialFrameRect, useThumbnail ? 1024 : 2048, callback);
    }
}
