/*
 * Draws one Drawable as a sticker. Its bounds are fixed once at its size, so it always paints in
 * sticker coordinates, and only the inherited matrix moves, scales and places it on the view.
 */
package com.valrivex.loveframes.StickerViewPIP;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/** A sticker showing a Drawable at its intrinsic size (1x1 when it has none). */
public class DrawableSticker extends PlacedSticker {
    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    @Override
    public int getWidth() {
        return Math.max(1, drawable.getIntrinsicWidth());
    }

    @Override
    public int getHeight() {
        return Math.max(1, drawable.getIntrinsicHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        // Saving and restoring the canvas keeps this sticker's matrix from applying to the
        // stickers and the selection border drawn after it.
        canvas.save();
        canvas.concat(getMatrix());
        drawable.draw(canvas);
        canvas.restore();
    }
}
