package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

/**
 * Callbacks of the effects player, from the decoders up through PlayerController, EffectsPlayer
 * and the playback states to the player screen.
 */
public interface PlayerListener {
    void willPlayerLoad(boolean showStatusBar);

    void didPlayerLoad();

    void didPlayerLoadWithError();

    void onPlayerSetUp();

    void onPlayerRestart();

    void willPlayerPause();

    void didPlayerPause();

    void onMediaPaused();

    void onMediaSeek();

    void onEosReached();

    /**
     * Playback position, about every 33 ms.
     */
    void onUpdatePosition(long time);

    void onPlayerReleased();

    void onBufferingStateChanged(boolean isBuffering);

    void onSyncFrameAvailable();

    void onErrorFromDecoder(String mediaExceptionType);

    void onVideoResolutionChanged(int width, int height, int rotation);

    void onCutConflict();

    void blockCutSlider();
}
