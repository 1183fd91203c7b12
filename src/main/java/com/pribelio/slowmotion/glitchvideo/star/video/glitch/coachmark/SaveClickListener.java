/*
 * Declares a callback interface with one no-argument method, onSaveClick, that returns nothing.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark;

public interface SaveClickListener {
    void onSaveClick();
}
