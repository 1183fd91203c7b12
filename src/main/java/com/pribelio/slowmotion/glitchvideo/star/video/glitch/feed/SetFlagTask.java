/*
 * Sends a flag for one media item to the feed server in the background, then passes a success flag
 * to an optional callback once finished.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.feed;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.HttpUtils;

import android.os.AsyncTask;

public class SetFlagTask extends AsyncTask<String, Void, Boolean> {
    private FlagCallback listener;

    public interface FlagCallback {
        void onTaskFinished(boolean success);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return setFlag(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyFinished(result);
    }

    public SetFlagTask(FlagCallback listener) {
        this.listener = listener;
    }

    protected Boolean setFlag(String... params) {
        // The flag value is always 1. params[0] is the media id, appended unencoded, and success
        // means only that the server returned some text.
        return Boolean.valueOf(HttpUtils.fetchRawText("https://android.videoapp.example/feed/getFlagfromNative.php?mediaId=" + params[0] + "&flag=1") != null);
    }

    protected void notifyFinished(Boolean result) {
        if (this.listener != null) {
            this.listener.onTaskFinished(result.booleanValue());
        }
    }
}
