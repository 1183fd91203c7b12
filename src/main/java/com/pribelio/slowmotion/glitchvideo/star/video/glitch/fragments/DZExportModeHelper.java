package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

/**
 * An interface describing callback methods when export mode is active.
 * It needs to implement {@linkplain DZEditModeHelper} methods.
 */
public interface DZExportModeHelper extends DZEditModeHelper {

    /**
     * Interface fields are implicitly public static final, so implementers read this value
     * directly.
     */
    int CLIP_ANIMATION = 500;

    /**
     * Seek to the given progress.
     *
     * @param progress - progress to seek
     */
    void onSeekVideo(long progress);

    /**
     * Refresh the store items.
     */
    void onRefreshStoreItems();

    /**
     * Notify, when the seek has been made to various positions.
     */
    void onMediaSeek();

}// interface
