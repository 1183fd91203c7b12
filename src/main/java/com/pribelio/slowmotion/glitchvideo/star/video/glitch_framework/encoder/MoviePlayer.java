/*
 * Runs one playback session over a Timeline. start builds the AudioVideoSync clock and a
 * DecoderEventHandler around it, then sets up audio and then video. It must come before the other
 * calls, which otherwise fail on null fields and mostly swallow the error. Pause, resume, seek and
 * release reach the video renderer and, when hasAudio() holds, the audio parts as well. Audio
 * bytes arrive through onData and are written to the AudioPlayer only while playing and when the
 * clock accepts their timestamp; other callbacks become buffering-state reports.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.encoder;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.PlayerListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.VideoRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.toggle.ToggleHandler;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.audio.FilterProcessor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.playback.AudioPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.playback.AudioSink;

import java.io.File;
import java.util.HashMap;

/**
 * Drives one VideoRenderer and, only when hasAudio() is true, an AudioExtractionThread and an
 * AudioPlayer. All of them share one AudioVideoSync clock and one DecoderEventHandler.
 */
final class MoviePlayer implements FilterProcessor.Callback, ToggleHandler.ToggleCallback, AudioVideoSync.SyncListener {

    private static String TAG = "MoviePlayer";
    private final PlayerListener callback;
    private final Timeline timeline;
    private VideoRenderer videoExtractor;
    private AudioPlayer audioSink;
    private AudioExtractionThread audioRenderer;
    private boolean playing = false;
    private DecoderEventHandler listener;
    private ToggleHandler videoSource;
    private AudioVideoSync clock;
    private boolean initialized = false;
    private boolean audioEnabled;

    /**
     * enabled only requests audio; hasAudio() also needs a timeline that is not repeating.
     */
    MoviePlayer(Timeline config, PlayerListener callback, boolean enabled) {
        this.callback = callback;
        this.timeline = config;
        this.videoSource = new ToggleHandler(this);
        this.audioEnabled = enabled;
    }

    void start(HashMap<String, Object> params, AudioSink audioSink, HashMap<String, Object> options, SurfaceTexture surfaceTexture) {
        // The clock is built first because the event handler, the audio thread and the renderer
        // all take it.
        clock = new AudioVideoSync(this);
        clock.setStarted(hasAudio());

        listener = new DecoderEventHandler(callback, clock);

        initialized = true;

        // Audio comes before video because setupAudio fills audioRenderer, and setupVideo selects
        // track 0 on it again once the renderer exists.
        setupAudio(params, audioSink, options);
        setupVideo(surfaceTexture);
    }

    private boolean hasAudio() {
        return audioEnabled && !timeline.isRepeating();
    }

    void startPaused() {
        try {
            // Any failure, such as a renderer that was never created, is ignored.
            if (hasAudio() && audioRenderer != null) audioRenderer.start();
            videoExtractor.stop();
        } catch (Exception ignore) {
        }
    }

    boolean seek(long offset) {
        try {
            // The clock is marked finished before both seeks; a null clock or renderer lands in
            // the catch and returns false.
            clock.finished = true;
            videoExtractor.seekTo(offset);
            if (hasAudio() && audioRenderer != null) audioRenderer.seekTo(offset);
            return true;
        } catch (Exception ignore) {
            Log.w(TAG, "Seek failed since videoExtractor is not initialised");
            return false;
        }
    }

    long getPosition() {
        // Gives 0 before start and after release, when the clock is null.
        return clock != null ? clock.getCurrentTime() : 0L;
    }

    void seekVideo(long offset) {
        try {
            clock.setCurrentTime(offset);
        } catch (Exception ignore) {
        }
    }

    void pauseIfPlaying() {
        if (!playing) return;

        pause();
    }

    void resume() {
        // playing is set first so onData can write again as soon as audio resumes.
        playing = true;
        initialized = false;
        try {
            videoExtractor.resume();
            if (hasAudio()) {
                audioSink.play();
                audioRenderer.resume();
            }
        } catch (Exception ignore) {
            Log.e(TAG, "Resuming movie failed, resources already released");
        }
        // These calls sit outside the try, so resume after release, when listener is null, throws
        // NullPointerException.
        listener.setReleased(false);
        listener.setPaused(true);
    }

    void release() {
        stopAudio();
        stopVideo();
        listener = null;
        clock = null;
    }

    boolean prepareSeek(long offset) {
        // Refused while playing, so the caller must pause first; otherwise the result is the
        // renderer's frame seek.
        if (playing) return false;

        this.listener.setReleased(true);

        return this.videoExtractor.seekFrame(offset);
    }

