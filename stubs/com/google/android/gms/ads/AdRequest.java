// Stand-in for the Google Mobile Ads library (com.google.android.gms.ads, not served here): ad request.
package com.google.android.gms.ads;

/**
 * An ad request; it carries nothing, since there is no ad server.
 */
public class AdRequest {

    private AdRequest() {
    }

    /** Builds an AdRequest. */
    public static class Builder {

        /**
         * The ID is ignored here; the library marks that device for test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
