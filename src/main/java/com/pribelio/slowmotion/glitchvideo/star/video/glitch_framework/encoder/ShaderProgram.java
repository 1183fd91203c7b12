package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.encoder;

import android.graphics.SurfaceTexture;
import android.util.Log;

import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.audio.AudioSink;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.player.Player;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

final class ShaderProgram implements PlayerListener {
    private static final String TAG = "";
    private final AtomicBoolean suspended = new AtomicBoolean(false);
    private final AtomicBoolean resumeRequested = new AtomicBoolean(false);
    private final AtomicInteger state = new AtomicInteger(0); // 0 idle, 1 set up, 2 playing, 5 seeking, 7 released
    private final MoviePlayer player;
    private final PlayerListener listener;
    private int lastState;
    private AudioSink audioSink;

    ShaderProgram(Timeline timeline, PlayerListener listener, boolean includeAudio) {
        this.listener = listener;
        this.player = new MoviePlayer(timeline, this, includeAudio);
    }

    void start(HashMap<String, Object> params, AudioSink audioSink, HashMap<String, Object> audioParams, SurfaceTexture surfaceTexture) {
        this.audioSink = audioSink;
        if (state.get() != 0)
            throw new IllegalStateException(state.get() + "->setupPlayer");
        this.player.start(params, audioSink, audioParams, surfaceTexture);
        state.set(1);
        this.player.stop();
    }

    boolean beginSuspend() {
        if (state.get() != 4 && state.get() != 5 && state.get() != 6)
            return false;
        return suspended.compareAndSet(false, true);
    }

    boolean seek(long timeInUs) {
        if (player.seek(timeInUs)) {
            audioSink.setActive(false);
            if (state.get() != 5)
                lastState = state.get();
            if (state.get() == 4 || state.get() == 5 || state.get() == 6) {
                suspended.compareAndSet(true, false);
                listener.onStopped();
            }
            state.set(5);
            return true;
        }
        return false;
    }

    boolean pause() {
        if (!state.compareAndSet(2, 3))
            return false;
        player.pauseIfPlaying();
        audioSink.setActive(false);
        return true;
    }

    boolean resume() {
        if (state.compareAndSet(4, 2) || state.compareAndSet(5, 2) || state.compareAndSet(6, 2)) {
            audioSink.setActive(true);
            player.resume();
            return true;
        }
        return false;
    }

    boolean release() {
        if (state.get() == 0 || state.get() == 7)
            return false;
        state.set(7);
        player.release();
        audioSink = null;
        return true;
    }

    boolean prepareSeek(long current) {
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

    Player.Controller getPlayer() {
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
    public void onProgress(long progress) {
        if (state.get() != 2 || suspended.get())
            return;
        listener.onProgress(progress);
    }

    @Override
    public void onPauseRequested() {
        Log.i(TAG, "" + state.get());
        if (state.compareAndSet(2, 3)) {
            resumeRequested.set(true);
            player.pause();
        }
    }

    @Override
    public void onFirstFrame() {
        // do nothing
    }

    @Override
    public void onAudioStart() {

    }

    @Override
    public void onAudioStop() {

    }

    @Override
    public void onVideoStop() {

    }

    @Override
    public void onSpeedChanged() {

    }

    @Override
    public void onVolumeChanged() {

    }

    @Override
    public void onFrameRendered() {
        // do nothing
    }

    @Override
    public void onSeekingChanged(boolean isSeeking) {
    }

    @Override
    public void onTrackEnd() {
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        listener.onPlayingChanged(isPlaying);
    }

    @Override
    public void onReady() {
        if (state.get() == 2 || state.get() == 6 || state.get() == 5 || state.get() == 1)
            listener.onReady();
    }

    @Override
    public void onReleased() {
        state.set(0);
        listener.onReleased();
        Log.i(TAG, "onPlayerReleased: player released");
    }

    @Override
    public void onPlaying() {
        if (state.compareAndSet(3, 4) || state.compareAndSet(5, 4)) {
            listener.onPlaying();
            if (resumeRequested.compareAndSet(true, false))
                listener.onPauseRequested();
        } else if (state.compareAndSet(1, 4))
            listener.onFirstFrame();
    }

    @Override
    public void onStopped() {
        audioSink.setActive(true);
        suspended.compareAndSet(true, false);
        state.compareAndSet(5, lastState);
        listener.onStopped();
    }

    @Override
    public void onFormatChanged(int width, int height, int rotation) {
        listener.onFormatChanged(width, height, rotation);
    }

    @Override
    public void onError(String error) {
        Log.d(TAG, "onErrorFromDecoder: " + error);
        listener.onError(error);
    }
}
