/*
 * CropImageView calls exactly one of these per crop, on the main looper.
 */
package com.valrivex.loveframes.cropimgViewLove.callback;

import android.graphics.Bitmap;

/**
 * Receives the bitmap cut out by a CropImageView crop, or the reason it failed.
 */
public interface CropCallback {
    void onCropped(Bitmap cropped);

    void onCropError(Throwable e);
}
