/*
 * Encodes a bitmap and writes it to a content Uri, reporting through a SaveCallback. startSave
 * runs synchronously on the calling thread: it opens the output stream, compresses at quality 100
 * in the chosen format, and closes the stream even if encoding fails. Any I/O or runtime failure
 * goes to onSaveError, and onSaved is then skipped.
 */
package com.valrivex.loveframes.cropimgViewLove;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.valrivex.loveframes.cropimgViewLove.callback.SaveCallback;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a bitmap to a Uri through the ContentResolver (JPEG unless told otherwise).
 */
public class SaveRequest {

    private final Context context;
    private final Bitmap bitmap;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

    SaveRequest(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }

    public SaveRequest setCompressFormat(Bitmap.CompressFormat format) {
        this.format = format;
        return this;
    }

    public void startSave(Uri out, SaveCallback callback) {
        try {
            OutputStream stream = context.getContentResolver().openOutputStream(out);
            if (stream == null) {
                throw new IOException("Cannot open " + out);
            }
            try {
                // A false result from compress becomes an IOException, so it also reaches
                // onSaveError.
                if (!bitmap.compress(format, 100, stream)) {
                    throw new IOException("Cannot encode " + out);
                }
            } finally {
                stream.close();
            }
        } catch (IOException | RuntimeException e) {
            callback.onSaveError(e);
            return;
        }
        callback.onSaved(out);
    }
}
