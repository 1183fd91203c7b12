/*
 * Cancels and then stops the movie in the first service argument, on the pool that launch uses. If
 * cancelMovie throws a NullPointerException, stopMovie is skipped. The true result is never
 * delivered.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks;

import android.os.AsyncTask;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.VZMovieMakerService;

public class StopTask extends AsyncTask<VZMovieMakerService, Void, Boolean> {

    @Override
    protected Boolean doInBackground(VZMovieMakerService... params) {
        return performWork(params);
    }

    public void launch(VZMovieMakerService... params) {
        executeOnExecutor(TaskExecutor.getExecutor(), params);
    }

    protected Boolean performWork(VZMovieMakerService... params) {
        try {
            params[0].cancelMovie();
            params[0].stopMovie();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return true;
    }

}
