/*
 * Runs the camera screen with two registered cameras. It checks frame selection, capture, flash,
 * camera flip, release on destroy, and the gallery path through crop to the editor. Capture needs
 * the app's FileProvider registered for this test's storage and a YuvImage JPEG encoder supplied
 * by the shadow. Saving and starting the editor run in the background, so await and awaitStarted
 * poll with real sleeps while also running the main looper. installFileProvider, await and
 * awaitStarted are shared with the editor tests.
 */
package com.valrivex.loveframes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.valrivex.loveframes.camera.CameraManager;
import com.valrivex.romantic.photo.frames.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PIPLoveFramesActTest.ShadowJpegYuvImage.class)
public class PIPLoveFramesActTest {

    /** The host has no JPEG encoder for YuvImage; this writes the Y plane as a grey JPEG. */
    @Implements(YuvImage.class)
    public static class ShadowJpegYuvImage {
        /**
         * The YuvImage being shadowed, read for its width, height and NV21 bytes.
         */
        @RealObject
        YuvImage real;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
            // Only the first width times height bytes, the Y plane, are read. The rect argument is
            // ignored, so the whole frame is encoded.
            int[] pixels = new int[real.getWidth() * real.getHeight()];
            for (int i = 0; i < pixels.length; i++) {
                // The byte is masked to 0 to 255, then multiplied by 0x010101 to copy it into red,
                // green and blue under full alpha, so a Y of 0x80 becomes 0xff808080.
                pixels[i] = 0xff000000 | (real.getYuvData()[i] & 0xff) * 0x010101;
            }
            // Returns whatever Bitmap.compress reports, after writing a JPEG at the requested
            // quality to the stream.
            return Bitmap.createBitmap(pixels, real.getWidth(), real.getHeight(), Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
    }

    /**
     * The app folder under external storage, where captures are saved and downloaded masks are
     * looked for.
     */
    private final File appFolder = new File(Environment.getExternalStorageDirectory() + "/LoveFrames");

