/*
 * Runs the crop activity under Robolectric by pressing its real buttons and feeding its fragment
 * activity results. It checks what the screen hands back: a full-resolution square file for Done,
 * the right source after pick results, and the image and frame kept across recreation. It also
 * checks a cancel result, and a toast instead of a result when the source file has gone. Done
 * delivers its outcome through posted work, so every Done click is followed by idling the main
 * looper.
 */
package com.valrivex.loveframes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;

import com.valrivex.loveframes.cropimgViewLove.CropImageView;
import com.valrivex.loveframes.cropimgViewLove.CropImageViewTest;
import com.valrivex.loveframes.cropimgViewLove.callback.CropLoadCallback;
import com.valrivex.loveframes.ui.screens.CropFragment;
import com.valrivex.romantic.photo.frames.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/** The crop screen, driven by its buttons. */
@RunWith(RobolectricTestRunner.class)
public class CropImageActLoveFramesTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The intent comes from the activity's own factory, and setup takes it through create, start
     * and resume so the crop view is laid out and loaded.
     */
    private ActivityController<CropImageActLoveFrames> open(Uri uri) {
        return Robolectric.buildActivity(CropImageActLoveFrames.class,
                CropImageActLoveFrames.createIntent(RuntimeEnvironment.getApplication(), uri)).setup();
    }

    /**
     * Returns the bitmap decoded from the croppedUri extra of the result. The 1200 side is the
     * short edge of the 2400 by 1200 source, so a square of that size can only come from the
     * full-resolution file.
     */
    private Bitmap cropThroughScreen(Uri uri, boolean rotate) {
        CropImageActLoveFrames activity = open(uri).get();
        if (rotate) {
            activity.findViewById(R.id.buttonRotateRight).performClick();
        }
        activity.findViewById(R.id.buttonDone).performClick();
        // The result code is only set once the posted crop work has run on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri cropped = shadowOf(activity).getResultIntent().getParcelableExtra("croppedUri");
        Bitmap bitmap = BitmapFactory.decodeFile(cropped.getPath());
        assertEquals(1200, bitmap.getWidth());
        assertEquals(1200, bitmap.getHeight());
        return bitmap;
    }

    /** Red on top, 2400 x 1200: the preview is decoded smaller, the crop is not. */
    @Test
    public void doneReturnsFullSizeSquareCropTurnedByRotate() throws IOException {
        Uri uri = CropImageViewTest.writePng(temp.newFile(), 2400, 1200);
        Bitmap plain = cropThroughScreen(uri, false);
        // A point near the top edge of the crop is red and one near the bottom edge is not.
        assertTrue(Color.red(plain.getPixel(600, 100)) > 128);
        assertTrue(Color.red(plain.getPixel(600, 1100)) < 128);

        Bitmap turned = cropThroughScreen(uri, true);
        // After one right turn the red sits on the right side at x 1100, and the left side at x
        // 100 is not red.
        assertTrue(Color.red(turned.getPixel(1100, 600)) > 128);
        assertTrue(Color.red(turned.getPixel(100, 600)) < 128);
    }

    @Test
    public void resultCodesRestoreAndCancel() throws IOException {
        Uri photo = CropImageViewTest.writePng(temp.newFile(), 300, 200);
        ActivityController<CropImageActLoveFrames> controller = open(photo);
        CropImageActLoveFrames activity = controller.get();
        // The crop fragment is hosted in the content container, so it is found by
        // android.R.id.content.
        CropFragment fragment = (CropFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        CropImageView view = activity.findViewById(R.id.cropImageView);
        Uri background = CropFragment.resourceToUri(activity, R.drawable.bg_1);
        Intent picked = new Intent().setData(background);

        // An OK result under 10013 and a cancelled result under 10011 both leave the photo as the
        // source.
        fragment.onActivityResult(10013, Activity.RESULT_OK, picked);
        fragment.onActivityResult(10011, Activity.RESULT_CANCELED, picked);
        assertEquals(photo, view.getSourceUri());
        // Only an OK result under 10011 loads the picked URI, here the bg_1 resource. An OK result
        // under 10012 carrying the photo URI switches back to the photo.
        fragment.onActivityResult(10011, Activity.RESULT_OK, picked);
        assertEquals(background, view.getSourceUri());
        fragment.onActivityResult(10012, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, view.getSourceUri());

        // A restore keeps the frame and the image.
        view.load(photo).setInitialFrameRect(new RectF(10, 20, 50, 60)).startLoad(
                new CropLoadCallback() {
                    public void onLoaded() {
                    }

                    // A load error fails the test at once, not later at the asserts.
                    public void onLoadError(Throwable e) {
                        throw new AssertionError(e);
                    }
                });
        // Recreation builds a new activity and a new view, so the source URI and the initial frame
        // rect can only come back through saved state.
        activity = controller.recreate().get();
        view = activity.findViewById(R.id.cropImageView);
        assertEquals(photo, view.getSourceUri());
        assertEquals(new RectF(10, 20, 50, 60), view.getActualCropRect());

        activity.findViewById(R.id.buttonCancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedCropClosesTheProgressAndSaysWhy() throws IOException {
        File photo = temp.newFile();
        CropImageActLoveFrames activity = open(CropImageViewTest.writePng(photo, 300, 200)).get();
        // Deleting the file after the screen has loaded keeps the preview but makes the full-size
        // crop read fail.
        photo.delete();
        activity.findViewById(R.id.buttonDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The progress dialog fragment tagged "ProgressDialog" must be gone after the failure. The
        // toast must name the missing file, and the screen stays open for another try.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ProgressDialog"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(photo.getName()));
        assertFalse(activity.isFinishing());
    }
}
