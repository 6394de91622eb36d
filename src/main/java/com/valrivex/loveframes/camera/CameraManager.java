/*
 * Keeps at most one open camera in a CameraHolder that other code can read, plus a list of preview
 * surfaces of which only the last added receives the preview. start opens the back camera.
 * Switching facing releases the old camera and opens the first one that matches. startPreview
 * picks a preview size and orientation for the newest surface and restarts the preview. Nothing is
 * synchronized, so every call belongs on one thread.
 */
package com.valrivex.loveframes.camera;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens one android.hardware.Camera at a time on the caller's thread and shows its preview on the
 * most recently added surface (a Camera has a single preview display). Every call is a no-op when
 * no camera is open, so a device without cameras just gets a null camera.
 */
public class CameraManager {
    private final CameraHolder holder = new CameraHolder();
    /**
     * Ordered by addition; the last entry is the preview target.
     */
    private final List<CameraPreviewSurface> surfaces = new ArrayList<>();
    /**
     * Facing of the open camera; it is only meaningful while holder.camera is non-null.
     */
    private int facing;
    /**
     * Degrees passed to setDisplayOrientation, derived in open from the camera's sensor
     * orientation.
     */
    private int displayOrientation;

    /** Gives access to the currently open camera. */
    public static class CameraHolder {
        private Camera camera;

        /** The open camera, or null when none is open. */
        public Camera getCamera() {
            return camera;
        }
    }

    public CameraHolder getCameraHolder() {
        return holder;
    }

    public void start() {
        switchToBackCamera();
    }

    public void shutdown() {
        releaseCamera();
        // Surfaces are forgotten too, so after a later start nothing previews until a surface is
        // added and startPreview is called.
        surfaces.clear();
    }

    public void addSurface(CameraPreviewSurface surface) {
        // Adding neither starts nor moves the preview; call startPreview afterwards. Re-adding a
        // listed surface is ignored, so it does not become the newest.
        if (!surfaces.contains(surface))
            surfaces.add(surface);
    }

    /** Stops the preview on a removed surface and moves it to the newest remaining one, if any. */
    public void removeSurface(CameraPreviewSurface surface) {
        // Removing any listed surface restarts the preview, even when the newest surface stays the
        // same.
        if (surfaces.remove(surface) && holder.camera != null) {
            holder.camera.stopPreview();
            startPreview();
        }
    }

    /**
     * Starts the preview on the newest surface, using the supported preview size whose aspect is
     * closest to the surface's viewport as seen after display rotation (larger size on ties).
     */
    public void startPreview() {
        Camera camera = holder.camera;
        if (camera == null || surfaces.isEmpty())
            return;
        final CameraPreviewSurface target = surfaces.get(surfaces.size() - 1);
        // Any exception from the camera calls below is swallowed, leaving the preview stopped with
        // no error reported.
        try {
            // Stopped first because the camera's preview size can only change while the preview is
            // stopped.
            camera.stopPreview();
            Camera.Parameters params = camera.getParameters();
            Camera.Size best = null;
            Rect v = target.viewport;
            if (v.width() > 0 && v.height() > 0 && params.getSupportedPreviewSizes() != null) {
                // Preview sizes are in sensor orientation, so at 90 or 270 degrees the viewport's
                // aspect is inverted before comparing. Example: a 1080x1920 viewport at 90 degrees
                // gives 1920/1080 ≈ 1.78, so 1920x1080 (diff 0) beats 640x480 (1.33).
                double aspect = displayOrientation % 180 == 0
                        ? (double) v.width() / v.height() : (double) v.height() / v.width();
                double bestDiff = Double.MAX_VALUE;
                for (Camera.Size s : params.getSupportedPreviewSizes()) {
                    double diff = Math.abs((double) s.width / s.height - aspect);
                    // On an equal difference the larger area wins, e.g. 1920x1080 over 1280x720,
                    // both 1.78.
                    if (diff < bestDiff || diff == bestDiff && s.width * s.height > best.width * best.height) {
                        best = s;
                        bestDiff = diff;
                    }
                }
            }
            // With an empty viewport or no size list, the camera keeps its current preview size.
            if (best != null) {
                params.setPreviewSize(best.width, best.height);
                camera.setParameters(params);
            }
            camera.setDisplayOrientation(displayOrientation);
            // A new SurfaceAdapter wraps the target each time, handing the camera that target's
            // surface.
            camera.setPreviewDisplay(new SurfaceAdapter(target));
            camera.startPreview();
        } catch (Exception ignored) {
        }
    }

    public void switchToBackCamera() {
        open(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public void switchToFrontCamera() {
        open(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public void releaseCamera() {
        Camera camera = holder.camera;
        // The holder is cleared before releasing, so getCamera returns null once release has
        // begun.
        holder.camera = null;
        if (camera != null) {
            // The preview callback is removed before stopping, so no frame reaches it after
            // release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
        }
    }

    /**
     * Replaces the open camera with the first one of the wanted facing and restarts the preview;
     * leaves no camera open if there is none. The display orientation assumes a portrait screen.
     */
    private void open(int wanted) {
        // Asking for the facing already open does nothing, so start can be called again without
        // reopening.
        if (holder.camera != null && facing == wanted)
            return;
        // The old camera is released even when no camera of the wanted facing exists, which leaves
        // none open.
        releaseCamera();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == wanted) {
                try {
                    holder.camera = Camera.open(id);
                } catch (RuntimeException e) {
                    // Camera.open throws when the camera is busy or unavailable; the manager then
                    // stays without a camera.
                    return;
                }
                facing = wanted;
                // Back cameras use the sensor orientation as it is. Front cameras are mirrored, so
                // a sensor orientation of 270 gives (360 - 270) % 360 = 90.
                displayOrientation = wanted == Camera.CameraInfo.CAMERA_FACING_BACK
                        ? info.orientation : (360 - info.orientation) % 360;
                // The preview starts here only if a surface was already added.
                startPreview();
                return;
            }
        }
    }

    /** The minimal SurfaceHolder that Camera.setPreviewDisplay needs: it hands out the Surface. */
    private static class SurfaceAdapter implements SurfaceHolder {
        private final CameraPreviewSurface target;

        SurfaceAdapter(CameraPreviewSurface target) {
            this.target = target;
        }

        @Override
        public Surface getSurface() {
            return target.surface;
        }

        @Override
        public Rect getSurfaceFrame() {
            // A copy is returned, so the camera cannot change the target's viewport.
            return new Rect(target.viewport);
        }

        @Override
        public boolean isCreating() {
            // The camera only needs the surface and frame, so creation state, canvas locking and
            // callbacks are inert.
            return false;
        }

        @Override
        public Canvas lockCanvas() {
            return null;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return null;
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        @Override
        public void addCallback(Callback callback) {
        }

        @Override
        public void removeCallback(Callback callback) {
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }
    }
}
