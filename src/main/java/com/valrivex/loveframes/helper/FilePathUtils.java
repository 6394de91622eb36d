/*
 * Turns a Uri into a file path: file Uris give their own path, content Uris are queried for the
 * media store's DATA column, and a null Uri or any other scheme throws URISyntaxException.
 */
package com.valrivex.loveframes.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.net.URISyntaxException;

public class FilePathUtils {

    /**
     * The file path behind a file Uri, or behind a content Uri through its DATA column; null when
     * the provider gives none.
     */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        if (uri == null) {
            throw new URISyntaxException("null", "No Uri");
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // Only the DATA column is requested; a provider without it makes
                // getColumnIndexOrThrow throw, and the catch below turns that into null.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            } catch (Exception e) {
                return null;
            } finally {
                // Runs on every exit, including the returns inside the try, so the cursor is
                // always closed once opened.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }
        throw new URISyntaxException(uri.toString(), "Not a file or content Uri");
    }
}
