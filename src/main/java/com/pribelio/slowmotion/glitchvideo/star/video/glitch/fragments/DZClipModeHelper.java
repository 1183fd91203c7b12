/*
 * Combines the clip-editing and edit-mode callbacks into one contract and adds a notice for movie
 * updates.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

public interface DZClipModeHelper extends ClipEditorListener, DZEditModeHelper {
    int CLIP_ANIMATION = 500;
    void onMovieUpdated();
}
