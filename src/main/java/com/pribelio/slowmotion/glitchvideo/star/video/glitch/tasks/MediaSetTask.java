/*
 * When launched on the shared pool, the task passes the stored id and path to updateVizMusicPath.
 * It returns true, or false when that call throws a NullPointerException.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.VZMovieMakerService;

/**
 * Applies a soundtrack id and file path to the service in the background. No onPostExecute is
 * defined, so no one receives the result.
 */
public class MediaSetTask extends AsyncTask<VZMovieMakerService, Void, Boolean> {

    private static final String TAG = "MediaSetTask";

    private String musicId;
    private String musicPath;


    @Override
    protected Boolean doInBackground(VZMovieMakerService... params) {
        return applyMedia(params);
    }


    /**
     * Both values are stored as given, nulls included, and are sent unchanged when the task runs.
     */
    public MediaSetTask(String soundtrackId, String soundtrackPath) {
        musicId = soundtrackId;
        musicPath = soundtrackPath;
    }


    public void launch(VZMovieMakerService... params) {
        executeOnExecutor(TaskExecutor.getExecutor(), params);
    }


    protected Boolean applyMedia(VZMovieMakerService... params) {
        // This is logged before the update runs, so it appears even when the call fails.
        Log.i(TAG, "doInBackground: set media DONE");

        try {
            params[0].updateVizMusicPath(musicId, musicPath);
            return true;
        }
        catch (NullPointerException e) {
            e.printStackTrace();
            Log.i(TAG, "doInBackground: makeMovie DONE");
        }

        return false;
    }

}
