/*
 * Queries the device's MediaStore for audio flagged as music, sorted by title ignoring case, and
 * publishes each playable file as an ExportSettings from a pooled background thread. loadMusic
 * keeps the context weakly, stores the listener and starts the task. Rows are filtered by path,
 * positive duration and file extension. Each kept row reaches the listener's onMusicAdded on the
 * main thread, and onLoadingComplete then reports the overall result. After the query succeeds,
 * the cursor is closed before each normal return.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ExportSettings;

import java.lang.ref.WeakReference;

public class LocalMusicLoader extends AsyncTask<String, Object, Boolean> {

    private WeakReference<Context> contextRef;
    private LocalLoadListener listener;

    @Override
    protected Boolean doInBackground(String... params) {
        return loadLocalTracks(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyLoadingComplete(result);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // The cast works because publishProgress received an ExportSettings array, which varargs
        // passes through as the values array itself.
        notifyMusicAdded((ExportSettings[]) values);
    }

    public void loadMusic(Context context, LocalLoadListener _listener, String... params) {
        contextRef = new WeakReference<>(context);
        listener = _listener;
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

    protected Boolean loadLocalTracks(String... params) {
        try {
            Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION};

            Context context = contextRef.get();
            if(context == null) {
                return false;
            }
            // A null cursor ends the load with false and no tracks published.
            Cursor cursor = context.getContentResolver().query(musicUri, projection,
                    MediaStore.Audio.Media.IS_MUSIC + "=1", null, MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC");

            if (cursor == null) {
                return false;
            }
            if(isCancelled()) {
                cursor.close();
                return false;
            }
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    if(isCancelled()) {
                        cursor.close();
                        return false;
                    }
                    String trackName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    String trackPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    String trackArtist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    // DURATION is read as an int in milliseconds, and rows whose duration is not
                    // positive are skipped by the check below.
                    int trackDuration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

                    // Only the exact suffixes listed pass. .mp3 needs the dot while the others
                    // match without it, and mixed case such as song.Mp3 is rejected. For example,
                    // /music/a.m4a with duration 180000 is kept, but the same file with duration 0
                    // is not.
                    if(trackPath != null && trackDuration > 0 &&
                            (trackPath.endsWith(".mp3") || trackPath.endsWith(".MP3")|| trackPath.endsWith("m4a")
                                    || trackPath.endsWith("M4A") || trackPath.endsWith("wav") || trackPath.endsWith("WAV")
                                    || trackPath.endsWith("aac") || trackPath.endsWith("AAC"))) {
                        ExportSettings audio = new ExportSettings();
                        audio.setPath(trackPath);
                        audio.setTitle(trackName);
                        audio.setArtist(trackArtist);
                        audio.setDuration(trackDuration);
                        if(isCancelled()) {
                            cursor.close();
                            return false;
                        }
                        ExportSettings[] publish = new ExportSettings[1];
                        publish[0] = audio;
                        publishProgress(publish);
                    }
                    // moveToNext is also reached for skipped rows, so a filtered row never stalls
                    // the loop.
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A null listener's NullPointerException is printed and ignored, so results are dropped
     * without stopping the task.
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


    public interface LocalLoadListener {
        void onMusicAdded(ExportSettings track);

        void onLoadingComplete(boolean done);
    }
}
