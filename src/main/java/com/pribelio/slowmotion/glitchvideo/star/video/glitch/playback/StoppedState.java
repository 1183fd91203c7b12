package com.pribelio.slowmotion.glitchvideo.star.video.glitch.playback;

/**
 * Entered on stop: the player lets go of its decoders and reports the release; a restart prepares
 * it again.
 */
public class StoppedState extends IdleState {

    public StoppedState(PlaybackController controller) {
        super(controller);
        controller.host.getEffectsPlayer().setPlayerListener(this);
    }

    @Override
    public void onPlayerReleased() {
        if (controller.listener != null) {
            controller.listener.onPlayerReleased();
        }
    }
}
