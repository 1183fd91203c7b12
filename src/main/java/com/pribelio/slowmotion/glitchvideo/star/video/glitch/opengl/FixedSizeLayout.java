package com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl;

/**
 * The layer keeps its own size and square aspect whatever the frame is, centred.
 */
public class FixedSizeLayout extends OverlayLayout {
    @Override
    protected void layout(float aspect) {
        size = 1f;
        scale = 1f;
    }
}
