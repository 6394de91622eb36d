/*
 * Share screen that keeps the parent's hosting and back handling but starts with EditorResults'
 * fragment for the "uriImage" string, or with no image when the extra is missing.
 */
package com.valrivex.loveframes.ui;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.valrivex.loveframes.ui.screens.EditorResults;

/**
 * The share screen, opened after a save with extra "uriImage" (the saved image's Uri as a string).
 */
public class ShareLoveFramesAct extends NewPipActLoveFrames {

    @Override
    protected Fragment createHomeFragment() {
        String image = getIntent().getStringExtra("uriImage");
        return EditorResults.newInstance(image == null ? null : Uri.parse(image));
    }
}
