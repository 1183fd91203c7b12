/*
 * Fetches the available themes from the service on the shared pool and hands them to a weakly held
 * listener on the main thread. If the array is null or the fetch threw, the listener instead gets
 * "Couldn't load the themes".
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks;

import android.os.AsyncTask;

import com.obnevex.cinema.moviesettings.VZTheme;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.VZMovieMakerService;

import java.lang.ref.WeakReference;

public class ThemeLoadTask extends AsyncTask<VZMovieMakerService, Void, Boolean> {

    /**
     * Set on the worker by loadThemes and read by notifyThemes after the task ends. It stays null
     * on failure.
     */
    private VZTheme[] themes;
    private WeakReference<ThemeListener> listenerRef;


    @Override
    protected Boolean doInBackground(VZMovieMakerService... params) {
        return loadThemes(params);
    }

    @Override
    protected void onPostExecute(Boolean value) {
        notifyThemes(value);
    }

    public ThemeLoadTask(ThemeListener listener) {
        listenerRef = new WeakReference<>(listener);
    }


    public void launch(VZMovieMakerService... params) {
        executeOnExecutor(TaskExecutor.getExecutor(), params);
    }



    protected Boolean loadThemes(VZMovieMakerService... params) {
        try {
            themes = params[0].getAvailableThemes();
            return (themes != null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    protected void notifyThemes(Boolean loaded) {
        try {
            if (loaded) {
                listenerRef.get().onThemesReceived(themes);
            } else {
                listenerRef.get().onError("Couldn't load the themes");
            }
        } catch (Exception e) {
            // Every exception is caught, so a collected listener or a callback that throws only
            // gets its stack trace printed.
            e.printStackTrace();
        }
    }


    public interface ThemeListener {
        void onThemesReceived(VZTheme[] list);
        void onError(String message);
    }
}
