/*
 * Playing state. It sets itself as the player's listener and passes position updates on to the UI
 * listener. pause, onSeek and stop each cancel the timer and install the next state (PendingState,
 * SeekingState or StoppedState) before driving the EffectsPlayer, so the callback that follows
 * reaches the new state. A pause reported by the player with no pause request moves straight to
 * PausedState. End of stream rewinds the shared position.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.playback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Timer;

public class PlayingState extends PlaybackState {
    final static String PLAYING_TAG = "PlayingState";



    Timer timer;
    /**
     * Main-looper handler; each message it handles reports the shared static position, and does
     * nothing once release has cleared the listener.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (controller.listener != null) {
                controller.listener.onUpdatePosition(position);

            }
        }
    };

    @Override
    public void onMediaSeek() {
        super.logTrace(PLAYING_TAG + "on media seek called");
    }


    public PlayingState(PlaybackController controller) {
        super(controller);
        super.logState(PLAYING_TAG + "CS : GDStatePlaying constructor", false);

        controller.host.getEffectsPlayer().setPlayerListener(this);
    }

    @Override
    public void resume() {
        controller.host.getEffectsPlayer().resume();
    }

    @Override
    public void pause() {
        cancelTimer();
        super.logState(TAG + "CS : play CA pause", false);

        controller.listener.willPlayerPause();
        // PendingState has to be current before pause() runs, so that the player's pause callback
        // reaches it rather than this state.
        controller.setState(new PendingState(controller));

        controller.host.getEffectsPlayer().pause();
    }

    @Override
    public void onSeek(long timeInMicroSeconds) {
        cancelTimer();
        position = timeInMicroSeconds;
        super.logState(TAG + "CS : play CA seek player : " + timeInMicroSeconds, false);

        controller.setState(new SeekingState(controller));
        controller.host.getEffectsPlayer().seekTo(timeInMicroSeconds);
    }

    @Override
    public boolean previewVideoFrame(long timeStamp, boolean showStatusBar) {

        cancelTimer();
        super.logState(PLAYING_TAG + " previewVideoFrame", true);
        return super.previewVideoFrame(timeStamp, showStatusBar);

    }

    @Override
    public void stop() {
        cancelTimer();
        super.logState(TAG + "CS : play CA stop", false);

        controller.setState(new StoppedState(controller));
        controller.host.getEffectsPlayer().stop();
    }

    @Override
    public void onUpdatePosition(long timeInMicroSeconds) {


        try {
            // A NullPointerException here, thrown when release has cleared the listener while
            // updates are still arriving, is caught and printed.
            controller.listener.onUpdatePosition(timeInMicroSeconds);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Cancels and drops the timer only if one is set, so calling it again does nothing.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    @Override
    public void onMediaPaused() {
        Log.i("EOS", "state playing media paused");
        // A pause the player reports on its own bypasses PendingState and goes straight to
        // PausedState.
        controller.setState(new PausedState(controller));
        controller.listener.onMediaPaused();
    }


    @Override
    public void onEosReached() {
        position = 0;
        cancelTimer();
        controller.listener.onEosReached();
        super.onEosReached();
    }
}
