/*
 * Decodes the timeline's audio on its own thread and, for each primary sample, can mix in a
 * background file and an effect-specific clip before passing both to the encoder through
 * sendAudio. Decoders report through three listener objects, which store the latest sample in
 * shared volatile fields and set the shared bufferReady flag. The loop pumps one decoder at a time
 * until that flag turns true. After each pass, the clock-scaled timestamp goes to the
 * MovieGenerator, and updateClipTrack swaps the clip decoder when the timeline's overlay effect
 * changes. Either constructor starts the thread itself.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

import android.media.MediaFormat;
import android.util.Log;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;
import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.playback.AudioClock;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EffectCatalog;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.io.File;
import java.io.IOException;

/**
 * Pulls the timeline's audio, mixes in an optional background track and effect clip,
 * and hands the result to the encoder.
 */
class AudioPlaybackThread extends Thread {
    private static final String TAG = "AudioPlaybackThread";

    private volatile boolean running;
    private volatile boolean paused = false;
    /**
     * True once updateClipTrack has opened a clip for the current effect. It stays true after the
     * clip's own end closes the decoder, which is why the next effect change also checks clipTrack
     * for null.
     */
    private boolean clipLoaded = false;

    /**
     * Starting effect value; the first updateClipTrack call that sees any other id counts as a
     * change.
     */
    private int currentMode = 100;

    private final MovieGenerator audioListener;

    private final MovieEncoder outputSink;
    private final SegmentAudioExtractor primaryTrack;
    private AudioDecoder bgTrack;
    private final AudioClock clock;

    private long presentationTime;

    /**
     * Latest samples stored by the three callbacks; the loop reads each right after pumping its
     * decoder, so each holds whatever the last onSample stored.
     */
    private volatile byte[] mainBuffer;
    private volatile byte[] bgBuffer;
    private volatile byte[] clipBuffer;

    private final Timeline mediaSource;
    private final long startTimeUs;
    /**
     * Mix weight read once from the active flavour map at construction. The background or clip is
     * weighted by seekValue and the main track by 100 - seekValue.
     */
    private final int seekValue = ((Integer) AADazzleApplication.getmActiveFlavourInfo().get("SEEK_VALUE")).intValue();
    /**
     * Shared by all three callbacks. Each stage clears it before pumping its own decoder, so true
     * means that decoder has just delivered a sample; requestStop also sets it to release a pump
     * loop.
     */
    private volatile boolean bufferReady;
    private AudioDecoder clipTrack;

    private final SegmentAudioExtractor.ExtractorListener primaryCallback = new SegmentAudioExtractor.ExtractorListener() {
        @Override
        public void onOutputBuffer(int segmentIndex) {
            audioListener.requestFinish();
        }

        @Override
        public void onSegmentEnd() {
        }

        @Override
        public void onFormatChanged(MediaFormat mediaFormat) {
        }

        @Override
        public void onSample(byte[] data, int offsetInBuffer, int length, long timestampUs, int flags) {
            AudioPlaybackThread.this.bufferReady = true;
            AudioPlaybackThread.this.mainBuffer = data;
            AudioPlaybackThread.this.presentationTime = timestampUs;
        }

        @Override
        public void onEndOfStream() {
            // Setting bufferReady here ends the primary pump loop even though no new sample
            // arrived.
            AudioPlaybackThread.this.audioListener.enableRealtimeMode();
            AudioPlaybackThread.this.bufferReady = true;
        }
    };
    private final SegmentAudioExtractor.ExtractorListener bgCallback = new SegmentAudioExtractor.ExtractorListener() {
        @Override
        public void onOutputBuffer(int segmentIndex) {
        }

        @Override
        public void onSegmentEnd() {
        }

        @Override
        public void onFormatChanged(MediaFormat mediaFormat) {
        }

        @Override
        public void onSample(byte[] data, int offsetInBuffer, int length, long timestampUs, int flags) {
            AudioPlaybackThread.this.bufferReady = true;
            AudioPlaybackThread.this.bgBuffer = data;
        }

        @Override
        public void onEndOfStream() {
        }
    };
    private final SegmentAudioExtractor.ExtractorListener clipCallback = new SegmentAudioExtractor.ExtractorListener() {
        @Override
        public void onOutputBuffer(int segmentIndex) {
        }

        @Override
        public void onSegmentEnd() {
        }

        @Override
        public void onFormatChanged(MediaFormat mediaFormat) {
        }

        @Override
        public void onSample(byte[] data, int offsetInBuffer, int length, long timestampUs, int flags) {
            AudioPlaybackThread.this.bufferReady = true;
            AudioPlaybackThread.this.clipBuffer = data;
        }

        @Override
        public void onEndOfStream() {
            // The clip closes itself at its end and clears clipTrack, so later passes fall back to
            // background-only or main-only output.
            AudioPlaybackThread.this.clipTrack.stop();
            AudioPlaybackThread.this.clipTrack.close();
            AudioPlaybackThread.this.clipTrack = null;
        }
    };


