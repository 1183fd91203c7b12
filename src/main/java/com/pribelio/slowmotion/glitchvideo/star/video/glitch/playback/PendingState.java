/*
 * Transitional state entered when PlayingState asks the player to pause. It becomes the
 * EffectsPlayer's listener and waits for onMediaPaused, from the player or from its own 100 ms
 * main-looper timeout, then moves to PausedState. Meanwhile resume, pause, stop and position
 * updates are ignored. Seek, preview, reposition and delete requests are kept as one
 * PendingAction, each replacing the last, for PausedState to replay.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.playback;

import android.os.Handler;
import android.os.Looper;

public class PendingState extends PlaybackState {
    final static String PENDING_TAG = "PendingState";


    /**
     * Cleared after the move to PausedState, which has already read it in onLeave.
     */
    public PendingAction pendingAction;

    Runnable pendingRunnable = new Runnable() {
        @Override
        public void run() {
            PendingState.this.onMediaPaused();
        }
    };

    final Handler handler = new Handler(Looper.getMainLooper());


    public PendingState(PlaybackController controller) {
        super(controller);


        // Fallback: if the player sends no pause callback within 100 ms, the pause still
        // completes.
        handler.postDelayed(pendingRunnable, 100);

        String traceTagAndMethod = "constructor";
        super.logState(PENDING_TAG + traceTagAndMethod, false);

        controller.host.getEffectsPlayer().setPlayerListener(this);
    }

    @Override
    public void onMediaPaused() {

        super.logState(PENDING_TAG + ": media paused changes state ", false);
        // With no listener, as after release, nothing happens and the state stays pending.
        if (controller.listener != null) {
            controller.listener.didPlayerPause();
            // Removes the timeout so that a pause reported by the player does not cause a second
            // transition.
            handler.removeCallbacks(pendingRunnable);
            // setState calls PausedState.onLeave, which replays pendingAction, so it has to run
            // before pendingAction is cleared below.
            controller.setState(new PausedState(controller));
            controller.listener.onMediaPaused();
            pendingAction = null;
        }
    }

    @Override
    public void resume() {
        super.logTrace(PENDING_TAG + "resume called");
    }

    @Override
    public void onUpdatePosition(long timeInMicroSeconds) {
        super.logTrace(PENDING_TAG + " onUpdatePosition called");
    }

    @Override
    public void pause() {
        super.logTrace(PENDING_TAG + " pause called");
    }

    @Override
    public void onSeek(long timeInMicroSeconds) {
        this.pendingAction = new PendingAction(0);
        this.pendingAction.setTime(timeInMicroSeconds);
    }


    @Override
    public void stop() {
        super.logTrace(PENDING_TAG + " stop called");
    }


    @Override
    public boolean previewVideoFrame(long timeStamp, boolean showStatusBar) {
        this.pendingAction = new PendingAction(2);
        this.pendingAction.setTime(timeStamp);
        return false;
    }


    @Override
    public void repositionClip(int index, int newIndex) {
        this.pendingAction = new PendingAction(1);
        this.pendingAction.setRange(index, newIndex);
    }

    @Override
    public void deleteClip(int lastIndex) {
        this.pendingAction = new PendingAction(3);
        this.pendingAction.setIndex(lastIndex);
    }
}
