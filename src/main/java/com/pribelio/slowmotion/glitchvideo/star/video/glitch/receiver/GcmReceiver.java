/*
 * Receives push messages and passes each one to the Mixpanel base receiver. For the standard push
 * receive action it then acts on the parsed notification type: some types start StartupService
 * with one flag extra, and others build and post a system notification. Every push draws an id
 * from a counter in shared preferences, and that id serves as both the notification id and the
 * PendingIntent request code. Notifications with a banner URL go to a downloader, while the rest
 * are built here, with separate builders for pre-Lollipop and Lollipop-or-later devices.
 * NotificationTransmitter reuses createNotificationIntent, createCancelIntent and
 * BASE_NOTIFICATION_ID.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.mixpanel.android.mpmetrics.GCMReceiver;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.iam.IamManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.NotificationActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.notificationcentre.NotificationResourceDownloader;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.notificationcentre.PushNotificationParser;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.NotificationCancelService;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.StartupService;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.NotificationChannels;

public class GcmReceiver extends GCMReceiver {

    private static final String TAG = "GcmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception in the dispatch is caught and dropped, so the broadcast ends with nothing
        // posted. Examples are an intent without extras or a type that equalsIgnoreCase cannot be
        // called on.
        try {

            // A push carrying the "mp_cta" key goes only to the base receiver and skips the type
            // dispatch below.
            if (intent.getExtras().containsKey("mp_cta")) {
                super.onReceive(context, intent);
                return;
            }

            // Every other push also goes to the base receiver first, then through the action and
            // type checks.
            super.onReceive(context, intent);
            String action = intent.getAction();
            // Notification id 0 is cleared before each dispatch. Ids from nextNotificationId run
            // from 10 to 1000, so notifications this class posts are not affected by that cancel.
            if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
                String type = PushNotificationParser.getNotificationType(intent.getExtras());
                // An id is drawn for every push of this action, including types that post nothing,
                // so the counter moves on by one per push.
                int id = nextNotificationId(context);
                if (type.equalsIgnoreCase("store_update")) {
                    requestServerUpdate(context);
                } else if (type.equalsIgnoreCase("reset_receipt_validation")) {
                    requestReceiptValidationReset(context);
                } else if (type.equalsIgnoreCase("inapp_message")) {
                    // An in-app message is shown only when its payload was present and saved.
                    if (hasInAppData(intent)) {
                        showPushNotification(context, intent, id);
                    }
                } else if (type.equalsIgnoreCase("viztunes_update")) {
                    handleViztunesUpdate(context, intent);
                } else if (type.equalsIgnoreCase("open_app_screen") ||
                        type.equalsIgnoreCase("open_video_tab_in_explore") ||
                        type.equalsIgnoreCase("open_video_in_explore") ||
                        type.equalsIgnoreCase("open_recommended_video") ||
                        type.equalsIgnoreCase("Notification Explore") ||
                        type.equalsIgnoreCase("Notification Update") ||
                        type.equalsIgnoreCase("type_open_play_store")) {
                    // A type that matches no branch gets no handling beyond the base receiver.
                    showPushNotification(context, intent, id);
                }
            }
        } catch (Exception ignore) {
        }

    }

    private void showPushNotification(Context context, Intent intent, int id) {
        // The pending intent and the notification data come from the same extras bundle, and one
        // id keys both the notification and the pending intent.
        final PendingIntent pending = createNotificationIntent(context, intent.getExtras(), id);
        PushNotificationParser.NotificationData notificationData = new PushNotificationParser.NotificationData(context, intent.getExtras());
        showNotification(context, notificationData, pending, intent.getExtras(), id);
    }

    /**
     * These request methods each start StartupService with a single true flag extra naming the
     * requested work.
     */
    private void requestServerUpdate(Context context) {
        Intent start = new Intent(context, StartupService.class);
        start.putExtra("key_init_server_update", true);
        context.startService(start);
    }

    /**
     * The push names the updated Viztunes genres, comma-separated; their track lists are fetched
     * again.
     */
    private void handleViztunesUpdate(Context context, Intent intent) {
        // A missing key gives "", and split turns that into a one-element array holding an empty
        // string. The value "pop,rock" gives {"pop", "rock"}.
        String genres = intent.getExtras().getString(PushNotificationParser.KEY_SERVER_MUSIC_UPDATE_GENRES, "");
        Intent start = new Intent(context, StartupService.class);
        start.putExtra("key_init_music_update", true);
        start.putExtra("key_init_genre_list_update", genres.split(","));
        context.startService(start);
    }

    private void requestReceiptValidationReset(Context context) {
        Intent start = new Intent(context, StartupService.class);
        start.putExtra("key_reset_receipt_validation", true);
        context.startService(start);
    }

    /**
     * Returns true only when a non-null "iam_data" string exists and IamManager.saveEntry returns
     * true. The entry is saved as part of this check.
     */
    private boolean hasInAppData(Intent intent) {
        String data = null;
        if (intent.getExtras().containsKey("iam_data")) {
            data = intent.getExtras().getString("iam_data", null);
        }
        if (data != null) {
            return IamManager.saveEntry(data);
        }
        return false;
    }

    /**
     * When a banner URL is present, the pending intent argument is not used here. The downloader
     * receives the raw bundle and the id instead.
     */
    public static void showNotification(Context context, PushNotificationParser.NotificationData notificationData, PendingIntent intent, Bundle bundle, int id) {
        if (notificationData.getBannerImageUrl() != null) {
            downloadBannerAndNotify(context, notificationData, bundle, id);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                buildLollipopNotification(context, notificationData, intent, id);
            else
                buildNotification(context, notificationData, intent, id);
        }
    }

    private static void downloadBannerAndNotify(Context context, PushNotificationParser.NotificationData data, Bundle bundle, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
        // A banner push with a missing or empty title or content is dropped before any download
        // starts.
        if (data.notificationTitle == null || data.notificationTitle.equals(""))
            return;
        if (data.notificationContent == null || data.notificationContent.equals(""))
            return;

        NotificationResourceDownloader downloader = new NotificationResourceDownloader(id, context, bundle);
        downloader.execute(data.getBannerImageUrl());
    }

    private static void buildNotification(Context context,
                                          final PushNotificationParser.NotificationData data,
                                          final PendingIntent intent, final int id) {
        final Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationChannels.createPushChannel(context);
        // This pre-Lollipop builder uses notificationIcon directly as the small icon and also sets
        // a ticker, which the Lollipop builder does not.
        final NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "com.sampleapp.editor.push_notif").
                setSmallIcon(data.notificationIcon).setContentTitle(data.notificationTitle)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(data.notificationContent)).setSound(defaultSoundUri)
                .setLights(data.color, 500, 500).setColor(data.color)
                .setContentText(data.notificationContent)
                .setContentIntent(intent)
                .setAutoCancel(true);

        // Buttons are added only when both action labels exist. Each label gets a leading space,
        // and that change is written back into data. The negative button fires the cancel service
        // for this id, and the positive one reuses the content intent.
        if (data.positiveActionName != null && data.negativeActionName != null) {
            data.positiveActionName = " " + data.positiveActionName;
            data.negativeActionName = " " + data.negativeActionName;
            notification.addAction(R.drawable.icon_close, data.negativeActionName, createCancelIntent(context, id));
            notification.addAction(R.drawable.done_icon, data.positiveActionName, intent);
        }
        notification.setTicker(data.notificationContent);
        if (data.largeIcon != -1)
            notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), data.largeIcon));
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notification.setContentIntent(intent);
        notification.setAutoCancel(true);
        nm.cancel(0);

        // The builder is fully configured before these checks, but notify runs only when both
        // title and content are non-empty. A push with an empty body posts nothing.
        if (data.notificationTitle == null || data.notificationTitle.equals(""))
            return;
        if (data.notificationContent == null || data.notificationContent.equals(""))
            return;

        nm.notify(id, notification.build());

    }

    private static void buildLollipopNotification(final Context context,
                                                  final PushNotificationParser.NotificationData data,
                                                  final PendingIntent intent, final int id) {
        final Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // When no white icon was resolved (-1), the regular icon is used instead, and the fallback
        // is stored in data.
        if (data.whiteIcon == -1)
            data.whiteIcon = data.notificationIcon;
        NotificationChannels.createPushChannel(context);
        final NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "com.sampleapp.editor.push_notif").
                setSmallIcon(data.whiteIcon).setContentTitle(data.notificationTitle).setSound(defaultSoundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(data.notificationContent))
                .setLights(data.color, 500, 500).setColor(data.color)
                .setContentText(data.notificationContent)
                .setContentIntent(intent)
                .setAutoCancel(true);

        if (data.positiveActionName != null && data.negativeActionName != null) {
            data.positiveActionName = " " + data.positiveActionName;
            data.negativeActionName = " " + data.negativeActionName;
            notification.addAction(R.drawable.icon_close, data.negativeActionName, createCancelIntent(context, id));
            notification.addAction(R.drawable.done_icon, data.positiveActionName, intent);
        }
        if (data.largeIcon != -1)
            notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), data.largeIcon));
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notification.setContentIntent(intent);
        notification.setAutoCancel(true);
        nm.cancel(0);

        // The same empty-title and empty-content guard as the pre-Lollipop builder.
        if (data.notificationTitle == null || data.notificationTitle.equals(""))
            return;
        if (data.notificationContent == null || data.notificationContent.equals(""))
            return;

        nm.notify(id, notification.build());
    }

    public static PendingIntent createNotificationIntent(Context context, Bundle data, int id) {
        Intent notificationIntent = new Intent(context, NotificationActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NotificationActivity receives both the id and the whole push bundle.
        notificationIntent.putExtra("key_notification_id", id);
        notificationIntent.putExtra("key_notification_data", data);
        // Using the id as the request code keeps each notification's PendingIntent distinct. With
        // FLAG_UPDATE_CURRENT, an id reused after the counter wraps back to 10 overwrites the
        // older intent's extras.
        return PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    static PendingIntent createCancelIntent(Context context, int id) {
        Intent intent = new Intent(context, NotificationCancelService.class);
        intent.putExtra("key_notification_id", id);
        // With flags 0, an existing matching PendingIntent for the same id is returned unchanged.
        // Its id extra always equals the request code.
        return PendingIntent.getService(context, id, intent,0);
    }

    private static final String APP_NOTIFICATION_ID = "key_notification_id";
    static final int BASE_NOTIFICATION_ID = 10;
    private static final int MAX_ID = 1000;

    // Returns the stored id and stores the next one, wrapping back to the base id past MAX_ID.
    public static int nextNotificationId(Context context) {
        // The preferences file name and the key inside it are the same string.
        SharedPreferences sp = context.getSharedPreferences(APP_NOTIFICATION_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // On the first call nothing is stored, so this returns 10 and stores 11. When 1000 is
        // stored, it returns 1000 and stores 10, because 1001 exceeds MAX_ID.
        int id = sp.getInt(APP_NOTIFICATION_ID, BASE_NOTIFICATION_ID);
        int nextId = id + 1;
        if (nextId > MAX_ID)
            nextId = BASE_NOTIFICATION_ID;

        editor.putInt(APP_NOTIFICATION_ID, nextId);
        editor.apply();
        return id;
    }
}
