/*
 * Copies the service's processed media into a list owned by the caller on a background thread,
 * then tells a weakly held listener on the main thread. Each description is cloned and appended,
 * then the first and last entries are cloned once more to pad both ends. The listener is called
 * whether or not copying worked. There is no launch method, so the caller picks the executor.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks;

import android.os.AsyncTask;

import com.obnevex.cinema.mediaDescriptor.VZMediaDescription;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.VZMovieMakerService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ClipCloneTask extends AsyncTask<VZMovieMakerService, Void, Boolean> {

    private WeakReference<ClipLoadListener> listenerRef;

    private ArrayList<VZMediaDescription> clips;



    @Override
    protected Boolean doInBackground(VZMovieMakerService... params) {
        return cloneClips(params);
    }


    @Override
    protected void onPostExecute(Boolean value) {
        notifyLoaded(value);
    }


    public ClipCloneTask(ClipLoadListener listener,
                         ArrayList<VZMediaDescription> list) {
        listenerRef = new WeakReference<>(listener);
        // The caller's list is kept by reference and filled in the background, so its contents are
        // settled only once onLoaded runs.
        clips = list;
    }



    protected Boolean cloneClips(VZMovieMakerService... params) {

        try {
            ArrayList<VZMediaDescription> list;
            list = params[0].getSlideshowInfo().getProcessedMedia();
            for(VZMediaDescription item : list) {

                try {
                    VZMediaDescription copy = item.clone();
                    clips.add(copy);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Add an extra copy at the beginning and one at the end
            clips.add(0, clips.get(0).clone());
            // For processed items A, B, C and an empty list, the list becomes [A, A, B, C, C], all
            // fresh clones. An empty result makes get(0) throw, which the outer catch prints.
            clips.add(clips.get(clips.size()-1).clone());

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    protected void notifyLoaded(Boolean loaded) {
        try {
            listenerRef.get().onLoaded();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }


    public interface ClipLoadListener {
        void onLoaded();
    }

}
