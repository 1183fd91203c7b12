/*
 * Broadcast receiver that reschedules its own daily alarm after a boot and, on every broadcast it
 * gets, registers a reward listener with ReferralManager. The listener turns the reported stage
 * change into a store notification. The reminder time comes from ReminderPrefs. Notifications are
 * built by packing push-style extras into an Intent and handing its Bundle to GcmReceiver, so they
 * take the same path as received push messages.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.referrals;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAStoreActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.notificationcentre.PushNotificationParser;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.receiver.GcmReceiver;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.ArrayList;

public class DZInAppNotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "";

    /**
     * The listener is registered for every action, boot or alarm alike. ReferralManager.initialize
     * must already have run in this process, or getInstance returns null here.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Reschedule the daily reminder after a reboot
        if (intent.getAction() != null && context != null &&
                intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
            Log.d(TAG, "onReceive: BOOT_COMPLETED");
            ReminderPrefs prefs = new ReminderPrefs(context);
            // The alarm targets this class, so each daily trigger comes back into onReceive; the
            // defaults give 20:00 when nothing is stored.
            AlarmScheduler.scheduleDailyAlarm(context, DZInAppNotificationReceiver.class, prefs.getHour(), prefs.getMinute());
        }
        // setListener also starts a stage load, so every broadcast leads to one reward check.
        ReferralManager.getInstance().setListener(new ReferralManager.RewardListener() {
            @Override
            public void onRewardGranted(ArrayList<String> rewardProducts, int previousStage, int currentStage) {
                Log.i(TAG, "rewarded: ");
                // Stage pairs not matched below, such as 0 to 2 or 1 to 2, leave type empty, but a
                // notification is still shown with the title and message looked up for the empty
                // type.
                String type = "";
                if (previousStage == 0) {
                    if (currentStage == 1) {
                        Log.i(TAG, "execute: 0 -> 1");
                        type = "Chipmunk Sound FX";
                    } else if (currentStage == 3) {
                        Log.i(TAG, "execute: 0 -> 3");
                        type = "Both";
                    }
                } else if (previousStage == 1 || previousStage == 2) {
                    if (currentStage == 3) {
                        Log.i(TAG, "execute: 1 -> 3");
                        type = "Colour Visual FX";
                    }
                }
                showReferralNotification(context, AAStoreActivity.class, GlitchStarUtils.getNotificationTitle(context, type),
                        GlitchStarUtils.getNotificationMessage(context, type));
            }

            @Override
            public void onNoRewards(int status) {
                Log.i(TAG, "onNoRewards: " + status);
                // In this path status is the current stage, and a fixed referral title is paired
                // with the second-install message.
                showReferralNotification(context, AAStoreActivity.class, context.getResources().getString(R.string.notification_title_for_referral), context.getResources().getString(R.string.notification_message_for_2nd_install));
            }

            @Override
            public void onRewardDone(int currentStage) {
            }
        });

    }

    /**
     * The Intent only carries extras shaped like a push payload and is never sent. Only its Bundle
     * from getExtras() goes to GcmReceiver, and cls is not used.
     */
    public static void showReferralNotification(Context context, Class<?> cls, String notiTitle, String notiMessage) {
        Intent notificationIntent =
                new Intent();
        notificationIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
        notificationIntent.putExtra("notification_type", "open_app_screen");
        notificationIntent.putExtra("notification_title", notiTitle);
        notificationIntent.putExtra("screen_name", "store");
        notificationIntent.putExtra("mp_message", notiMessage);

        // The same value 100 is passed both when creating the PendingIntent and when showing the
        // notification.
        PendingIntent pendingIntent = GcmReceiver.createNotificationIntent(context, notificationIntent.getExtras(), 100);
        GcmReceiver.showNotification(context, new PushNotificationParser.NotificationData(context, notificationIntent.getExtras()), pendingIntent, notificationIntent.getExtras(), 100);
    }

}
