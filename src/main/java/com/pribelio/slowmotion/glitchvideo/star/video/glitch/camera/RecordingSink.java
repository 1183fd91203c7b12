/*
 * Bridges two audio paths. Encoder callbacks (onData, onFinished) go straight to the MovieEncoder
 * given at construction. Recorder callbacks (writeRecorded, writeMixed, release) go to an optional
 * PlaybackController set later through setTarget. While no target is set, those three recorder
 * callbacks do nothing. writeRecorded turns the near-end byte array into 16-bit samples before
 * forwarding it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.camera;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.AudioRecorder;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.MovieEncoder;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.PlaybackController;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audiofilter.AudioFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RecordingSink implements AudioFilter.Listener, AudioRecorder.AudioSink {
    private final MovieEncoder recorder;
    private PlaybackController target;
    /**
     * Reused conversion buffer: it starts at 2048 samples (4096 bytes) and is replaced whenever an
     * incoming near-end array has a different byte length.
     */
    private short[] audioBuffer = new short[2048];

    public RecordingSink(MovieEncoder recorder) {
        this.recorder = recorder;
    }

    public void setTarget(PlaybackController target) {
        this.target = target;
    }

    public void reset() {

    }

    @Override
    public void onData(byte[] samples, long timestamp, long bytes) {
        recorder.writeAudioFrame(samples, timestamp);
    }

    @Override
    public void onFinished() {
        recorder.stopRecording();
    }

    @Override
    public void writeRecorded(short[] farendAudio, long timestamp, byte[] nearendAudio) {
        if (target != null) {
            if (nearendAudio != null) {
                // Sizes the buffer to exactly half the byte count, because get below fills the
                // whole array. For example, a 1920-byte chunk gives 4096 != 1920, so a new
                // 960-sample array is made and kept for later chunks of the same size.
                if (audioBuffer.length * 2 != nearendAudio.length)
                    audioBuffer = new short[nearendAudio.length / 2];
                // Reads the bytes as little-endian 16-bit PCM; the same array instance is handed
                // to the target on every call with a given chunk size.
                ByteBuffer.wrap(nearendAudio).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(audioBuffer);
                target.writeAudio(farendAudio, timestamp, audioBuffer);
            } else
                target.writeAudio(farendAudio, timestamp, null);
        }
    }

    @Override
    public void writeMixed(short[] farend, long timestamp, short[] nearendAndFilter) {
        if (target != null)
            target.writeAudio(farend, timestamp, nearendAndFilter);
    }

    @Override
    public void release() {
        if (target != null)
            target.releaseFilter();
    }
}
