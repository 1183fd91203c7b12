/*
 * Asks the feed server to delete one video off the main thread, then reports the outcome to an
 * optional listener on the main thread.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.feed;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.HttpUtils;

import android.os.AsyncTask;

public class DeleteVideoTask extends AsyncTask<String, Void, Boolean> {
    private OnTaskFinishedListener listener;

    public interface OnTaskFinishedListener {
        void onTaskFinished(boolean success);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // execute must receive the media id as its first argument; it is appended to the query
        // unencoded.
        return deleteVideo(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyFinished(result);
    }

    public DeleteVideoTask(OnTaskFinishedListener listener) {
        this.listener = listener;
    }

    protected Boolean deleteVideo(String... params) {
        // Any non-null response text counts as success; the body itself is not examined.
        return Boolean.valueOf(HttpUtils.fetchRawText("https://android.videoapp.example/feed/getdeletevideo.php?mediaid=" + params[0]) != null);
    }

    protected void notifyFinished(Boolean result) {
        if (this.listener != null) {
            this.listener.onTaskFinished(result.booleanValue());
        }
    }
}
