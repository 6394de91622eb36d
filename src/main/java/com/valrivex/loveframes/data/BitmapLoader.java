/*
 * A single shared instance that decodes photos from content Uris and queries the external media
 * store for image albums and their images. loadBitmap makes two decode passes on new streams,
 * first for bounds and then for pixels; getAlbums and getImageUris each run one query and close
 * its cursor. Failures become empty results: null bitmaps, empty lists, or the Uri string when no
 * path is found.
 */
package com.valrivex.loveframes.data;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import com.valrivex.loveframes.helper.FilePathUtils;
import com.valrivex.loveframes.model.Album;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads photos through the content resolver and lists the media store's image albums.
 */
public class BitmapLoader {

    private static final BitmapLoader INSTANCE = new BitmapLoader();
    /** A downsampled image keeps at least this many pixels on its longer side. */
    private static final int MIN_SIDE = 512;

    public static BitmapLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Decodes the image, downsampled by at most maxSample while its longer side stays at least
     * MIN_SIDE; null when it can't be read.
     */
    public Bitmap loadBitmap(Context context, Uri uri, int maxSample) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds pass fills outWidth and outHeight without allocating pixels.
        decode(context, uri, options);
        options.inJustDecodeBounds = false;
        int side = Math.max(options.outWidth, options.outHeight);
        // For example, a 3000x4000 photo with maxSample 4 gives 4000 / 512 = 7, so it is sampled
        // by 4 to 1000x750. Any image under 1024 pixels gives 1. BitmapFactory rounds values that
        // are not powers of two down, so a 7 decodes as 4.
        options.inSampleSize = Math.max(1, Math.min(maxSample, side / MIN_SIDE));
        return decode(context, uri, options);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
        // try-with-resources closes the stream after each pass.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The file path of a file Uri or of a media-store Uri; otherwise the Uri as a string. */
    public String getPath(Context context, Uri uri) {
        try {
            String path = FilePathUtils.getPath(context, uri);
            if (path != null) {
                return path;
            }
        } catch (URISyntaxException e) {
            // neither a file nor a content Uri: fall back to the Uri
        }
        return uri.toString();
    }

    /** The image buckets, by name; none when the media store can't be read. */
    public List<Album> getAlbums(Context context) {
        // The map keeps one album per bucket id, in first-seen order, which is the query's
        // display-name order; rows for further images in the same bucket are skipped.
        Map<String, Album> albums = new LinkedHashMap<>();
        try (Cursor cursor = queryImages(context, new String[]{Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME},
                null, null, Media.BUCKET_DISPLAY_NAME)) {
            // A null cursor, from a denied query, skips the loop and gives an empty list;
            // try-with-resources doesn't close a null resource.
            while (cursor != null && cursor.moveToNext()) {
                if (!albums.containsKey(cursor.getString(0))) {
                    albums.put(cursor.getString(0), new Album(cursor.getString(0), cursor.getString(1)));
                }
            }
        }
        return new ArrayList<>(albums.values());
    }

    /** The album's images as content Uris, newest first. */
    public List<Uri> getImageUris(Context context, Album album) {
        List<Uri> uris = new ArrayList<>();
        // The bucket id is bound through the ? placeholder rather than put into the selection
        // text.
        try (Cursor cursor = queryImages(context, new String[]{Media._ID}, Media.BUCKET_ID + " = ?",
                new String[]{album.bucketId}, Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                // Each row's _ID is appended to the external images Uri to form that image's
                // content Uri.
                uris.add(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
            }
        }
        return uris;
    }

    private static Cursor queryImages(Context context, String[] projection, String selection, String[] args,
            String order) {
        try {
            return context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, projection, selection, args, order);
        } catch (SecurityException e) {
            return null;
        }
    }
}
