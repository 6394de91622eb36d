/*
 * Holds a sticker's placement as one Matrix that callers edit in place through getMatrix. map
 * sends sticker coordinates (0..width, 0..height) to the view, and contains goes the other way.
 * Subclasses supply only the size and the drawing.
 */
package com.valrivex.loveframes.StickerViewPIP;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * A sticker and where it sits: its content is width x height in its own coordinates, and the
 * matrix maps those onto the StickerView.
 */
public abstract class PlacedSticker {
    private final Matrix matrix = new Matrix();

    public Matrix getMatrix() {
        return matrix;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    /** Draws the sticker through its matrix. */
    public abstract void draw(Canvas canvas);

    /** Maps points given in sticker coordinates to view coordinates, in place. */
    public float[] map(float... points) {
        // The given array is overwritten with the mapped values and returned, so callers pass a
        // fresh array or varargs.
        matrix.mapPoints(points);
        return points;
    }

    /** Whether the view point (x, y) falls on the sticker. */
    public boolean contains(float x, float y) {
        // The view point is sent back through the inverse matrix and tested against the unscaled
        // rectangle, so a scaled or rotated sticker is tested by its true outline. A matrix with
        // zero scale cannot be inverted, so it never reports a hit.
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[0] <= getWidth() && p[1] >= 0 && p[1] <= getHeight();
    }
}
