package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types;

/**
 * Denotes the aspect mode of the preview.
 */
public enum AspectMode {

    //The preview keeps the aspect ratio of the output; part of the screen may be blank space.
    VZAspectFit,
    //The preview fills the screen; part of the output may be hidden.
    VZAspectFill

}
