/*
 * Wraps a MoviePlayer behind an atomic state value and forwards its callbacks to an outer
 * PlayerListener, filtering them by state. start moves 0 to 1 and starts the player paused, and
 * the first onMediaPaused turns 1 into 4 and reports setup. pause moves 2 to 3, and onMediaPaused
 * completes 3 to 4; seek records the prior state and enters 5, which onMediaSeek restores.
 * prepareSeek enters 6, resume leaves 4, 5 or 6 for 2, release enters 7, and onPlayerReleased
 * returns to 0. The audio sink is disabled on pause and seek and re-enabled on resume and seek
 * completion.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.encoder;

import android.graphics.SurfaceTexture;
import android.util.Log;

import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.PlayerListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.audio.FilterProcessor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.playback.AudioSink;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

final class ShaderProgram implements PlayerListener {
    private static final String TAG = "ShaderProgram";
    /**
     * Set by beginSuspend and cleared by seeks; while set, position updates are dropped.
     */
    private final AtomicBoolean suspended = new AtomicBoolean(false);
    /**
     * Marks a pause caused by end of stream, so onMediaPaused also reports onEosReached.
     */
    private final AtomicBoolean resumeRequested = new AtomicBoolean(false);
    private final AtomicInteger state = new AtomicInteger(0); // 0 idle, 1 set up, 2 playing, 5 seeking, 7 released
    private final MoviePlayer player;
    private final PlayerListener listener;
    /**
     * State before the latest seek, restored by onMediaSeek; it is not overwritten while already
     * in 5, so repeated seeks keep the state from before the first one.
     */
    private int lastState;
    private AudioSink audioSink;

    ShaderProgram(Timeline timeline, PlayerListener listener, boolean includeAudio) {
        this.listener = listener;
        this.player = new MoviePlayer(timeline, this, includeAudio);
    }

    /**
     * Allowed once from state 0; any other state throws.
     */
    void start(HashMap<String, Object> params, AudioSink audioSink, HashMap<String, Object> audioParams, SurfaceTexture surfaceTexture) {
        this.audioSink = audioSink;
        if (state.get() != 0)
            throw new IllegalStateException(state.get() + "->setupPlayer");
        this.player.start(params, audioSink, audioParams, surfaceTexture);
        state.set(1);
        this.player.startPaused();
    }

    /**
     * Allowed only in states 4, 5 or 6; returns false if already suspended.
     */
    boolean beginSuspend() {
        if (state.get() != 4 && state.get() != 5 && state.get() != 6)
            return false;
        return suspended.compareAndSet(false, true);
    }

    /**
     * Audio stays off until onMediaSeek re-enables it. From 4, 5 or 6, a pending suspend is
     * cleared and the listener hears of the seek at once.
     */
    boolean seek(long timeInUs) {
        if (player.seek(timeInUs)) {
            audioSink.setEnabled(false);
            if (state.get() != 5)
                lastState = state.get();
            if (state.get() == 4 || state.get() == 5 || state.get() == 6) {
                suspended.compareAndSet(true, false);
                listener.onMediaSeek();
            }
            state.set(5);
            return true;
        }
        return false;
    }

    boolean pause() {
        // Only state 2 can pause; state 3 lasts until onMediaPaused moves it to 4.
        if (!state.compareAndSet(2, 3))
            return false;
        player.pauseIfPlaying();
        audioSink.setEnabled(false);
        return true;
    }

    boolean resume() {
        // Tries 4, 5 and 6 in turn; short-circuit evaluation stops at the first compareAndSet that
        // succeeds.
        if (state.compareAndSet(4, 2) || state.compareAndSet(5, 2) || state.compareAndSet(6, 2)) {
            audioSink.setEnabled(true);
            player.resume();
            return true;
        }
        return false;
    }

    /**
     * Refused when idle or already released.
     */
    boolean release() {
        if (state.get() == 0 || state.get() == 7)
            return false;
        state.set(7);
        player.release();
        audioSink = null;
        return true;
    }

    boolean prepareSeek(long current) {
        // compareAndSet(6, 6) only tests for 6; any of 4, 5 or 6 ends as 6 before the player is
        // asked.
        if (!state.compareAndSet(6, 6) && !state.compareAndSet(5, 6) && !state.compareAndSet(4, 6))
            return false;

        return player.prepareSeek(current);
    }

    boolean isPlaying() {
        return state.get() == 2;
    }

    boolean isSuspended() {
        return state.get() == 4 || state.get() == 6 || state.get() == 5;
    }

    boolean setVideoSpeed(int time) {
        if (state.get() != 2 && state.get() != 4 && state.get() != 5 && state.get() != 6)
            return false;
        this.player.setVideoSpeed(time);
        return true;
    }

    /**
     * Unlike setVideoSpeed, state 6 is rejected here.
     */
    boolean setOutputFile(File target) {
        if (state.get() != 2 && state.get() != 4 && state.get() != 5)
            return false;
        this.player.setOutputFile(target);
        return true;
    }

    boolean removeAudioClip() {
        if (state.get() != 2 && state.get() != 4 && state.get() != 5)
        {
            Log.w(TAG, "removeAudioClip: invalid state "+state.get());
            return false;
        }
        this.player.flushAudio();
        return true;
    }

    /**
     * Forwarded in any state.
     */
    boolean applyAudioParams(HashMap<String, Object> params) {
        this.player.applyAudioParams(params);
        return true;
    }

    boolean applyVideoParams(HashMap<String, Object> params) {
        if (state.get() != 2 && state.get() != 4 && state.get() != 5 && state.get() != 6)
            return false;
        this.player.applyVideoParams(params);
        return true;
    }

    FilterProcessor.Callback getPlayer() {
        return player;
    }

    long getPosition() {
        return player.getPosition();
    }

    void seekVideo(long position) { player.seekVideo(position); }

    void setAudioIndex(int index) {
        player.setAudioIndex(index);
    }

    // PlayerListener implementation

    @Override
    public void onUpdatePosition(long progress) {
        // Progress is forwarded only while playing and not suspended.
        if (state.get() != 2 || suspended.get())
            return;
        listener.onUpdatePosition(progress);
    }

    @Override
    public void onEosReached() {
        Log.i(TAG, "" + state.get());
        // End of stream while playing pauses the player, and onMediaPaused then reports both the
        // pause and the end of stream.
        if (state.compareAndSet(2, 3)) {
            resumeRequested.set(true);
            player.pause();
        }
    }

    @Override
    public void onPlayerSetUp() {
        // do nothing
    }

    @Override
    public void didPlayerLoad() {

    }

    @Override
    public void willPlayerPause() {

    }

    @Override
    public void didPlayerLoadWithError() {

    }

    @Override
    public void onPlayerRestart() {

    }

    @Override
    public void didPlayerPause() {

    }

    @Override
    public void onCutConflict() {
        // do nothing
    }

    @Override
    public void willPlayerLoad(boolean isSeeking) {
    }

    @Override
    public void blockCutSlider() {
    }

    @Override
    public void onBufferingStateChanged(boolean isPlaying) {
        listener.onBufferingStateChanged(isPlaying);
    }

    @Override
    public void onSyncFrameAvailable() {
        // States 0, 3, 4 and 7 drop this notice.
        if (state.get() == 2 || state.get() == 6 || state.get() == 5 || state.get() == 1)
            listener.onSyncFrameAvailable();
    }

    @Override
    public void onPlayerReleased() {
        // Back to 0, so start may be called again.
        state.set(0);
        listener.onPlayerReleased();
        Log.i(TAG, "onPlayerReleased: player released");
    }

    @Override
    public void onMediaPaused() {
        // Completes a pause (3) or a seek (5) into 4; a pause arriving in state 1 reports setup
        // instead.
        if (state.compareAndSet(3, 4) || state.compareAndSet(5, 4)) {
            listener.onMediaPaused();
            if (resumeRequested.compareAndSet(true, false))
                listener.onEosReached();
        } else if (state.compareAndSet(1, 4))
            listener.onPlayerSetUp();
    }

    @Override
    public void onMediaSeek() {
        // The state is restored only if it is still 5, so a seek prepared with prepareSeek (6)
        // stays in 6.
        audioSink.setEnabled(true);
        suspended.compareAndSet(true, false);
        state.compareAndSet(5, lastState);
        listener.onMediaSeek();
    }

    @Override
    public void onVideoResolutionChanged(int width, int height, int rotation) {
        listener.onVideoResolutionChanged(width, height, rotation);
    }

    @Override
    public void onErrorFromDecoder(String error) {
        Log.d(TAG, "onErrorFromDecoder: " + error);
        listener.onErrorFromDecoder(error);
    }
}
