/*
 * Declares two no-argument callbacks, one for a floating menu starting and one for it closing.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark;

public interface FloatingMenuListener {

    void onFloatingMenuStart();
    void onFloatingMenuClose();
}
