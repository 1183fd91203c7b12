/*
 * Cancels the notification whose id is in the intent extras, defaulting to id 10, and logs when
 * the user_action extra is missing.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.receiver.GcmReceiver;

public class CancelServices extends Service {

    private static final String TAG = GcmReceiver.class.getSimpleName();
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Log.e(TAG, "onStartCommand: calcel intent");
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Missing extras throw NullPointerException here. The catch handles it, and nothing is
            // cancelled.
            int notificationId = intent.getExtras().getInt("key_notification_id",10);
            if (!intent.getExtras().containsKey("user_action"))
                Log.e(TAG, "onStartCommand: key not found" );
            Log.d(TAG, "onStartCommand: "+notificationId);
            notificationManager.cancel(notificationId);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        // START_STICKY lets the system restart the service with a null intent, which ends in the
        // same catch.
        return Service.START_STICKY;
    }
}
