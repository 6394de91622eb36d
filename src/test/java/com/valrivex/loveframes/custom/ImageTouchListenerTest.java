/*
 * Drives an ImageTouchListener on a 200 by 200 ImageView that holds a 100 by 100 bitmap. It checks
 * that a one-finger drag and then a two-finger pinch are each post-concatenated onto the matrix
 * the view already had.
 */
package com.valrivex.loveframes.custom;

import static com.valrivex.loveframes.StickerViewPIP.StickerViewTest.touch;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageTouchListenerTest {
    @Test
    public void dragMovesAndPinchZoomsTheImageFromWhereItWas() {
        ImageView image = new ImageView(RuntimeEnvironment.getApplication());
        image.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        int size = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        image.measure(size, size);
        image.layout(0, 0, 200, 200);
        image.setOnTouchListener(new ImageTouchListener());
        // The expected matrix starts as a copy of the matrix that layout produced, not as
        // identity.
        Matrix expected = new Matrix(image.getImageMatrix());
        touch(image, 0, MotionEvent.ACTION_DOWN, 50, 50);
        touch(image, 10, MotionEvent.ACTION_MOVE, 80, 70);
        touch(image, 20, MotionEvent.ACTION_UP, 80, 70);
        // A down at (50, 50) and an up at (80, 70) give a shift of 30 across and 20 down.
        expected.postTranslate(30, 20);
        assertEquals(expected, image.getImageMatrix());
        touch(image, 100, MotionEvent.ACTION_DOWN, 100, 100);
        // The 0x100 puts pointer index 1 into the action bits, so this is a second finger going
        // down at (140, 100).
        touch(image, 110, MotionEvent.ACTION_POINTER_DOWN | 0x100, 100, 100, 140, 100);
        touch(image, 120, MotionEvent.ACTION_MOVE, 100, 100, 180, 100);
        // The finger gap grows from 40 to 80, a factor of 2. The scale is about the pair's
        // starting midpoint (120, 100), not the new one at (140, 100).
        expected.postScale(2, 2, 120, 100);
        assertEquals(expected, image.getImageMatrix());
    }
}
