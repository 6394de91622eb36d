/*
 * Robolectric tests that drive StickerView with synthetic touches and check the sticker's matrix,
 * a log of listener calls and drawn pixels. place() lays out a constrained 400x400 view, logs each
 * listener call through a dynamic proxy, and adds one red 100x100 sticker. The first test runs
 * drag, pinch, click, double tap, edge-clamped drag and delete; the second checks that locking
 * hides the selection and disables the delete handle.
 */
package com.valrivex.loveframes.StickerViewPIP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ShapeDrawable;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {
    private final StringBuilder log = new StringBuilder();
    private final StickerView view = new StickerView(RuntimeEnvironment.getApplication(), null);
    private PlacedSticker sticker;

    private void place() {
        int size = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        view.measure(size, size);
        view.layout(0, 0, 400, 400);
        view.setConstrained(true);
        // Each call logs its method name minus the first nine characters, then a space, which
        // gives the words in the expected strings.
        view.setStickerListener((StickerView.StickerEventListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{StickerView.StickerEventListener.class},
                (p, m, a) -> log.append(m.getName().substring(9)).append(' ')));
        ShapeDrawable red = new ShapeDrawable();
        red.setIntrinsicWidth(100);
        red.setIntrinsicHeight(100);
        red.getPaint().setColor(Color.RED);
        sticker = new DrawableSticker(red);
        // A 100x100 sticker in 400x400 starts at scale 2 and centred: 200 px wide, translation
        // (400-200)/2 = 100.
        view.addSticker(sticker);
    }

    /** A touch with pointers at x0, y0[, x1, y1]; ImageTouchListenerTest uses it too. */
    public static boolean touch(View v, long time, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time is always 0; the result is whether the view consumed the event.
        return v.dispatchTouchEvent(MotionEvent.obtain(0, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private float value(int index) {
        float[] values = new float[9];
        sticker.getMatrix().getValues(values);
        return values[index];
    }

    @Test
    public void gesturesMoveZoomAndDeleteTheSticker() {
        place();
        assertEquals(2, value(Matrix.MSCALE_X), 0.01);
        assertEquals(100, value(Matrix.MTRANS_X), 0.01);
        // A 50,20 drag moves the translation from 100,100 to 150,120 and leaves the scale
        // unchanged.
        touch(view, 0, MotionEvent.ACTION_DOWN, 200, 200);
        touch(view, 10, MotionEvent.ACTION_MOVE, 250, 220);
        touch(view, 20, MotionEvent.ACTION_UP, 250, 220);
        assertEquals(150, value(Matrix.MTRANS_X), 0.01);
        assertEquals(120, value(Matrix.MTRANS_Y), 0.01);
        touch(view, 1000, MotionEvent.ACTION_DOWN, 200, 200);
        // 0x100 puts pointer index 1 in the action. The fingers spread from 100 to 150 px apart,
        // so scale 2 becomes 3.
        touch(view, 1010, MotionEvent.ACTION_POINTER_DOWN | 0x100, 200, 200, 300, 200);
        touch(view, 1020, MotionEvent.ACTION_MOVE, 200, 200, 350, 200);
        touch(view, 1030, MotionEvent.ACTION_POINTER_UP | 0x100, 200, 200, 350, 200);
        touch(view, 1040, MotionEvent.ACTION_UP, 200, 200);
        assertEquals(3, value(Matrix.MSCALE_X), 0.01);
        // Taps 100 ms apart are logged as Clicked, then DoubleTapped.
        for (int t = 2000; t <= 2100; t += 100) {
            touch(view, t, MotionEvent.ACTION_DOWN, 250, 250);
            touch(view, t + 10, MotionEvent.ACTION_UP, 250, 250);
        }
        // A touch away from the sticker is not consumed and logs nothing.
        assertFalse(touch(view, 3000, MotionEvent.ACTION_DOWN, 10, 390));
        touch(view, 4000, MotionEvent.ACTION_DOWN, 250, 250);
        // Constrained mode clamps this drag, so the sticker's centre (local 50,50) stops at x 400.
        touch(view, 4010, MotionEvent.ACTION_MOVE, 5000, 250);
        touch(view, 4020, MotionEvent.ACTION_UP, 5000, 250);
        assertEquals(400, sticker.map(50, 50)[0], 0.01);
        float[] corner = sticker.map(0, 0);
        // A tap on the mapped top-left corner hits the delete handle and logs Deleted.
        touch(view, 5000, MotionEvent.ACTION_DOWN, corner[0], corner[1]);
        touch(view, 5010, MotionEvent.ACTION_UP, corner[0], corner[1]);
        assertEquals(0, view.getStickerCount());
        assertEquals("Added TouchedDown DragFinished TouchedDown ZoomFinished TouchedDown Clicked "
                + "TouchedDown DoubleTapped TouchedDown DragFinished TouchedDown Deleted ", log.toString());
    }

    @Test
    public void lockedViewHasNoDeleteHandleAndDrawsNoSelection() {
        place();
        Bitmap selected = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(selected));
        view.setLocked(true);
        // 101,101 is just inside the corner where the delete handle sits. While locked, the tap
        // only clicks and the sticker stays.
        touch(view, 0, MotionEvent.ACTION_DOWN, 101, 101);
        touch(view, 10, MotionEvent.ACTION_UP, 101, 101);
        assertEquals(1, view.getStickerCount());
        assertEquals("Added TouchedDown Clicked ", log.toString());
        Bitmap locked = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(locked));
        assertEquals(Color.RED, locked.getPixel(200, 200));
        // These points lie just outside the sticker's top edge and corner: painted while selected,
        // transparent once locked.
        for (int[] p : new int[][]{{200, 99}, {95, 95}}) {
            assertNotEquals(0, selected.getPixel(p[0], p[1]));
            assertEquals(0, locked.getPixel(p[0], p[1]));
        }
    }
}
