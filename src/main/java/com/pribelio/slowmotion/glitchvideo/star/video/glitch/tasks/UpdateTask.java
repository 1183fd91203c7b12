/*
 * Calls startExport on the first service argument, on the pool that launch uses. It returns true,
 * or false if a NullPointerException, such as from a null service, is caught. No onPostExecute is
 * defined, so the result reaches no one.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks;

import android.os.AsyncTask;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.VZMovieMakerService;

public class UpdateTask extends AsyncTask<VZMovieMakerService, Void, Boolean> {

    private static final String TAG = "UpdateTask";


    @Override
    protected Boolean doInBackground(VZMovieMakerService... params) {
        return performWork(params);
    }


    public void launch(VZMovieMakerService... params) {
        executeOnExecutor(TaskExecutor.getExecutor(), params);
    }


    protected Boolean performWork(VZMovieMakerService... params) {
        try {
            params[0].startExport();
            return true;
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }

        return false;
    }


}
