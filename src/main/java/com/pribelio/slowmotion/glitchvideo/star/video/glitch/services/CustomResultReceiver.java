/*
 * A ResultReceiver that passes each result to an optional listener. With no listener set, results
 * are only logged. Results are delivered through the Handler given to the constructor.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.services;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

public class CustomResultReceiver extends ResultReceiver {
    private ResultListener listener;

    public CustomResultReceiver(Handler handler) {
        super(handler);
    }

    /**
     * After this call, results still arrive but are no longer forwarded.
     */
    public void clearListener() {
        listener = null;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        Log.e("notification","onReceiveResult: ");
        if (listener != null) {
            listener.onReceiveResult(resultCode, resultData);
        }
    }

    public interface ResultListener {
        void onReceiveResult(int resultCode, Bundle resultData);
    }
}
