package video.app;

import android.app.Activity;

/**
 * Stand-in for the closed `video.app` ad SDK's scheduled promotional push (not served by the
 * registry). Its push service is absent here, so nothing is scheduled.
 */
public class PushUtil {
    public static void startSpecial(Activity activity, int id, String title, String content, int icon,
                                    int delay, String titleColor, String contentColor, String callback,
                                    String className) {
    }
}
