/*
 * Builds the track list for one category, named by the first parameter, from a JSON document
 * cached in preferences, and publishes each entry as an ExportSettings from a pooled background
 * thread. The first load of a category reads the document from an asset and stores it, and later
 * loads read the stored copy. Each entry gets either a preloaded file path or a bucket and object
 * key from which TrackFactory builds the path. Entries are marked premium unless their track_type
 * is free. Listeners get onMusicAdded per track on the main thread and onLoadingComplete once.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.loaders;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.download.TrackFactory;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ExportSettings;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AppPreferences;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AssetExtractor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteMusicLoader extends AsyncTask<String, Object, Boolean> {
    private static final String TAG = "RemoteMusicLoader";

    private WeakReference<Context> contextRef;
    private RemoteLoadListener listener;

    @Override
    protected Boolean doInBackground(String... params) {
        return loadRemoteTracks(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyLoadingComplete(result);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        notifyMusicAdded((ExportSettings[]) values);
    }

    public void loadMusic(Context context, RemoteLoadListener _listener, String... params) {
        contextRef = new WeakReference<>(context);
        listener = _listener;
        // Each instance can run only once. Because the context is held weakly, the load reports
        // false if the context is collected before the background step begins.
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

    protected Boolean loadRemoteTracks(String... params) {
        try {
            // params must hold at least one value. An empty call throws inside the try, and the
            // load returns false.
            String categoryTag = params[0];
            ArrayList<ExportSettings> audioList = new ArrayList<>();
            Context context = contextRef.get();
            if(context == null) {
                return false;
            }
            // The track list JSON is read from assets once and then cached in preferences
            AppPreferences prefs = AppPreferences.getInstance(context);
            // A null value means this category has not been cached yet.
            String jsonStr = prefs.getEncryptedValue(categoryTag);
            if(jsonStr == null) {
                jsonStr = GlitchStarUtils.readAssetText(context, GlitchStarUtils.viztunesJsonDir
                        + File.separator + GlitchStarUtils.toJsonFileName(categoryTag));
                prefs.putEncryptedValue(categoryTag, jsonStr);
            }
            if(jsonStr != null) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                JSONArray trackList = jsonObject.getJSONArray("track_list");
                for(int i=0; i<trackList.length(); i++) {
                    if(isCancelled()) {
                        return false;
                    }
                    JSONObject eachTrack = trackList.getJSONObject(i);
                    String trackTitle = eachTrack.getString("track_title");
                    String duration = eachTrack.getString("duration");
                    int trackId = eachTrack.getInt("track_id");

                    ExportSettings audio = new ExportSettings();
                    audio.setTitle(trackTitle);
                    // duration is text in minutes:seconds form. For example, "3:25" gives (3 * 60
                    // + 25) * 1000 = 205000 milliseconds. Text without a colon throws and ends the
                    // whole load with false.
                    String[] timeSplit = duration.split(":");
                    int minute = Integer.parseInt(timeSplit[0]);
                    int second = Integer.parseInt(timeSplit[1]);
                    audio.setDuration(((minute * 60) + (second)) * 1000);
                    audio.setTrackId(trackId);
                    audio.setCategory(categoryTag);
                    audio.setArtist("");

                    // A preloaded track lives with the bundled tunes. It uses the named file if
                    // track_file_name is given, and otherwise a per-category path from
                    // AssetExtractor.
                    if(eachTrack.has("preloaded") && eachTrack.getBoolean("preloaded")) {
                        if(eachTrack.has("track_file_name")) {
                            audio.setPath(AssetExtractor.getVizTunesDir() + eachTrack.getString("track_file_name"));
                        } else {
                            audio.setPath(AssetExtractor.getVizTunePath(categoryTag));
                        }
                    } else {
                        String bucket = eachTrack.getString("bucket");
                        String objKey = eachTrack.getString("object_key");
                        audio.setBucket(bucket);
                        audio.setObjectKey(objKey);
                        audio.setPath(TrackFactory.buildFilePath(audio));
                    }
                    // A missing track_type counts as premium, as does any value other than free.
                    if(!(eachTrack.has("track_type") && eachTrack.getString("track_type").equals("free"))) {
                        audio.markPremium();
                    }
                    audio.setInAppTrack(true);
                    audioList.add(audio);
                    Log.v(TAG, "updateMusicList: "+ audio.toString());
                    if(isCancelled()) {
                        return false;
                    }
                    ExportSettings[] publish = new ExportSettings[1];
                    publish[0] = audio;
                    publishProgress(publish);
                }
            }
            return true;
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Forwards only the first element, since each publish carries one track. A null listener's
     * NullPointerException is printed and ignored.
     */
    protected void notifyMusicAdded(ExportSettings... tracks) {
        try {
            listener.onMusicAdded(tracks[0]);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    protected void notifyLoadingComplete(Boolean complete) {
        try {
            listener.onLoadingComplete(complete);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    public interface RemoteLoadListener {
        void onMusicAdded(ExportSettings track);

        void onLoadingComplete(boolean done);
    }
}
