// Stand-in for the AVLoadingIndicatorView library (com.wang.avi, not served here): a spinner view.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading spinner: while shown it draws a rotating arc and keeps invalidating itself.
 */
public class AVLoadingIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean animating;

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        // The stub reads nothing from attrs, so it is always a white arc; the library takes its
        // indicator style and colour from these attributes.
        paint.setColor(Color.WHITE);
    }

    /** Makes the view visible and starts the animation. */
    public void show() {
        // Takes effect at once, while the library's show and hide wait out a short delay and
        // minimum display time.
        animating = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    /** Stops the animation and hides the view. */
    public void hide() {
        animating = false;
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!animating) {
            return;
        }
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        float start = (SystemClock.uptimeMillis() % 1000) * 0.36f;
        canvas.drawArc(oval, start, 270, false, paint);
        postInvalidateOnAnimation();
    }
}
