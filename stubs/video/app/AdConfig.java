package video.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the closed `video.app` ad SDK's placements (not served by the registry). No ad
 * network is reachable here: every load or show request reports an error to the listener on the
 * main thread, so the callers' no-ad paths run, and no remote ad ids exist.
 */
public class AdConfig {
    /** Network names passed with the default placements. */
    public static final String a = "admob";
    public static final String b = "flurry";
    private static final String NO_AD = "no ad available";

    private static AdsListener listener;

    public static void setAdListener(AdsListener adsListener) {
        listener = adsListener;
    }

    public static void setDefaultAds(Activity activity, String key, String network, String unitId,
                                     int count, int interval, boolean enabled) {
    }

    public static void setDefaultAdsFlurry(Activity activity, String key, String network, String unitId,
                                           String flurryNetwork, String flurryId, int count, int interval) {
    }

    public static void loadAndShowAds(String key, Activity activity) {
        reportError(key);
    }

    public static void loadAds(String key, Activity activity) {
        reportError(key);
    }

    public static void showAds(String key, Activity activity) {
        reportError(key);
    }

    /** The remote ad ids of one format: none, as no remote config came. */
    public static String getID(String format, String key, Activity activity) {
        return "{\"ads\":[]}";
    }

    private static void reportError(final String key) {
        final AdsListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onError(key, NO_AD);
            }
        });
    }
}