    /**
     * Thread constructor.
     */
    AudioPlaybackThread(Timeline timeline, MovieEncoder encoder, MovieGenerator audioListener) {
        mediaSource = timeline;
        // Without a background track, playback starts at zero, and every pass takes the main-only
        // path unless an effect clip gets loaded.
        startTimeUs = 0;
        this.audioListener = audioListener;
        this.outputSink = encoder;
        primaryTrack = new SegmentAudioExtractor(timeline, primaryCallback);
        clock = new AudioClock();
        bgTrack = null;
        running = true;
        paused = false;
        start();
    }


    AudioPlaybackThread(Timeline editTimeline, File audioTrack, MovieEncoder encoder, MovieGenerator audioListener, long position) {
        mediaSource = editTimeline;
        this.startTimeUs = position;
        this.audioListener = audioListener;
        this.outputSink = encoder;
        primaryTrack = new SegmentAudioExtractor(editTimeline, primaryCallback);

        bgTrack = new AudioDecoder(bgCallback, 0);
        // The background file is opened and moved to the same start position as the timeline; if
        // that fails, bgTrack is cleared and the thread runs as if it had no background.
        try {
            bgTrack.open(audioTrack);
            bgTrack.seek(startTimeUs);
        } catch (IOException e) {
            e.printStackTrace();
            bgTrack.close();
            bgTrack = null;
        }

        clock = new AudioClock();
        running = true;
        Log.i(TAG, "Starting audio thread with bg track, " + audioTrack);
        start();
    }


