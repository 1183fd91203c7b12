/*
 * Posts a rich notification from a broadcast that carries a banner image file path, a notification
 * id and a push bundle. onReceive decodes and deletes the banner file, builds the content
 * PendingIntent through GcmReceiver, fills two RemoteViews layouts and then builds and posts the
 * notification. buildRemoteViews must run first, because showRichNotification reads the views from
 * the instance fields it sets. Button labels get their leading space only in the second step.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.notificationcentre.PushNotificationParser;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DisplayUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.NotificationChannels;

import java.io.File;

public class NotificationTransmitter
        extends
        BroadcastReceiver {
    private static final String TAG = "NotificationTransmitter";

    /**
     * These are the extra keys read from the incoming broadcast. NOTIFICATION_ID is the same
     * string GcmReceiver uses for the id extra of its pending intents.
     */
    static final String NOTIFICATION_BANNER = "key_notification_banner";
    static final String NOTIFICATION_ID = "key_notification_id";
    static final String NOTIFICATION_BUNDLE = "key_notification_data_bundle";
    /**
     * Both views are set by buildRemoteViews and read by showRichNotification within one onReceive
     * call.
     */
    private RemoteViews expandedView;
    private RemoteViews regularView;

    public NotificationTransmitter() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // Unregister itself on Android Oreo and later.
            try {
                // unregisterReceiver throws when this instance was not registered through the
                // context, for example when it is declared in the manifest. That exception is
                // caught here, so the notification is still built.
                if (DisplayUtils.isOreoOrLater())
                    context.getApplicationContext().unregisterReceiver(this);
            } catch (Exception e) {
            }

            final Bundle bundle = intent.getBundleExtra(NOTIFICATION_BUNDLE);
            // A broadcast without an id falls back to BASE_NOTIFICATION_ID, which is 10.
            final int id = intent.getIntExtra(NOTIFICATION_ID,
                    GcmReceiver.BASE_NOTIFICATION_ID);
            PendingIntent pending = GcmReceiver.createNotificationIntent(
                    context, bundle, id);
            PushNotificationParser.NotificationData data = new PushNotificationParser.NotificationData(
                    context, bundle);
            String bannerPath = intent.getStringExtra(NOTIFICATION_BANNER);
            Bitmap banner = null;
            // If the path is missing or the file cannot be decoded, banner stays null and the
            // notification goes out without a picture. The file is deleted right after decoding,
            // so a second delivery of the same broadcast finds no image.
            try {
                banner = BitmapFactory.decodeFile(bannerPath);
                new File(bannerPath).delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            buildRemoteViews(context, pending, banner, data, id);
            showRichNotification(context, data, pending, banner, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildRemoteViews(Context context,
                                  final PendingIntent intent, Bitmap bitmap,
                                  final PushNotificationParser.NotificationData data,
                                  final int id) {
        expandedView = new RemoteViews(context.getPackageName(),
                R.layout.custom_notification_expanded);
        expandedView.setImageViewResource(R.id.icon, R.drawable.notif_icon);
        expandedView.setTextViewText(R.id.notificationText, data.notificationContent);
        expandedView.setTextViewText(R.id.notificationTitle, data.notificationTitle);
        // A null banner is passed on here as a null bitmap.
        expandedView.setBitmap(R.id.notification_banner, "setImageBitmap", bitmap);
        expandedView.setTextColor(R.id.notificationText, Color.BLACK);
        // Labels are set without the leading space, because showRichNotification adds it later.
        if (data.positiveActionName != null && data.negativeActionName != null) {
            expandedView.setViewVisibility(R.id.button_holder, View.VISIBLE);
            expandedView.setTextViewText(R.id.yes, data.positiveActionName);
            expandedView.setTextViewText(R.id.no, data.negativeActionName);
        }

        // The collapsed layout shows only icon, title and text, with no banner or buttons.
        regularView = new RemoteViews(context.getPackageName(),
                R.layout.custom_notification_regular);
        regularView.setImageViewResource(R.id.icon, R.drawable.notif_icon);
        regularView.setTextViewText(R.id.notificationText, data.notificationContent);
        regularView.setTextViewText(R.id.notificationTitle, data.notificationTitle);
        regularView.setTextColor(R.id.notificationText, Color.BLACK);
        // Click targets are set only on the expanded view. The "no" button fires the cancel
        // service for this id, and "yes" opens the same content intent.
        expandedView.setOnClickPendingIntent(R.id.no, GcmReceiver.createCancelIntent(context, id));
        expandedView.setOnClickPendingIntent(R.id.yes, intent);
    }

    private void showRichNotification(Context context,
                                      final PushNotificationParser.NotificationData data,
                                      final PendingIntent intent, Bitmap banner, final int id) {
        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Rich notifications use their own channel, separate from the plain push channel in
        // GcmReceiver.
        NotificationChannels.createRichChannel(context);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "com.sampleapp.editor.rich_notif");
        notification.setContentTitle(data.notificationTitle);
        notification.setSound(defaultSoundUri);
        notification.setLights(data.color, 500, 500);
        notification.setColor(data.color);
        notification.setContentText(data.notificationContent);
        notification.setContentIntent(intent);
        notification.setAutoCancel(true);

        // The same white-icon fallback as in GcmReceiver. Lollipop and later use it, while older
        // versions keep the regular icon.
        if (data.whiteIcon == -1)
            data.whiteIcon = data.notificationIcon;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            notification.setSmallIcon(data.whiteIcon);
        else
            notification.setSmallIcon(data.notificationIcon);

        // The big picture style is applied only when a banner decoded. Without one, the
        // notification shows just title and text.
        if (banner != null) {
            notification.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(banner).setSummaryText(data.notificationContent)
                    .setBigContentTitle(data.notificationTitle));
        }

        if (data.positiveActionName != null && data.negativeActionName != null) {
            data.positiveActionName = " " + data.positiveActionName;
            data.negativeActionName = " " + data.negativeActionName;
            // The custom layouts replace the standard ones only when a banner exists and both
            // labels are present. Without a banner, the buttons appear only through addAction.
            if (banner != null) {
                notification.setCustomContentView(regularView);
                notification.setCustomBigContentView(expandedView);
            }
            notification.addAction(R.drawable.cancel,
                    data.negativeActionName, GcmReceiver.createCancelIntent(context, id));
            notification.addAction(R.drawable.tick,
                    data.positiveActionName, intent);
        }

        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notification.setContentIntent(intent);
        notification.setAutoCancel(true);
        // Clears id 0 before posting. Ids from GcmReceiver start at 10, so this does not remove
        // them.
        nm.cancel(0);

        // Nothing is posted when the title or content is missing or empty, even though the builder
        // and views are ready.
        if (data.notificationTitle == null || data.notificationTitle.equals(""))
            return;
        if (data.notificationContent == null || data.notificationContent.equals(""))
            return;

        nm.notify(id, notification.build());
    }
}
