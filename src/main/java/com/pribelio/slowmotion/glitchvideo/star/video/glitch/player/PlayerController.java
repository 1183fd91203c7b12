/*
 * Wraps a MoviePlayer in a state machine, held in an AtomicInteger, and relays the player's
 * callbacks to an outer PlayerListener. Each command first checks or swaps the state, then
 * forwards the request to the engine. The engine's callbacks finish each transition and decide
 * which events reach the listener. setupPlayer must be the first call. The engine's onMediaPaused
 * then moves it to a paused state. From there startPlayback, pause, seek and seekWhilePaused move
 * between states until release, and a later onPlayerReleased resets to 0 so setup can happen
 * again. The audio PlaybackController is enabled or disabled in step with playback.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

import android.graphics.SurfaceTexture;
import android.util.Log;

import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.PlaybackController;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audiofilter.AudioFilter;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

final class PlayerController implements PlayerListener {
    private static final String TAG = "PlayerController";
    private final MoviePlayer engine;
    private final PlayerListener listener;
    private PlaybackController renderer;

    public void setVideoEnabled(boolean enabled) {
        engine.setVideoEnabled(enabled);
    }

    /**
     * While set, position updates are not passed on. resume sets it, and seek or onMediaSeek clear
     * it.
     */
    final private AtomicBoolean seeking = new AtomicBoolean(false);
    /**
     * Set when end of stream arrives during playback, so onEosReached can be reported once the
     * resulting pause completes.
     */
    private final AtomicBoolean eosPending = new AtomicBoolean(false);
    /**
     * 0 before setup and after release completes, 1 set up, 2 playing, 3 pause requested, 4
     * paused, 5 seeking, 6 frame seek while paused, 7 release requested.
     */
    private final AtomicInteger state = new AtomicInteger(0);
    /**
     * Restored by onMediaSeek so a seek returns the player to the state it had before.
     */
    private int stateBeforeSeek;

    PlayerController(Timeline sequence, PlayerListener listener) {
        this.listener = listener;
        this.engine = new MoviePlayer(sequence, this);
    }

    void setupPlayer(HashMap<String, Object> options, PlaybackController component, HashMap<String, Object> outputOptions, SurfaceTexture surfaceTexture) {
        renderer = component;
        // Setup is allowed only from state 0. The renderer is stored before this check, so it is
        // replaced even when an exception is thrown.
        if (state.get() != 0)
            throw new IllegalStateException(state.get() + "->setupPlayer");

        engine.prepare(options, component, outputOptions, surfaceTexture);
        state.set(1);

        // The engine is stopped right after preparing. Its onMediaPaused callback then moves state
        // 1 to 4 and reports onPlayerSetUp.
        engine.stop();
    }

    boolean resume() {
        // Does not start the engine. In a paused or seeking state it only raises the seeking flag,
        // and returns false if the flag was already raised.
        if (state.get() == 4 || state.get() == 5 || state.get() == 6)
            return seeking.compareAndSet(false, true);
        return false;
    }

    boolean seek(long positionMicroSecond) {
        if (engine.seek(positionMicroSecond)) {
            renderer.setEnabled(false);
            // Repeated seeks keep the state from before the first one instead of recording 5.
            if (state.get() != 5)
                stateBeforeSeek = state.get();
            // From a paused state no seek callback gets the player moving, so the seek is reported
            // to the listener at once.
            if (state.get() == 4 || state.get() == 5 || state.get() == 6) {
                seeking.compareAndSet(true, false);
                listener.onMediaSeek();
            }
            state.set(5);
            return true;
        }
        return false;
    }

    boolean pause() {
        // Only a playing player can pause. It waits in state 3 until the engine confirms with
        // onMediaPaused.
        if (!state.compareAndSet(2, 3))
            return false;

        engine.pauseIfPlaying();
        renderer.setEnabled(false);
        return true;
    }

    boolean startPlayback() {
        // Any of the paused or seeking states 4, 5 and 6 can move to playing.
        if (!state.compareAndSet(4, 2) && !state.compareAndSet(5, 2) && !state.compareAndSet(6, 2)) {
            return false;
        } else {
            renderer.setEnabled(true);
            engine.resume();
            return true;
        }
    }

    boolean release() {
        // Release is refused before setup and when already requested. State 0 is restored only by
        // the engine's onPlayerReleased callback.
        if (state.get() == 0 || state.get() == 7)
            return false;

        state.set(7);
        engine.release();
        renderer = null;
        return true;
    }

    boolean seekWhilePaused(long positionMicroSecond) {
        // compareAndSet(6, 6) only tests for state 6, so repeated frame seeks while paused are
        // accepted.
        if (state.compareAndSet(6, 6) || state.compareAndSet(5, 6) || state.compareAndSet(4, 6))
            return engine.seekFrame(positionMicroSecond);
        return false;
    }

    boolean isPlaying() {
        return (state.get() == 2);
    }

    boolean isPaused() {
        return (state.get() == 4 || state.get() == 6 || state.get() == 5);
    }

    boolean setSpeed(int speedMode) {
        if (state.get() == 2 || state.get() == 4 || state.get() == 5 || state.get() == 6) {
            engine.setSpeed(speedMode);
            return true;
        }

        return false;
    }

    boolean addAudioClip(File clipFile) {
        if (state.get() == 2 || state.get() == 4 || state.get() == 5) {
            engine.setOutputFile(clipFile);
            return true;
        }
        return false;
    }

    boolean removeAudioClip() {
        if (state.get() == 2 || state.get() == 4 || state.get() == 5) {
            engine.finishRecording();
            return true;
        } else {
            Log.w(TAG, "removeAudioClip: invalid state " + state.get());
            return false;
        }
    }

    void setMixFactor(int mixFactor) {
        engine.setMixFactor(mixFactor);
    }

    boolean updateSettings(HashMap<String, Object> settings) {
        engine.setFlavourInfo(settings);

        return true;
    }

    boolean applySettings(HashMap<String, Object> settings) {
        if (state.get() == 2 || state.get() == 4 || state.get() == 5 || state.get() == 6) {
            engine.setDecoderOptions(settings);
            return true;
        }
        return false;
    }

    AudioFilter.Listener getStateHolder() {
        return engine;
    }

    long getPosition() {
        return engine.getPosition();
    }

    void setPosition(long position) {
        engine.syncTo(position);
    }

    @Override
    public void didPlayerLoad() {
    }

    @Override
    public void onUpdatePosition(long currentTime) {
        // Position updates are passed on only while playing and not seeking.
        if (state.get() == 2 && !seeking.get()) {
            listener.onUpdatePosition(currentTime);
        }

    }

    @Override
    public void onBufferingStateChanged(boolean buffering) {
        listener.onBufferingStateChanged(buffering);
    }

    @Override
    public void onSyncFrameAvailable() {
        if (state.get() == 2 || state.get() == 6 || state.get() == 5 || state.get() == 1)
            listener.onSyncFrameAvailable();
    }


    @Override
    public void onMediaPaused() {
        // Pause confirmation. From 3 (pause or end of stream) and from 5 (seek) it reports the
        // pause and any pending end of stream. From 1 it completes setup instead. In any other
        // state it is ignored.
        if (!state.compareAndSet(3, 4)) {
            if (!state.compareAndSet(5, 4)) {
                if (state.compareAndSet(1, 4))
                    listener.onPlayerSetUp();
            } else {
                listener.onMediaPaused();
                if (eosPending.compareAndSet(true, false))
                    listener.onEosReached();
            }
        } else {
            listener.onMediaPaused();
            if (eosPending.compareAndSet(true, false))
                listener.onEosReached();
        }
    }

    @Override
    public void willPlayerLoad(boolean isDeferred) {

    }

    @Override
    public void willPlayerPause() {

    }

    @Override
    public void didPlayerLoadWithError() {

    }

    @Override
    public void onPlayerSetUp() {
        // unused
    }

    @Override
    public void onPlayerRestart() {
        // unused
    }

    @Override
    public void didPlayerPause() {

    }

    @Override
    public void onPlayerReleased() {
        state.set(0);
        listener.onPlayerReleased();
        Log.i(TAG, "onPlayerReleased: player released");
    }

    @Override
    public void onMediaSeek() {
        renderer.setEnabled(true);
        seeking.compareAndSet(true, false);
        // Returns to the state saved by seek only if no other transition has replaced 5 in the
        // meantime.
        state.compareAndSet(5, stateBeforeSeek);

        listener.onMediaSeek();
    }

    @Override
    public void onVideoResolutionChanged(int videoWidth, int videoHeight, int aspectRatioValue) {
        listener.onVideoResolutionChanged(videoWidth, videoHeight, aspectRatioValue);
    }

    @Override
    public void onErrorFromDecoder(String err) {
        Log.d(TAG, "onErrorFromDecoder: " + err);
        listener.onErrorFromDecoder(err);
    }

    @Override
    public void onEosReached() {
        Log.i(TAG, state.get() + "");
        // Playback is paused at end of stream. The listener hears onEosReached after
        // onMediaPaused, through eosPending.
        if (state.compareAndSet(2, 3)) {
            eosPending.set(true);
            engine.pause();
        }
    }

    @Override
    public void onCutConflict() {

    }

    void setSpeedEffect(int effectId) {
        engine.setSpeedEffect(effectId);
    }

    @Override
    public void blockCutSlider() {

    }
}
