/*
 * Crop screen. It reads the source Uri from its launch intent, adds CropFragment to the content
 * view on first creation only, and closes with RESULT_OK plus the Uri under "croppedUri" or with
 * RESULT_CANCELED, depending on whether finishCrop or cancelCrop is called.
 */
package com.valrivex.loveframes.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valrivex.loveframes.ui.screens.CropFragment;

/**
 * Hosts CropFragment for the image passed in createIntent and returns the cropped image's Uri
 * in the "croppedUri" extra.
 */
public class CropImageActLoveFrames extends PhotoFrameActivity {

    private static final String EXTRA_IMAGE_URI = "imageUri";

    public Uri imageUri;

    public static Intent createIntent(Context context, Uri uri) {
        return new Intent(context, CropImageActLoveFrames.class).putExtra(EXTRA_IMAGE_URI, uri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which on a recreate brings back the fragment, so the field is
        // already filled before any restored fragment could read it.
        imageUri = getIntent().getParcelableExtra(EXTRA_IMAGE_URI);
        super.onCreate(savedInstanceState);
        // After a recreate the FragmentManager brings the fragment back by itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, CropFragment.newInstance())
                    .commit();
        }
    }

    public void finishCrop(Uri croppedUri) {
        setResult(RESULT_OK, new Intent().putExtra("croppedUri", croppedUri));
        finish();
    }

    public void cancelCrop() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
