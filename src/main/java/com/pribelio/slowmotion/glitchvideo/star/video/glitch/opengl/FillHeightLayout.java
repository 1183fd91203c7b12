package com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl;

/**
 * The layer is scaled up until it covers the frame's height, centred.
 */
public class FillHeightLayout extends OverlayLayout {
    @Override
    protected void layout(float aspect) {
        size = aspect;
        scale = aspect;
    }
}
