package com.pribelio.slowmotion.glitchvideo.star.video.glitch.playback;

/**
 * The state before the player is prepared. A restart prepares it; once it is set up (and has
 * sought to the restart position) the player is paused.
 */
public class IdleState extends PlaybackState {
    private long startPosition;

    public IdleState(PlaybackController controller) {
        super(controller);
    }

    @Override
    public void onInitialize() {
        onRestart(0);
    }

    @Override
    public void onRestart(long position) {
        startPosition = position;
        controller.host.getEffectsPlayer().setPlayerListener(this);
        controller.host.getEffectsPlayer().prepare();
    }

    @Override
    public void onPlayerSetUp() {
        if (startPosition > 0) {
            controller.host.getEffectsPlayer().seekTo(startPosition);
        } else {
            ready();
        }
    }

    @Override
    public void onMediaSeek() {
        ready();
    }

    private void ready() {
        controller.setState(new PausedState(controller));
        if (controller.listener != null) {
            controller.listener.onPlayerSetUp();
        }
    }
}
