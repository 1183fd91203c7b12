package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media;

/**
 * Saves the player's movie, with its current settings, to a file. cancelSave cancels a running save.
 */
public interface AssetLoader {
    void saveMovie(String outputPath, AssetLoaderListener listener);

    void cancelSave();

    /**
     * As the player screen reads them: onLoadStarted when the save has started, onLoadFinished
     * when it is done, onLoadFailed when it was cancelled or failed.
     */
    interface AssetLoaderListener {
        void onLoadStarted();

        void onLoadFailed();

        void onLoadFinished();
    }
}
