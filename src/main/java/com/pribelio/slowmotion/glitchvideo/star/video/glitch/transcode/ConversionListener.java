/*
 * Callbacks through which a conversion reports percent progress and its final result.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.transcode;

public interface ConversionListener {
    public abstract void onProgress(int progress);
    public abstract void onConversionFinished(boolean isSuccess, int currentClip);
}
