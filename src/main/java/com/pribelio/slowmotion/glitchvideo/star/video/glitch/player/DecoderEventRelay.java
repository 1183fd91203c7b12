/*
 * Receives events from both the audio extraction thread and the video renderer and turns paired
 * events into single player callbacks. The seek, pause and release handshakes each use a
 * SeekState. The audio side reports with tryComplete(true) and the video side with
 * tryComplete(false), and the player is told only when the second report arrives. End of stream
 * from either side goes through one synchronized method and is suppressed while a flush is in
 * progress.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

final class DecoderEventRelay implements AudioExtractionThread.ExtractionListener, VideoRenderer.RenderCallback {
    private static final String TAG = "DecoderEventRelay";

    private final SeekState seekState;
    private final SeekState pauseState;
    private final SeekState releaseState;
    private final AvSynchronizer syncClock;
    private final PlayerListener playerCallback;
    /**
     * Set by markFlushing and cleared only by onFlushComplete. While it is set, frames render
     * without syncing and end of stream is not reported.
     */
    private volatile boolean flushing;

    DecoderEventRelay(PlayerListener callback, AvSynchronizer clock) {
        this.playerCallback = callback;
        this.syncClock = clock;
        seekState = new SeekState();
        pauseState = new SeekState();
        releaseState = new SeekState();
        flushing = false;
    }

    void markFlushing(boolean state) {
        // A false argument leaves the flag unchanged.
        if (state) {
            flushing = true;
        }
    }

    void setPlaybackActive(boolean isActive) {
        seekState.setActive(isActive);
        pauseState.setActive(isActive);
        releaseState.setActive(isActive);
    }

    void setPlaybackReady(boolean isReady) {
        seekState.setReady(isReady);
        pauseState.setReady(isReady);
        releaseState.setReady(isReady);
    }

    /**
     * A pending flag records that one side has reported, so the next report from the other side
     * completes. setReady(false) arms pendingStart, letting a lone start report complete;
     * setActive(false) arms pendingEnd, letting a lone end report complete.
     */
    private static class SeekState {
        private boolean ready;
        private boolean active;
        private boolean pendingStart;
        private boolean pendingEnd;

        void setActive(boolean b) {
            active = b;
            if (!b) pendingEnd = true;
        }

        void setReady(boolean b) {
            ready = b;
            if (!b) pendingStart = true;
        }

        // Completes once both the start and the end side have been reported.
        synchronized boolean tryComplete(boolean isStart) {
            // Trace with ready and active both true: a start report finds pendingStart false, sets
            // pendingEnd and returns false. The following end report finds pendingEnd set,
            // completes, and resets both flags to false for the next pair. Reports in the reverse
            // order complete the same way.
            boolean completed = false;
            if (isStart) {
                if (pendingStart) {
                    pendingStart = !ready;
                    pendingEnd = !active;
                    completed = true;
                } else {
                    pendingEnd = true;
                }
            } else {
                if (pendingEnd) {
                    pendingEnd = !active;
                    pendingStart = !ready;
                    completed = true;
                } else {
                    pendingStart = true;
                }
            }
            return completed;
        }
    }

    @Override
    public void onOutputBuffer(int texId) {
        // Sent when the audio decoder is released (AudioDecoder.releaseCodec), not for a rendered
        // frame: it is the start side of the release.
        if (releaseState.tryComplete(true)) {
            Log.i(TAG, "onReleaseDecoder: releasing playback");
            playerCallback.onPlayerReleased();
        }
    }

    @Override
    public boolean shouldRender(MediaCodec.BufferInfo bufferInfo) {
        // While flushing, every frame is rendered without asking the sync clock.
        if (!flushing) {
            return syncClock.syncFrame(bufferInfo.presentationTimeUs);
        }
        return true;
    }

    @Override
    public void onFrameAvailable(MediaCodec.BufferInfo bufferInfo) {
        playerCallback.onSyncFrameAvailable();
    }

    @Override
    public void onDecoderEos() {
        notifyEndOfStream();
    }

    private synchronized void notifyEndOfStream() {
        if (!flushing) {
            syncClock.resetDrift();
            playerCallback.onEosReached();
        }
    }

    @Override
    public void onDecoderReleased() {
        if (releaseState.tryComplete(false)) {
            Log.i(TAG, "onReleaseDecoder: releasing playback");
            playerCallback.onPlayerReleased();
        }
    }

    @Override
    public void onDecoderError(String error) {
        // Marks all three handshakes not ready, which arms their start side. It then reports the
        // error and counts it as the video side of a pause.
        setPlaybackReady(false);
        playerCallback.onErrorFromDecoder(error);
        onDecoderPaused();
    }

    @Override
    public void onResolutionChanged(int w, int h, int r) {
        playerCallback.onVideoResolutionChanged(w, h, r);
    }

    @Override
    public void onDecoderPaused() {
        if (pauseState.tryComplete(false)) {
            playerCallback.onMediaPaused();
        }
    }

    @Override
    public void onFlushComplete() {
        // The flush ends before the seek handshake is checked, so later frames are synced again
        // even if the audio side has not reported yet.
        flushing = false;
        if (seekState.tryComplete(false)) {
            syncClock.stopped = false;
            playerCallback.onMediaSeek();
        }
    }

    @Override
    public void onPaused() {
        if (pauseState.tryComplete(true)) {
            playerCallback.onMediaPaused();
        }
    }

    @Override
    public void onSeekComplete() {
        if (seekState.tryComplete(true)) {
            syncClock.stopped = false;
            playerCallback.onMediaSeek();
        }
    }

    void configureSilent(boolean isSilent) {

    }

    @Override
    public void onSegmentEnd() {

    }

    @Override
    public void onFormatChanged(MediaFormat mediaFormat) {

    }

    @Override
    public void onSample(byte[] data, int offsetInBuffer, int length, long timestampUs, int flags) {

    }

    @Override
    public void onEndOfStream() {
        notifyEndOfStream();
    }
}
