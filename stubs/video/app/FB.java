package video.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.firebase.FirebaseApp;

import java.util.Map;

/**
 * Stand-in for the closed `video.app` ad SDK's analytics helper (not served by the registry).
 * Flurry events go to the served Flurry SDK; Firebase has no backend here, so its events are only
 * logged and initializeAppX hands back a FirebaseApp stand-in.
 */
public class FB {
    private static final String TAG = "FB";

    public static void logEventFirebase(Activity activity, String event, Bundle params) {
        Log.d(TAG, event + " " + params);
    }

    public static void logEventFlurry(Activity activity, String event, Map<String, String> params) {
        FlurryAgent.logEvent(event, params);
    }

    public static FirebaseApp initializeAppX(Context context, String id, String key, String url,
                                             String bucket, String project, String name) {
        return new FirebaseApp();
    }
}
