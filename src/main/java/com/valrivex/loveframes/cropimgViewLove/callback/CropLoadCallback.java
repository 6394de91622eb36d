/*
 * One of these is called per load, before startLoad returns.
 */
package com.valrivex.loveframes.cropimgViewLove.callback;

/**
 * Told whether an image was loaded into a CropImageView.
 */
public interface CropLoadCallback {
    void onLoaded();

    void onLoadError(Throwable e);
}
