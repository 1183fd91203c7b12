/*
 * Calls stopMovieService on the first service argument, on the pool that launch uses. A
 * NullPointerException, such as from a null service, is printed and ignored. The true result is
 * never delivered, because no onPostExecute exists.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks;

import android.os.AsyncTask;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.VZMovieMakerService;

public class ClearTask extends AsyncTask<VZMovieMakerService, Void, Boolean> {

    @Override
    protected Boolean doInBackground(VZMovieMakerService... params) {
        return performWork(params);
    }

    public void launch(VZMovieMakerService... params) {
        executeOnExecutor(TaskExecutor.getExecutor(), params);
    }

    protected Boolean performWork(VZMovieMakerService... params) {

        try {
            params[0].stopMovieService();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return true;
    }

}
