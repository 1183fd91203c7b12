/*
 * Restart state entered from PausedState.onRestart with a target time. Once current, it becomes
 * the player's listener and stops the player. After that it follows the player's callbacks: on
 * release it prepares the player, on setup it seeks to seekTime and signals a restart, and on seek
 * completion it moves to PausedState and reports didPlayerLoad.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.playback;

public class SeekState extends PlaybackState {
    final static String SEEK_TAG = "SeekState";


    long seekTime;

    public SeekState(PlaybackController controller, long position) {
        super(controller);
        seekTime = position;
        String traceTagAndMethod = "contrsycotro ";
        logState(SEEK_TAG + traceTagAndMethod, false);
    }

    @Override
    public void onPlayerReleased()
    {
        String traceTagAndMethod = "onPlayerReleased ";
        logState(SEEK_TAG + traceTagAndMethod, false);

        controller.host.getEffectsPlayer().prepare();
    }

    @Override
    public void onMediaSeek()
    {
        String traceTagAndMethod = "onMediaSeek ";
        logState(SEEK_TAG + traceTagAndMethod, false);

        controller.setState(new PausedState(controller));

        controller.listener.didPlayerLoad();
    }

    @Override
    public void onPlayerSetUp()
    {
        String traceTagAndMethod = " onPlayerSetUp ";
        logState(SEEK_TAG + traceTagAndMethod + seekTime, false);

        controller.host.getEffectsPlayer().seekTo(seekTime);
        controller.host.getEffectsPlayer().onPlayerRestart();
    }

    @Override
    public void onLeave(PlaybackState playbackState) {

        String traceTagAndMethod = "didTransitionFrom ";
        logState(SEEK_TAG + traceTagAndMethod , false);
        // Done in onLeave, which setState calls once this state is current, rather than in the
        // constructor. Stopping comes after it so the release callback reaches this state.
        controller.host.getEffectsPlayer().setPlayerListener(this);


        controller.host.getEffectsPlayer().stop();
    }


}
