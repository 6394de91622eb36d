/*
 * Decodes an image file from a path, at most 2048 pixels per side, with a bounds pass followed by
 * a sampled pixel pass.
 */
package com.valrivex.loveframes.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoader {

    private static final int MAX_SIDE = 2048;

    /**
     * Decodes an image file, halving it until neither side is over MAX_SIDE; null when the file
     * is not an image.
     */
    public static Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // For example, 5000x3000 needs 2 (2500 is still over), then 4, giving 1250x750.
        while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
