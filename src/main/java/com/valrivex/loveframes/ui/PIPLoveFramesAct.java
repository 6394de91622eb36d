/*
 * Shows a live camera preview under a square love frame overlay, lets the user pick a frame style
 * from a horizontal list, and turns either a captured preview frame or a gallery photo into an
 * image handed to PIPMakingLoveFramesAct. The capture path runs from the capture button's preview
 * callback, which turns one frame into a square bitmap, through SaveImageTask, which writes it to
 * external storage, to onPostExecute, which starts the editor. The gallery path goes from
 * pickImageFromGallery through onActivityResult to the crop screen and back into openEditor. The
 * flash button's tag holds the flash state (1 off, 2 torch, 3 auto), and the resume, pause,
 * camera-switch and capture code read it. The shared camera is owned by a CameraManager created in
 * onCreate and shut down in onDestroy.
 */
package com.valrivex.loveframes.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.valrivex.loveframes.listener.OnFrameSelectedListener;
import com.valrivex.loveframes.custom.TintableImageView;
import com.valrivex.loveframes.adapter.FrameIconAdapter;
import com.valrivex.loveframes.camera.CameraManager;
import com.valrivex.loveframes.camera.CameraPreviewSurface;
import com.valrivex.loveframes.helper.CrashHandler;
import com.valrivex.loveframes.helper.FilePathUtils;
import com.valrivex.loveframes.helper.PathUtils;
import com.valrivex.loveframes.model.FrameItem;
import com.valrivex.romantic.photo.frames.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class PIPLoveFramesAct extends PhotoFrameActivity implements View.OnClickListener {
    /**
     * The facing of the open camera, one of Camera.CameraInfo's back and front constants.
     */
    public int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Mask, frame and icon lists are used as parallel lists: one selectedStyle index picks the
     * frame drawn over the preview, the mask sent on, and the highlighted icon in the style list.
     */
    public ArrayList<FrameItem> masks;
    public ArrayList<FrameItem> frames;
    public ArrayList<FrameItem> icons;
    /**
     * Request code for the crop screen; onActivityResult looks for a crop result only under this
     * code.
     */
    int cropRequestCode = 4398;
    /**
     * Index into masks, frames and icons; it is set from the launching intent in onCreate and then
     * from taps in the style list.
     */
    int selectedStyle = 0;
    /**
     * Written by the camera preview callback and read by SaveImageTask on a background thread.
     */
    Bitmap capturedBitmap = null;
    String fromMainSource = "";
    /**
     * Set by SaveImageTask in the background and read in onPostExecute to build the path passed to
     * the editor.
     */
    File savedFile;
    Uri outputUri;
    public Uri selectedUri;
    public String selectedImagePath, previousImagePath;
    /**
     * One LayoutParams object sized in onCreate and shared by the preview and the frame overlay,
     * so both occupy the same square.
     */
    RelativeLayout.LayoutParams previewLayoutParams;
    ImageView mainFrame;

    PreviewSurfaceCallback surfaceCallback;
    private CameraManager cameraManager;
    SurfaceView surfaceView;
    RecyclerView recyclerStyles;
    private AppCompatImageView captureButton;
    private TintableImageView flipCameraButton, flashButton, galleryButton;
    AVLoadingIndicatorView loadingIndicator;

    /**
     * Request code 1 routes the picked image into the gallery branch of onActivityResult.
     */
    private void pickImageFromGallery() {
        Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickPhotoIntent.setType("image/*");
        pickPhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(Intent.createChooser(pickPhotoIntent, getString(R.string.txt_select_picture)), 1);
    }

    /**
     * Flips between back and front camera. If the torch is on (tag 2), it is turned off first, so
     * the new camera does not start with the old torch state. The flash button is then
     * re-evaluated for the new facing.
     */
    private void switchCamera() {
        cameraFacing = cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        if ((int) flashButton.getTag() == 2) {
            toggleFlash();
        }
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK)
            updateFlashVisibility();
        else scheduleFlashVisibility();

    }

    /**
     * Cycles the flash state kept in the button's tag: 1 turns the torch on and becomes 2, 2 turns
     * it off and becomes 1, and 3 sets auto flash and becomes 1. The tag and icon change only
     * after setParameters succeeds, so a camera error leaves them as they were. Nothing happens
     * while no camera is open.
     */
    private void toggleFlash() {
        if (cameraManager.getCameraHolder().getCamera() != null)
            try {
                Camera.Parameters params;
                int flashStatus = (int) flashButton.getTag();
                if (flashStatus == 1) {
                    params = cameraManager.getCameraHolder().getCamera().getParameters();
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    cameraManager.getCameraHolder().getCamera().setParameters(params);
                    flashButton.setTag(2);
                    flashButton.setImageResource(R.drawable.ic_flash_on);
                } else if (flashStatus == 2) {
                    params = cameraManager.getCameraHolder().getCamera().getParameters();
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    cameraManager.getCameraHolder().getCamera().setParameters(params);
                    flashButton.setTag(1);
                    flashButton.setImageResource(R.drawable.ic_flash_off);
                } else if (flashStatus == 3) {
                    params = cameraManager.getCameraHolder().getCamera().getParameters();
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    cameraManager.getCameraHolder().getCamera().setParameters(params);
                    flashButton.setTag(1);
                    flashButton.setImageResource(R.drawable.ic_flash_auto);
                }
            } catch (Exception e) {
            }
    }

    /**
     * Connects the SurfaceView's lifecycle to CameraManager: a CameraPreviewSurface is registered
     * when the surface exists, resized and previewed when its size is known, and removed when the
     * surface goes away.
     */
    private class PreviewSurfaceCallback implements SurfaceHolder.Callback {
        private CameraPreviewSurface previewSurface;

        @Override
        public void surfaceCreated(final SurfaceHolder holder) {
            // The first viewport comes from the holder's current frame; surfaceChanged replaces it
            // with the real size.
            previewSurface = new CameraPreviewSurface(holder.getSurface(), holder.getSurfaceFrame().width(), holder.getSurfaceFrame().height());
            cameraManager.addSurface(previewSurface);
        }

        @Override
        public void surfaceChanged(final SurfaceHolder holder, final int format, final int width,
                                   final int height) {
            previewSurface.setViewport(0, 0, width, height);
            // The preview starts here rather than in surfaceCreated because only now are the final
            // width and height known.
            cameraManager.startPreview();
        }

        @Override
        public void surfaceDestroyed(final SurfaceHolder holder) {
            cameraManager.removeSurface(previewSurface);
        }
    }

    /**
     * Resolves the cropped image's Uri to a file path, using FilePathUtils below API 19 and
     * getPathFromUri otherwise, then opens the editor with the chosen style, the source tag and
     * CropReq "Yes".
     */
    private void openEditor(Uri uri) {
        if (Build.VERSION.SDK_INT < 19) {
            try {
                selectedImagePath = FilePathUtils.getPath(PIPLoveFramesAct.this, uri);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            selectedImagePath = getPathFromUri(uri);
        }
        Intent i = new Intent(PIPLoveFramesAct.this, PIPMakingLoveFramesAct.class);
        i.putExtra("Style", selectedStyle);
        i.putExtra("selectedImagePath", selectedImagePath);
        i.putExtra("FromMain", fromMainSource);
        i.putExtra("CropReq", "Yes");
        startActivity(i);
        overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default uncaught exception handler is set for the whole process, not only for this
        // screen.
        setContentView(R.layout.act_pip_cam_love);
        //To Handle Uncaught Exceptions
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        // This is used to keep the screen from turning off
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        masks = new ArrayList<>();
        frames = new ArrayList<>();
        icons = new ArrayList<>();

        // Without a FromMain extra all three lists stay empty, and the frame lookup by
        // selectedStyle below has no entry to load.
        if (getIntent() != null && getIntent().hasExtra("FromMain")) {
            fromMainSource = getIntent().getStringExtra("FromMain");

            if (fromMainSource.equalsIgnoreCase(getString(R.string.txt_pip_cam))) {
                icons = getIcons();
                frames = getFrames();
                masks = getMasks();
            } else if (fromMainSource.equalsIgnoreCase(getString(R.string.txt_more_frames))) {
                icons = getIcons();
                frames = getFrames();
                masks = getMasks();
                if (getIntent().hasExtra("Internet")) {
                    if (getIntent().getStringExtra("Internet").equalsIgnoreCase("OFF")) {
                        for (int i = 0; i < masks.size(); i++) {
                            if (!masks.get(i).getPath().equalsIgnoreCase("offLine")) {
                                String targetName = getIntent().getStringExtra("shortingPositionByName").replace("onlineFrame", "");

                                String sourceName = new File(masks.get(i).getPath()).getName().replace(".png", "").replace("onlineMask", "");
                                try {
                                    if (targetName.equalsIgnoreCase(sourceName)) {
                                        selectedStyle = i;
                                    }
                                } catch (NumberFormatException e) {
                                    selectedStyle = 0;
                                }
                            }
                        }
                    } else if (getIntent().getStringExtra("Internet").equalsIgnoreCase("ON")) {
                        // The ON branch runs the same name match, but only when the name extra is
                        // present.
                        if (getIntent().hasExtra("shortingPositionByName")) {
                            for (int i = 0; i < masks.size(); i++) {
                                if (!masks.get(i).getPath().equalsIgnoreCase("offLine")) {
                                    String targetName = getIntent().getStringExtra("shortingPositionByName").replace("onlineFrame", "");

                                    String sourceName = new File(masks.get(i).getPath()).getName().replace(".png", "").replace("onlineMask", "");
                                    try {
                                        if (targetName.equalsIgnoreCase(sourceName)) {
                                            selectedStyle = i;
                                        }
                                    } catch (NumberFormatException e) {
                                        selectedStyle = 0;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // For the PIP-cam source, the trending position is shifted past all online masks.
            // Example: 3 masks with real paths and TrandingPos 2 give selectedStyle 5. For other
            // sources the position is used as is. This overrides any name match made above.
            if (getIntent().hasExtra("TrandingPos"))
                if (getIntent().getStringExtra("FromMain").equalsIgnoreCase(getString(R.string.txt_pip_cam))) {
                    int newSourcePos = 0;
                    for (int j = 0; j < masks.size(); j++) {
                        if (!masks.get(j).getPath().equalsIgnoreCase("offLine"))
                            newSourcePos++;
                    }
                    selectedStyle = getIntent().getIntExtra("TrandingPos", 0) + newSourcePos;
                } else
                    selectedStyle = getIntent().getIntExtra("TrandingPos", 0);
        }
        mainFrame = findViewById(R.id.main_frame);

        RequestBuilder<Bitmap> mRequestBuilder;
        // A frame whose path is "offLine" is loaded from its resource id; any other path is loaded
        // directly by Glide.
        if (!frames.get(selectedStyle).getPath().equalsIgnoreCase("offLine")) {
            mRequestBuilder = Glide.with(PIPLoveFramesAct.this).asBitmap();
            mRequestBuilder.load(frames.get(selectedStyle).getPath());
        } else {
            mRequestBuilder = Glide.with(PIPLoveFramesAct.this).asBitmap();
            mRequestBuilder.load(frames.get(selectedStyle).getResId());
        }
        mRequestBuilder.into(mainFrame);

        surfaceView = findViewById(R.id.surfaceView);
        loadingIndicator = findViewById(R.id.avi);

        recyclerStyles = findViewById(R.id.recyclerPIPStyle);

        flipCameraButton = findViewById(R.id.iv_flipCamera);
        flashButton = findViewById(R.id.iv_flash);
        galleryButton = findViewById(R.id.iv_gallery);
        flashButton.setTag(1);
        flashButton.setImageResource(R.drawable.ic_flash_off);
        captureButton = findViewById(R.id.captureImage);

        flipCameraButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        // Square preview sized to the screen width
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int width = size.x;

        // Width is used for both sides, so the preview and overlay form a square as wide as the
        // screen, centred vertically.
        previewLayoutParams = new RelativeLayout.LayoutParams(width, width);
        previewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        surfaceView.setLayoutParams(previewLayoutParams);

        mainFrame.setLayoutParams(previewLayoutParams);


        recyclerStyles.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // A tapped icon's position becomes selectedStyle, and the matching frame is reloaded into
        // the overlay the same way as at start-up.
        FrameIconAdapter frameAdapter = new FrameIconAdapter(this, icons, new OnFrameSelectedListener() {
            @Override
            public void onFrameSelected(int i) {
                selectedStyle = i;

                RequestBuilder<Bitmap> mRequestBuilder;
                if (!frames.get(selectedStyle).getPath().equalsIgnoreCase("offLine")) {
                    mRequestBuilder = Glide.with(PIPLoveFramesAct.this).asBitmap();
                    mRequestBuilder.load(frames.get(selectedStyle).getPath());
                } else {
                    mRequestBuilder = Glide.with(PIPLoveFramesAct.this).asBitmap();
                    mRequestBuilder.load(frames.get(selectedStyle).getResId());
                }
                mRequestBuilder.into(mainFrame);
            }
        });

        recyclerStyles.setAdapter(frameAdapter);
        // The adapter highlight and scroll position are synced to the style chosen from the
        // intent.
        frameAdapter.setSelectedPosition(selectedStyle);
        recyclerStyles.scrollToPosition(selectedStyle);

        surfaceCallback = new PreviewSurfaceCallback();
        // The manager is created and started before the surface callback is added, because
        // surfaceCreated calls into cameraManager.
        cameraManager = new CameraManager();
        cameraManager.start();
        surfaceView.getHolder().addCallback(surfaceCallback);
        updateFlashVisibility();

        // The flip button is only made visible here; its layout default is not set by this code.
        if (Camera.getNumberOfCameras() > 1) {
            flipCameraButton.setVisibility(View.VISIBLE);
        }

        // Hides the flash button on devices without the flash feature. The onResume call to
        // updateFlashVisibility re-evaluates it for the back camera.
        if (!getBaseContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            flashButton.setVisibility(View.GONE);
        }
        findViewById(R.id.mIvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    // Capture works through the preview stream: the next preview frame goes to
                    // this callback, which clears itself after one frame so only a single image is
                    // processed. If no camera is available, the screen closes.
                    cameraManager.getCameraHolder().getCamera().setPreviewCallback(new Camera.PreviewCallback() {
                        @Override
                        public void onPreviewFrame(byte[] data, Camera camera) {
                            // The torch is switched off as soon as the frame is taken.
                            if ((int) flashButton.getTag() == 2) {
                                toggleFlash();
                            }

                            Camera.Size size = camera.getParameters().getPreviewSize();
                            // Preview data is NV21. It is compressed to JPEG at quality 80 and
                            // decoded, because BitmapFactory cannot decode raw NV21.
                            YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);

                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            yuvimage.compressToJpeg(new Rect(0, 0, size.width, size.height), 80, baos);
                            byte[] jpegData = baos.toByteArray();

                            Bitmap bmp = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);

                            ByteArrayOutputStream rotatedStream = new ByteArrayOutputStream();
                            Matrix matrix = new Matrix();
                            // Preview frames arrive in sensor orientation. The back camera rotates
                            // 90 degrees; the front camera rotates -90 degrees and is mirrored
                            // horizontally, so the result matches what the user saw. Example: a
                            // 1280x720 frame becomes 720x1280.
                            if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK)
                                matrix.postRotate(90.0f);
                            if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                matrix.postRotate(-90.0f);
                                matrix.postScale(-1, 1, 0, 0);
                            }
                            bmp = Bitmap.createBitmap(bmp, 0, 0, size.width, size.height, matrix, false);
                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, rotatedStream);
                            byte[] rotatedJpeg = rotatedStream.toByteArray();

                            // capturedBitmap is decoded from the rotated JPEG only to measure it;
                            // the next line replaces it with a square centre-crop of the rotated
                            // bitmap, using the getMinDimension value as both sides.
                            capturedBitmap = BitmapFactory.decodeByteArray(rotatedJpeg, 0, rotatedJpeg.length);

                            int minDimension = getMinDimension(capturedBitmap);
                            capturedBitmap = ThumbnailUtils.extractThumbnail(bmp, minDimension, minDimension);
                            // Stopping the preview freezes the screen on the captured moment, and
                            // removing the callback stops further frames from starting more saves.
                            cameraManager.getCameraHolder().getCamera().stopPreview();
                            cameraManager.getCameraHolder().getCamera().setPreviewCallback(null);
                            loadingIndicator.setVisibility(View.VISIBLE);
                            loadingIndicator.show();

                            // The save task starts one second after the loading indicator appears.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new SaveImageTask().execute();
                                }
                            }, 1000);
                        }
                    });
                } catch (Exception e) {
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Walks the chain from manager to camera parameters and returns false at the first null, or on
     * any exception. Otherwise flash counts as available unless the only supported mode is off.
     * Example: ["off"] gives false; ["off", "torch"] gives true.
     */
    public boolean isFlashAvailable() {
        try {
            if (cameraManager == null)
                return false;

            if (cameraManager.getCameraHolder() == null)
                return false;

            if (cameraManager.getCameraHolder().getCamera() == null)
                return false;

            if (cameraManager.getCameraHolder().getCamera().getParameters() == null)
                return false;

            Camera.Parameters params = cameraManager.getCameraHolder().getCamera().getParameters();

            if (params == null)
                return false;

            if (params.getFlashMode() == null)
                return false;

            List<String> supportedFlashModes = params.getSupportedFlashModes();

            if (supportedFlashModes == null || supportedFlashModes.isEmpty())
                return false;

            return supportedFlashModes.size() != 1 || !supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Opens the back camera and shows the flash button only if the device reports a flash feature.
     * The camera's own flash modes are not checked.
     */
    public void updateFlashVisibility() {
        cameraManager.switchToBackCamera();
        flashButton.setVisibility(getBaseContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the front camera, then after 500 ms asks the open camera's parameters whether it
     * supports flash. The delay gives the switch time to produce a camera before isFlashAvailable
     * inspects it.
     */
    public void scheduleFlashVisibility() {
        cameraManager.switchToFrontCamera();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFlashAvailable())
                    flashButton.setVisibility(View.VISIBLE);
                else flashButton.setVisibility(View.GONE);
            }
        }, 500);

    }

    /**
     * Sends selectedUri to the crop screen; the result comes back to onActivityResult under
     * cropRequestCode.
     */
    public void startCrop() {
        Intent intent = CropImageActLoveFrames.createIntent(this, selectedUri);
        startActivityForResult(intent, cropRequestCode);
    }

    /**
     * open gallery activity if storage permission granted either request for it
     */
    protected void openGalleryWithPermission() {
        // A granted permission opens the picker at once; otherwise the request uses code 3, and
        // onRequestPermissionsResult opens the picker if it is then granted.
        int permission = ContextCompat.checkSelfPermission(PIPLoveFramesAct.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            pickImageFromGallery();
        } else {
            requestStoragePermission(1);
        }
    }

    /**
     * Only request type 1 asks for anything; any other value does nothing.
     */
    public void requestStoragePermission(int galleryPickRequestType) {
        if (galleryPickRequestType == 1) {
            ActivityCompat.requestPermissions(PIPLoveFramesAct.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results do nothing here. Every result is still passed to super at the end.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                // Code 1 is the gallery pick. Code 2 also takes a persistable grant, limited to
                // the read and write flags the result carried. Either way the Uri is resolved to a
                // path, and a valid path leads to the crop screen.
                if (requestCode == 1 || requestCode == 2) {
                    if (requestCode == 1) {
                        selectedUri = data.getData();
                        if (Build.VERSION.SDK_INT < 19) {
                            try {
                                selectedImagePath = FilePathUtils.getPath(PIPLoveFramesAct.this, selectedUri);
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        } else
                            selectedImagePath = getPathFromUri(selectedUri);
                    } else if (requestCode == 2) {
                        selectedUri = data.getData();
                        int takeFlags = data.getFlags();
                        takeFlags &= Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                        if (selectedUri != null) {
                            getContentResolver().takePersistableUriPermission(selectedUri, takeFlags);

                            if (Build.VERSION.SDK_INT < 19) {
                                try {
                                    selectedImagePath = FilePathUtils.getPath(PIPLoveFramesAct.this, selectedUri);
                                } catch (URISyntaxException e) {
                                    e.printStackTrace();
                                }
                            } else
                                selectedImagePath = getPathFromUri(selectedUri);
                        }
                    } else
                        selectedImagePath = previousImagePath;
                }
                if (PathUtils.isValidPath(selectedImagePath)) {
                    startCrop();
                }
            } else {
                // The crop screen returns its Uri in the "croppedUri" extra rather than as the
                // result data, so the crop result is handled in this branch.
                if (requestCode == cropRequestCode) {
                    if (data.hasExtra("croppedUri")) {
                        Uri uri = data.getParcelableExtra("croppedUri");
                        openEditor(uri);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Finishes with a left-to-right animation instead of the default back transition.
        finish();
        overridePendingTransition(R.anim.anim_left_to_right, R.anim.anim_right_to_left);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_flipCamera:
                switchCamera();
                break;
            case R.id.iv_flash:
                toggleFlash();
                break;
            case R.id.iv_gallery:
                openGalleryWithPermission();
                break;
            default:
                break;
        }
    }

    /**
     * Saves capturedBitmap off the main thread. It returns any failure as a value instead of
     * throwing, so onPostExecute can report it on the UI thread.
     */
    private class SaveImageTask extends AsyncTask<String, String, Exception> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Exception doInBackground(String... strings) {
            Bitmap bitmap = capturedBitmap;
            if (bitmap != null) {

                // The folder is built from the external storage root plus the app_folder string,
                // and is created if missing.
                File sdCardDirectory = new File(Environment.getExternalStorageDirectory().toString() + PIPLoveFramesAct.this.getString(R.string.app_folder));

                if (!sdCardDirectory.exists()) {
                    sdCardDirectory.mkdirs();
                }

                // The file name is fixed, so each capture overwrites the previous one.
                String fileName = PIPLoveFramesAct.this.getString(R.string.app_click_file) + ".png";
                savedFile = new File(sdCardDirectory, fileName);

                try (FileOutputStream out = new FileOutputStream(savedFile)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();

                    Uri newUri = null;
                    // Below API 26 a plain file Uri is used; from 26 a FileProvider content Uri
                    // with this app's authority is used instead.
                    if (Build.VERSION.SDK_INT < 26)
                        newUri = Uri.fromFile(savedFile);
                    else
                        newUri = FileProvider.getUriForFile(PIPLoveFramesAct.this, "com.valrivex.romantic.photo.frames.provider", savedFile);
                    if (newUri != null)
                        outputUri = newUri;
                } catch (Exception e) {
                    return e;
                }
                return null;

            } else {
                // A missing bitmap is turned into an error carrying a user-facing message, which
                // onPostExecute shows as a toast.
                return new Exception(PIPLoveFramesAct.this.getString(R.string.txt_image_not_Detacted));
            }
        }

        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);
            loadingIndicator.hide();
            loadingIndicator.setVisibility(View.GONE);
            if (e == null) {
                // Unlike openEditor, this intent also carries the full mask, frame and icon lists
                // along with the style index.
                Intent intent = new Intent(PIPLoveFramesAct.this, PIPMakingLoveFramesAct.class);
                intent.putExtra("Style", selectedStyle);
                intent.putExtra("FromMain", fromMainSource);
                intent.putExtra("Mask", masks);
                intent.putExtra("Frame", frames);
                intent.putExtra("Icon", icons);
                try {
                    String imagePath;
                    // A FileProvider content Uri does not name a file, so from API 26 the saved
                    // File's own path is passed on; below that the file Uri is resolved through
                    // FilePathUtils.
                    if (Build.VERSION.SDK_INT < 26)
                        imagePath = FilePathUtils.getPath(PIPLoveFramesAct.this, outputUri);
                    else
                        imagePath = savedFile.getPath();
                    intent.putExtra("selectedImagePath", imagePath);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
                } catch (URISyntaxException e2) {
                    e2.printStackTrace();
                }
            } else {
                Log.e("errorSavingMain", "error");
                Toast.makeText(PIPLoveFramesAct.this, e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The camera is released and the manager's worker shut down before the manager is dropped;
        // any later use of cameraManager in this activity would meet null.
        cameraManager.releaseCamera();
        cameraManager.shutdown();
        cameraManager = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The torch is turned off when the screen leaves the foreground.
        if ((int) flashButton.getTag() == 2) {
            toggleFlash();
        }
    }

    @Override
    protected void onResume() {
        // The torch is turned off again on return, and reopening the camera for the current facing
        // re-evaluates the flash button.
        if ((int) flashButton.getTag() == 2) {
            toggleFlash();
        }
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK)
            updateFlashVisibility();
        else scheduleFlashVisibility();
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 3: {
                // Permission is checked again instead of reading grantResults, and the picker
                // opens only if storage access is now granted.
                int permission = ContextCompat.checkSelfPermission(PIPLoveFramesAct.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    pickImageFromGallery();
                } else
                    Toast.makeText(PIPLoveFramesAct.this, getString(R.string.media_access_denied_msg), Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }
}
