package com.valrivex.loveframes.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts clicks per action. Every n-th click of an action is where an interstitial ad would show
 * before the action goes on; the ad service is a stand-in, so every click goes on at once.
 */
public class ActionCounter {

    private static final Map<String, Integer> clicks = new HashMap<>();

    public interface ActionCallback {
        void onProceed();
    }

    public static void countClick(String key, int adEvery, ActionCallback callback) {
        Integer count = clicks.get(key);
        clicks.put(key, count == null ? 1 : count + 1);
        callback.onProceed();
    }
}