    /**
     * Asks the audio playback thread to stop.  Returns immediately.
     * <p>
     * The actual work takes place in the context of the audio thread, so we allow anything
     * that is waiting on the thread to proceed.
     */
    void requestStop() {
        // When the thread is no longer alive, nothing else will run on it, so requestFinish is
        // called directly here.
        if (!isAlive()) {
            try {
                this.audioListener.requestFinish();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        running = false;
        // bufferReady true ends any pump loop, and the interrupt and notify end a pause wait; the
        // loop then sees running false and leaves through the finally block.
        bufferReady = true;
        this.interrupt();
        synchronized (primaryTrack) {
            primaryTrack.notify();
        }
    }

    /**
     * Pauses the playback thread.
     */
    void pause() {
        // Only sets the flag; the loop checks it at the top of its next pass, so the sample
        // already being processed is still sent.
        paused = true;
    }

    /**
     * Resumes a paused thread.
     */
    void resumePlayback() {
        // Clears paused and wakes the waiting loop.
        synchronized (primaryTrack) {
            paused = false;
            primaryTrack.notify();
        }
    }

    /**
     * Entry point for the thread.
     */
    @Override
    public void run() {
        try {
            // If preparation fails, the generator is switched to realtime mode and run returns
            // before the loop and its cleanup block.
            primaryTrack.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            audioListener.enableRealtimeMode();
            return;
        }

        try {
            clipLoaded = false;
            // Scratch array for turning background or clip bytes into 16-bit samples.
            short[] clipShorts = new short[4096];
            while (this.running) {
                if (this.paused) {
                    synchronized (primaryTrack) {
                        try {
                            // paused is checked again under the same lock that resumePlayback
                            // uses, so a resume that arrives between the outer check and the wait
                            // is not lost.
                            if (this.paused) {
                                primaryTrack.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Any wake-up, including an interrupt, clears paused.
                        paused = false;
                    }
                    if (!this.running) {
                        break;
                    }
                }

                try {
                    bufferReady = false;
                    // advance() returning true is treated as end of stream. The
                    // IllegalStateException skips mixing and sending for this pass and is logged
                    // by the catch below, while updateClipTrack still runs.
                    while (!bufferReady) {
                        if (primaryTrack.advance()) {
                            throw new IllegalStateException("eof");
                        }
                    }

                    if (!running) {
                        break;
                    }

                    if (bgTrack != null) {
                        bufferReady = false;

                        // The background track loops: at its end it is seeked back to zero, and
                        // pumping continues until it delivers a sample.
                        while (!bufferReady) {
                            if (bgTrack.extract()) {
                                Log.e(TAG, "Background track reached end of stream");
                                bgTrack.seek(0L);
                            }
                        }

                        if (!running) {
                            break;
                        }

                        if (clipTrack != null) {
                            bufferReady = false;
                            while (!bufferReady) {
                                // At the clip's end the pump stops without a new sample, so
                                // clipBuffer keeps its previous contents.
                                if (clipTrack.extract()) {
                                    Log.e(TAG, "clip track reached end of stream");
                                    break;
                                }
                            }

                            if (!running) {
                                break;
                            }
                            // While a clip is loaded, its sample takes the place of the background
                            // sample for this pass.
                            bgBuffer = clipBuffer;
                        }

                        if (bgBuffer != null) {

                            if (clipShorts.length != 2 * bgBuffer.length) {
                                // There are two bytes per 16-bit sample, so the scratch array gets
                                // half as many shorts as the buffer has bytes.
                                clipShorts = new short[bgBuffer.length / 2];
                            }

                            // The two weights sum to 100: with seekValue 30, the main track is
                            // applied at 70 and the background or clip at 30.
                            byte voiceDSamples[] = AudioProcessor.applyVolume(mainBuffer, 100 - seekValue);
                            short[] scaledShorts = GlitchStarUtils.scaleSamplesByPercent(AudioProcessor.bytesToShorts(bgBuffer, clipShorts), seekValue);

                            sendAudio(voiceDSamples, scaledShorts, presentationTime);
                        }
                    } else if (clipTrack != null) {
                        bufferReady = false;
                        while (!bufferReady) {
                            if (clipTrack.extract()) {
                                Log.e(TAG, "clip track reached end of stream");
                                break;
                            }
                        }

                        if (!running) {
                            break;
                        }

                        if (clipShorts.length != 2 * clipBuffer.length) {
                            clipShorts = new short[clipBuffer.length / 2];
                        }
                        // Without a background track, the main samples pass unscaled and only the
                        // clip is weighted by seekValue.
                        short[] scaledShorts = GlitchStarUtils.scaleSamplesByPercent(AudioProcessor.bytesToShorts(clipBuffer, clipShorts), seekValue);

                        sendAudio(mainBuffer, scaledShorts, presentationTime);
                    } else {
                        // With neither extra track, only the main samples are sent, with null as
                        // the second stream.
                        sendAudio(mainBuffer, null, presentationTime);
                    }

                    long time;
                    // The sync time is scaled by the clock, whose mode applySpeedEffect picks per
                    // effect.
                    time = clock.scale(presentationTime);
                    audioListener.updateSyncTime(time);
                } catch (IllegalStateException e) {
                    Log.v(TAG, "IllegalStateException: audioReachedEndOfStream ");
                }

                // Runs on every pass, including passes that ended at end of stream, and uses the
                // last timestamp the primary callback stored.
                updateClipTrack(presentationTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
            audioListener.onError("unknown " + e.getMessage());
        } finally {
            // Decoders are stopped and released whether the loop ends normally or with an error.
            try {
                if (bgTrack != null) {
                    bgTrack.stop();
                    bgTrack.close();
                }
                if (clipTrack != null) {
                    clipTrack.stop();
                    clipTrack.close();
                }
                primaryTrack.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the timeline's overlay effect at the timestamp. On a change it tells the encoder,
     * closes any clip it had loaded, and opens the effect's audio file when the id appears in the
     * listed array. The result says whether a clip is loaded; a missing file or a failed open
     * leaves clipTrack null and returns false. Repeated calls with the same effect do nothing.
     */
    boolean updateClipTrack(long timeStamp) {

        int newEffect = mediaSource.getOverlayEffectAt(timeStamp);

        if (newEffect != currentMode) {
            currentMode = newEffect;
            outputSink.setEffect(currentMode);

            if (clipLoaded) {
                clipLoaded = false;
                if (clipTrack != null) {
                    clipTrack.stop();
                    clipTrack.close();
                    clipTrack = null;
                }
            }

            // Effects listed here come with their own audio clip.
            for (int i : GlitchStarUtils.emptyIntArray) {
                if (newEffect == i) {
                    try {
                        File clip = new File((String) EffectCatalog.getFilterById(newEffect).get("FLAVOUR_AUDIO_PATH"));
                        // A missing file is turned into an IOException so it takes the same
                        // cleanup path as a failed open.
                        if (!clip.exists()) {
                            throw new IOException(clip.getAbsolutePath() + " not exists");
                        }

                        clipTrack = new AudioDecoder(clipCallback);
                        clipTrack.open(clip);
                        clipLoaded = true;

                    } catch (IOException e) {
                        e.printStackTrace();
                        if (clipTrack != null) {
                            clipTrack.close();
                            clipTrack = null;
                        }
                    }
                    break;
                }
            }
        }

        return clipLoaded;
    }


    void sendAudio(byte[] rawAudio, short[] processedAudio, long muxerPresentationTime) {
        // Once the generator reports finished, samples are dropped instead of sent.
        if (audioListener.finished) {
            return;
        }
        outputSink.processAudioFrame(rawAudio, muxerPresentationTime, processedAudio);
    }

    /**
     * Effect 49, 50 and any other value each map to a clock mode and a decoder request size.
     * Exceptions, including a null decoder, are ignored. The two try blocks are kept separate so
     * that a missing clip does not skip the background setting.
     */
    void applySpeedEffect(int effectId) {

        try {
            switch (effectId) {
                // If clipTrack is null, the NullPointerException comes after clock.setMode, so the
                // clock mode still changes without a clip.
                case 49:
                    clock.setMode(2);
                    clipTrack.setRequestSize(2048);
                    break;
                case 50:
                    clock.setMode(0);
                    clipTrack.setRequestSize(8192);
                    break;
                default:
                    clock.setMode(1);
                    clipTrack.setRequestSize(4096);
            }
        } catch (Exception ignore) {
        }

        try {
            switch (effectId) {
                case 49:
                    bgTrack.setRequestSize(2048);
                    break;
                case 50:
                    bgTrack.setRequestSize(8192);
                    break;
                default:
                    bgTrack.setRequestSize(4096);
            }
        } catch (Exception ignore) {
        }
    }
}
