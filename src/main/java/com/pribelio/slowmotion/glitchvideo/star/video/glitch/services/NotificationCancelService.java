/*
 * Cancels the notification whose id comes from the intent extras, or id 10 when it is absent,
 * without any logging.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.receiver.GcmReceiver;

public class NotificationCancelService extends Service {

    private static final String TAG = GcmReceiver.class.getSimpleName();
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Null extras throw NullPointerException, which is caught, so nothing is cancelled.
            int notificationId = intent.getExtras().getInt("key_notification_id",10);
            notificationManager.cancel(notificationId);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        // START_STICKY may redeliver a null intent after a restart. That also ends in the catch.
        return Service.START_STICKY;
    }
}
