package com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks;

import android.os.AsyncTask;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.VZMovieMakerService;

import java.lang.ref.WeakReference;

/**
 * Asks the service to prepare the movie preview and reports success or failure on the main thread.
 */
public class ShuffleTask extends AsyncTask<VZMovieMakerService, Void, Integer> {

    private static final String TAG = "ShuffleTask";

    private WeakReference<ShuffleListener> listenerRef;



    @Override
    protected Integer doInBackground(VZMovieMakerService... params) {
        return shuffleMovie(params);
    }


    @Override
    protected void onPostExecute(Integer receivedValue) {
        notifyShuffled(receivedValue);
    }


    /**
     * Set before launch. Without a listener the callback throws, the exception is caught, and
     * nothing is reported.
     */
    public void setListener(ShuffleListener shuffleListener) {
        listenerRef = new WeakReference<>(shuffleListener);
    }


    public void launch(VZMovieMakerService... params) {
        executeOnExecutor(TaskExecutor.getExecutor(), params);
    }



    protected Integer shuffleMovie(VZMovieMakerService... params) {

        try {
            // The preview status becomes the result code. -2 means the call threw.
            return params[0].prepareMoviePreview();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return -2;
    }


    protected void notifyShuffled(Integer receivedValue) {
        try {
            // Only 0 counts as success. Any other value, such as the status -4, goes to
            // onShuffleFailed as "err: -4".
            if(receivedValue == 0) {
                listenerRef.get().onMovieShuffled();
            }
            else {
                listenerRef.get().onShuffleFailed("Failed to create movie, err: "+ receivedValue);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ShuffleListener {
        void onMovieShuffled();
        void onShuffleFailed(String message);
    }

}
