/*
 * Opens the editor on a generated photo from the stickers source, with a local HTTP server for
 * remote content and the FileProvider installed. It checks masking, style and filter changes, a
 * frame file that cannot be decoded, sticker download, placing and removal, offline use, and
 * saving. Loading runs in the background and ends by clearing isFirstLoad, so each step that
 * starts a load waits on that flag through await before pixels are read. Pixels come straight from
 * the bitmaps held by back_frame, iv_mov and main_frame.
 */
package com.valrivex.loveframes.ui;

import static com.valrivex.loveframes.StickerViewPIP.StickerViewTest.touch;
import static com.valrivex.loveframes.ui.PIPLoveFramesActTest.await;
import static com.valrivex.loveframes.ui.PIPLoveFramesActTest.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;
import com.valrivex.loveframes.StickerViewPIP.PlacedSticker;
import com.valrivex.loveframes.model.FrameItem;
import com.valrivex.romantic.photo.frames.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PIPMakingLoveFramesActTest {

    private final File appFolder = new File(Environment.getExternalStorageDirectory() + "/LoveFrames");
    /**
     * The editor opened before each test.
     */
    private PIPMakingLoveFramesAct act;
    /**
     * Started before and stopped after each test, on a port the system picks.
     */
    private HttpServer contentServer;

    /** A 200x100 photo, red on the left and blue on the right, opened from the sticker source. */
    @Before
    public void open() throws Exception {
        // The photo is blue everywhere, then the left 100 columns are painted red, so any x below
        // 100 reads red.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                photo.setPixel(x, y, Color.RED);
            }
        }
        File file = new File(Environment.getExternalStorageDirectory(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The content server stand-in: stubs/content served on this machine.
        contentServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request path is looked up under stubs/content in the working directory, and a
        // found file is sent whole with a 200 and its length.
        contentServer.createContext("/", exchange -> {
            File sticker = new File("stubs/content" + exchange.getRequestURI().getPath());
            // A length of -1 tells HttpServer there is no body, so a missing file gets a bare 404.
            exchange.sendResponseHeaders(sticker.isFile() ? 200 : 404, sticker.isFile() ? sticker.length() : -1);
            // The body stream is closed in both cases, which ends the exchange.
            try (OutputStream body = exchange.getResponseBody()) {
                if (sticker.isFile()) {
                    Files.copy(sticker.toPath(), body);
                }
            }
        });
        contentServer.start();
        PIPLoveFramesActTest.installFileProvider();
        // baseUrl is static, so this points the screen's remote content at the local server's
        // chosen port.
        PhotoFrameActivity.baseUrl = "http://127.0.0.1:" + contentServer.getAddress().getPort();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PIPMakingLoveFramesAct.class)
                .putExtra("FromMain", app.getString(R.string.txt_hot_stickers))
                .putExtra("selectedImagePath", file.getPath())
                .putExtra("CropReq", "Yes");
        act = Robolectric.buildActivity(PIPMakingLoveFramesAct.class, intent).setup().get();
        // setup returns before background loading is done. Waiting for isFirstLoad to clear and
        // the foreground filter adapter to exist starts every test from a loaded screen.
        await(() -> !act.isFirstLoad && act.foregroundFilterAdapter != null);
    }

    @After
    public void stopServer() {
        // Stopping with 0 closes at once, without waiting for open exchanges.
        contentServer.stop(0);
    }

    private int pixel(int viewId, int x, int y) {
        // Assumes the view holds a BitmapDrawable, and reads in the bitmap's own coordinates, not
        // the view's.
        return ((BitmapDrawable) ((ImageView) act.findViewById(viewId)).getDrawable()).getBitmap().getPixel(x, y);
    }

    /** Shows the tab's list and taps its item at position. */
    private void tap(int tab, int listId, int position) throws InterruptedException {
        ((TabLayout) act.findViewById(R.id.tabs)).getTabAt(tab).select();
        RecyclerView list = act.findViewById(listId);
        // Scrolling first and then waiting for the holder lets positions past the first screen be
        // bound before the click.
        list.scrollToPosition(position);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void photoIsCutToTheFrameAndRestyled() throws Exception {
        // Square mask of style 0: a hole in the blurred back where the photo shows, blur around it.
        assertEquals(0, Color.alpha(pixel(R.id.back_frame, 60, 60)));
        assertEquals(255, Color.alpha(pixel(R.id.back_frame, 5, 5)));
        // Point (35, 35) lies inside the square window of style 0, so it is transparent.
        assertEquals(0, Color.alpha(pixel(R.id.back_frame, 35, 35)));
        // Point (10, 60) of the cut photo falls in the red left half.
        assertEquals(Color.RED, pixel(R.id.iv_mov, 10, 60));
        assertNotNull(((ImageView) act.findViewById(R.id.main_frame)).getDrawable());

        // The third icon's view is taken now so it can be clicked while style 1 is still loading.
        View third = ((RecyclerView) act.findViewById(R.id.recyclerPIPStyle)).findViewHolderForAdapterPosition(2).itemView;
        tap(0, R.id.recyclerPIPStyle, 1);
        third.performClick(); // ignored: style 1 is still loading
        assertEquals(1, act.selectedStyle);
        await(() -> !act.isFirstLoad);
        // The round mask of style 1 leaves the blur at the corner of the square window.
        assertEquals(255, Color.alpha(pixel(R.id.back_frame, 35, 35)));

        tap(1, R.id.recyclerForegroundFilter, 1);
        assertEquals(View.GONE, act.findViewById(R.id.recyclerPIPStyle).getVisibility());
        // Foreground filter 1 turns the photo grey, with equal red, green and blue at the same
        // point.
        int grey = pixel(R.id.iv_mov, 10, 60);
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
        tap(1, R.id.recyclerForegroundFilter, 0);
        // Filter 0 restores the original red.
        assertEquals(Color.RED, pixel(R.id.iv_mov, 10, 60));

        // Taken before the change, so background filter 4 can be shown to alter the blur at (5,
        // 5).
        int blurred = pixel(R.id.back_frame, 5, 5);
        tap(2, R.id.recyclerBackgroundFilter, 4);
        assertNotEquals(blurred, pixel(R.id.back_frame, 5, 5));
        tap(4, R.id.recyclerBackChang, 2);
        // Background option 2 fills the area around the window with the solid colour rgb(255, 205,
        // 210).
        assertEquals(Color.rgb(255, 205, 210), pixel(R.id.back_frame, 5, 5));
        tap(4, R.id.recyclerBackChang, 0);
        // Option 0 asks for storage permission with request code 3 instead of applying a colour.
        assertEquals(3, shadowOf(act).getLastRequestedPermission().requestCode);
    }

    @Test
    public void aFrameFileThatIsNoImageStopsItsLoadAndTapsWaitForAFrame() throws Exception {
        // Filter 1 makes the photo grey before the broken frame loads, so later reads can tell
        // filtered from unfiltered pixels.
        tap(1, R.id.recyclerForegroundFilter, 1);
        RecyclerView filters = act.findViewById(R.id.recyclerForegroundFilter);
        await(() -> filters.findViewHolderForAdapterPosition(0) != null);
        View normal = filters.findViewHolderForAdapterPosition(0).itemView;
        appFolder.mkdirs();
        File broken = new File(appFolder, "onlineFrame1.png");
        // Three bytes that no image decoder can read, under a name like a downloaded frame.
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        FrameItem item = new FrameItem(broken.getPath(), 0);
        // The same item is passed as both arguments.
        act.loadFrameImages(item, item);
        // Waits with real sleeps only, until the load has cleared scaledFrameBitmap. The main
        // looper does not run here, so the load has not finished when the next click comes.
        for (int i = 0; i < 500 && act.scaledFrameBitmap != null; i++) {
            Thread.sleep(10);
        }
        normal.performClick(); // ignored while the frame loads
        await(() -> !act.isFirstLoad);
        // The failure toast names the file that could not be read.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(broken.getName()));
        normal.performClick(); // ignored: no frame is loaded
        int grey = pixel(R.id.iv_mov, 10, 60);
        // The photo stays grey, since the normal filter was not applied.
        assertNotEquals(Color.RED, grey);
        tap(0, R.id.recyclerPIPStyle, 1);
        await(() -> !act.isFirstLoad);
        // A style change keeps the filter: the pixel is the same grey after style 1 loads.
        assertEquals(grey, pixel(R.id.iv_mov, 10, 60));
        normal.performClick();
        // With a frame loaded again, the normal filter applies and the red returns.
        assertEquals(Color.RED, pixel(R.id.iv_mov, 10, 60));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void stickersComeFromTheServerAndStayForOffline() throws Exception {
        // Downloaded stickers of this category are stored here.
        File food = new File(Environment.getExternalStorageDirectory() + "/LoveFrames/Stickers/Food");
        // Category 7 opens the sticker panel and fetches its stickers from the local server.
        tap(3, R.id.recyclerStickerCategory, 7);
        assertEquals(View.VISIBLE, act.findViewById(R.id.linThirdDivisionOption).getVisibility());
        // Both files must arrive from stubs/content before the list is used.
        await(() -> new File(food, "food_1.png").isFile() && new File(food, "food_2.png").isFile());
        RecyclerView stickers = act.findViewById(R.id.recyclerSticker);
        stickers.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(1, act.stickerView.getStickerCount());
        PlacedSticker first = act.stickerView.getCurrentSticker();
        // map turns a point in the sticker's own coordinates, here its centre, into view
        // coordinates.
        float[] centre = first.map(first.getWidth() / 2f, first.getHeight() / 2f);
        // A down and an up at the centre tap the first sticker.
        touch(act.stickerView, 0, MotionEvent.ACTION_DOWN, centre[0], centre[1]);
        touch(act.stickerView, 10, MotionEvent.ACTION_UP, centre[0], centre[1]);
        stickers.findViewHolderForAdapterPosition(5).itemView.performClick();
        // Sticker 5 has no file on disk yet, so tapping it only gives the not-loaded toast.
        assertEquals(act.getString(R.string.txt_image_is_not_load_yet), ShadowToast.getTextOfLatestToast());

        // A null active network makes the screen treat the device as offline.
        shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(3, R.id.recyclerStickerCategory, 7);
        // Offline, the category lists only the two stickers already saved.
        assertEquals(2, stickers.getAdapter().getItemCount());
        await(() -> stickers.findViewHolderForAdapterPosition(1) != null);
        stickers.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(2, act.stickerView.getStickerCount());
        // The × of the sticker just placed, never touched, removes that sticker alone.
        float[] corner = act.stickerView.getCurrentSticker().map(0, 0);
        // The down and the up land on corner (0, 0) of the newest sticker, mapped into view
        // coordinates.
        touch(act.stickerView, 1000, MotionEvent.ACTION_DOWN, corner[0], corner[1]);
        touch(act.stickerView, 1010, MotionEvent.ACTION_UP, corner[0], corner[1]);
        assertEquals(1, act.stickerView.getStickerCount());
        // The first sticker remains and is again the last one in the view.
        assertEquals(first, act.stickerView.getLastSticker());
        tap(3, R.id.recyclerStickerCategory, 0);
        // Offline, category 0 gives only the no-internet toast.
        assertEquals(act.getString(R.string.txt_no_internet_connection), ShadowToast.getTextOfLatestToast());
        act.findViewById(R.id.ivCheckMark).performClick();
        // The panel closes through posted work, so its visibility is awaited.
        await(() -> act.findViewById(R.id.linThirdDivisionOption).getVisibility() == View.GONE);
    }

    @Test
    public void saveKeepsOneFileAndOpensTheShareScreen() throws Exception {
        // Two saves in a row must leave one file and open the share screen each time.
        for (int save = 0; save < 2; save++) {
            act.findViewById(R.id.iv_save).performClick();
            // Each save finishes in the background, then starts the share screen with the image's
            // URI in uriImage.
            Intent share = awaitStarted(act);
            assertEquals(ShareLoveFramesAct.class.getName(), share.getComponent().getClassName());
            assertNotNull(share.getStringExtra("uriImage"));
        }
        // Only .jpg names are counted, so other files in the folder do not change the count.
        File[] saved = appFolder.listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);

        act.onBackPressed();
        // Back opens a dialog, and Keep closes it with the editor still open.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvKeep).performClick();
        assertTrue(!act.isFinishing());
        act.onBackPressed();
        // Discard in the second dialog finishes the editor.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDiscard).performClick();
        assertTrue(act.isFinishing());
    }
}
