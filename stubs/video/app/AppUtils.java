package video.app;

import android.util.Log;

/**
 * Stand-in for the closed `video.app` ad SDK's log helper (not served by the registry).
 */
public class AppUtils {
    public static void logDebug(String message) {
        Log.d("video.app", message);
    }
}
