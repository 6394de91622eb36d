/*
 * Exactly one of these is called per save, before startSave returns.
 */
package com.valrivex.loveframes.cropimgViewLove.callback;

import android.net.Uri;

/**
 * Told where a cropped bitmap was written, or why writing it failed.
 */
public interface SaveCallback {
    void onSaved(Uri uri);

    void onSaveError(Throwable e);
}
