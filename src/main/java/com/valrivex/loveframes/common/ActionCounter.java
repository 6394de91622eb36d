/*
 * Gates an action behind a click count, but countClick ignores key and adEvery and calls onProceed
 * at once, on the caller's thread, before it returns.
 */
package com.valrivex.loveframes.common;

/**
 * With an ad service, every adEvery-th click of an action would show an interstitial ad before the
 * action goes on; the ad service is a stand-in, so no click is counted and each goes on at once.
 */
public class ActionCounter {

    public interface ActionCallback {
        void onProceed();
    }

    public static void countClick(String key, int adEvery, ActionCallback callback) {
        callback.onProceed();
    }
}
