package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

/**
 * Creates the notification channels whose ids the notification builders name. Creating a channel
 * that exists changes nothing, so each call may run before every notification.
 */
public class NotificationChannels {

    public static void createPushChannel(Context context) {
        create(context, "com.sampleapp.editor.push_notif", R.string.channel_push, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void createRichChannel(Context context) {
        create(context, "com.sampleapp.editor.rich_notif", R.string.channel_rich, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void createSavingChannel(Context context) {
        // progress updates come often, so this channel makes no sound
        create(context, "com.obnevex.vizmato.saving_video", R.string.channel_saving, NotificationManager.IMPORTANCE_LOW);
    }

    public static void createSavedChannel(Context context) {
        create(context, "com.obnevex.vizmato.saved_video", R.string.channel_saved, NotificationManager.IMPORTANCE_DEFAULT);
    }

    private static void create(Context context, String id, int name, int importance) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(id, context.getString(name), importance));
    }
}
