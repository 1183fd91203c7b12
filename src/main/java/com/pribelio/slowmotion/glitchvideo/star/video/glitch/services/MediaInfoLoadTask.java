/*
 * Reads the recommended-video list that is stored as JSON in the app preferences, parses it with
 * Gson on a background thread, and hands the result to a callback on the main thread. The callback
 * and context are fixed in the constructor. After `execute()`, `doInBackground` calls
 * `loadMediaItems`, and then `onPostExecute` calls `deliverResult`.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.services;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.RecommendedVideo;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AppPreferences;

import java.util.ArrayList;

public class MediaInfoLoadTask extends AsyncTask<Object, Void, ArrayList<RecommendedVideo>> {

    public interface LoadCallback {
        void onCompletion(ArrayList<RecommendedVideo> mediaInfo);
    }

    private LoadCallback callback;
    private Context context;
    private ArrayList<String> items = new ArrayList<String>();
    private ArrayList<String> selectedItems = new ArrayList<String>();

    /**
     * The anonymous `TypeToken` subclass keeps the generic element type, so Gson builds
     * `RecommendedVideo` objects rather than maps. The params are ignored. Any exception, such as
     * malformed stored JSON, is logged and turns into a null result, so the callback must handle
     * null.
     */
    protected ArrayList<RecommendedVideo> loadMediaItems(Object... params) {
        try {
            String prefsJson = AppPreferences.getInstance(context).getRecommendedVideoData();
            Gson gson = new Gson();

            return gson.fromJson(prefsJson,
                new TypeToken<ArrayList<RecommendedVideo>>() {
                }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs on the main thread through `onPostExecute`. The callback passed to the constructor must
     * be non-null, or this call throws.
     */
    protected void deliverResult(ArrayList<RecommendedVideo> mediaInfo) {
        callback.onCompletion(mediaInfo);
    }

    public MediaInfoLoadTask(Context context, LoadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected ArrayList<RecommendedVideo> doInBackground(Object... objects) {
        return loadMediaItems(objects);
    }

    @Override
    protected void onPostExecute(ArrayList<RecommendedVideo> recommendedVideos) {
        deliverResult(recommendedVideos);
    }
}
