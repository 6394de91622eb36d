/*
 * Pairs a camera preview output surface with the rectangle it fills. The viewport starts as the
 * full width by height at the origin, and setViewport replaces it with a position and size.
 */
package com.valrivex.loveframes.camera;

import android.graphics.Rect;
import android.view.Surface;

/** An output surface for the camera preview together with the viewport it is shown in. */
public class CameraPreviewSurface {
    final Surface surface;
    final Rect viewport;

    public CameraPreviewSurface(Surface surface, int width, int height) {
        this.surface = surface;
        this.viewport = new Rect(0, 0, width, height);
    }

    public void setViewport(int x, int y, int w, int h) {
        // Rect takes right and bottom edges, so the size is added to the origin.
        viewport.set(x, y, x + w, y + h);
    }
}
