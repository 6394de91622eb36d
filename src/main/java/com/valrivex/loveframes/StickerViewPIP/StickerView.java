/*
 * Keeps an ordered list of stickers, drawn over the children with the last on top, plus one
 * current sticker that gets a border and a delete handle. Each ACTION_DOWN picks a mode in
 * startGesture. DELETE means the down is on the current sticker's handle, DRAG means it is on a
 * sticker, and NONE hands the whole gesture to the children. Drag and zoom always rebuild the
 * matrix from downMatrix, the copy taken when the gesture started, plus the total finger offset or
 * scale. finishGesture turns ACTION_UP into delete, drag-finished, click or double-tap callbacks.
 */
package com.valrivex.loveframes.StickerViewPIP;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout that draws placed stickers over its children. A touch that starts on a sticker selects
 * it and drags it, a second finger zooms it, and a tap on the delete handle at its top-left
 * corner removes it. Other touches reach the children.
 */
public class StickerView extends RelativeLayout {
    /**
     * Gesture modes. DONE ends a zoom, so the remaining finger neither drags nor zooms, and the
     * final up reports nothing until the next down.
     */
    private static final int NONE = 0, DRAG = 1, ZOOM = 2, DELETE = 3, DONE = 4;

    /** Receives what the user does to stickers. */
    public interface StickerEventListener {
        void onStickerClicked(PlacedSticker sticker);

        void onStickerDragFinished(PlacedSticker sticker);

        void onStickerTouchedDown(PlacedSticker sticker);

        void onStickerAdded(PlacedSticker sticker);

        void onStickerDeleted(PlacedSticker sticker);

        void onStickerDoubleTapped(PlacedSticker sticker);

        void onStickerZoomFinished(PlacedSticker sticker);
    }

