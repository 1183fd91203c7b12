/*
 * Drives the reminder receiver directly through onReceive under Robolectric and checks the shadow
 * alarm and notification managers it touches. The boot case stores an hour and minute in the app
 * preferences first, so the repeating alarm that gets rearmed can be checked against those values.
 * The alarm case sends an explicit intent to the receiver itself and expects exactly one
 * notification, with the referral title and the second-install text.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.referrals;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DZInAppNotificationReceiverTest {

    @Test
    public void aBootRearmsTheDailyReminderAtTheChosenTime() {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, unlike apply, so the receiver reads 9 and 30 when it runs
        // on the next line.
        GlitchStarUtils.getPreferences(app).edit().putInt("hour", 9).putInt("min", 30).commit();

        new DZInAppNotificationReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        // The next scheduled alarm is the one the receiver set, and its daily interval shows that
        // it repeats every day.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // triggerAtTime is in epoch milliseconds, and reading it through a Calendar in the default
        // time zone lets the test check only the hour and minute, whichever day the alarm first
        // fires.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The alarm's PendingIntent must target this same receiver, so each firing takes the
        // reminder path tested below.
        assertEquals(DZInAppNotificationReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The receiver component must be left enabled, because a disabled component receives no
        // boot or alarm broadcasts.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, DZInAppNotificationReceiver.class)));
    }

    @Test
    public void theReminderAlarmPostsTheReferralReminder() {
        Application app = RuntimeEnvironment.getApplication();
        // the alarm's broadcast, as AlarmScheduler arms it; no referral arrives, so no reward
        new DZInAppNotificationReceiver().onReceive(app, new Intent(app, DZInAppNotificationReceiver.class));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A count of one rules out any second notification posted by this broadcast.
        assertEquals(1, shadowOf(notifications).size());
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        // Title and text are read from the notification extras and compared with the app's string
        // resources, so the test keeps passing when only the wording changes.
        assertEquals(app.getString(R.string.notification_title_for_referral), reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notification_message_for_2nd_install), reminder.extras.getString(Notification.EXTRA_TEXT));
    }
}
