/*
 * Runs one GET for the first URL passed to execute on AsyncTask's background thread, then hands
 * the result to the callback on the main thread. doInBackground turns every failure into null, and
 * onPostExecute uses that null to choose which callback method to call.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.download;

import android.os.AsyncTask;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.HttpUtils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET of one URL in the background. The callback gets the body on the main thread, or
 * onFailure when the request fails or the server does not answer 2xx.
 */
public class HttpRequestTask extends AsyncTask<String, Void, String> {

    public interface ResponseCallback {
        void onResponse(String response);

        void onFailure();
    }

    private boolean cacheEnabled;
    private String contentType;
    private ResponseCallback callback;

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(HttpUtils.resolve(urls[0])).openConnection();
            // Caching is off unless setCacheEnabled(true) was called before execute.
            connection.setUseCaches(cacheEnabled);
            if (contentType != null)
                connection.setRequestProperty("Content-Type", contentType);
            int code = connection.getResponseCode();
            // Any status outside 200..299 yields null, the same as an exception does.
            if (code < 200 || code >= 300)
                return null;
            return HttpUtils.readText(connection.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The connection is closed on every path, after the body has been read.
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String response) {
        if (callback == null)
            return;
        // An empty body is not null, so it reaches onResponse; without a callback the result is
        // dropped.
        if (response != null)
            callback.onResponse(response);
        else
            callback.onFailure();
    }
}
