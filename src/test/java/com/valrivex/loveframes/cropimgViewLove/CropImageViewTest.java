/*
 * Robolectric tests of CropImageView's frame in image pixels. A 300x200 PNG in an unpadded 300x200
 * view makes view and image coordinates equal. The tests cover where the first frame lands, that a
 * missing file fails through the callback, and that drags, corner pulls and rotation keep the
 * frame square and inside the image.
 */
package com.valrivex.loveframes.cropimgViewLove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;

import com.valrivex.loveframes.cropimgViewLove.callback.CropLoadCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Frame rules of CropImageView. */
@RunWith(RobolectricTestRunner.class)
public class CropImageViewTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Filled by onLoadError; loading a missing file must set it.
     */
    private Throwable error;
    private final CropLoadCallback callback = new CropLoadCallback() {
        public void onLoaded() {
        }

        public void onLoadError(Throwable e) {
            error = e;
        }
    };

    /** Writes a w x h PNG, red above the middle and blue below. */
    public static Uri writePng(File file, int w, int h) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(bitmap);
        // The clip limits drawColor to the top half, e.g. rows 0 to 99 red for h 200.
        canvas.clipRect(0, 0, w, h / 2);
        canvas.drawColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** A 300 x 200 photo in an unpadded 300 x 200 view: view px = image px. */
    private CropImageView view(RectF initialFrame) throws IOException {
        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 300, 200);
        // The asserts read the crop rect right after this call, so the load must finish inside it.
        view.load(writePng(temp.newFile(), 300, 200)).setInitialFrameRect(initialFrame)
                .startLoad(callback);
        return view;
    }

    private static void drag(CropImageView view, float x0, float y0, float x1, float y1) {
        // The down position decides the action: a point in the frame moves it, a corner resizes
        // it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void initialFrameFitsImageAndBadSourceFails() throws IOException {
        // With no initial rect the frame is the largest centred square: 200 in a 300x200 image, so
        // x runs 50 to 250.
        assertEquals(new RectF(50, 0, 250, 200), view(null).getActualCropRect());
        assertEquals(new RectF(200, 0, 300, 100),
                view(new RectF(250, -10, 400, 90)).getActualCropRect());

        CropImageView missing = new CropImageView(RuntimeEnvironment.getApplication());
        missing.load(Uri.fromFile(new File(temp.getRoot(), "none.png"))).startLoad(callback);
        assertNotNull(error);
        assertNull(missing.getActualCropRect());
    }

    @Test
    public void frameStaysSquareInsideImageWhenDraggedResizedOrRotated() throws IOException {
        CropImageView view = view(null);
        // Moving the centre 250 right is stopped at the edge, so the 200 square shifts only 50.
        drag(view, 150, 100, 400, 100);
        assertEquals(new RectF(100, 0, 300, 200), view.getActualCropRect());
        // Pulling the top-left corner to 200,50 leaves a 150 square anchored at 300,200.
        drag(view, 100, 0, 200, 50);
        assertEquals(new RectF(150, 50, 300, 200), view.getActualCropRect());
        drag(view, 150, 50, -500, -500);
        assertEquals(new RectF(100, 0, 300, 200), view.getActualCropRect());
        // Pushing the corner toward 300,200 shrinks the frame only to 48 px per side.
        drag(view, 100, 0, 299, 199);
        assertEquals(new RectF(252, 152, 300, 200), view.getActualCropRect());
        // A touch away from the frame and its corners changes nothing.
        drag(view, 10, 10, 100, 100);
        assertEquals(new RectF(252, 152, 300, 200), view.getActualCropRect());

        // Rotating 90 makes the image 200x300 and maps x,y to 200-y,x. For example, y 152..200
        // becomes x 0..48, and x 252..300 becomes y 252..300.
        view.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
        assertEquals(new RectF(0, 252, 48, 300), view.getActualCropRect());
        view.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
        assertEquals(new RectF(252, 152, 300, 200), view.getActualCropRect());
    }
}
