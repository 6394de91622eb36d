/*
 * Defers a crop of a CropImageView's frame to a task posted on the main looper. startCrop returns
 * at once; the crop, including its full-size decode, runs later on the main thread, and the
 * callback is called there.
 */
package com.valrivex.loveframes.cropimgViewLove;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.valrivex.loveframes.cropimgViewLove.callback.CropCallback;

/**
 * A crop of the full-size source to a CropImageView's frame. It runs on the next turn of the main
 * looper, so UI work queued before it (such as showing a progress dialog) happens first.
 */
public class CropRequest {

    private final CropImageView view;
    private final Uri source;

    CropRequest(CropImageView view, Uri source) {
        this.view = view;
        this.source = source;
    }

    public void startCrop(final CropCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                view.cropNow(source, callback);
            }
        });
    }
}