    private final List<PlacedSticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Copy of the current sticker's matrix taken when a drag or zoom begins. Each move is applied
     * to this copy, not to the already-moved matrix, so errors do not add up.
     */
    private final Matrix downMatrix = new Matrix();
    /**
     * Drawn radius of the delete handle, 12 dp. Hits count within 1.5 times this, i.e. 18 dp.
     */
    private final float handleRadius;
    private final int touchSlop;
    /**
     * lastClicked and lastClickTime remember the previous plain click for double-tap detection.
     */
    private PlacedSticker current, lastClicked;
    private StickerEventListener listener;
    private boolean locked, constrained, moved;
    private int mode = NONE;
    /**
     * downX and downY are where the first finger landed. downDistance is the finger spread when
     * the second finger lands, and midX, midY is the zoom pivot.
     */
    private float downX, downY, downDistance, midX, midY;
    private long lastClickTime;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        handlePaint.setStrokeWidth(2 * density);
        handlePaint.setColor(Color.RED);
    }

    /**
     * A locked view draws no selection and has no delete handle; touching a sticker still reports
     * it, so the listener can unlock the view.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /** When constrained, a moved sticker keeps its centre inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setStickerListener(StickerEventListener listener) {
        this.listener = listener;
    }

    /** Centres the sticker, scaled to fit half the view, and makes it the current one. */
    public void addSticker(PlacedSticker sticker) {
        // Example: a 200x100 sticker in a 1080x1920 view gets min(540/200, 960/100) = 2.7. It
        // becomes 540x270 and is translated by ((1080 - 540) / 2, (1920 - 270) / 2) = (270, 825).
        float scale = Math.min(getWidth() / 2f / sticker.getWidth(), getHeight() / 2f / sticker.getHeight());
        // Before layout the view is 0x0 and the scale comes out 0. Falling back to 1 shows the
        // sticker at its own size.
        if (scale <= 0) {
            scale = 1;
        }
        Matrix matrix = sticker.getMatrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2,
                (getHeight() - sticker.getHeight() * scale) / 2);
        // Appended last, so it is drawn on top and is hit first.
        stickers.add(sticker);
        current = sticker;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
    }

    public void removeSticker(PlacedSticker sticker) {
        // Only a sticker actually on this view changes anything. Removing the current sticker
        // clears the selection, so no border or handle is drawn for it. This method does not call
        // onStickerDeleted; only the delete-handle gesture does.
        if (stickers.remove(sticker)) {
            if (current == sticker) {
                current = null;
            }
            invalidate();
        }
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public PlacedSticker getLastSticker() {
        return stickers.isEmpty() ? null : stickers.get(stickers.size() - 1);
    }

    public PlacedSticker getCurrentSticker() {
        return current;
    }

    /** The sticker's index, or -1 when it is not on this view. */
    public int selectionOf(PlacedSticker sticker) {
        return stickers.indexOf(sticker);
    }

    /** Makes the sticker at this index current (none for an invalid index) and redraws. */
    public void applySelection(int index) {
        current = index >= 0 && index < stickers.size() ? stickers.get(index) : null;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so stickers always cover them.
        super.dispatchDraw(canvas);
        for (PlacedSticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (locked || current == null) {
            return;
        }
        int w = current.getWidth(), h = current.getHeight();
        // Maps the corners in the order top-left, top-right, bottom-right, bottom-left, so the
        // border follows scale and rotation. p[0], p[1] is the top-left corner, where the handle
        // sits.
        float[] p = current.map(0, 0, w, 0, w, h, 0, h);
        // drawLines takes separate start and end pairs for each of the four edges, hence the
        // repeated points.
        canvas.drawLines(new float[]{p[0], p[1], p[2], p[3], p[2], p[3], p[4], p[5],
                p[4], p[5], p[6], p[7], p[6], p[7], p[0], p[1]}, borderPaint);
        canvas.drawCircle(p[0], p[1], handleRadius, handlePaint);
        float r = handleRadius / 2;
        // The shared paint is turned white for the cross, then set back to red so the next frame's
        // circle is red again.
        handlePaint.setColor(Color.WHITE);
        canvas.drawLine(p[0] - r, p[1] - r, p[0] + r, p[1] + r, handlePaint);
        canvas.drawLine(p[0] - r, p[1] + r, p[0] + r, p[1] - r, handlePaint);
        handlePaint.setColor(Color.RED);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Only the first finger's down picks the mode; every later event of the gesture follows
        // that choice.
        if (action == MotionEvent.ACTION_DOWN) {
            mode = startGesture(ev.getX(), ev.getY());
        }
        // With no sticker hit, the children get every event of this gesture.
        if (mode == NONE) {
            return super.dispatchTouchEvent(ev);
        }
        // A second finger during a drag switches to zoom around the two fingers' midpoint,
        // starting from the sticker's current, already-dragged matrix. Fingers closer than 10 px
        // stay in drag, so the scale ratio never divides by a spread under 10 px.
        if (action == MotionEvent.ACTION_POINTER_DOWN && mode == DRAG && ev.getPointerCount() == 2) {
            downDistance = distance(ev);
            midX = (ev.getX(0) + ev.getX(1)) / 2;
            midY = (ev.getY(0) + ev.getY(1)) / 2;
            downMatrix.set(current.getMatrix());
            mode = downDistance > 10 ? ZOOM : DRAG;
        } else if (action == MotionEvent.ACTION_MOVE && mode == DRAG) {
            // The offset is measured from the first down point, not from the previous move. moved
            // latches true once the finger goes beyond the touch slop and stays true even if the
            // finger comes back.
            float dx = ev.getX() - downX, dy = ev.getY() - downY;
            moved |= Math.hypot(dx, dy) > touchSlop;
            current.getMatrix().set(downMatrix);
            current.getMatrix().postTranslate(dx, dy);
            keepInside();
        } else if (action == MotionEvent.ACTION_MOVE && mode == ZOOM && ev.getPointerCount() > 1) {
            // Example: fingers 200 px apart at the second down and 300 px apart now give scale 1.5
            // around the starting midpoint.
            float scale = distance(ev) / downDistance;
            current.getMatrix().set(downMatrix);
            current.getMatrix().postScale(scale, scale, midX, midY);
            keepInside();
        } else if (action == MotionEvent.ACTION_POINTER_UP && mode == ZOOM) {
            mode = DONE;
            if (listener != null) {
                listener.onStickerZoomFinished(current);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            finishGesture(ev);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture ends without any callback.
            mode = NONE;
        }
        // Events of a sticker gesture are consumed and never reach the children.
        return true;
    }

    /** Picks what a touch down at (x, y) acts on, telling the listener about a touched sticker. */
    private int startGesture(float x, float y) {
        // The handle is tested before the stickers, so it wins even where another sticker lies
        // over it or it pokes outside its own sticker.
        if (!locked && current != null && onDeleteHandle(x, y)) {
            if (listener != null) {
                listener.onStickerTouchedDown(current); // so the listener deletes the sticker of this handle
            }
            return DELETE;
        }
        // Scans from the end of the list, the topmost drawn sticker, so the sticker visible under
        // the finger is the one picked.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            PlacedSticker sticker = stickers.get(i);
            if (sticker.contains(x, y)) {
                current = sticker;
                downMatrix.set(sticker.getMatrix());
                downX = x;
                downY = y;
                moved = false;
                if (listener != null) {
                    listener.onStickerTouchedDown(sticker);
                }
                invalidate();
                return DRAG;
            }
        }
        return NONE;
    }

    private void finishGesture(MotionEvent ev) {
        // The sticker and mode are captured and the mode cleared before any callback, in every
        // branch.
        PlacedSticker sticker = current;
        int finished = mode;
        mode = NONE;
        // A delete happens only if the finger is still on the handle when lifted; sliding off
        // cancels it.
        if (finished == DELETE && onDeleteHandle(ev.getX(), ev.getY())) {
            removeSticker(sticker);
            if (listener != null) {
                listener.onStickerDeleted(sticker);
            }
        } else if (finished == DRAG && listener != null) {
            // A drag past the touch slop reports drag-finished. Otherwise it is a click, and a
            // second click on the same sticker within the double-tap timeout of the first becomes
            // a double tap.
            if (moved) {
                listener.onStickerDragFinished(sticker);
            } else if (sticker == lastClicked
                    && ev.getEventTime() - lastClickTime <= ViewConfiguration.getDoubleTapTimeout()) {
                // Clearing lastClicked makes a third quick tap a plain click rather than another
                // double tap.
                lastClicked = null;
                listener.onStickerDoubleTapped(sticker);
            } else {
                lastClicked = sticker;
                lastClickTime = ev.getEventTime();
                listener.onStickerClicked(sticker);
            }
        }
    }

    private boolean onDeleteHandle(float x, float y) {
        // Measured from the current sticker's mapped top-left corner, where the handle is drawn.
        float[] corner = current.map(0, 0);
        return Math.hypot(x - corner[0], y - corner[1]) <= handleRadius * 1.5;
    }

    private void keepInside() {
        if (constrained) {
            // Example: in a 1080-wide view, a centre dragged to x = 1200 is shifted by -120 back
            // to x = 1080. Only the centre is clamped, so up to half the sticker can still hang
            // outside the view.
            float[] c = current.map(current.getWidth() / 2f, current.getHeight() / 2f);
            current.getMatrix().postTranslate(Math.max(0, Math.min(getWidth(), c[0])) - c[0],
                    Math.max(0, Math.min(getHeight(), c[1])) - c[1]);
        }
        // Redraws whether or not the sticker was clamped; both move paths rely on this.
        invalidate();
    }

    /**
     * Spread between the first two pointers, in pixels.
     */
    private static float distance(MotionEvent ev) {
        return (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
    }
}
