/*
 * Schedules a broadcast to a given receiver class once a day at a chosen hour and minute.
 * scheduleDailyAlarm first calls cancelAlarm, which disables the receiver component and cancels
 * any matching alarm. It then enables the component again and registers a repeating wake-up alarm.
 * Both methods build the PendingIntent from the same request code 100 and an Intent for the same
 * class, so they refer to the same alarm.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.referrals;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Calendar;

class AlarmScheduler {
    static void scheduleDailyAlarm(Context context, Class<?> cls, int hour, int minute) {
        Calendar now = Calendar.getInstance();
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.set(Calendar.HOUR_OF_DAY, hour);
        alarmTime.set(Calendar.MINUTE, minute);
        alarmTime.set(Calendar.SECOND, 0);
        // This runs before the component is enabled below, because cancelAlarm leaves the receiver
        // disabled and the alarm would otherwise fire into a disabled component.
        cancelAlarm(context, cls);
        // If today's time has already passed it moves to tomorrow; for example, at 21:30 with hour
        // 20 and minute 0 the first trigger is 20:00 the next day.
        if (alarmTime.before(now)) {
            alarmTime.add(Calendar.DATE, 1);
        }
        ComponentName receiver = new ComponentName(context, cls);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        Intent intent = new Intent(context, cls);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm is inexact, so the system may shift each delivery, and it repeats every
        // INTERVAL_DAY from the first trigger; RTC_WAKEUP wakes the device for it.
        manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private static void cancelAlarm(Context context, Class<?> cls) {
        ComponentName receiver = new ComponentName(context, cls);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        Intent intent = new Intent(context, cls);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // Cancelling the PendingIntent itself, and not only the alarm, lets the next getBroadcast
        // create a fresh one.
        pendingIntent.cancel();
    }
}
