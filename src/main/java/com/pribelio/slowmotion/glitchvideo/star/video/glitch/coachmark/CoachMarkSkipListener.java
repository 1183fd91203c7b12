package com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark;

/**
 * The interface Coach mark skip listener.
 */
public interface CoachMarkSkipListener {
    /**
     * Skip coach mark overlay.
     */
    void skipCoachMarkOverlay();
}
