/*
 * Looks up the YouTube channel of the signed-in account on a background thread and passes the
 * result to ExploreShareActivity.onChannelId on the main thread. When the API reports that the
 * user must grant access, the exception goes through publishProgress, so its intent is started
 * from the main thread with the authorization request code. The activity answers that request by
 * starting a new task. This task is then cancelled, so onPostExecute does not run for it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.os.AsyncTask;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

class YouTubeAuthTask extends AsyncTask<Void, UserRecoverableAuthIOException, String> {

    final ExploreShareActivity activity;
    private final YouTube youTube;

    YouTubeAuthTask(ExploreShareActivity activity, YouTube youTube) {
        this.activity = activity;
        this.youTube = youTube;
    }

    /**
     * The signed-in account's channel id, "" when it has none, null when signing in failed.
     */
    @Override
    protected String doInBackground(Void... params) {
        try {
            List<Channel> channels = youTube.channels().list(Collections.singletonList("id")).setMine(true).execute().getItems();
            // Only the first returned channel is used; an empty or missing list gives "" so the
            // activity can tell "no channel" from a failure.
            return channels == null || channels.isEmpty() ? "" : channels.get(0).getId();
        } catch (UserRecoverableAuthIOException e) {
            // the user is asked to allow access; the answer comes back to the share screen
            publishProgress(e);
            cancel(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached after an IOException, giving the login-failed dialog, or after cancellation,
        // when AsyncTask skips onPostExecute.
        return null;
    }

    @Override
    protected void onProgressUpdate(UserRecoverableAuthIOException... exception) {
        requestAuth(exception[0]);
    }

    private void requestAuth(UserRecoverableAuthIOException e) {
        activity.startActivityForResult(e.getIntent(), ExploreShareActivity.ACCOUNT_AUTHORIZATION_REQUEST_ID);
    }

    @Override
    protected void onPostExecute(String s) {
        activity.onChannelId(s);
    }
}
