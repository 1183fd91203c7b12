package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.os.AsyncTask;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.youtube.YouTube;

class YouTubeAuthTask extends AsyncTask<Void, UserRecoverableAuthIOException, String> {

    final ExploreShareActivity activity;

    YouTubeAuthTask(ExploreShareActivity activity, YouTube youTube) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... params) {
        return "";
    }

    @Override
    protected void onProgressUpdate(UserRecoverableAuthIOException... exception) {
    }

    private void requestAuth(UserRecoverableAuthIOException e) {
    }

    @Override
    protected void onPostExecute(String s) {
    }
}
