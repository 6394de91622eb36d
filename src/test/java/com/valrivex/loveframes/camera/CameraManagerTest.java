/*
 * Robolectric tests of CameraManager on ShadowCamera's fake devices. One registers front id 0 and
 * back id 1. It checks that start opens back, that startPreview picks the size closest to the
 * viewport aspect, that switching facing releases the old camera and repeats harmlessly, and that
 * a second release does no harm. The other runs every call with no camera and expects no
 * exception.
 */
package com.valrivex.loveframes.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraManagerTest {

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // Every fake sensor reports 90 degrees, which swaps width and height before aspects are
        // compared.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void opensBackPreviewsAtClosestAspectThenSwitchesFacing() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK);
        CameraManager manager = new CameraManager();
        manager.start();
        Camera back = manager.getCameraHolder().getCamera();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // Defaults are 320x240 and 640x480; a portrait 480x640 viewport on a sensor turned 90
        // degrees wants 4:3, and the larger of equal aspects wins.
        Camera.Parameters params = back.getParameters();
        // Together with the defaults there are four sizes; 1280x720 (16:9) and 352x288 (about
        // 1.22) both miss the 4:3 target.
        shadowOf(params).addSupportedPreviewSize(1280, 720);
        shadowOf(params).addSupportedPreviewSize(352, 288);
        back.setParameters(params);
        Surface surface = new Surface(new SurfaceTexture(false));
        CameraPreviewSurface previewSurface = new CameraPreviewSurface(surface, 100, 100);
        manager.addSurface(previewSurface);
        previewSurface.setViewport(0, 0, 480, 640);
        manager.startPreview();
        assertEquals(640, back.getParameters().getPreviewSize().width);
        assertEquals(480, back.getParameters().getPreviewSize().height);
        assertTrue(shadowOf(back).isPreviewing());
        assertSame(surface, shadowOf(back).getPreviewDisplay().getSurface());

        manager.switchToFrontCamera();
        Camera front = manager.getCameraHolder().getCamera();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(back).isReleased());
        assertTrue(shadowOf(front).isPreviewing());
        manager.switchToFrontCamera();
        // Switching to the facing already open keeps the same Camera object instead of reopening.
        assertSame(front, manager.getCameraHolder().getCamera());

        manager.releaseCamera();
        // Releasing twice is allowed; the second call does nothing.
        manager.releaseCamera();
        assertNull(manager.getCameraHolder().getCamera());
        assertTrue(shadowOf(front).isReleased());
    }

    @Test
    public void withoutCamerasEveryCallIsSafe() {
        CameraManager manager = new CameraManager();
        CameraPreviewSurface surface = new CameraPreviewSurface(null, 0, 0);
        manager.start();
        manager.addSurface(surface);
        surface.setViewport(0, 0, 10, 10);
        manager.startPreview();
        manager.switchToFrontCamera();
        manager.switchToBackCamera();
        manager.removeSurface(surface);
        manager.releaseCamera();
        // shutdown is repeatable.
        manager.shutdown();
        manager.shutdown();
        assertNull(manager.getCameraHolder().getCamera());
    }
}
