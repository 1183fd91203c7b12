/*
 * Captures stereo 16-bit microphone PCM on its own thread and hands each block to an AudioSink,
 * stamped with a microsecond clock that leaves out paused time. When the flavour map names a
 * background track, an AudioDecoder decodes it alongside (onSample stores each decoded block) and
 * a looping MediaPlayer plays it aloud; decoded track samples then go to writeMixed instead of the
 * raw mic samples going to writeRecorded. Call order: construct, startRecording once, pause and
 * resume as needed, then stopRecording, which joins the thread. The thread itself releases the
 * player, decoder, sink and recorder on its way out.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.AudioDecoder;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.SegmentAudioExtractor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AssetExtractor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class AudioRecorder implements SegmentAudioExtractor.ExtractorListener, Runnable {

    private AudioRecord recorder;
    private AudioDecoder extractor;
    private MediaPlayer player;

    private final Thread thread;

    private AudioSink sink;

    /**
     * An all-zero block passed as the mic part of writeMixed when only the track is sent.
     */
    private final short[] silenceBuffer = new short[2048];
    /**
     * Reused target for converting decoded bytes to shorts; run resizes it to match each decoded
     * block.
     */
    private short[] shortBuffer = new short[1024];
    private byte[] encodedBuffer;
    /**
     * Both volumes are fixed in the constructor: 1.0 and 100 with a source, 0.0 and 0 without.
     */
    private final float recordVolume;
    private final int fileVolume;

    /**
     * Volatile because the caller's thread, the recording thread and the decoder callback each
     * read or write these flags.
     */
    private volatile boolean running = true;
    private volatile boolean paused = false;
    private volatile boolean dataReady = false;
    private boolean hasSource = false;

    /**
     * Start offset into the background track, in microseconds.
     */
    private long startPositionUs;
    private long lastTimeUs = -1L;

    private static int[] sampleRates = new int[]{ };
    private static final String logTag = "AudioRecorder";

    /**
     * Builds the recorder and the optional track source but does not start the thread;
     * startRecording does that.
     */
    public AudioRecorder(AudioSink sink, HashMap<String, Object> flavour) {
        try {
            // The flavour value is in milliseconds, so 1500 becomes 1,500,000 µs; a missing key
            // fails the Integer unboxing with a NullPointerException and leaves the offset at 0.
            startPositionUs = (long) (Integer) flavour.get("track_start_position") * 1000L;
        } catch (NullPointerException e) {
            startPositionUs = 0L;
        }
        this.sink = sink;

        // Create raw sample buffer from mic
        final int bufferSize = AudioRecord.getMinBufferSize(
                44100,
                AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        // Uses the platform's minimum buffer size for 44.1 kHz stereo 16-bit as the recording
        // buffer.
        recorder = new AudioRecord(
                MediaRecorder.AudioSource.MIC,
                44100,
                AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize);
        // If the mic setup did not initialize, createRecorder tries alternative configurations
        // instead.
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder = createRecorder();
        }

        // hasSource starts true and prepareSource clears it on every path that yields no usable
        // file; the volumes below depend on the result.
        lastTimeUs = -1L;
        hasSource = true;

        prepareSource(flavour);

        if (hasSource) {
            fileVolume = 100;
            recordVolume = 1.0F;
        } else {
            fileVolume = 0;
            recordVolume = 0.0F;
        }

        // The thread runs this object's run method and stays idle until startRecording calls
        // start.
        thread = new Thread(this, "AudioRecThrd");
    }

    /**
     * Tries each rate in sampleRates with 8- and 16-bit encodings and mono and stereo layouts,
     * returning the first AudioRecord that reports STATE_INITIALIZED, or null if none does.
     */
    private AudioRecord createRecorder() {
        AudioRecord recorder = null;

        for (int rate : sampleRates) {
            for (short audioFormat : new short[]{ AudioFormat.ENCODING_PCM_8BIT, AudioFormat.ENCODING_PCM_16BIT }) {
                for (short channelConfig : new short[]{ AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO }) {
                    try {
                        Log.d(logTag, "Attempting rate " + rate + "Hz, bits: " + audioFormat + ", channel: " + channelConfig);
                        int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);

                        if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                            recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, rate, channelConfig, audioFormat, bufferSize);
                            if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
                                return recorder;
                        }
                    } catch (Exception e) {
                        Log.e(logTag, rate + "Exception, keep trying.", e);
                    }
                }
            }
        }

        return null;
    }

    /**
     * An Integer value is a raw resource id: -1 means no track, and any other id is copied to
     * bgTrack.mp4 under the asset base path. A String value is used as a file path, and any other
     * type or an absent key means no source.
     */
    private void prepareSource(HashMap<String, Object> flavour) {
        File source = null;
        if (flavour.get("FLAVOUR_AUDIO_PATH") instanceof Integer) {
            int resId = (Integer) flavour.get("FLAVOUR_AUDIO_PATH");
            if (resId == -1) {
                hasSource = false;
            } else {
                try {
                    source = new File(AssetExtractor.getBasePath() + AssetExtractor.viztunesDir, "bgTrack.mp4");
                    GlitchStarUtils.copyRawResource(source, resId);
                } catch (IOException e) {
                    hasSource = false;
                    e.printStackTrace();
                }
            }
        } else if (flavour.get("FLAVOUR_AUDIO_PATH") instanceof String) {
            if (flavour.get("FLAVOUR_AUDIO_PATH").toString() != null) {
                source = new File(flavour.get("FLAVOUR_AUDIO_PATH").toString());
            } else {
                hasSource = false;
            }
        } else {
            hasSource = false;
        }

        // The decoder and the MediaPlayer are both moved to startPositionUs so the audible track
        // and the decoded samples begin at the same point.
        if (hasSource) {
            extractor = new AudioDecoder(this, 0);
            try {
                extractor.open(source);
                // An IOException from open or seek is only printed, and hasSource stays true.
                extractor.seek(startPositionUs);
            } catch (IOException e) {
                e.printStackTrace();
            }
            player = MediaPlayer.create(AADazzleApplication.getAppContext(), Uri.fromFile(source));
            // MediaPlayer takes milliseconds, so 1,500,000 µs becomes 1500.
            player.seekTo((int) (startPositionUs / 1000L));
            player.setLooping(true);
        }
    }

    /**
     * Starts capture before launching the thread so the first read in run already has data coming
     * in.
     */
    public void startRecording() {
        recorder.startRecording();
        paused = false;
        thread.start();
    }

    /**
     * The thread sees the flag at the top of its next loop and waits; the decode pump in run also
     * stops because it checks !paused.
     */
    public void pauseRecording() {
        paused = true;
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Clears the flag before notifying, so the thread's check under the same lock cannot miss the
     * wake-up.
     */
    public void resumeRecording() {
        paused = false;
        synchronized (thread) {
            thread.notify();
        }
        if (player != null) {
            player.start();
        }
    }

    /**
     * Clears running, wakes a paused thread, then blocks until run has finished releasing
     * everything.
     */
    public void stopRecording() {
        running = false;
        synchronized (thread) {
            thread.notify();
        }

        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // This local mic buffer hides the field of the same name, which is why the field is
        // written as this.shortBuffer below.
        final short[] shortBuffer = new short[2048];
        final PauseClock clock = new PauseClock();

        if (player != null) {
            player.start();
        }

        while (running) {
            // markStart records when the pause began and addPause adds the waited span, so
            // timestamps skip the pause; a 2 s pause removes 2,000,000 µs from later values.
            if (paused) {
                clock.markStart();
                try {
                    synchronized (thread) {
                        // The flags are checked again under the lock, so a resume or stop that ran
                        // between the check above and this point does not leave the thread
                        // waiting.
                        if (paused && running) {
                            thread.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                clock.addPause();
                if (!running) {
                    break;
                }
            }

            // Drives the decoder until onSample sets dataReady, or until a stop or pause
            // interrupts the pump.
            if (hasSource) {
                dataReady = false;
                while (!dataReady && running && !paused) {
                    extractor.extract();
                }
            }

            // The timestamp is taken before the blocking read, so it marks when the read began.
            lastTimeUs = clock.elapsedMicros();
            // read returns the number of shorts read or a negative error code; on an error code
            // the block is skipped.
            int amountRead = recorder.read(shortBuffer, 0, 2048);
            if (amountRead >= 0 && sink != null) {
                if (hasSource) {
                    if (encodedBuffer != null) {
                        // Decoded blocks can change size with the request size; for example, 8192
                        // bytes need 4096 shorts, so the buffer is reallocated when the length
                        // changes.
                        if (this.shortBuffer.length != (encodedBuffer.length >> 1)) {
                            this.shortBuffer = new short[encodedBuffer.length >> 1];
                        }
                        // With a source the constructor set fileVolume to 100, so the decoded
                        // track, scaled by recordVolume 1.0, is sent as the buffer argument and
                        // silence as the samples.
                        if (fileVolume == 100) {
                            short[] input = GlitchStarUtils.scaleSamples(
                                    GlitchStarUtils.bytesToShorts(encodedBuffer, this.shortBuffer), recordVolume);
                            sink.writeMixed(silenceBuffer, lastTimeUs, input);
                        } else {
                            short[] sample1 = GlitchStarUtils.scaleSamples(shortBuffer, 1f - recordVolume);
                            short[] sample2 = GlitchStarUtils.scaleSamplesByPercent(
                                    GlitchStarUtils.bytesToShorts(encodedBuffer, this.shortBuffer), fileVolume);
                            sink.writeMixed(sample1, lastTimeUs, sample2);
                        }
                    }
                } else {
                    // Without a source the raw mic samples go straight to the sink, with no byte
                    // buffer.
                    sink.writeRecorded(shortBuffer, lastTimeUs, null);
                }
            }
        }

        // This cleanup runs on the recording thread after the loop exits, ending with the
        // recorder's stop and release.
        if (player != null) {
            player.stop();
        }
        if (player != null) {
            player.release();
        }
        if (extractor != null) {
            extractor.stop();
        }
        if (sink != null) {
            sink.release();
        }

        recorder.stop();
        recorder.release();
        Log.v(logTag, "Audio recorder released");
    }

    @Override
    public void onSample(byte[] sample, int offset, int length, long timeStamp, int flags) {
        encodedBuffer = sample;
        dataReady = true;
    }

    @Override
    public void onSegmentEnd() {
    }

    @Override
    public void onOutputBuffer(int index) {
    }

    @Override
    public void onFormatChanged(MediaFormat format) {
    }

    @Override
    public void onEndOfStream() {
        extractor.seek(0L);
    }

    /**
     * Sets the decoder's request size: the char codes '1' and '2' give 2048 and 8192, and any
     * other value gives 4096. It does nothing without a source.
     */
    public void setQuality(int value) {
        if (!hasSource) {
            return;
        }
        if ('1' == value) {
            extractor.setRequestSize(2048);
        } else if ('2' == value) {
            extractor.setRequestSize(8192);
        } else {
            extractor.setRequestSize(4096);
        }
    }

    /**
     * Receiver for captured audio; the recording thread calls release once it stops.
     */
    public interface AudioSink {

        void writeRecorded(short[] samples, long timeUs, byte[] buffer);

        void writeMixed(short[] samples, long timeUs, short[] buffer);

        void release();
    }

    /**
     * elapsedMicros is the monotonic nanoTime in microseconds minus the total paused time; each
     * markStart must be followed by one addPause.
     */
    private static final class PauseClock {

        private long startNanos = 0;
        private long pausedMicros = 0;

        PauseClock() {
        }

        void markStart() {
            startNanos = System.nanoTime();
        }

        void addPause() {
            pausedMicros += (System.nanoTime() - startNanos) / 1000L;
        }

        long elapsedMicros() {
            return (System.nanoTime() / 1000L) - pausedMicros;
        }
    }
}