    @Before
    public void cameras() {
        // Registers camera ids 0 and 1 with facing 0 and 1, CAMERA_FACING_BACK and
        // CAMERA_FACING_FRONT, so the flip button has a front camera to switch to.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /**
     * Registers the app's FileProvider; its roots are cached across tests, and each test has its
     * own external storage.
     */
    static void installFileProvider() {
        // sCache is a private static map, reached by reflection. Emptying it makes the next lookup
        // read the roots again.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.valrivex.romantic.photo.frames.provider";
        // FileProvider refuses to attach unless grantUriPermissions is set.
        provider.grantUriPermissions = true;
        Robolectric.buildContentProvider(FileProvider.class).create(provider);
    }

    /** Runs the main looper, with background work going on, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The loop runs at most 500 rounds of a 10 ms sleep plus 10 ms of looper time, about five
        // seconds. The sleep lets background threads run, and idleFor runs what they posted.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // The condition is checked once more after the loop, and the message carries the latest
        // toast text to show any failure the screen reported that way.
        assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
    }

    static Intent awaitStarted(Activity activity) throws InterruptedException {
        // peekNextStartedActivity leaves the intent queued, so the following get returns that same
        // intent.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private ActivityController<PIPLoveFramesAct> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PIPLoveFramesAct.class)
                .putExtra("FromMain", RuntimeEnvironment.getApplication().getString(R.string.txt_pip_cam))
                .putExtra("TrandingPos", 1);
        return Robolectric.buildActivity(PIPLoveFramesAct.class, intent).setup();
    }

    private Camera camera(PIPLoveFramesAct act) {
        // cameraManager is private, so it is read by reflection, giving the camera the screen
        // holds right now.
        return ReflectionHelpers.<CameraManager>getField(act, "cameraManager").getCameraHolder().getCamera();
    }

    @Test
    public void captureSavesTheTurnedSquareAndOpensTheEditor() throws Exception {
        installFileProvider();
        appFolder.mkdirs();
        // An empty onlineMask5.png makes the screen count a downloaded mask ahead of the bundled
        // ones.
        new File(appFolder, "onlineMask5.png").createNewFile();
        PIPLoveFramesAct act = open().get();
        // TrandingPos counts the bundled frames only: the downloaded one comes first.
        assertEquals(2, act.selectedStyle);
        RecyclerView icons = act.findViewById(R.id.recyclerPIPStyle);
        // Four icons in all, the downloaded mask among them.
        assertEquals(4, icons.getAdapter().getItemCount());
        icons.getChildAt(0).performClick();
        assertEquals(0, act.selectedStyle);

        Camera camera = camera(act);
        Camera.Parameters params = camera.getParameters();
        // A 64 by 48 preview keeps the frame small. Its NV21 buffer is 64*48*3/2 = 4608 bytes:
        // 3072 of Y and 1536 of chroma.
        params.setPreviewSize(64, 48);
        camera.setParameters(params);
        act.findViewById(R.id.captureImage).performClick();
        // The frame is delivered by hand after the click. The editor start is then awaited, since
        // saving happens off the main looper.
        shadowOf(camera).invokePreviewCallback(new byte[64 * 48 * 3 / 2]);
        Intent editor = awaitStarted(act);
        assertEquals(PIPMakingLoveFramesAct.class.getName(), editor.getComponent().getClassName());
        assertEquals(0, editor.getIntExtra("Style", -1));
        assertNotNull(editor.getSerializableExtra("Mask"));
        File saved = new File(editor.getStringExtra("selectedImagePath"));
        // The capture is saved as app_click_file.png in the app folder.
        assertEquals(new File(appFolder, "app_click_file.png"), saved);
        Bitmap square = BitmapFactory.decodeFile(saved.getPath());
        // The saved square is 48 on a side, the shorter edge of the 64 by 48 preview.
        assertEquals(48, square.getWidth());
        assertEquals(48, square.getHeight());
    }

    @Test
    public void flashAndFlipFollowTheDevice() {
        // A declared flash feature makes the flash button visible, and the flip button shows
        // because two cameras are registered.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ActivityController<PIPLoveFramesAct> controller = open();
        PIPLoveFramesAct act = controller.get();
        View flash = act.findViewById(R.id.iv_flash);
        assertEquals(View.VISIBLE, act.findViewById(R.id.iv_flipCamera).getVisibility());
        assertEquals(View.VISIBLE, flash.getVisibility());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(act).getParameters().getFlashMode());
        // Pausing turns the torch off and leaves the button's tag at 1.
        controller.pause();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(act).getParameters().getFlashMode());
        assertEquals(1, flash.getTag());
        act.findViewById(R.id.iv_flipCamera).performClick();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, act.cameraFacing);
        // Flipping reopens the camera with id 1, the front camera registered in cameras().
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        controller.destroy();
        // Destroying the screen sets the manager field to null.
        assertEquals(null, ReflectionHelpers.getField(act, "cameraManager"));
    }

    @Test
    public void galleryPickGoesThroughCropToTheEditor() throws Exception {
        PIPLoveFramesAct act = open().get();
        act.findViewById(R.id.iv_gallery).performClick();
        // Without storage permission, the gallery button asks for it with request code 3.
        assertEquals(3, shadowOf(act).getLastRequestedPermission().requestCode);
        // Empty permission and result arrays count as a refusal and give the denial toast.
        act.onRequestPermissionsResult(3, new String[0], new int[0]);
        assertEquals(act.getString(R.string.media_access_denied_msg), ShadowToast.getTextOfLatestToast());

        // With WRITE_EXTERNAL_STORAGE granted, the same button opens a chooser.
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        act.findViewById(R.id.iv_gallery).performClick();
        Intent picker = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        File photo = new File(act.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picked file, sent back as the chooser's result, starts the crop screen.
        shadowOf(act).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(act).getNextStartedActivity();
        assertEquals(CropImageActLoveFrames.class.getName(), crop.getComponent().getClassName());
        // The crop result carries croppedUri, and the editor receives its path with CropReq "Yes".
        shadowOf(act).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("croppedUri", Uri.fromFile(photo)));
        Intent editor = shadowOf(act).getNextStartedActivity();
        assertEquals(PIPMakingLoveFramesAct.class.getName(), editor.getComponent().getClassName());
        assertEquals("Yes", editor.getStringExtra("CropReq"));
        assertEquals(photo.getPath(), editor.getStringExtra("selectedImagePath"));

        act.findViewById(R.id.mIvBack).performClick();
        assertTrue(act.isFinishing());
    }
}
