/*
 * Small helpers the app's screens query: a fixed starting filter index, whether the active network
 * is connected, and whether ads should show. Only isNetworkAvailable reads device state; the other
 * two return constants whatever their arguments.
 */
package com.valrivex.loveframes.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class AppUtils {

    /**
     * The filter shown as selected for a newly opened photo: none is applied yet, so the first
     * entry, "Normal".
     */
    public static int getFilterIndex(Context context, Uri uri) {
        return 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as being offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Nothing in this program buys the removal of ads.
     */
    public static boolean shouldShowAds(Context context) {
        return true;
    }
}
