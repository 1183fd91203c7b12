package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.exceptions;

/**
 * Thrown when an asset, a player or a stored setting is used in a state that cannot serve it; the
 * code tells the kind of failure.
 */
public class AssetException extends RuntimeException {

    public AssetException(int code) {
        super("asset error " + code);
    }
}
