/*
 * Non-instantiable factory that stores the result Uri, possibly null, in a new
 * EditorResultFragment's arguments under "resultUri".
 */
package com.valrivex.loveframes.ui.screens;

import android.net.Uri;
import android.os.Bundle;

/**
 * Builds the share screen's fragment for a saved image.
 */
public final class EditorResults {

    private EditorResults() {
    }

    /** The fragment for the image, or for none when resultUri is null. */
    public static EditorResultFragment newInstance(Uri resultUri) {
        EditorResultFragment fragment = new EditorResultFragment();
        Bundle args = new Bundle();
        args.putParcelable("resultUri", resultUri);
        fragment.setArguments(args);
        return fragment;
    }
}
