/*
 * Persists a list of integer feature codes in a private SharedPreferences file, with one key per
 * index plus a separate count, and ties that list to the value DeviceInfo.getVersion reports. The
 * first getInstance call creates one shared instance, and every later call reuses it. Call
 * checkVersion before trusting loadFeatures: when the version changes, checkVersion stores the
 * count as -1, so loadFeatures returns an empty list and checkVersion keeps returning false until
 * saveFeatures writes a real count.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.device.DeviceInfo;

import java.util.ArrayList;

public class CapabilityStore {
    private final static String TAG = "CapabilityStore";

    private static CapabilityStore instance;
    private SharedPreferences prefs;
    /**
     * Only the first caller's context is used to open the preferences; later calls ignore their
     * argument.
     */
    public static CapabilityStore getInstance(Context context)
    {
        if (instance == null) {
            instance = new CapabilityStore(context);
        }
        return instance;
    }
    private CapabilityStore(Context context) {
        try {
            prefs = context.getSharedPreferences("capability_preferences", Context.MODE_PRIVATE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The count is written first, then one key per index, and apply commits asynchronously. Saving
     * 3 items and later 2 leaves key_feature_2 stored, but it is no longer read because the count
     * bounds the loop.
     */
    public void saveFeatures(ArrayList<Integer> featureList) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            int featureCount = featureList.size();
            editor.putInt("key_feature_count", featureCount);

            for (int i = 0; i < featureCount; i++) {
                editor.putInt("key_feature_" + i, featureList.get(i));
            }
            editor.apply();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The loop runs count times. A missing count (0) and the reset value -1 both give an empty
     * list, and an absent index entry reads as -1.
     */
    public ArrayList<Integer> loadFeatures() {
        ArrayList<Integer> featureList = new ArrayList<>();
        try {
            int featureCount = prefs.getInt("key_feature_count", 0);

            for (int i = 0; i < featureCount; i++) {
                featureList.add(prefs.getInt("key_feature_" + i, -1));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return featureList;
    }

    /**
     * Returns true only when the stored version equals the current one and the count is not -1. On
     * a mismatch it records the new version and returns false.
     */
    public boolean checkVersion(Context context) {
        boolean set = false;
        try {
            String versionString = prefs.getString("key_device_cap_version", "");
            if (!versionString.equalsIgnoreCase(DeviceInfo.getVersion(context))) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("key_feature_count", -1);
                editor.putString("key_device_cap_version", DeviceInfo.getVersion(context));
                editor.apply();
            } else {
                if (prefs.getInt("key_feature_count", -1) != -1)
                    set = true;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return set;
    }
}
