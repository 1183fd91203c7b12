/*
 * Declares a callback interface whose single method, closeMark, takes no arguments and returns
 * nothing.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark;

public interface CoachMarkCloseListener {
    void closeMark();
}