    void setVideoSpeed(int videoSpeed) {
        if (clock != null) {
            clock.setTimescale(videoSpeed);
        }
    }

    void setOutputFile(File file) {
        if (hasAudio() && audioRenderer != null) {
            this.audioRenderer.setOutputFile(file);
        }
    }

    void flushAudio() {
        if (hasAudio() && audioRenderer != null) {
            this.audioRenderer.requestFlush();
        }
    }

    void applyAudioParams(HashMap<String, Object> params) {
        if (hasAudio() && audioRenderer != null) {
            audioRenderer.applyOptions(params);
        }
    }

    void setAudioIndex(int trackIndex) {
        if (hasAudio() && audioRenderer != null) {
            audioRenderer.selectTrack(trackIndex);
        }
    }

    /**
     * Forwards to the audio thread's setOptions, and only when audio is active.
     */
    public void applyVideoParams(HashMap<String, Object> params) {
        if (hasAudio() && audioRenderer != null) {
            audioRenderer.setOptions(params);
        }
    }

    void pause() {
        // Cleared first so onData drops incoming audio while the parts pause. Unlike resume, only
        // NullPointerException is caught here.
        playing = false;
        try {
            this.videoExtractor.pause();
            if (hasAudio()) {
                audioSink.pause();
                audioRenderer.pause();
            }
        } catch (NullPointerException ignore) {
            Log.e(TAG, "Pausing movie failed, resources already released");
        }
        initialized = false;
    }

    /**
     * The field audioSink is a fresh AudioPlayer, while the sink argument goes to the extraction
     * thread. When there is no audio or setup fails, the clock is switched off audio, and a
     * failure is also reported through callback.onErrorFromDecoder.
     */
    private void setupAudio(HashMap<String, Object> params, AudioSink sink, HashMap<String, Object> options) {
        if (hasAudio()) {
            try {
                audioSink = new AudioPlayer();
                audioSink.play();
                // The clock and event handler from start are shared with the extraction thread;
                // flushing turns true only after every audio step succeeds.
                audioRenderer = new AudioExtractionThread(listener, sink, clock, params, timeline);
                audioRenderer.applyOptions(options);
                audioRenderer.selectTrack(0);
                listener.setFlushing(true);
            } catch (Exception e) {
                listener.setFlushing(false);
                clock.disableAudio();
                callback.onErrorFromDecoder(e.getMessage());
            }
        } else {
            listener.setFlushing(false);
            clock.disableAudio();
        }
    }

    private void setupVideo(SurfaceTexture surfaceTexture) {
        try {
            // The SurfaceTexture is wrapped in a new Surface; if the renderer fails, seeking is
            // cleared and the clock is told video has ended.
            this.videoExtractor = new VideoRenderer(videoSource, timeline, new Surface(surfaceTexture), clock, listener);
            listener.setSeeking(true);
            if (hasAudio() && audioRenderer != null) audioRenderer.selectTrack(0);
        } catch (Exception e) {
            e.printStackTrace();
            listener.setSeeking(false);
            clock.endVideo();
        }
    }

    private void stopVideo() {
        try {
            this.videoExtractor.release();
            videoExtractor = null;
        } catch (Exception ignore) {
            Log.e(TAG, "Stopping video failed, resources already released");
        }
    }

    private void stopAudio() {
        try {
            if (hasAudio() && audioRenderer != null) {
                // The fields are nulled only after both stops succeed; if one throws, they keep
                // their old references.
                audioRenderer.stop();
            }
            if (audioSink != null) {
                audioSink.stop();
                audioSink.release();
            }
            audioRenderer = null;
            audioSink = null;
        } catch (Exception ignore) {
            Log.e(TAG, "Stopping audio failed, resources already released");
        }
    }

    @Override
    public void onEnabled() {
        // Reported as buffering on without the hasAudio() check that onStall uses.
        callback.onBufferingStateChanged(true);
    }

    @Override
    public void onDisabled() {
        callback.onBufferingStateChanged(false);
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onData(byte[] data, long presentationTimeUs, long duration) {

        // While paused, every buffer is dropped here. A false from awaitAudioSync also drops it,
        // and after release the null audioSink writes nothing.
        if (!playing) return;

        boolean renderQueued = clock == null || clock.awaitAudioSync(presentationTimeUs, duration);

        if (!renderQueued) return;

        if (audioSink != null) audioSink.write(data, 0, data.length);
    }

    @Override
    public void onStall(long duration) {
        // Stalls and resumes become buffering reports only when audio is active.
        if (hasAudio()) {
            callback.onBufferingStateChanged(true);
        }
    }

    @Override
    public void onResume() {
        if (hasAudio()) {
            callback.onBufferingStateChanged(false);
        }
    }
}
