/*
 * Loads the supported feature ids from CapabilityStore on first use and caches them in a static
 * field for every later call. A null context returns null without touching the cache.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.features;

import android.content.Context;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.CapabilityStore;

import java.util.ArrayList;

public class SupportedFeatures {

    private static ArrayList<Integer> features;

    public static ArrayList<Integer> getSupportedFeatures(Context context) {
        if (context == null) {
            return null;
        }

        // If the store returns null, the cache stays empty and the next call loads again.
        if (features == null) {
            loadFeatures(context);
        }

        return features;
    }

    private static void loadFeatures(Context context) {
        CapabilityStore store = CapabilityStore.getInstance(context);
        features = store.loadFeatures();
    }
}
