package com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.orientation;

/**
 * A position that moves over time and drives an effect: the device orientation
 * (OrientationManager) or a recorded touch track played back (TrackCursor). Pitch and roll are the
 * position's x and y as fractions of the frame; the state is 1 or 2 while it is active, 3 or 4
 * when it has ended.
 */
public interface OrientationSource {

    void onSize(int width, int height);

    /** Moves the source to the given time. */
    void onTick(long time);

    float getPitch();

    float getRoll();

    int getState();
}
