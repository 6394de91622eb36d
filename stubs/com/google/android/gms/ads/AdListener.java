// Stand-in for the Google Mobile Ads library (com.google.android.gms.ads, not served here): ad events.
package com.google.android.gms.ads;

/**
 * Receives ad events; every method does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
