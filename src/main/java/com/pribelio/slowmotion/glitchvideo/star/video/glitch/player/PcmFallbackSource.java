package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

/**
 * Stands in for the audio decoder of a clip that has no audio track: it emits silent 16-bit stereo
 * 44.1 kHz frames with source timestamps until the clip's duration is reached.
 */
public class PcmFallbackSource {
    private final long durationUs;
    private final SegmentAudioExtractor.ExtractorListener listener;
    private long positionUs;
    private byte[] frame = new byte[4096];

    public PcmFallbackSource(long durationUs, SegmentAudioExtractor.ExtractorListener listener) {
        this.durationUs = durationUs;
        this.listener = listener;
    }

    public void seek(long positionUs) {
        this.positionUs = Math.max(0, positionUs);
    }

    /**
     * Bytes per emitted frame; 4096 bytes are 1024 stereo samples, 23219 us.
     */
    public void setRequestSize(int size) {
        if (size > 0 && size != frame.length) {
            frame = new byte[size];
        }
    }

    public void emitFrames(int count) {
        for (int i = 0; i < count; i++) {
            if (positionUs >= durationUs) {
                listener.onEndOfStream();
                return;
            }
            listener.onSample(frame, 0, frame.length, positionUs, 0);
            listener.onSegmentEnd();
            positionUs += frame.length / 4 * 1000000L / 44100;
        }
    }
}
