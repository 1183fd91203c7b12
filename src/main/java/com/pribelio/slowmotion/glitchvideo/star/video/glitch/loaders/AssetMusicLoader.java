/*
 * Loads the app's bundled track list from a JSON asset on a pooled background thread. Each entry
 * becomes an ExportSettings that points at a file under the app's files directory, with its
 * duration read from that file. loadMusic keeps the context weakly, stores the listener and starts
 * the task. Tracks are published one at a time, so onMusicAdded fires on the main thread as
 * entries are read, and onLoadingComplete fires once at the end with the result. Cancellation is
 * checked before and after each track is built.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.loaders;

import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ExportSettings;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AssetExtractor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetMusicLoader extends AsyncTask<String, Object, Boolean> {

    private WeakReference<Context> contextRef;
    private AssetLoadListener listener;

    @Override
    protected Boolean doInBackground(String... params) {
        return loadAssetTracks(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyLoadingComplete(result);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        notifyMusicAdded((ExportSettings[]) values);
    }

    /**
     * Call this once per instance, since an AsyncTask cannot be executed twice. The fields are set
     * before executeOnExecutor, so the background thread sees them. The thread pool lets this
     * loader run alongside the other loaders.
     */
    public void loadMusic(Context context, AssetLoadListener _listener, String... params) {
        contextRef = new WeakReference<>(context);
        listener = _listener;
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

    protected Boolean loadAssetTracks(String... params) {
        try {
            Context context = contextRef.get();
            if(context == null) {
                return false;
            }
            // Each track path is this directory string followed directly by the entry's file_name,
            // with nothing inserted between them.
            String path = new ContextWrapper(context).getFilesDir().getPath() + AssetExtractor.viztunesDir;
            try {
                JSONArray trackList = new JSONArray(GlitchStarUtils.readAssetText(context, GlitchStarUtils.viztunesJsonFile));
                for (int i = 0; i < trackList.length(); i++) {
                    if(isCancelled()) {
                        return false;
                    }
                    JSONObject jObj = trackList.getJSONObject(i);
                    String trackName = jObj.getString("track_title");
                    String trackArtist = jObj.getString("artist_name");
                    String trackGenre = jObj.getString("genre");
                    String trackFile = jObj.getString("file_name");

                    ExportSettings audio = new ExportSettings();

                    try {
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        try {
                            mmr.setDataSource(path + trackFile);
                            // A missing duration makes parseLong throw NumberFormatException,
                            // which is an IllegalArgumentException, so it is caught below and the
                            // duration becomes 0. release runs in either case.
                            audio.setDuration(Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                        } finally {
                            mmr.release();
                        }
                    } catch (IllegalArgumentException e) {
                        audio.setDuration(0L);
                    }
                    audio.setTitle(trackName);
                    audio.setArtist(trackArtist);
                    audio.setCategory(trackGenre);
                    audio.setPath(path + trackFile);
                    audio.setInAppTrack(true);

                    if(isCancelled()) {
                        return false;
                    }
                    ExportSettings[] publish = new ExportSettings[1];
                    publish[0] = audio;
                    publishProgress(publish);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only the first element is forwarded, since each publishProgress call carries one track. A
     * null listener throws NullPointerException, which is printed and ignored.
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


    public interface AssetLoadListener {
        void onMusicAdded(ExportSettings track);

        void onLoadingComplete(boolean done);
    }
}
