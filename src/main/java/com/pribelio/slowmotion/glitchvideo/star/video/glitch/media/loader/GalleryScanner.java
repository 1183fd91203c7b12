package com.pribelio.slowmotion.glitchvideo.star.video.glitch.media.loader;

import android.os.AsyncTask;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaGroup;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.ArrayList;

/**
 * Scans all files into one album named "Gallery", grouped by a single SectionGrouper.
 */
public class GalleryScanner {
    private static final String TAG = "GalleryScanner";

    /** The listener notified with the result of the loading operation. */
    private GalleryListener listener;
    private MediaFileLoader fileFinder;
    private GalleryScanTask task;
    private GlitchStarUtils.MediaType request;

    /**
     * Constructs a new GalleryScanner instance.
     */
    GalleryScanner(GalleryListener listener) {
        // There is one task per instance and an AsyncTask runs once, so start may be called only
        // once.
        fileFinder = new MediaFileLoader();
        this.listener = listener;
        task = new GalleryScanTask();
    }

    /**
     * Starts the load operation.
     */
    public void start() {
        // setRequest must come first, because the type is copied into the loader here.
        fileFinder.setMediaType(getRequest());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancel() {
        task.cancelScan();
    }

    public void setRequest(GlitchStarUtils.MediaType type) {
        request = type;
    }

    public GlitchStarUtils.MediaType getRequest() {
        return request;
    }

    /**
     * The GalleryScanTask is an inner class responsible for loading images
     * from the device without blocking the application. It runs the
     * scanGallery() method in a background thread.
     */
    private class GalleryScanTask extends AsyncTask<Void, Void, MediaGroup> {
        /**
         * Loads a list of images from the device in a background thread.
         */
        @Override
        protected MediaGroup doInBackground(Void... v) {
            return scanGallery(v);
        }

        /**
         * Delivers the album.
         */
        @Override
        protected void onPostExecute(MediaGroup list) {
            deliverResult(list);
        }

        /**
         * Scans the device for files and groups them into one gallery album.
         */
        protected MediaGroup scanGallery(Void... v) {
            ArrayList<MediaItem> files = fileFinder.loadFiles("", AADazzleApplication.getAppContext());
            ArrayList<MediaItem> onboardingVideo = fileFinder.loadOnboardingVideo();
            MediaGroup gallery = null;
            // With no files the album stays null, and the listener receives null.
            if (files != null && files.size() > 0) {
                SectionGrouper grouper = new SectionGrouper(files);
                if (onboardingVideo != null && onboardingVideo.size() > 0) {
                    // Only the first onboarding item becomes the anchor, and it is set before
                    // grouping.
                    grouper.setAnchorFile(onboardingVideo.get(0));
                }
                grouper.groupFiles();
                gallery = new MediaGroup("", "", "Gallery", files.size());
                gallery.setItems(files);
                gallery.setParent(grouper);
            }
            return gallery;
        }

        /**
         * Delivers the album to the listener on the main thread. If the listener is null,
         * this method is effectively a no-op.
         * @param list the album to deliver
         */
        protected void deliverResult(MediaGroup list) {
            // Exceptions from the listener, including one from a null listener, are dropped.
            try {
                listener.onAlbumLoaded(list);
            } catch (Exception e) {
                // ignored
            }
        }

        /**
         * After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so the
         * listener is not called.
         */
        protected void cancelScan() {
            fileFinder.cancelled = true;
            cancel(true);
        }
    }

    /**
     * The GalleryListener interface is used to listen for when the album is ready. This is to be
     * implemented by the client.
     */
    public interface GalleryListener {

        void onAlbumLoaded(MediaGroup album);
    }

}
