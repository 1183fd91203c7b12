/*
 * Wraps one key/value pair in the payload each analytics call expects, a Bundle for Firebase and a
 * String map for Flurry, and hands it to FB with the given event name.
 */
package com.video.star.utilss;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import video.app.FB;

public class FBTracking {
    public static void LogEventFireBase(Activity activity, String idLog, String keyTrack, String nameTrack) {
        Bundle params = new Bundle();
        params.putString(keyTrack, nameTrack);
        FB.logEventFirebase(activity, idLog, params);
    }

    public static void LogEventFlurry(Activity activity, String flurryEvent, String keyFlurry, String flurryTrack) {
        Map<String, String> arrMap = new HashMap<>();
        arrMap.put(keyFlurry, flurryTrack);
        FB.logEventFlurry(activity, flurryEvent, arrMap);
    }
}
