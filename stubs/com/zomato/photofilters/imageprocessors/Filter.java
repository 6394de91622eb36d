// Stand-in for the AndroidPhotoFilters library (com.zomato.photofilters, not served here; the real one is native): a filter.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

/**
 * A named colour filter: a 4x5 colour matrix (ColorMatrix layout, RGBA rows) applied per pixel in Java.
 */
public class Filter {

    private static final float[] IDENTITY = {1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0};

    private final String name;
    private final float[] matrix;

    public Filter(String name) {
        this(name, IDENTITY);
    }

    /**
     * The library has no matrix constructor; its filters are assembled from subfilters added one
     * by one, where this stub applies one colour matrix.
     */
    public Filter(String name, float[] matrix) {
        this.name = name;
        this.matrix = matrix.clone();
    }

    public String getName() {
        return name;
    }

    /** Returns a new ARGB_8888 bitmap holding the filtered pixels; the input is left untouched. */
    public Bitmap processFilter(Bitmap input) {
        int w = input.getWidth();
        int h = input.getHeight();
        int[] px = new int[w * h];
        input.getPixels(px, 0, w, 0, 0, w, h);
        float[] m = matrix;
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            float a = c >>> 24, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            px[i] = clamp(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]) << 24
                    | clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]) << 16
                    | clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]) << 8
                    | clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        out.setDensity(input.getDensity());
        return out;
    }

    private static int clamp(float v) {
        return v <= 0 ? 0 : v >= 255 ? 255 : Math.round(v);
    }
}
