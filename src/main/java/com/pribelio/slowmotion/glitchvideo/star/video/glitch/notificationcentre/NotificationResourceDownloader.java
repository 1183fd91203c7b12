/*
 * Downloads a notification's banner image on a background thread and stores it as a PNG in the app
 * cache. It then broadcasts the notification id, the original extras and the file path to a
 * receiver inside this package. On any failure the path is cleared to null, and onPostExecute
 * broadcasts whatever the outcome. A watchdog thread started around decoding closes the input
 * stream after 60 seconds and sets a flag that doInBackground checks. On Oreo or later a
 * NotificationTransmitter is registered at runtime just before the broadcast is sent.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.notificationcentre;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.receiver.NotificationTransmitter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DisplayUtils;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class NotificationResourceDownloader extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = "NotificationResourceDownloader";
    private static final boolean VERBOSE = false;
    private static final String BANNER_FILE_NAME_PREFIX = "/banner";
    private static final String BANNER_FILE_NAME_SUFIX = ".png";

    private Bundle mExtras;
    private Context mContext;
    private int mNotificationId;
    private String mBannerFilePath;
    private InputStream mInputStream;
    /**
     * Volatile because the watchdog thread writes it and the background task thread reads it.
     */
    private volatile boolean mIsTimeout;

    public NotificationResourceDownloader(int notificationId, Context context, Bundle extras) {
        mExtras = extras;
        mContext = context;
        mNotificationId = notificationId;
        // One file per id; for example, id 7 gives <cacheDir>/banner7.png, so different
        // notifications do not overwrite each other's banners.
        mBannerFilePath = context.getCacheDir() + BANNER_FILE_NAME_PREFIX + mNotificationId + BANNER_FILE_NAME_SUFIX;
    }

    /**
     * After 60 seconds it marks the download as timed out and closes the open stream. An interrupt
     * during the sleep ends it without doing either.
     */
    private class TimeOutHandler extends Thread {
        @Override
        public void run() {
            try {
                Thread.sleep(60 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }

            try {
                // The flag is set before the stream is closed, so a decode cut short by the close
                // is seen as a timeout.
                mIsTimeout = true;
                mInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected Boolean doInBackground(String... imgUrl) {
        try {
            if (imgUrl[0] == null)
                return false;

            URL banner_url = new URL(imgUrl[0]);
            // Connecting happens here, before the watchdog starts, so the 60-second limit covers
            // only reading and decoding.
            mInputStream = (InputStream) banner_url.getContent();
            mIsTimeout = false;
            TimeOutHandler timeOutHandler = new TimeOutHandler();
            timeOutHandler.start();
            Bitmap bitmap = BitmapFactory.decodeStream(mInputStream);
            // Stops the watchdog when decoding finishes first; its sleep is interrupted, so it
            // returns without setting the flag or closing the stream.
            timeOutHandler.interrupt();
            if (mIsTimeout) {
                mBannerFilePath = null;
                bitmap.recycle();
                return false;
            }

            // decodeStream returns null when the bytes are not a decodable image.
            if (bitmap == null) {
                mBannerFilePath = null;
                return false;
            }

            writeBitmap(bitmap, mBannerFilePath);
            bitmap.recycle();
            return true;
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the stream on every path, including success and timeout.
            try {
                if (mInputStream != null)
                    mInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A null banner path tells the receiver there is no banner to show.
        mBannerFilePath = null;
        return false;
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect. Flushing and closing happen in
     * finally so the file is completed even though compress reports no IOException.
     */
    private void writeBitmap(Bitmap image, String bannerFileName) {
        if (image != null) {
            BufferedOutputStream bufferedStream = null;
            try {
                bufferedStream = new BufferedOutputStream(new FileOutputStream(bannerFileName));
                image.compress(Bitmap.CompressFormat.PNG, 100, bufferedStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    bufferedStream.flush();
                    bufferedStream.close();
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        invokeNotificationTransmitter();
    }

    private void invokeNotificationTransmitter() {
        if (DisplayUtils.isOreoOrLater()) {
            // Registered on the application context, so the receiver is not tied to the lifetime
            // of the context passed in. It is registered before the broadcast so it is in place to
            // receive it.
            registerNotificationTransmitter();
        }
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.obnevex.vizmato.notificationtransmitter");
        // Setting the package limits delivery to receivers in this app.
        broadcastIntent.setPackage(mContext.getPackageName());
        broadcastIntent.putExtra("key_notification_data_bundle", mExtras);
        broadcastIntent.putExtra("key_notification_banner", mBannerFilePath);
        broadcastIntent.putExtra("key_notification_id", mNotificationId);
        mContext.sendBroadcast(broadcastIntent);
    }

    private void registerNotificationTransmitter() {
        IntentFilter notificationTransmitterFilter = new IntentFilter(
                "com.obnevex.vizmato.notificationtransmitter");
        NotificationTransmitter notificationTransmitter = new NotificationTransmitter();
        mContext.getApplicationContext().registerReceiver(notificationTransmitter, notificationTransmitterFilter);
    }
}
