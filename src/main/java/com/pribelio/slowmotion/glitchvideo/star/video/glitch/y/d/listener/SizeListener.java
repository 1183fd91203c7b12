/*
 * Callback for a new width and height, implemented by PulseUpdater to fit its motion to the aspect
 * ratio.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.y.d.listener;

public interface SizeListener {
    void onSizeChanged(int width, int height);
}
