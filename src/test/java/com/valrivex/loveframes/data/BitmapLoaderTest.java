/*
 * Checks BitmapLoader against PNG files written into the app cache. Large decodes come back
 * reduced and small ones untouched, an unreadable URI gives null, and path lookup falls back to
 * the URI text.
 */
package com.valrivex.loveframes.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final BitmapLoader loader = BitmapLoader.getInstance();

    private Uri png(int width, int height) throws Exception {
        // Files are named by width, so both 2048-wide calls write the same file.
        File file = new File(context.getCacheDir(), width + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void loadBitmapSamplesDownOnlyLargeImages() throws Exception {
        // With 10, a 2048-wide image comes back 512 wide, a quarter. With 2 it comes back 1024
        // wide, a half. A 300-wide image is not reduced.
        assertEquals(512, loader.loadBitmap(context, png(2048, 64), 10).getWidth());
        assertEquals(1024, loader.loadBitmap(context, png(2048, 64), 2).getWidth());
        assertEquals(300, loader.loadBitmap(context, png(300, 300), 10).getWidth());
        assertNull(loader.loadBitmap(context, Uri.parse("file:///nowhere.png"), 10));
    }

    @Test
    public void getPathFallsBackToTheUri() {
        assertEquals("/sdcard/a.png", loader.getPath(context, Uri.parse("file:///sdcard/a.png")));
        // No provider answers this content URI, so the string form of the URI itself comes back.
        assertEquals("content://nowhere/1", loader.getPath(context, Uri.parse("content://nowhere/1")));
    }
}
