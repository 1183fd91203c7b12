package video.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the closed `video.app` ad SDK's entry point (not served by the registry). There is
 * no ad or remote-config server here: init reports on the main thread that no remote config came,
 * so the caller goes on without one.
 */
public class App {
    private static final String NO_CONFIG = "no remote config";

    public static void init(int group, Activity activity, String flurryId, String firebaseId,
                            String firebaseKey, int timeoutSeconds, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdate(false);
                listener.onFinish(0, NO_CONFIG);
            }
        });
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}
