/*
 * Handles a tapped push notification: it removes that notification, then either sends on the
 * payload it carries or shows a "can't open" toast and closes. The choice depends on a stored
 * coach-mark flag and on two activity counts kept by AADazzleApplication. forwardIntent reads the
 * payload bundle's type string, asks PushNotificationParser for the matching PendingIntent and
 * sends it. Every path that finishes ends the activity without showing a layout, since
 * setContentView is never called.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.Keys;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.notificationcentre.PushNotificationParser;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

public class NotificationActivity extends Activity {
    private static final boolean VERBOSE = false;
    private static final String TAG = "NotificationActivity";
    public static final String KEY_NOTIFICATION_DATA = "key_notification_data";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Falls back to id 10 when the intent carries no "key_notification_id" extra, so the
            // cancel below then targets that id.
            int notificationId = getIntent().getExtras().getInt("key_notification_id", 10);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.cancel(notificationId);

            // Without the payload bundle there is nothing to forward, so the activity closes right
            // after cancelling the notification.
            if (!getIntent().getExtras().containsKey(KEY_NOTIFICATION_DATA)) {
                finish();
                return;
            }
            boolean hasGivenCoachMarks = GlitchStarUtils.getPreferences(getApplicationContext()).getBoolean(Keys.coachMarkOverlayIdentifier, false);
            int activityCount = AADazzleApplication.getActivityCount();
            // While the coach-mark overlay has not yet been shown and other app activities are
            // alive, the user is not navigated away; the toast path runs instead.
            if (!hasGivenCoachMarks && activityCount > 0) {
                showNonDestructiveScreenToast();
                return;
            }
            int activitySize = AADazzleApplication.getDestructiveActivityCount();
            // Forwards only when no activity is counted as destructive, e.g. a count of 0 forwards
            // and finishes, while 1 or more shows the toast.
            if (activitySize < 1) {
                forwardIntent();
                finish();
            } else {
                showNonDestructiveScreenToast();
            }
        } catch(Exception e){}
    }

    /**
     * Builds a confirm dialog in which OK forwards the payload before finishing and Cancel only
     * finishes. The dismiss listener also finishes, so closing the dialog by any route ends the
     * activity.
     */
    private void showActivityKillAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SaveChangesDialog);
        builder.setTitle(R.string.notification_kill_alert_title);
        builder.setMessage(R.string.notification_kill_alert_message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                forwardIntent();
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        builder.create().show();
    }

    /**
     * Tells the user the notification target can't be opened now, records "regular" as the app's
     * launch source and closes.
     */
    private void showNonDestructiveScreenToast() {
        Toast.makeText(this, R.string.notification_cant_open_alert, Toast.LENGTH_LONG).show();
        AADazzleApplication.setLaunchSource("regular");
        finish();
    }

    /**
     * Picks a PendingIntent from the payload's type, compared case-insensitively, and sends it. A
     * send failure is caught and only printed, so the caller's finish still runs.
     */
    private void forwardIntent() {
        try {
            Bundle bundle = getIntent().getBundleExtra(KEY_NOTIFICATION_DATA);
            PendingIntent pendingIntent;
            String type = PushNotificationParser.getNotificationType(bundle);
            // "open_app_screen" and "inapp_message" both resolve to the same open-app intent.
            if(type.equalsIgnoreCase("open_app_screen")) {
                pendingIntent = PushNotificationParser.getOpenAppIntent(this, bundle);
            }
            else if(type.equalsIgnoreCase("inapp_message")) {
                pendingIntent = PushNotificationParser.getOpenAppIntent(this, bundle);
            }
            else if(type.equalsIgnoreCase("open_video_tab_in_explore") || type.equalsIgnoreCase("open_video_in_explore")) {
                pendingIntent = PushNotificationParser.getOpenExploreIntent(this, bundle);
            }
            else if(type.equalsIgnoreCase("open_recommended_video")) {
                pendingIntent = PushNotificationParser.getOpenRecommendedVideoIntent(this, bundle);
            }
            else if(type.equalsIgnoreCase("type_open_play_store")) {
                pendingIntent = PushNotificationParser.getRateUsIntent(this, bundle);
            }
            else {
                // Types not listed above send nothing.
                return;
            }
            pendingIntent.send();
        } catch (PendingIntent.CanceledException | NullPointerException e) {
            e.printStackTrace();
        }
    }
}
