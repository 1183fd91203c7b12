package com.pribelio.slowmotion.glitchvideo.star.video.glitch.playback;

/**
 * Waits for a seek to complete, then returns to playing or paused, whichever the player is in.
 */
public class SeekingState extends PlaybackState {

    public SeekingState(PlaybackController controller) {
        super(controller);
        controller.host.getEffectsPlayer().setPlayerListener(this);
    }

    /**
     * A further seek goes straight to the player, which completes the latest one.
     */
    @Override
    public void onSeek(long timeInMicroSeconds) {
        position = timeInMicroSeconds;
        controller.host.getEffectsPlayer().seekTo(timeInMicroSeconds);
    }

    @Override
    public void onMediaSeek() {
        if (controller.host.getEffectsPlayer().isPlaying()) {
            controller.setState(new PlayingState(controller));
        } else {
            controller.setState(new PausedState(controller));
        }
        if (controller.listener != null) {
            controller.listener.onMediaSeek();
        }
    }

    @Override
    public void onEosReached() {
        position = 0;
        if (controller.listener != null) {
            controller.listener.onEosReached();
        }
    }
}
