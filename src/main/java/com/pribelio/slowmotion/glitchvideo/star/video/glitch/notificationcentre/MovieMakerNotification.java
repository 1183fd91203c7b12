/*
 * Builds the system notifications shown while a video is being created and after it has been
 * saved. setupNotification has to run first: it creates the saving channel and stores the builder
 * in a field, and updateProgress reuses that builder to rebuild the same notification with a new
 * bar value. getMovieCreatedNotification replaces the stored builder with one on the saved
 * channel. Tapping either notification opens SlideshowProgressActivity. Only the finished one
 * marks its intent as launched from a notification and plays the default notification sound.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.notificationcentre;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.SlideshowProgressActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.NotificationChannels;

public class MovieMakerNotification
{
    /**
     * Builder shared between calls. It stays null until setupNotification or
     * getMovieCreatedNotification runs, so calling updateProgress before either of them throws
     * NullPointerException.
     */
    private NotificationCompat.Builder mProgressNotificationBuilder;

    public Notification setupNotification(Context context)
    {

        String ticker = context.getResources().getString(R.string.notification_video_creating);
        // ACTION_MAIN plus CATEGORY_LAUNCHER make the tap look like a start from the launcher.
        Intent launchIntent = new Intent(context.getApplicationContext(), SlideshowProgressActivity.class);
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Request code 0 and FLAG_UPDATE_CURRENT: intent matching ignores extras, so this and
        // getNotificationTarget resolve to the same PendingIntent. The most recent call's extras
        // replace the earlier ones.
        PendingIntent pendingLaunchIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The channel is created before the builder refers to its id, because a notification
        // posted on an Android O or later device with no such channel is not shown.
        NotificationChannels.createSavingChannel(context);
        // setProgress(100, 0, false) starts a determinate bar at empty. Callers of updateProgress
        // are expected to pass a value from 0 to 100.
        mProgressNotificationBuilder = new NotificationCompat.Builder(context, "com.obnevex.vizmato.saving_video")
                .setSmallIcon(R.drawable.notif_icon)
                .setContentTitle(context.getResources().getString(R.string.notification_title))
                .setContentIntent(pendingLaunchIntent)
                .setAutoCancel(true)
                .setColor(context.getResources().getColor(R.color.app_accent_pink))
                .setTicker(ticker)
                .setProgress(100, 0, false)
                .setContentText(ticker);
        return mProgressNotificationBuilder.build();
    }

    public Notification updateProgress(int progress)
    {
        // Only the bar value changes; for example, 40 shows the bar 40% full. The returned
        // Notification is not posted here, so the caller has to post it under its own id.
        mProgressNotificationBuilder.setProgress(100, progress, false);
        return mProgressNotificationBuilder.build();
    }

    public Notification getMovieCreatedNotification(Context context, String dataPath)
    {
        String ticker = context.getResources().getString(R.string.notification_video_saving_done);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationChannels.createSavedChannel(context);
        // Overwrites the stored progress builder, so any updateProgress call after this changes
        // the finished notification instead.
        mProgressNotificationBuilder = new NotificationCompat.Builder(context, "com.obnevex.vizmato.saved_video")
                .setSmallIcon(R.drawable.notif_icon)
                .setContentTitle(context.getResources().getString(R.string.notification_title))
                .setContentIntent(getNotificationTarget(context, dataPath))
                .setSound(soundUri)
                .setContentText(ticker)
                .setColor(context.getResources().getColor(R.color.app_accent_pink))
                .setTicker(ticker)
                .setAutoCancel(true)
                .setContentText(ticker);
        return mProgressNotificationBuilder.build();
    }

    /**
     * Same target as the progress notification, with an extra flag so the activity can tell it was
     * opened from the finished notification.
     */
    private PendingIntent getNotificationTarget(Context context, String dataPath)
    {
        Intent launchIntent = new Intent(context.getApplicationContext(), SlideshowProgressActivity.class);
        launchIntent.putExtra("launched_from_notification", true);
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        return PendingIntent.getActivity(context.getApplicationContext(), 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
