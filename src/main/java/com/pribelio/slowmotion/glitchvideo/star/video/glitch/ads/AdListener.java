/*
 * Callback contract for ad lifecycle events: load success or failure, playback start and
 * completion, reward amount, close, click and impression.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads;

public interface AdListener {
    void onAdLoadSuccess();
    void onAdLoadFailed(String error);
    void onAdStarted();
    void onAdCompleted();
    void onRewarded(int amount);
    void onAdClosed();
    void onAdClick();
    void onAdImpression();
}
