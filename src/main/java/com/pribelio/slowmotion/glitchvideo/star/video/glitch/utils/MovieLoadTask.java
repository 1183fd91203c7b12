/*
 * Appends the app's selected media to the shared timeline as clips on a background thread, checks
 * each clip with EffectsPlayer.checkFileValidity, and reports the outcome to a MovieLoadListener.
 * onPreExecute calls onStarted. onResult then passes either the paths that got code 1 together
 * with two flag lists, or the error code. The selected media and the Dropbox selection are cleared
 * at the end of processMovie, so they are skipped only when an exception other than
 * NullPointerException escapes.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import android.os.AsyncTask;

import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.EffectsPlayer;

import java.util.ArrayList;
import java.util.List;

public class MovieLoadTask extends AsyncTask<Void, Void, Boolean>  {

    private static final String TAG = "MovieLoadTask";

    public interface MovieLoadListener {
        void onValidMovie(boolean isMovieVisible, ArrayList<String> missingMediaList, ArrayList<Boolean> actionList, ArrayList<Boolean> actionListReverse);
        void onInvalidMovie(int error);
        void onStarted();
    }

    private MovieLoadListener listener;
    /**
     * Collects the paths of accepted clips whose check returned code 1.
     */
    private ArrayList<String> validPaths;
    /**
     * Receives only false values, appended to catch up with secondFlags in length.
     */
    private ArrayList<Boolean> firstFlags;
    /**
     * Receives true for each code 1, plus a padding false when it falls behind firstFlags.
     */
    private ArrayList<Boolean> secondFlags;
    /**
     * Stays -1 until a rejecting code sets it; a later code for the same clip can overwrite it.
     */
    private int errorCode;

    public MovieLoadTask(MovieLoadListener listener) {
        validPaths = new ArrayList<>();
        firstFlags = new ArrayList<>();
        secondFlags = new ArrayList<>();
        errorCode = -1;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onStarted();
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return runInBackground(voids);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onResult(result);
    }

    protected Boolean runInBackground(Void... voids) {
        try {
            return processMovie();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * A successful load with no code-1 paths empties and nulls all three lists, so the listener
     * gets false and three nulls. secondFlags fills the actionList parameter and firstFlags fills
     * actionListReverse.
     */
    protected void onResult(Boolean result) {
        if (listener != null) {
            if (result) {
                boolean movieVisible = validPaths.size() > 0;
                if (!movieVisible) {
                    validPaths.clear();
                    validPaths = null;
                    secondFlags.clear();
                    secondFlags = null;
                    firstFlags.clear();
                    firstFlags = null;
                }
                listener.onValidMovie(movieVisible, validPaths, secondFlags, firstFlags);
            } else
                listener.onInvalidMovie(errorCode);
        }
    }

    /**
     * Returns true when every clip is accepted or the selection is empty. An exception outside the
     * try, for example from a null timeline, reaches runInBackground and becomes false.
     */
    private boolean processMovie() {
        Timeline movie = AADazzleApplication.getMovie();
        boolean movieVisible = true;
        int count = movie.getSegmentCount();
        movie.setVisible(true);
        try {
            List<String> medias = AADazzleApplication.getSelectedMedias();
            int selectedCount = medias.size();
            if (selectedCount > 0) {
                // New clips go after the existing segments, so selection item i lands at index
                // count + i. With 3 segments and 2 items, they are inserted at 3 and 4.
                for (int index = count; index < medias.size() + count; index++) {
                    String path = medias.get(index - count);
                    boolean hasDuplicate = false;
                    long clipDuration = EffectsPlayer.getVideoDuration(path);
                    Clip clip = new Clip(path, clipDuration);
                    // The timeline's tags are replaced with a fresh one-element list for every
                    // clip.
                    movie.tags = new ArrayList<>();
                    movie.tags.add("My Videos");
                    movie.insertSegment(clip, index);

                    // Codes 0, 2 and 3 mark the clip rejected and set errorCode to 1, 0 and 2, but
                    // the loop keeps going. A later code 5 then hides the timeline and accepts the
                    // clip again. Any other code rejects the clip and stops at once.
                    for (int code : EffectsPlayer.checkFileValidity(path, AADazzleApplication.getUnSupportedFeatures())) {
                        if (code == 0) {
                            movieVisible = false;
                            errorCode = 1;
                        } else if (code == 2) {
                            movieVisible = false;
                            errorCode = 0;
                        } else if (code == 3) {
                            movieVisible = false;
                            errorCode = 2;
                        } else if (code == 1) {
                            hasDuplicate = true;
                            secondFlags.add(true);
                        } else if (code == 5) {
                            movie.setVisible(false);
                            movieVisible = true;
                        } else {
                            // any other code rejects the clip at once
                            movieVisible = false;
                            break;
                        }
                    }

                    // A rejected clip is removed from its slot, the library count drops by one,
                    // and the remaining selected items are never added. Clips accepted earlier
                    // stay in the timeline.
                    if (!movieVisible) {
                        movie.removeSegment(index);
                        AADazzleApplication.setLibraryCount(AADazzleApplication.getLibraryCount() - 1);
                        break;
                    } else {
                        // Pads the shorter flag list with one false. For a clip with a single code
                        // 1, secondFlags gains true and firstFlags gains false, which keeps the
                        // lists the same length.
                        if (firstFlags.size() > secondFlags.size()) {
                            secondFlags.add(false);
                        } else if (firstFlags.size() < secondFlags.size()) {
                            firstFlags.add(false);
                        }
                        if (hasDuplicate) {
                            validPaths.add(path);
                        }
                    }
                }
            }
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        }

        // Runs after both acceptance and rejection, and after a caught NullPointerException.
        AADazzleApplication.clearSelectedMedias(true);
        AADazzleApplication.clearDropboxSelection();
        return movieVisible;
    }
}
