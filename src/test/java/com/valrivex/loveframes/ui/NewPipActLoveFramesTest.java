/*
 * Exercises NewPipActLoveFrames and its ShareLoveFramesAct subclass through their screens. It
 * covers a frame grid with group headers, and album and photo lists read from a provider
 * registered under the media store authority. It also covers the bottom-bar pick and OK flow,
 * recreation, back navigation and the share screen. Helpers idle the main looper after acting
 * because fragment changes and list loading are posted to it, and next pops the started intent so
 * each call checks a new start.
 */
package com.valrivex.loveframes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrivex.loveframes.ui.screens.GalleryAlbumFragment;
import com.valrivex.loveframes.ui.screens.GalleryFragment;
import com.valrivex.loveframes.ui.screens.NewPipFrameFragment;
import com.valrivex.romantic.photo.frames.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NewPipActLoveFramesTest {

    /** A media store of two albums: Camera (ids 1, 4) and Trips (ids 2, 3; 3 is newer). */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Built fresh in onCreate, so every registration of the provider starts from the same four
         * rows.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes SQLiteDatabase.create open an in-memory database that lives only
            // as long as this object.
            db = SQLiteDatabase.create(null);
            // Column names follow the media store ones the screens ask for. Only _id has a
            // declared type, and the other columns take any value.
            db.execSQL("CREATE TABLE i (_id INTEGER, bucket_id, bucket_display_name, _data, date_added)");
            db.execSQL("INSERT INTO i VALUES (1,'b1','Camera','/p/a.jpg',10), (2,'b2','Trips','/p/b.jpg',20),"
                    + " (3,'b2','Trips','/p/c.jpg',30), (4,'b1','Camera','/p/d.jpg',5)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            String id = uri.getLastPathSegment();
            // A URI ending in a number is one image, looked up by that id alone, and the passed
            // selection and sort order are ignored. Any other URI runs the caller's own selection,
            // arguments and order against the whole table.
            return TextUtils.isDigitsOnly(id) ? db.query("i", columns, "_id = ?", new String[]{id}, null, null, null)
                    : db.query("i", columns, where, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported, so insert, delete and update change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    private static NewPipActLoveFrames open(Class<? extends NewPipActLoveFrames> screen, String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value);
        // setup runs create through resume. Idling afterwards lets posted fragment work finish
        // before the test looks at views.
        NewPipActLoveFrames activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String source(int label) {
        return RuntimeEnvironment.getApplication().getString(label);
    }

    /**
     * Fails unless the next started activity targets the given class, and returns that intent for
     * extra checks.
     */
    private static Intent next(NewPipActLoveFrames activity, Class<?> screen) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    private static Uri photo(long id) {
        // Gives the content URI for one image id in the form the photo lists hold, so photo(3)
        // ends in /3.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    private static void tap(NewPipActLoveFrames activity, int list, int position) {
        AdapterView<?> view = activity.findViewById(list);
        // The position serves as both the item position and its id, and the child view is taken by
        // the same index among the visible children.
        view.performItemClick(view.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void frameGridOpensTheCameraWithTheTappedFrame() {
        NewPipActLoveFrames activity = open(NewPipActLoveFrames.class, "FromMain", source(R.string.txt_pip_cam));
        assertTrue(activity.currentFragment instanceof NewPipFrameFragment);
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // groups of two: header, frame 0, frame 1, header, frame 2
        assertEquals("Frames 2", ((TextView) grid.findViewHolderForAdapterPosition(3).itemView).getText().toString());
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent started = next(activity, PIPLoveFramesAct.class);
        assertEquals(source(R.string.txt_pip_cam), started.getStringExtra("FromMain"));
        // TrandingPos carries the frame index 2, not the adapter position 4 that was clicked.
        assertEquals(2, started.getIntExtra("TrandingPos", -1));
        activity.findViewById(R.id.close_new_pip_activity).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryListsAlbumsAndPicksAPhoto() {
        // Registering under MediaStore.AUTHORITY sends the screens' media store queries to
        // FakeMediaStore.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        String stickers = source(R.string.txt_hot_stickers);
        NewPipActLoveFrames activity = open(NewPipActLoveFrames.class, "FromMain", stickers);
        AdapterView<?> albums = activity.findViewById(R.id.gallery_album_list_view);
        // The four rows fall into two bucket ids, b1 and b2, so two albums are listed.
        assertEquals(2, albums.getCount());
        // Position 1 is Trips, the album of ids 2 and 3.
        tap(activity, R.id.gallery_album_list_view, 1);
        // Turned, the screen comes back on the same album, still without the bottom bar.
        activity.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate builds a new activity object. The test reads it back from the static instance
        // field, because the old reference now points at a destroyed screen.
        activity = NewPipActLoveFrames.instance;
        // The stickers source shows no OK button, and recreation must not bring it back.
        assertEquals(View.GONE, activity.findViewById(R.id.gallery_button_ok).getVisibility());
        GalleryFragment photos = (GalleryFragment) activity.currentFragment;
        assertEquals("Trips", ((TextView) activity.findViewById(R.id.gallery_top_text_view)).getText().toString());
        // Trips holds id 2 with date_added 20 and id 3 with date_added 30, and newest first puts 3
        // ahead of 2.
        assertEquals(Arrays.asList(photo(3), photo(2)), photos.imageUris);
        tap(activity, R.id.gallery_grid, 0);
        // From the stickers source one tap on a photo starts the editor directly. The editor gets
        // the _data path of id 3, the source label and a CropReq extra.
        Intent started = next(activity, PIPMakingLoveFramesAct.class);
        assertEquals("/p/c.jpg", started.getStringExtra("selectedImagePath"));
        assertEquals(stickers, started.getStringExtra("FromMain"));
        assertTrue(started.hasExtra("CropReq"));
        // The first back returns from the photo grid to the album list, and only the second back
        // finishes.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.currentFragment instanceof GalleryAlbumFragment);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryKeepsThePickInTheSlotUntilOk() {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        NewPipActLoveFrames activity = open(NewPipActLoveFrames.class, "FromMain", source(R.string.txt_gallery));
        // Position 0 is Camera. It holds id 1 (date_added 10) and id 4 (date_added 5), listed
        // newest first as 1 then 4.
        tap(activity, R.id.gallery_album_list_view, 0);
        // OK with nothing picked starts nothing.
        activity.findViewById(R.id.gallery_button_ok).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // From the gallery source a tap only fills the slot, and position 1 is id 4. The editor
        // waits for OK.
        tap(activity, R.id.gallery_grid, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.gallery_button_ok).performClick();
        // OK then starts the editor with the _data path of id 4.
        assertEquals("/p/d.jpg", next(activity, PIPMakingLoveFramesAct.class).getStringExtra("selectedImagePath"));
    }

    @Test
    public void shareScreenSharesTheSavedImage() throws Exception {
        File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved.png");
        try (FileOutputStream out = new FileOutputStream(saved)) {
            // A known 40 by 30 image lets the width of the shown drawable be checked.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        NewPipActLoveFrames activity = open(ShareLoveFramesAct.class, "uriImage", Uri.fromFile(saved).toString());
        // The path text is the file path taken from the file URI in the uriImage extra.
        assertEquals(saved.getPath(), ((TextView) activity.findViewById(R.id.editor_share_image_path_text_view)).getText().toString());
        assertEquals(40, ((ImageView) activity.findViewById(R.id.editor_share_image_button)).getDrawable().getIntrinsicWidth());
        activity.findViewById(R.id.editor_share_image_button).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The send intent streams the same file URI that was passed in.
        assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));
        activity.findViewById(R.id.editor_share_button_back).performClick();
        assertTrue(activity.isFinishing());

        // Opened without a uriImage extra, the share button has no image to send and only shows
        // share_image_not_found.
        NewPipActLoveFrames none = open(ShareLoveFramesAct.class, "FromMain", "");
        none.findViewById(R.id.editor_share_image_button).performClick();
        assertEquals(source(R.string.share_image_not_found), ShadowToast.getTextOfLatestToast());
    }
}
