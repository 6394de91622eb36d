/*
 * Base for all screens. It builds the frame catalogue by putting numbered files from the app
 * folder on external storage ahead of the bundled drawable arrays, so frames, masks and both
 * thumbnail kinds come out as lists in the same order. It also resolves Uris to paths, registers
 * saved images with the media store, loads or hides a banner ad, and makes a cheap blur by
 * downscaling.
 */
package com.valrivex.loveframes.ui;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.valrivex.loveframes.common.AppUtils;
import com.valrivex.loveframes.helper.FilePathUtils;
import com.valrivex.loveframes.model.FrameItem;
import com.valrivex.romantic.photo.frames.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of every screen: the frame catalogue and the photo helpers the screens share.
 */
public class PhotoFrameActivity extends AppCompatActivity {

    /**
     * The content server the stickers come from. A setting: the system property
     * "loveframes.baseUrl" points it elsewhere.
     */
    public static String baseUrl = System.getProperty("loveframes.baseUrl", "http://127.0.0.1:8080");

    // The bundled frames, one entry per style, in catalogue order.
    public static final int[] FRAMES = {R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3};
    /**
     * Kept the same length and order as FRAMES, and so are both thumbnail arrays: every catalogue
     * list appends its array after the same stored entries, so one index names one style only
     * while the arrays line up.
     */
    public static final int[] MASKS = {R.drawable.mask_1, R.drawable.mask_2, R.drawable.mask_3};
    public static final int[] FRAME_THUMBS = {R.drawable.frame_1_thumb, R.drawable.frame_2_thumb, R.drawable.frame_3_thumb};
    public static final int[] MASK_THUMBS = {R.drawable.mask_1_thumb, R.drawable.mask_2_thumb, R.drawable.mask_3_thumb};
    // Two leading slots (gallery, original photo) before the bundled backgrounds.
    private static final Integer[] BACKGROUNDS = {R.drawable.ic_background, R.drawable.ic_launcher_background,
            R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3};

    /**
     * Must match the whole name: onlineMask12.png gives 12, while onlineMask.png and
     * onlineMask12.jpg are skipped.
     */
    private static final Pattern DOWNLOADED_MASK = Pattern.compile("onlineMask(\\d+)\\.png");

    /**
     * Frames saved on storage (onlineMaskN.png with its frame and thumbs) come first, by number,
     * then the bundled ones; every list of the catalogue has this order.
     */
    private ArrayList<FrameItem> catalogue(String downloadedName, int[] bundled) {
        // The folder string is joined to the storage root without a separator, so app_folder has
        // to begin with one.
        File folder = new File(Environment.getExternalStorageDirectory().toString() + getString(R.string.app_folder));
        // A sorted set orders the numbers numerically, so 2 comes before 10 (plain name order
        // would not do this). It also merges names such as onlineMask02.png and onlineMask2.png
        // into one entry.
        TreeSet<Integer> numbers = new TreeSet<>();
        String[] names = folder.list();
        // list() gives null when the folder is missing or cannot be read; the result then holds
        // only bundled entries.
        if (names != null) {
            for (String name : names) {
                Matcher matcher = DOWNLOADED_MASK.matcher(name);
                if (matcher.matches()) {
                    numbers.add(Integer.parseInt(matcher.group(1)));
                }
            }
        }
        ArrayList<FrameItem> items = new ArrayList<>();
        // The numbers always come from the onlineMask files, whatever downloadedName is. For
        // example, onlineMask3.png puts onlineFrame3.png, onlineFrameThumb3.png and
        // onlineMaskThumb3.png at the same index of their lists.
        for (int number : numbers) {
            items.add(new FrameItem(new File(folder, downloadedName + number + ".png").getPath(), 0));
        }
        for (int resId : bundled) {
            items.add(new FrameItem("offLine", resId));
        }
        return items;
    }

    public ArrayList<FrameItem> getFrames() {
        return catalogue("onlineFrame", FRAMES);
    }

    public ArrayList<FrameItem> getMasks() {
        return catalogue("onlineMask", MASKS);
    }

    public ArrayList<FrameItem> getIcons() {
        return catalogue("onlineFrameThumb", FRAME_THUMBS);
    }

    public ArrayList<FrameItem> getMaskThumbs() {
        return catalogue("onlineMaskThumb", MASK_THUMBS);
    }

    /**
     * These return the full catalogue, bundled entries included, not only stored ones.
     */
    public ArrayList<FrameItem> getDownloadedFrames() {
        return getFrames();
    }

    public ArrayList<FrameItem> getDownloadedMasks() {
        return getMasks();
    }

    public ArrayList<FrameItem> getDownloadedFrameThumbs() {
        return getIcons();
    }

    public List<Integer> getBackgroundResIds() {
        // Arrays.asList wraps the shared static array: the list cannot grow, and a set() call
        // would change it for every screen.
        return Arrays.asList(BACKGROUNDS);
    }

    public List<Integer> getBackgroundIconResIds() {
        // Icons and backgrounds are one list, so index i means the same item in both.
        return getBackgroundResIds();
    }

    public String getPathFromUri(Uri uri) {
        try {
            // A null Uri and unsupported schemes also come back as null, as does a content Uri
            // without DATA.
            return FilePathUtils.getPath(this, uri);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    public int getMinDimension(Bitmap bitmap) {
        // The shorter side, e.g. 1200 for a 1600x1200 bitmap.
        return Math.min(bitmap.getWidth(), bitmap.getHeight());
    }

    public void loadBannerAd(View adView) {
        // When ads are shown the view must be an AdView; otherwise it is only hidden, so any View
        // can be passed.
        if (AppUtils.shouldShowAds(this)) {
            ((AdView) adView).loadAd(new AdRequest.Builder().build());
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a saved image file to the media store and returns its Uri there. From Android 10 the
     * store takes no file paths: it gets a copy under Pictures and the app folder.
     */
    public Uri insertImage(String path) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(path).getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        if (Build.VERSION.SDK_INT < 29) {
            values.put(MediaStore.Images.Media.DATA, path);
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + getString(R.string.app_folder));
        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // When insert gives null, that null is returned and nothing is copied.
        if (uri != null) {
            InputStream in = new FileInputStream(path);
            OutputStream out = getContentResolver().openOutputStream(uri);
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
        }
        return uri;
    }

    public static void scanMediaFile(Context context, String path) {
        // With null MIME types the scanner infers the type from the extension. The scan is
        // asynchronous, and with no callback nothing reports when it ends.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * A blurred width x height copy: the bitmap is shrunk sixteen times and smoothly scaled back.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int width, int height) {
        // Math.max keeps the small copy at least 1x1. For example, 1080x1920 shrinks to 67x120,
        // and filtered upscaling then smears the detail.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, width / 16), Math.max(1, height / 16), true);
        return Bitmap.createScaledBitmap(small, width, height, true);
    }
}
