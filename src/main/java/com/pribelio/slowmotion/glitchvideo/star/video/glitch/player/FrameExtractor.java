/*
 * Plays a timeline through one surface decoder, walking its cut segments in order with a
 * SegmentNavigator. The decoder calls back into decoderCallback for every decoded frame, where
 * decoder times are turned into timeline times and frames outside the active segment or before a
 * seek target are dropped. At the end of a segment it asks the navigator what comes next: it
 * re-seeks within the same file, reopens the decoder on another clip, or reports end of stream.
 * The switching and seekInProgress flags stop end-of-stream and decoder-stop events from firing
 * while a transition is under way. start must run before frames are pulled with
 * extractSingleFrame.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

import android.media.MediaCodec;
import android.util.Log;
import android.view.Surface;

import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.Timeline;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FrameExtractor {
    private static final String TAG = "FrameExtractor";
    /**
     * Fair lock held for the whole decoder reopen in handleSwitch. A caller on another thread that
     * reaches the lock in extractSingleFrame waits until the switch has finished.
     */
    private final Lock lock = new ReentrantLock(true);
    /**
     * True only while handleSwitch releases and reopens the decoder, so the decoder's own stop and
     * end events in that window are ignored.
     */
    private boolean switching = false;
    private final SegmentNavigator sequencer;
    private final SurfaceDecoder renderer;
    private final CodecMonitor.CodecListener listener;
    private final CodecMonitor.CodecListener decoderCallback = new CodecMonitor.CodecListener() {
        @Override
        public boolean shouldRenderFrame(MediaCodec.BufferInfo bufferInfo) {
            lastPresentationTime = bufferInfo.presentationTimeUs;
            // Maps a decoder time to a timeline time. For example, with segmentStart 2,000,000,
            // sourceOffset 500,000 and a decoder time of 600,000, the result is 2,100,000. A
            // decoder time of 400,000 gives 1,900,000, which is below segmentStart, so the frame
            // is dropped.
            bufferInfo.presentationTimeUs += sequencer.segmentStart;
            bufferInfo.presentationTimeUs -= sequencer.sourceOffset;
            currentPresentationTime = bufferInfo.presentationTimeUs;
            if (bufferInfo.presentationTimeUs < sequencer.segmentStart)
                return false;

            if (bufferInfo.presentationTimeUs > sequencer.segmentEnd) {
                // Pushes lastPresentationTime past sourceDuration so the check after decoding in
                // extractSingleFrame or extractFrameAt triggers the end-of-segment handling.
                lastPresentationTime = sequencer.sourceDuration + sequencer.segmentStart;
                return false;
            }

            // targetTimeUs stays -1 outside extractFrameAt, so every in-segment frame passes then;
            // during a frame seek only frames at or after the target reach the listener.
            if (currentPresentationTime >= targetTimeUs) {
                return listener.shouldRenderFrame(bufferInfo);
            }

            return false;
        }

        @Override
        public void onFrameRendered(MediaCodec.BufferInfo bufferInfo) {
            listener.onFrameRendered(bufferInfo);
        }

        @Override
        public void onEndOfStream() {
            // Segment changes are driven here, except while a seek or a switch is rewiring the
            // decoder.
            if (!seekInProgress && !switching) {
                lastPresentationTime = -1;
                int upcomingLayer = sequencer.handleEndOfSegment();
                // Codes 1 to 3 from the navigator mean another segment is queued, and 4 means the
                // timeline has nothing left.
                if (upcomingLayer != 4)
                    handleSwitch(upcomingLayer);
                else
                    if(seekingFrame)
                        currentPresentationTime = sequencer.getTotalDuration();
                    else
                        listener.onEndOfStream();
            }
        }

        @Override
        public void onDecoderStopped() {
            // handleSwitch releases the decoder on purpose, so that stop must not clear extracting
            // or reach the listener.
            if (!switching) {
                extracting = false;
                listener.onDecoderStopped();
            }
        }

        @Override
        public void onError(String errorMsg) {
            listener.onError(errorMsg);
        }

        @Override
        public void onResolutionChanged(int newWidth, int newHeight, int aspectRatio) {
            listener.onResolutionChanged(newWidth, newHeight, aspectRatio);
        }
    };
    private final int lastClipIndex;
    private boolean extracting;
    private long lastPresentationTime;
    private long targetTimeUs = -1;
    private long currentPresentationTime;
    private boolean seekingFrame;
    private boolean seekInProgress;

    public FrameExtractor(Timeline sequence, Surface outputSurface, CodecMonitor.CodecListener listener) {
        this.listener = listener;
        seekInProgress = false;
        lastClipIndex = sequence.segmentCount() - 1;

        sequencer = new SegmentNavigator(sequence);
        renderer = new SurfaceDecoder(outputSurface, decoderCallback);
    }

    /**
     * Returns true when the target lies in the active segment and the open decoder only needs a
     * flush and seek; returns false when handleSwitch had to move to another segment or clip.
     */
    public boolean seekTo(long targetUs) {
        lastPresentationTime = 0;
        if (switching) {
            Log.w(TAG, "seekTo: seek called while switching");
            return false;
        }
        seekInProgress = true;

        int upcomingLayer = sequencer.seekTo(targetUs);
        if (upcomingLayer == 1) {
            stopRendering();
            long targetPosition = sequencer.consumePosition();
            renderer.seek(targetPosition);
            seekInProgress = false;
            return true;
        } else {
            handleSwitch(upcomingLayer);
            seekInProgress = false;
            return false;
        }
    }

    public void start() throws IOException {
        // -1 keeps the end-of-segment check from firing before the first frame has been decoded.
        lastPresentationTime = -1;
        extracting = true;
        Clip nextClip = sequencer.commitCurrentClip();
        renderer.open(new File(nextClip.getPath()));
        renderer.seek(sequencer.sourceOffset);
    }

    public void release() {
        renderer.release();
        Log.i(TAG, "Video encoder released");
    }

    public boolean extractSingleFrame() {
        renderer.decodeOne();
        try {
            lock.lock();

            if (switching) {
                Log.w(TAG, "extractSingleFrame: called while switching");
            }
        } finally {
            lock.unlock();
        }

        // Segment end is detected here from the last frame time, after the decode step, in
        // addition to the decoder's own end-of-stream event.
        if (lastPresentationTime >= sequencer.sourceDuration)
            decoderCallback.onEndOfStream();

        // True means extraction has stopped, either through a decoder stop or a failed switch.
        return !extracting;
    }

    // Decodes until the requested position is reached or 600 ms have passed.
    private boolean extractFrameAt(long positionMicroSeconds) {
        seekingFrame = true;
        // Lowers the gate by 10 ms so a frame just before the target still renders; for a position
        // of 1,000,000 the gate is 990,000. The loop runs until a frame reaches the position or
        // the 600 ms budget is used up.
        targetTimeUs = positionMicroSeconds - 10000;
        currentPresentationTime = -1;
        long targetTime = System.currentTimeMillis() + 600;
        do {
            try {
                renderer.advance();
            } catch (NullPointerException e) {
                e.printStackTrace();
                break;
            }
        } while (System.currentTimeMillis() <= targetTime && currentPresentationTime < positionMicroSeconds);
        targetTimeUs = -1;

        seekingFrame = false;
        try {
            lock.lock();
            if (switching) {
                Log.w(TAG, "extractSingleFrame: called while switching");
            }
        } finally {
            lock.unlock();
        }

        if (lastPresentationTime >= sequencer.sourceDuration)
            decoderCallback.onEndOfStream();

        return !extracting;
    }


    private void stopRendering() {
        renderer.stopOutput();
    }

    private void handleSwitch(int upcomingLayer) {
        // Code 2 means the next segment is in the same clip, so the open decoder is kept and only
        // flushed and moved to the new source position.
        if (upcomingLayer == 2) {
            sequencer.commitCurrentClip();
            sequencer.refreshSegment();
            renderer.stopOutput();
            renderer.seek(sequencer.consumePosition());
        } else {
            try {
                lock.lock();
                // Other codes need a different file, so the decoder is released and reopened under
                // the lock with switching set.
                switching = true;
                renderer.release();
                sequencer.refreshSegment();
                sequencer.commitCurrentClip();
                try {
                    Clip nextClip = sequencer.commitCurrentClip();
                    renderer.open(new File(nextClip.getPath()));
                    extractFrameAt(0);
                    stopRendering();
                    renderer.seek(sequencer.consumePosition());
                    extractFrameAt(sequencer.consumePosition());
                } catch (IOException | InvalidParameterException e) {
                    e.printStackTrace();
                    // A clip that cannot be opened ends playback rather than leaving the decoder
                    // half set up.
                    extracting = false;
                    listener.onEndOfStream();
                }
            } finally {
                lock.unlock();
                switching = false;
            }
        }
    }
}
