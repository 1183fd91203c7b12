/*
 * Streams decoded audio from a timeline of clips one segment at a time, converting decoder
 * timestamps to timeline time before passing samples to an ExtractorListener. An AudioDecoder, or
 * a PcmFallbackSource when useFallback is set, reports through the private decoderCallback, which
 * trims samples to the current segment and, at a segment's end, asks the SegmentNavigator what to
 * do next. prepare must run before the caller starts pumping advance. seekTo either repositions
 * the active source within the segment or restarts the decoder. The seeking and switching flags
 * are shared with the callback and suppress end-of-stream and output-buffer forwarding while the
 * decoder is being repositioned or replaced.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

import android.media.MediaFormat;
import android.util.Log;

import com.obnevex.multimedia.timeline.Timeline;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

public class SegmentAudioExtractor {
    private static final String TAG = "SegmentAudioExtractor";

    private final SegmentNavigator segmentInfo;
    private final ExtractorListener outputListener;
    private AudioDecoder decoder;
    private PcmFallbackSource fallback;
    /**
     * Last decoder timestamp seen; advance compares it with sourceDuration to detect the segment's
     * end, and it is set to -1 while an end is being handled.
     */
    private long segmentPosition;
    private final int lastTrackIndex;
    private boolean seeking;
    private boolean switching;
    private boolean releaseExpected;
    private boolean endOfInput;
    private boolean useFallback;

    SegmentAudioExtractor(final Timeline timeline,
                          ExtractorListener listener) {
        super();
        lastTrackIndex = timeline.segmentCount() - 1;
        outputListener = listener;
        switching = false;

        segmentInfo = new SegmentNavigator(timeline);
        // decoderCallback is a field initializer, so it is already assigned when this body runs
        // even though it is declared further down.
        decoder = new AudioDecoder(decoderCallback, 0);
    }

    public void seekTo(long position) {
        segmentPosition = 0;
        // A seek requested while the decoder is being replaced is dropped, although
        // segmentPosition has already been reset.
        if (switching) {
            Log.w(TAG, "seekTo: seek called while switching");
            return;
        }
        seeking = true;
        int result;
        result = segmentInfo.seekTo(position);
        // A result of 1 means the target lies in the current segment, so only the active source is
        // repositioned; any other code goes to restartDecoder.
        if (result == 1) {
            if (useFallback) {
                fallback.seek(position);
            } else {
                decoder.seek(segmentInfo.consumePosition());
            }
            seeking = false;
        } else {
            restartDecoder(result);
            seeking = false;
        }
    }

    void prepare() throws IOException {
        String path = segmentInfo.commitCurrentClip().getPath();
        long position = segmentInfo.refreshSegment().getSourceOut();
        // The decoder opens at the segment's source-out point, and the fallback, sized to the
        // clip's video duration, is placed at the same point.
        decoder.open(new File(path));
        decoder.seek(position);
        fallback = new PcmFallbackSource(EffectsPlayer.getVideoDuration(path), outputListener);
        fallback.seek(position);
        // advance returns false until onOutputBuffer or a failed reopen clears this flag.
        endOfInput = true;
    }

    boolean advance() {
        if (useFallback)
            return advanceFallback();

        decoder.extract();
        // onSample pushes segmentPosition past sourceDuration once a sample falls beyond
        // segmentEnd, which ends the segment here.
        if (segmentPosition >= segmentInfo.sourceDuration) {
            //end of segment has been reached.
            Log.e(TAG, "Audio reached end of segment " + segmentPosition + ">=" + segmentInfo.sourceDuration);
            decoderCallback.onEndOfStream();
        }

        return !endOfInput;
    }

    private boolean advanceFallback() {
        fallback.emitFrames(1);
        if (segmentPosition >= segmentInfo.sourceDuration) {
            Log.e(TAG, "Audio reached end of segment " + segmentPosition + ">=" + segmentInfo.sourceDuration);
            decoderCallback.onEndOfStream();
        }
        return !endOfInput;
    }

    void release() {
        decoder.stop();
    }

    private void restartDecoder(int type) {
        // Code 2 re-reads the clip and segment and seeks the existing decoder; any other code
        // stops it and opens a new decoder on the committed clip.
        if (type == 2) {
            //simple seek
            segmentInfo.commitCurrentClip();
            segmentInfo.refreshSegment();
            decoder.seek(segmentInfo.consumePosition());
        } else {
            try {
                // switching stays true until the finally block, so callbacks from the stopped
                // decoder are ignored and seekTo is refused in the meantime.
                switching = true;
                decoder.stop();
                segmentInfo.refreshSegment();
                segmentInfo.commitCurrentClip();
                try {
                    segmentPosition = 0;
                    decoder = new AudioDecoder(decoderCallback, 0);
                    decoder.open(new File(segmentInfo.commitCurrentClip().getPath()));
                    decoder.seek(segmentInfo.consumePosition());
                } catch (IOException | InvalidParameterException e) {
                    e.printStackTrace();
                    // If the next clip cannot be opened, the listener is told the stream has ended
                    // instead of an exception being thrown.
                    endOfInput = false;
                    outputListener.onEndOfStream();
                }
            } finally {
                switching = false;
            }

        }
    }

    private final ExtractorListener decoderCallback = new ExtractorListener() {

        @Override
        public void onSample(byte[] pcm, int offset, int length, long presentationTimeUs, int flags) {
            segmentPosition = presentationTimeUs;
            // Maps source time to timeline time, e.g. pts 5000000 with segmentStart 2000000 and
            // sourceOffset 4000000 gives 3000000; samples at or before segmentStart are dropped.
            long localTime = presentationTimeUs + segmentInfo.segmentStart - segmentInfo.sourceOffset;
            if (localTime > segmentInfo.segmentEnd) {
                //stop at the end of current segment
                Log.d(TAG, "reached end of segment lets step out");
                segmentPosition = segmentInfo.sourceDuration + segmentInfo.segmentStart;
            } else if (localTime > segmentInfo.segmentStart) {
                outputListener.onSample(pcm, offset, length, localTime, flags);
            }

        }

        @Override
        public void onSegmentEnd() {
            outputListener.onSegmentEnd();
        }

        @Override
        public void onFormatChanged(MediaFormat newFormat) {
            outputListener.onFormatChanged(newFormat);
        }

        @Override
        public void onEndOfStream() {
            // End reports caused by stopping or seeking the decoder are ignored.
            if (!seeking && !switching) {

                //audio segment reached end of all sources, need to jump to next source
                segmentPosition = -1;
                int extractSource = segmentInfo.handleEndOfSegment();
                // Code 4 ends the whole timeline; any other code is handled by restartDecoder, as
                // in seekTo.
                if (extractSource == 4/*EOF*/) {
                    outputListener.onEndOfStream();
                } else {
                    restartDecoder(extractSource);
                }
            }
        }

        @Override
        public void onOutputBuffer(int index) {
            // While releaseExpected is set, one buffer notification is swallowed.
            if (releaseExpected) {
                releaseExpected = false;
                Log.v(TAG, "DZAudioExtractor::onReleaseAudioDecoder");
            } else {
                if (!seeking && !switching) {
                    endOfInput = false;
                    outputListener.onOutputBuffer(index);
                }
            }
        }
    };

    /**
     * Implemented both by the private decoderCallback, which receives the decoder's output, and by
     * the consumer passed to the constructor.
     */
    public interface ExtractorListener {
        void onSample(byte[] pcm, int offset, int length, long presentationTimeUs, int flags);

        void onSegmentEnd();

        void onFormatChanged(MediaFormat newFormat);

        void onEndOfStream();

        void onOutputBuffer(int index);
    }

}
