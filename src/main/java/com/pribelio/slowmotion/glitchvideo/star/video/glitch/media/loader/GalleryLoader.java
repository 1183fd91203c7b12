package com.pribelio.slowmotion.glitchvideo.star.video.glitch.media.loader;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaGroup;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

/**
 * Holds the whole scan as one album, so there is at most one item.
 */
public class GalleryLoader implements GalleryScanner.GalleryListener {
    private static final String TAG = "GalleryLoader";

    private GalleryScanner loader;
    private MediaGroup album;
    private FileLoadingListener listener;

    /**
     * Constructs a new GalleryLoader instance.
     */
    public GalleryLoader() {
        loader = new GalleryScanner(this);
    }

    /**
     * Starts loading data for the specified list.
     */
    public void start(GlitchStarUtils.MediaType type, FileLoadingListener listener) {
        loader.setRequest(type);
        loader.start();
        this.listener = listener;
    }

    /**
     * Returns the number of items in the list.
     */
    public int getCount() {
        // Stays 0 when the scan finds no files, since the album is then null.
        return album != null ? 1 : 0;
    }

    /**
     * Returns the item at the specified position.
     */
    public MediaGroup getItem(int pos) {
        // files already loaded in album
        return album;
    }

    /**
     * A null listener makes this throw, and GalleryScanner swallows it.
     */
    @Override
    public void onAlbumLoaded(MediaGroup album) {
        this.album = album;
        listener.onFileLoadingCompletion();
    }

    public void cancel() {
        if (loader != null) {
            loader.cancel();
        }
    }
}
