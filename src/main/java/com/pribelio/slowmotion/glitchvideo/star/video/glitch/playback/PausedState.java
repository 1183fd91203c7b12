/*
 * Paused state of the playback state machine; on construction it becomes the EffectsPlayer's
 * listener. resume leads to PlayingState, stop to StoppedState, onSeek to SeekingState and
 * onRestart to SeekState. Each time the next state is installed before the player is driven, so
 * the player's callbacks land on the new state. Unlike PendingState, it applies clip deletes and
 * moves directly through the CutController. When it takes over from PendingState, it replays the
 * single action recorded while the pause was pending.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.playback;

import android.util.Log;

public class PausedState extends PlaybackState {
    final static String PAUSED_TAG = "PausedState";

    public PausedState(PlaybackController controller) {
        super(controller);
        String traceTagAndMethod = "pause constructor : ";
        logState(PAUSED_TAG + " CS : " + traceTagAndMethod, false);
        controller.host.getEffectsPlayer().setPlayerListener(this);
    }

    @Override
    public void resume() {
        String traceTagAndMethod = "pause CA play";
        logState(PAUSED_TAG + "CS : " + traceTagAndMethod, false);

        // The state is swapped before resume is called, so PlayingState, already the listener,
        // receives the player's callbacks.
        controller.setState(new PlayingState(controller));
        controller.host.getEffectsPlayer().resume();
    }

    @Override
    public void stop() {
        String traceTagAndMethod = "pause CA stop";
        logState(PAUSED_TAG + "CS : " + traceTagAndMethod, false);

        controller.setState(new StoppedState(controller));
        controller.host.getEffectsPlayer().stop();
    }

    @Override
    public boolean previewVideoFrame(long timeStamp, boolean showStatusBar) {
        return false;
    }

    @Override
    public void onUpdatePosition(long timeStamp) {
        super.onUpdatePosition(timeStamp);

        super.logTrace(PAUSED_TAG + " update position called");
    }

    @Override
    public void onSeek(long timeInMicroSeconds) {
        // position is static and shared by all states. Here it is stored divided by 1000, so
        // 2,500,000 becomes 2500.
        position = timeInMicroSeconds / 1000;
        controller.setState(new SeekingState(controller));
        controller.host.getEffectsPlayer().seekTo(timeInMicroSeconds);
    }

    @Override
    public void pause() {
        super.logTrace(PAUSED_TAG + "pause called");
    }

    @Override
    public void onMediaSeek() {
        super.logTrace(PAUSED_TAG + "onMediaSeek called ");
    }

    @Override
    public void onMediaPaused()
    {
        super.onMediaPaused();
    }

    @Override
    public void onRestart(long position) {
        String traceTagAndMethod = "restart player";
        Log.e(TAG, traceTagAndMethod);
        // A restart goes through SeekState, which stops the player and later seeks to position.
        this.controller.setState(new SeekState(this.controller, position));
    }

    @Override
    public void onInitialize() {
        super.logTrace(PAUSED_TAG + " initialize called");

    }

    @Override
    public void deleteClip(int lastIndex) {
        this.controller.host.getCutController().deleteClip(lastIndex);
    }

    @Override
    public void repositionClip(int index, int newIndex) {
        // Moving a clip onto its own index is skipped.
        if (index != newIndex)
            this.controller.host.getCutController().repositionClip(index, newIndex);
    }

    @Override
    public void onEosReached() {
        // Rewinds the shared position to 0 before notifying the listener; the base onEosReached
        // that follows does nothing.
        position = 0;
        controller.listener.onEosReached();
        super.onEosReached();
    }
    @Override
    public void onPlayerReleased() {
        controller.listener.onPlayerReleased();
    }

    @Override
    public void onLeave(PlaybackState previous) {
        // replay the action that was requested while the pause was pending
        if (previous instanceof PendingState) {
            // pendingAction is null when nothing was requested during the pause.
            PendingAction pa = ((PendingState) previous).pendingAction;
            if (pa != null) {
                // action types: 1 reposition, 0 seek, 2 preview, otherwise delete
                if (pa.type == 1) {
                    this.repositionClip(pa.from, pa.to);
                } else if (pa.type == 0) {
                    this.onSeek(pa.time);
                } else if (pa.type == 2) {
                    this.previewVideoFrame(pa.time, true);
                } else {
                    this.deleteClip(pa.index);
                }
            }
        }
    }
}
