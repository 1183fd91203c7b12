/*
 * Drives a SurfaceDecoder across a timeline of clips and cut segments, using a TimelineCursor to
 * map timeline time to positions in each clip's source file. The wrapped callback shifts each
 * decoded frame's timestamp onto the timeline. It drops frames outside the current segment or
 * before minPts and forwards the rest to the caller's listener. At a segment's end the cursor's
 * code decides whether to seek to the next cut in the open file, reopen the decoder on the next
 * clip and decode up to the target, or report end of stream. The seeking and switching flags
 * silence end-of-stream and stop callbacks while those transitions run.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.encoder;

import android.media.MediaCodec;
import android.util.Log;
import android.view.Surface;

import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.CodecMonitor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.SurfaceDecoder;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FrameExtractor {
    private static final String TAG = "FrameExtractor";
    /**
     * Fair lock held across the clip switch in applySeekResult; the extract methods acquire it
     * briefly, so they block until a running switch finishes.
     */
    private final Lock lock = new ReentrantLock(true);
    private final TimelineCursor cursor;
    private final int lastIndex;
    private final SurfaceDecoder decoder;
    private final CodecMonitor.CodecListener frameCallback = new CodecMonitor.CodecListener() {
        @Override
        public boolean shouldRenderFrame(MediaCodec.BufferInfo bufferInfo) {
            // lastPts keeps the raw file timestamp, which the extract methods compare with
            // cursor.sourceIn.
            lastPts = bufferInfo.presentationTimeUs;
            // Timeline time = file pts + segmentStart - sourceOut; with segmentStart 5 s and
            // sourceOut 2 s, a file frame at 3 s becomes 6 s.
            bufferInfo.presentationTimeUs += cursor.segmentStart;
            bufferInfo.presentationTimeUs -= cursor.sourceOut;
            currentPts = bufferInfo.presentationTimeUs;
            if (bufferInfo.presentationTimeUs < cursor.segmentStart) {
                return false;
            }
            // Past the segment end, lastPts becomes sourceIn + segmentStart, which is at least
            // sourceIn when segmentStart is not negative, so the next extract call runs
            // end-of-segment handling.
            if (bufferInfo.presentationTimeUs > cursor.segmentEnd) {
                lastPts = cursor.sourceIn + cursor.segmentStart;
                return false;
            }
            // minPts is -1 outside extractUntil, so this check passes every frame then; inside it,
            // frames more than 10 ms before the target are decoded but not rendered.
            boolean filtered = currentPts >= minPts;
            return filtered && listener.shouldRenderFrame(bufferInfo);
        }

        @Override
        public void onFrameRendered(MediaCodec.BufferInfo bufferInfo) {
            listener.onFrameRendered(bufferInfo);
        }

        @Override
        public void onEndOfStream() {
            // Seeks and clip switches drive the decoder themselves, so an end of stream reported
            // during them is ignored.
            if (seeking || switching)
                return;
            lastPts = -1;
            // Code 4 means no further segment; any other code goes to applySeekResult. During
            // extractUntil, setting currentPts to the full duration lets the wait loop end instead
            // of reporting end of stream.
            int rt = cursor.handleEndOfSegment();
            if (rt == 4) {
                if (extracting)
                    currentPts = cursor.getDuration();
                else
                    listener.onEndOfStream();
            } else
                applySeekResult(rt);
        }

        @Override
        public void onDecoderStopped() {
            // A switch releases the decoder itself, so its stop is swallowed; otherwise failed is
            // cleared and the extract methods return true afterwards.
            if (switching)
                return;
            failed = false;
            listener.onDecoderStopped();
        }

        @Override
        public void onError(String error) {
            listener.onError(error);
        }

        @Override
        public void onResolutionChanged(int width, int height, int rotation) {
            listener.onResolutionChanged(width, height, rotation);
        }
    };
    private final CodecMonitor.CodecListener listener;
    private long lastPts;
    private long currentPts;
    private long minPts = -1;
    private boolean failed;
    private boolean seeking;
    private boolean switching = false;
    private boolean extracting;

    public FrameExtractor(Timeline timeline, Surface surface, CodecMonitor.CodecListener listener) {
        this.listener = listener;
        this.seeking = false;
        this.lastIndex = timeline.segmentCount() - 1;
        this.cursor = new TimelineCursor(timeline);
        this.decoder = new SurfaceDecoder(surface, frameCallback);
    }

    /**
     * Returns true only for a target inside the current cut, which stops decoder output and seeks
     * within the open file. A target in another cut or clip goes through applySeekResult and
     * returns false even when that works. Calls made during a clip switch are refused.
     */
    public boolean seekTo(long cumulativeTimeInUs) {
        lastPts = 0;
        if (switching) {
            Log.w(TAG, "seekTo: seek called while switching");
            return false;
        }
        seeking = true;
        int rt = cursor.seekTo(cumulativeTimeInUs);
        if (rt == 1) {
            drainDecoder();
            long wait = cursor.takePosition();
            decoder.seek(wait);
            seeking = false;
            return true;
        } else {
            applySeekResult(rt);
            seeking = false;
            return false;
        }
    }

    /**
     * Opens the cursor's pending clip and seeks to its cut's sourceOut; failed stays true until
     * the decoder reports a stop.
     */
    public void prepare() throws IOException {
        lastPts = -1;
        failed = true;
        decoder.open(new File(cursor.advanceClip().getPath()));
        decoder.seek(cursor.sourceOut);
    }

    public void release() {
        decoder.release();
        Log.i(TAG, "Video encoder released");
    }

    /**
     * Decodes one step; once the raw timestamp has reached the cut's sourceIn, runs the same
     * end-of-segment handling as a decoder end of stream.
     */
    public boolean extractSingleFrame() {
        decoder.decodeOne();
        try {
            lock.lock();
            if (switching)
                Log.w(TAG, "extractSingleFrame: called while switching");
        } finally {
            lock.unlock();
        }
        if (lastPts < cursor.sourceIn)
            return !failed;
        frameCallback.onEndOfStream();
        return !failed;
    }

    /**
     * Advances the decoder until a timeline timestamp reaches endPosition or 600 ms pass; a
     * NullPointerException from the decoder also ends the loop. With endPosition 2,000,000 µs,
     * minPts is 1,990,000, so only frames from then on reach the listener.
     */
    private boolean extractUntil(long endPosition) {
        extracting = true;
        minPts = endPosition - 10 * 1000;
        currentPts = -1;
        long deadline = System.currentTimeMillis() + 600;
        do {
            try {
                decoder.advance();
            } catch (NullPointerException e) {
                e.printStackTrace();
                break;
            }
        } while (System.currentTimeMillis() <= deadline && currentPts < endPosition);
        minPts = -1;
        extracting = false;
        try {
            lock.lock();
            if (switching)
                Log.w(TAG, "extractSingleFrame: called while switching");
        } finally {
            lock.unlock();
        }
        if (lastPts < cursor.sourceIn)
            return !failed;
        frameCallback.onEndOfStream();
        return !failed;
    }

    private void drainDecoder() { decoder.stopOutput(); }

    /**
     * Code 2 stays in the open file: the cursor commits the new cut and the decoder seeks to the
     * stored position. Any other code reopens the decoder on the next clip under the lock with
     * switching set, decodes toward time 0, stops output, then seeks and decodes toward the stored
     * position.
     */
    private void applySeekResult(int rt) {
        if (rt == 2) {
            cursor.advanceClip();
            cursor.advanceCut();
            decoder.stopOutput();
            decoder.seek(cursor.takePosition());
        } else {
            try {
                lock.lock();
                switching = true;
                decoder.release();
                cursor.advanceCut();
                cursor.advanceClip();
                try {
                    decoder.open(new File(cursor.advanceClip().getPath()));
                    extractUntil(0);
                    drainDecoder();
                    decoder.seek(cursor.takePosition());
                    extractUntil(cursor.takePosition());
                } catch (IOException | InvalidParameterException e) {
                    e.printStackTrace();
                    failed = false;
                    listener.onEndOfStream();
                }
            } finally {
                lock.unlock();
                switching = false;
            }
        }
    }
}
