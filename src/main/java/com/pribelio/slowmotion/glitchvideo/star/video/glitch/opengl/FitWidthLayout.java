package com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl;

/**
 * The layer spans the frame's width at its own aspect, centred.
 */
public class FitWidthLayout extends OverlayLayout {
    @Override
    protected void layout(float aspect) {
        size = 1f;
        scale = aspect;
    }
}
