/*
 * Pans an ImageView's image with one finger and pinch-zooms it with two by editing a copy of its
 * image matrix. Each gesture stores startMatrix together with the start point or finger distance,
 * and every move rebuilds the matrix from that snapshot, so movements don't compound. Any other
 * action, such as a finger lifting, stops both modes until the next down; the remaining finger
 * does not pan.
 */
package com.valrivex.loveframes.custom;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Moves an ImageView's image with one finger and zooms it with two, through the image matrix.
 * On the first touch the view switches to ScaleType.MATRIX, keeping the image where it was.
 */
public class ImageTouchListener implements View.OnTouchListener {
    private final Matrix matrix = new Matrix();
    private final Matrix startMatrix = new Matrix();
    private boolean dragging, zooming;
    private float startX, startY, startDistance, midX, midY;

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        ImageView imageView = (ImageView) view;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The current matrix is copied before switching to MATRIX, so the image stays
                // where the previous scale type placed it.
                matrix.set(imageView.getImageMatrix());
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                startMatrix.set(matrix);
                startX = ev.getX();
                startY = ev.getY();
                dragging = true;
                zooming = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(ev);
                // Fingers 10 pixels apart or closer give no stable ratio, so zoom is not started
                // and the drag goes on.
                if (startDistance > 10) {
                    startMatrix.set(matrix);
                    midX = (ev.getX(0) + ev.getX(1)) / 2;
                    midY = (ev.getY(0) + ev.getY(1)) / 2;
                    zooming = true;
                    dragging = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    matrix.set(startMatrix);
                    matrix.postTranslate(ev.getX() - startX, ev.getY() - startY);
                } else if (zooming && ev.getPointerCount() > 1) {
                    // For example, fingers that start 200 pixels apart and are now 300 apart give
                    // scale 1.5 about their first midpoint.
                    float scale = distance(ev) / startDistance;
                    matrix.set(startMatrix);
                    matrix.postScale(scale, scale, midX, midY);
                }
                break;
            default:
                dragging = false;
                zooming = false;
        }
        // The matrix is applied after every event, even ones that left it unchanged.
        imageView.setImageMatrix(matrix);
        return true;
    }

    private static float distance(MotionEvent ev) {
        return (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
    }
}
