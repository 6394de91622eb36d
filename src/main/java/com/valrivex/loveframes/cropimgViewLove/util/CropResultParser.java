/*
 * Extracts the data Uri from a result intent; a null intent, or one that carries no data, yields
 * null.
 */
package com.valrivex.loveframes.cropimgViewLove.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Reads the image Uri out of a result intent.
 */
public final class CropResultParser {

    private CropResultParser() {
    }

    public static Uri getUri(Context context, Intent result) {
        return result == null ? null : result.getData();
    }
}
