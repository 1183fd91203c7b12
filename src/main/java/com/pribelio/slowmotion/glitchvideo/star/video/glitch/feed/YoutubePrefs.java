/*
 * Persists the signed-in user's id, login state and channel id in preferences. The user id lives
 * in the calling activity's private preferences, so it is visible only from that same activity
 * class. Login state and channel id live in a shared named file that any activity can read. Writes
 * use apply, so they reach memory at once and disk later.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.feed;

import android.app.Activity;
import android.content.SharedPreferences;

public class YoutubePrefs {
    private static final String TAG = "YoutubePrefs";

    public static void saveUserId(Activity activity, String userId) {
        SharedPreferences.Editor editor = activity.getPreferences(Activity.MODE_PRIVATE).edit();
        editor.putString("key_user_id", userId);
        editor.apply();
        // The channel id is overwritten with the same value, so getChannelId returns the last
        // saved user id.
        saveChannelId(activity, userId);
    }

    public static String getUserId(Activity activity) {
        String userId = activity.getPreferences(Activity.MODE_PRIVATE).getString("key_user_id", "");
        // A missing key and a stored blank both come back as null.
        if (userId.equals("")) {
            return null;
        }
        return userId;
    }

    public static void setLoggedIn(Activity activity, boolean isLoggedIn) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("explore_sharedprefs", Activity.MODE_PRIVATE).edit();
        editor.putBoolean("youtube_login_state", isLoggedIn);
        editor.apply();
    }

    /**
     * Returns false until setLoggedIn has stored a value.
     */
    public static boolean isLoggedIn(Activity activity) {
        return activity.getSharedPreferences("explore_sharedprefs", Activity.MODE_PRIVATE).getBoolean("youtube_login_state", false);
    }

    /**
     * The channel saved at sign-in; null when none was.
     */
    public static String getChannelId(Activity activity) {
        return activity.getSharedPreferences("explore_sharedprefs", Activity.MODE_PRIVATE).getString("youtube_channel_id", null);
    }

    private static void saveChannelId(Activity activity, String channelId) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("explore_sharedprefs", Activity.MODE_PRIVATE).edit();
        editor.putString("youtube_channel_id", channelId);
        editor.apply();
    }
}
