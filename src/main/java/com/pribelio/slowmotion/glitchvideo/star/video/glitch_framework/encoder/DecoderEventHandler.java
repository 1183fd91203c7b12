/*
 * Merges callbacks from the audio extraction thread and the video renderer into single
 * PlayerListener events. Each of three gates fires its listener call once both an audio-side and a
 * video-side event have arrived, or when the other side is not pending. On pauseGate,
 * onAudioSeekComplete and onFlushComplete lead to onMediaSeek. On flushGate, onAudioPaused and
 * onDecoderPaused lead to onMediaPaused, and on releaseGate, onOutputBuffer and onDecoderReleased
 * lead to onPlayerReleased. setFlushing marks the audio side pending on all gates, and setSeeking
 * marks the video side. End of stream from either source resets the sync drift and reports
 * onEosReached.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.PlayerListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.VideoRenderer;

/**
 * Event handler for the decoder(s).
 *
 */
final class DecoderEventHandler implements AudioExtractionThread.ExtractionCallbacks, VideoRenderer.RenderCallback {
    private static final String LOG_TAG = "DecoderEventHandler";

    /**
     * The three gates pair an audio event with a video event. The matching listener call is made
     * once per pair: pauses give onMediaPaused, seek completions give onMediaSeek, and decoder
     * releases give onPlayerReleased.
     */
    private final PlayerListener listener;
    private final GateFlags flushGate;
    private final GateFlags pauseGate;
    private final GateFlags releaseGate;
    /**
     * Gates video frames by presentation time, has its drift reset at end of stream, and has its
     * finished flag cleared whenever a seek completes.
     */
    private final AudioVideoSync sync;
    /**
     * While set, buffers skip audio/video sync and stopPlayback does nothing. Only
     * onFlushComplete clears it.
     */
    private boolean released;

    DecoderEventHandler(PlayerListener listener, AudioVideoSync sync)
    {
        this.listener = listener;
        this.sync = sync;
        this.pauseGate = new GateFlags();
        this.flushGate = new GateFlags();
        this.releaseGate = new GateFlags();
        released = false;
    }

    /**
     * A false argument is ignored, so this call can only set the flag.
     */
    void setReleased(boolean release) {
        if (release) {
            released = true;
        }
    }

    /**
     * Passing false counts the audio side as already arrived on every gate, so the next video-side
     * event fires at once.
     */
    void setFlushing(boolean flushing) {
        pauseGate.setAudioPending(flushing);
        flushGate.setAudioPending(flushing);
        releaseGate.setAudioPending(flushing);
    }

    void setSeeking(boolean seeking) {
        pauseGate.setVideoPending(seeking);
        flushGate.setVideoPending(seeking);
        releaseGate.setVideoPending(seeking);
    }

    void setPaused(boolean paused) {}

    @Override
    public void onResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        listener.onVideoResolutionChanged(videoWidth, videoHeight, rotation);
    }

    @Override
    public void onFormatChanged(MediaFormat audioMediaFormat) {}

    /**
     * Clearing the video side first lets the following onDecoderPaused fire onMediaPaused if the
     * audio side has already arrived.
     */
    @Override
    public void onDecoderError(String errorMessage) {
        setSeeking(false);
        listener.onErrorFromDecoder(errorMessage);
        onDecoderPaused();
    }

    @Override
    public void onEndOfStream() {
        stopPlayback();
    }

    /**
     * Counts as the audio side of releaseGate; onDecoderReleased supplies the video side.
     */
    @Override
    public void onOutputBuffer(int mIndex) {
        if (releaseGate.tryToggle(true)) {
            Log.i(LOG_TAG, "onReleaseDecoder: releasing playback");
            listener.onPlayerReleased();
        }
    }

    @Override
    public boolean shouldRender(MediaCodec.BufferInfo info) {
        return released || sync.syncVideoFrame(info.presentationTimeUs);
    }

    @Override
    public void onFrameAvailable(MediaCodec.BufferInfo info) {
        listener.onSyncFrameAvailable();
    }

    @Override
    public void onSample(byte [] sampleAudio, int sampleSize, int sampleRate, long audioPTS, int extra) {}

    @Override
    public void onDecoderEos() {
        stopPlayback();
    }

    /**
     * Synchronized on the handler, so EOS reports arriving through onEndOfStream and onDecoderEos
     * run one at a time.
     */
    private synchronized void stopPlayback() {
        if (this.released) {
            return;
        }

        this.sync.resetDrift();
        this.listener.onEosReached();
    }

    @Override
    public void onDecoderReleased() {
        if (this.releaseGate.tryToggle(false)) {
            Log.i(LOG_TAG, "onReleaseDecoder: releasing playback");
            this.listener.onPlayerReleased();
        }
    }

    @Override
    public void onDecoderPaused() {
        if (this.flushGate.tryToggle(false)) {
            this.listener.onMediaPaused();
        }
    }

    @Override
    public void onFlushComplete() {
        // The flag is cleared even when the gate does not fire, so sync checks resume from the
        // next frame.
        this.released = false;
        if (this.pauseGate.tryToggle(false)) {
            this.sync.finished = false;
            this.listener.onMediaSeek();
        }
    }

    @Override
    public void onAudioPaused() {
        if (this.flushGate.tryToggle(true)) {
            this.listener.onMediaPaused();
        }
    }

    @Override
    public void onAudioSeekComplete() {
        if (this.pauseGate.tryToggle(true)) {
            this.sync.finished = false;
            this.listener.onMediaSeek();
        }
    }

    @Override
    public void onSegmentEnd() {}

    /**
     * Per side, state means that side is pending and dirty means it has arrived. For example, with
     * both sides pending and both dirty flags false, an audio arrival only sets audioDirty; the
     * next video arrival finds audioDirty true, resets both and returns true.
     */
    private static class GateFlags {
        private boolean videoDirty;
        private boolean audioDirty;
        private boolean videoState;
        private boolean audioState;

        /**
         * True leaves audioDirty as it is; false marks the audio side as arrived.
         */
        void setAudioPending(boolean audioPending)
        {
            this.audioState = audioPending;
            if (!this.audioState) {
                this.audioDirty = true;
            }
        }

        void setVideoPending(boolean videoPending)
        {
            this.videoState = videoPending;
            if (!this.videoState) {
                this.videoDirty = true;
            }
        }

        // Returns true when the other side has already arrived (or is not pending);
        // otherwise records the arrival of this side.
        synchronized boolean tryToggle(boolean checkAudio)
        {
            if (checkAudio) {
                if (this.videoDirty) {
                    // After a match, a side that is still pending must arrive again, while a side
                    // that is not pending stays counted as arrived for the next pair.
                    this.videoDirty = !this.videoState;
                    this.audioDirty = !this.audioState;
                    return true;
                }
                this.audioDirty = true;
            } else {
                if (this.audioDirty) {
                    this.audioDirty = !this.audioState;
                    this.videoDirty = !this.videoState;
                    return true;
                }
                this.videoDirty = true;
            }
            return false;
        }
    }

}
