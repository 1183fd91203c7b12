/*
 * Fetches the theme music list from the service on the shared pool and hands it to a weakly held
 * listener on the main thread. If the list is null or the fetch threw, the listener instead gets
 * the message "couldn't load music".
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks;

import android.os.AsyncTask;

import com.obnevex.cinema.moviesettings.VZThemeMusic;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.VZMovieMakerService;

import java.lang.ref.WeakReference;

public class MusicLoadTask extends AsyncTask<VZMovieMakerService, Void, Boolean> {


    /**
     * Written by loadMusic on the worker and read by notifyMusic after the task ends.
     */
    private VZThemeMusic[] music;
    private WeakReference<MusicListener> listenerRef;


    @Override
    protected Boolean doInBackground(VZMovieMakerService... params) {
        return loadMusic(params);
    }


    @Override
    protected void onPostExecute(Boolean loaded) {
        notifyMusic(loaded);
    }


    public MusicLoadTask(MusicListener listener) {
        listenerRef = new WeakReference<>(listener);
    }


    public void launch(VZMovieMakerService... params) {
        executeOnExecutor(TaskExecutor.getExecutor(), params);
    }


    protected Boolean loadMusic(VZMovieMakerService... params) {
        try {
            music = params[0].getThemeMusicList();
            return (music != null);
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    protected void notifyMusic(Boolean loaded) {
        try {
            if(loaded) {
                listenerRef.get().onMusicReceived(music);
            }
            else {
                listenerRef.get().onError("couldn't load music");
            }
        }
        catch (NullPointerException | IllegalStateException e) {
            // A collected listener gives a NullPointerException here, which is printed. Any other
            // exception type thrown by the callbacks is not caught.
            e.printStackTrace();
        }
    }


    public interface MusicListener {
        void onMusicReceived(VZThemeMusic[] list);
        void onError(String message);
    }

}
