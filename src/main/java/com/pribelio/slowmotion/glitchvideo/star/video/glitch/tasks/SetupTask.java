/*
 * Starts movie creation on the service with the weakly held context and the audio flag, then stops
 * it at once. The outcome goes to a weakly held listener on the main thread. Below API 21 no setup
 * runs and no callback is made, because notifyResult reports a failure only on supported versions.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.VZMovieMakerService;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class SetupTask extends AsyncTask<VZMovieMakerService, Void, Boolean> {

    private String statusMessage;
    private WeakReference<Context> contextRef;
    private WeakReference<SetupListener> listenerRef;
    private boolean includeAudio;


    @Override
    protected Boolean doInBackground(VZMovieMakerService... params) {
        return performWork(params);
    }


    @Override
    protected void onPostExecute(Boolean receivedValue) {
        notifyResult(receivedValue);
    }


    public void setContext(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public void setListener(SetupListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    public void setIncludeAudio(boolean includeAudio) {
        this.includeAudio = includeAudio;
    }


    public void launch(VZMovieMakerService... params) {
        executeOnExecutor(TaskExecutor.getExecutor(), params);
    }


    protected Boolean performWork(VZMovieMakerService... params) {
        // This message is never passed on, because notifyResult skips onSetUpFailed on the same
        // version check.
        if(!isSdkSupported()) {
            statusMessage = "slideshow not enabled";
            return false;
        }

        statusMessage = "---";

        try {
            // If setContext was never called, the context reference is null and this throws a
            // NullPointerException. That is reported as "Setup failed " plus the exception
            // message.
            params[0].startMovieCreation(contextRef.get(), includeAudio);
            // stop right away after setup
            params[0].stopMovie();
            return true;
        }
        catch(NullPointerException | IOException e) {
            e.printStackTrace();
            statusMessage = "Setup failed " + e.getMessage();
            return false;
        }

    }


    protected void notifyResult(Boolean setUpDone) {
        try {
            // If setListener was never called, listenerRef is null and the outer catch prints the
            // exception. A collected listener simply returns.
            if(listenerRef.get() == null) {
                return;
            }

            if(setUpDone) {
                listenerRef.get().onSetUpDone();
            }
            else if (isSdkSupported()) {
                listenerRef.get().onSetUpFailed(statusMessage);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isSdkSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Handle operation callback for initial setup
     */
    public interface SetupListener {
        public void onSetUpDone();
        public void onSetUpFailed(String message);
    }
}
