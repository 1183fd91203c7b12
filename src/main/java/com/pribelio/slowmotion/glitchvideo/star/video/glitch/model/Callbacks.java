/*
 * Declares an empty abstract Listener type nested in an empty abstract holder class.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.model;

public abstract class Callbacks {
    public static abstract class Listener {
    }
}
