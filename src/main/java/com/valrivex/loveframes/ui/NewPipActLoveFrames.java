/*
 * Picker screen whose first fragment is chosen from the "FromMain" extra: the album fragment in
 * one of two modes, or the frame grid. Fragments hand over a photo through startLoadImageTask,
 * which opens PIPMakingLoveFramesAct at once, or through animateImageIntoSlot, which previews it
 * until goToPreview runs. The static instance is reset in onCreate and onResume so fragments
 * always reach the screen in front. onBackPressed decides from currentFragment, so that field must
 * track the fragment that is shown.
 */
package com.valrivex.loveframes.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.valrivex.loveframes.data.BitmapLoader;
import com.valrivex.loveframes.ui.screens.GalleryAlbumFragment;
import com.valrivex.loveframes.ui.screens.GalleryFragment;
import com.valrivex.loveframes.ui.screens.NewPipFrameFragment;
import com.valrivex.romantic.photo.frames.R;

/**
 * Hosts the frame grid or the gallery (chosen by "FromMain") in main_fragment_container, keeps
 * the photo picked there and passes it on to the editor.
 */
public class NewPipActLoveFrames extends PhotoFrameActivity {

    /** The screen on top, which the fragments call back. */
    public static NewPipActLoveFrames instance;
    /**
     * onBackPressed reads this, so any code that swaps the fragment in main_fragment_container
     * must set it too.
     */
    public Fragment currentFragment;
    /** Lets the albums' back button go home instead of back; nothing in this program sets it. */
    public boolean returnToEditorAllowed;
    /**
     * Null until a fragment hands over a photo, and goToPreview does nothing while it is null. It
     * is not kept in saved state, so a recreated screen starts with nothing picked.
     */
    private Uri pickedUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.act_new_pip_love);
        // After a recreate the FragmentManager brings the shown fragment back by itself.
        if (savedInstanceState == null) {
            showHomeFragment();
        } else {
            // The restored fragment is looked up by container id, so back handling still works
            // after a configuration change.
            currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume: another instance, such as a ShareLoveFramesAct (a subclass), may
        // have overwritten the static field while this one was in the background.
        instance = this;
    }

    /** The first fragment of this screen, by the main-screen button it came from. */
    protected Fragment createHomeFragment() {
        String source = getIntent().getStringExtra("FromMain");
        // A null or unknown source fails both comparisons and falls through to
        // NewPipFrameFragment.
        if (getString(R.string.txt_gallery).equals(source)) {
            return GalleryAlbumFragment.newInstance(false);
        }
        if (getString(R.string.txt_hot_stickers).equals(source)) {
            return GalleryAlbumFragment.newInstance(true);
        }
        return new NewPipFrameFragment();
    }

    public void showHomeFragment() {
        currentFragment = createHomeFragment();
        // replace keeps a single fragment in the container, and nothing is added to the back
        // stack, so returning to the albums builds a new home fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, currentFragment).commit();
    }

    public void dismissFragment() {
        finish();
    }

    /** From an album's photos back to the albums; from anywhere else the screen closes. */
    @Override
    public void onBackPressed() {
        if (currentFragment instanceof GalleryFragment) {
            showHomeFragment();
        } else {
            finish();
        }
    }

    /** Opens the editor with the picked photo; does nothing while none is picked. */
    public void goToPreview() {
        if (pickedUri == null) {
            return;
        }
        Intent intent = new Intent(this, PIPMakingLoveFramesAct.class);
        intent.putExtra("FromMain", getIntent().getStringExtra("FromMain"));
        // Every photo from this screen goes to the editor with Style 0 and CropReq "Yes"; the
        // photo itself is sent as a path string from BitmapLoader, not as the Uri.
        intent.putExtra("Style", 0);
        intent.putExtra("selectedImagePath", BitmapLoader.getInstance().getPath(this, pickedUri));
        intent.putExtra("CropReq", "Yes");
        startActivity(intent);
    }

    /** Picks the photo and goes on to the editor at once. */
    public void startLoadImageTask(Uri uri, int[] imageParam) {
        pickedUri = uri;
        goToPreview();
    }

    /**
     * Picks the photo and shows it in the bottom slot, sliding in from the tapped thumbnail.
     *
     * @param imageParam the thumbnail's width, height and on-screen x, y
     */
    public void animateImageIntoSlot(Uri uri, int[] imageParam) {
        pickedUri = uri;
        ImageView slot = findViewById(R.id.picked_image_slot);
        slot.setImageBitmap(BitmapLoader.getInstance().loadBitmap(this, uri, 8));
        int[] slotLocation = new int[2];
        slot.getLocationOnScreen(slotLocation);
        // The slide starts at the offset from the slot to the thumbnail and ends at zero. For
        // example, a thumbnail at x 40 and a slot at x 300 start the slide at -260 px. Only
        // indices 2 and 3 of imageParam are read.
        TranslateAnimation move = new TranslateAnimation(imageParam[2] - slotLocation[0], 0,
                imageParam[3] - slotLocation[1], 0);
        move.setDuration(300);
        slot.startAnimation(move);
    }
}
