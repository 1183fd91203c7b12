/*
 * Lets one thread wait for another to report a connection: onConnected notifies, on a shared lock,
 * a thread waiting in waitForConnection.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.remote;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class ConnectionHelper {
    private final Object lock = new Object();

    public GoogleApiClient buildClient(Context context) {
        return null;
    }

    // Blocks until onConnected signals the lock or the timeout passes, then waits a little longer.
    public boolean waitForConnection() {
        // Returns true both when notified and after the 5000 ms timeout. It returns false only if
        // the wait or the 1000 ms sleep is interrupted. A notify that arrives before the wait
        // begins is not remembered.
        try {
            synchronized (lock) {
                lock.wait(5000);
            }
            Thread.sleep(1000);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void onConnected(@Nullable Bundle bundle) {
        synchronized (lock) {
            lock.notify();
        }
    }

    public void onConnectionSuspended(int i) {

    }

    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
