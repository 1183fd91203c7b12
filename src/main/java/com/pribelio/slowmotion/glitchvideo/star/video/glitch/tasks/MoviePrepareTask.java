/*
 * Prepares the service's movie on a background thread in fixed steps, then reports progress 0 to 2
 * and an outcome to a weakly held listener on the main thread. The setters' values are read when
 * the task runs, so they must be set before launch. The volatile cancel flag can be raised from
 * outside, and the worker checks it between service calls and stops with code 1. The fetched
 * dimensions, durations, aspect ratio, duration, theme and media info stay readable through the
 * getters after the task ends.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.obnevex.cinema.mediaDescriptor.VZSlideshowMediaInfo;
import com.obnevex.cinema.moviesettings.VZMovieDimension;
import com.obnevex.cinema.moviesettings.VZMovieDuration;
import com.obnevex.cinema.moviesettings.VZTheme;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.VZMovieMakerService;

import java.lang.ref.WeakReference;

public class MoviePrepareTask extends AsyncTask<VZMovieMakerService, Integer, Integer> {

    private static final String TAG = "MoviePrepareTask";
    private boolean reuseExisting;
    private String mediaFolder = "/sdcard";
    private WeakReference<PrepareListener> listener;
    private boolean resetFocus;
    /**
     * Raised by requestCancel or cancel from the caller. The worker clears it when it stops early,
     * and deliverResult reads it on the main thread.
     */
    private volatile boolean cancelRequested;
    /**
     * False from the start of prepareMovie until deliverResult finishes, so the cancel methods can
     * tell the caller whether work is under way.
     */
    private volatile boolean idle = true;

    private String aspectRatio, duration;
    private VZMovieDimension[] movieDimensions;
    private VZMovieDuration[] movieDurations;
    private VZTheme theme;
    private VZSlideshowMediaInfo mediaInfo;


    @Override
    protected void onPreExecute() {
    }


    @Override
    protected Integer doInBackground(VZMovieMakerService... params) {
        return prepareMovie(params);
    }


    @Override
    protected void onPostExecute(Integer receivedValue) {
        deliverResult(receivedValue);
    }


    @Override
    protected void onProgressUpdate(Integer[] values) {
        reportProgress(values);
    }


    public void setReuseExisting(boolean value) {
        reuseExisting = value;
    }


    public void setResetFocus(boolean value) {
        resetFocus = value;
    }


    public void setListener(PrepareListener moviePrepareListener) {
        listener = new WeakReference<>(moviePrepareListener);
    }


    public void setMediaFolder(String folder) {
        mediaFolder = folder;
    }



    public String getAspectRatio() {
        return aspectRatio;
    }


    public String getDuration() {
        return duration;
    }


    public VZTheme getTheme() {
        return theme;
    }


    public VZMovieDimension[] getMovieDimensions() {
        return movieDimensions;
    }


    public VZMovieDuration[] getMovieDurations() {
        return movieDurations;
    }


    public VZSlideshowMediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public void launch(VZMovieMakerService... params) {
        executeOnExecutor(TaskExecutor.getExecutor(), params);
    }

    /**
     * Set a flag to cancel on the thread side
     * @return Whether the task is idle
     */
    public boolean requestCancel() {
        cancelRequested = true;
        // Only the flag is set. A service call already running is not interrupted, and the worker
        // stops at its next check.
        return idle;
    }


    /**
     * Set the cancel flag and pause the service's ongoing export
     * @return Whether the task is idle
     */
    public boolean cancel(VZMovieMakerService movieMakerService) {
        cancelRequested = true;
        try {
            // Unlike requestCancel, this also pauses the service's export. A null service raises a
            // NullPointerException that is printed, and idle is still returned.
            movieMakerService.pauseExport();
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }

        return idle;
    }


    /**
     * @return Negative numbers: error codes, 0: success, 1: canceled,
     *         otherwise the non-zero status reported by the service
     */
    protected Integer prepareMovie(VZMovieMakerService... params) {
        try {
            idle = false;

            // A cancel raised before the worker starts is consumed here. The flag is cleared and 1
            // is returned, so deliverResult reports the cancel through the code rather than the
            // flag.
            if (cancelRequested) {
                cancelRequested = false;
                return 1;
            }

            if(reuseExisting) {
                // With reuseExisting set, the current movie is stopped before the slideshow info
                // is refreshed.
                params[0].stopMovie();
                if (cancelRequested) {
                    cancelRequested = false;
                    return 1;
                }
            }


            // Stored before it is checked, so getMediaInfo can return media that failed the check
            // below.
            mediaInfo = params[0].refreshSlideshowInfo();

            if (cancelRequested) {
                cancelRequested = false;
                return 1;
            }

            // At least three processed items are needed. With two, the task returns -1 and the
            // listener gets onPrepareFailed with "Failed to create movie, err: -1".
            if (mediaInfo == null
                    || mediaInfo.getProcessedMedia() == null
                    || mediaInfo.getProcessedMedia().size() < 3) {
                Log.e(TAG, "doInBackground: empty descriptor list");
                return -1;
            }

            if (cancelRequested) {
                cancelRequested = false;
                return 1;
            }

            if (resetFocus) {
                mediaInfo.resetFocusPoint();
            }

            if (cancelRequested) {
                cancelRequested = false;
                return 1;
            }

            params[0].setOutputDirectory(mediaFolder);
            if (cancelRequested) {
                cancelRequested = false;
                return 1;
            }

            int status = params[0].prepareMovie();
            // A non-zero status ends preparation early and is returned as is. deliverResult reports
            // 1 as a cancel and any other value as a failure with that number.
            if(status != 0) {
                return status;
            }

            // Progress values 0, 1 and 2 mark the end of preparation, of the dimension fetch and
            // of the duration fetch. Each value reaches onProgress on the main thread.
            publishProgress(0);
            if (cancelRequested) {
                cancelRequested = false;
                return 1;
            }

            movieDimensions = params[0].getAvailableDimensions();
            if (cancelRequested) {
                cancelRequested = false;
                return 1;
            }

            aspectRatio = params[0].getAspectRatio();
            publishProgress(1);
            if (cancelRequested) {
                cancelRequested = false;
                return 1;
            }

            movieDurations = params[0].getAvailableDurations();
            if (cancelRequested) {
                cancelRequested = false;
                return 1;
            }

            duration = params[0].getDuration();
            if (cancelRequested) {
                cancelRequested = false;
                return 1;
            }

            // No cancel check follows this point. A cancel raised now still returns 0, and
            // deliverResult then reports it as canceled because the flag stays set.
            publishProgress(2);

            theme = params[0].getMovieTheme();
            return 0;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception, including one from a null service, ends up as -2 and is reported as "err:
        // -2".
        return -2;
    }


    protected void reportProgress(Integer... values) {
        try {
            // A listener that was never set or has been collected throws here. The exception is
            // printed and the progress value is dropped.
            listener.get().onProgress(values[0]);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    protected void deliverResult(Integer receivedValue) {
        try {
            // If canceled, make sure not to send failure message
            if(cancelRequested) {
                listener.get().onPrepareCanceled();
                idle = true;
                return;
            }

            // For example, 0 calls onMoviePrepared, 1 calls onPrepareCanceled, and a service
            // status of 5 calls onPrepareFailed with "err: 5".
            if(receivedValue == 0) {
                listener.get().onMoviePrepared();
            }
            else if (receivedValue == 1) {
                listener.get().onPrepareCanceled();
            }
            else {
                listener.get().onPrepareFailed("Failed to create movie, err: "+ receivedValue);
            }
            idle = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }


    public interface PrepareListener {
        void onProgress(int value);
        void onMoviePrepared();
        void onPrepareCanceled();
        void onPrepareFailed(String message);
    }

}
