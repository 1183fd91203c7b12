/*
 * Mixes up to three decoded PCM streams into one output: the primary audio from an
 * AudioSegmentPlayer over a Timeline, an optional looping background track, and an optional clip
 * that plays once. Decoding is pulled synchronously: each fill method clears the shared volatile
 * dataReady flag and keeps calling extract or advance until a listener stores a chunk and sets the
 * flag again. mixNextChunk converts the chunks to 16-bit samples and scales primary by 100 -
 * mixRatio and the background by mixRatio (or a clip by 50). It passes both to the AudioSink with
 * the primary timestamp, then reports that time to AudioVideoSync. start must run before
 * mixNextChunk or seek, since it creates the primary source; reconfigure swaps the background and
 * drops the clip.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.encoder;

import android.media.MediaFormat;
import android.util.Log;

import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AssetExtractor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.SegmentAudioExtractor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.playback.AudioSink;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;

class DualTrackMixer {
    private static final String TAG = "DualTrackMixer";
    /**
     * Join buffers: scratchBuffer holds the first of two chunks, and scratchDoubleBuffer the
     * joined pair when bufferSize calls for doubled chunks.
     */
    private final byte[] scratchBuffer = new byte[4096];
    private final byte[] scratchDoubleBuffer = new byte[8192];
    /**
     * Reused conversion targets, reallocated only when a chunk's byte length changes.
     */
    private short[] primaryShorts = new short[2048];
    private short[] secondaryShorts = new short[2048];
    private AudioSegmentPlayer audioSource;
    private int bufferSize;
    /**
     * Shared by all three listeners and set from their callbacks; a fill loop treats any set as
     * its data arriving, so each loop clears it before extracting.
     */
    private volatile boolean dataReady;
    /**
     * Set by resolveAudioFile rather than by decoder creation; cleared again if preparing the
     * background throws InvalidParameterException.
     */
    private boolean hasSecondary;
    private byte[] primaryBytes;
    private byte[] secondaryBytes;
    private byte[] clipBytes;
    private final AudioSink renderer;
    private AudioTrackDecoder secondaryDecoder;
    private AudioTrackDecoder clipDecoder;
    private final AudioVideoSync controller;
    /**
     * Background length from trackStartUs to the end of the file; seek uses it as the loop period.
     */
    private long trackDuration;
    /**
     * Background start offset in µs, converted from track_start_position given in ms.
     */
    private long trackStartUs;
    private volatile long primaryTimestamp;
    private final SegmentAudioExtractor.ExtractorListener primaryListener = new SegmentAudioExtractor.ExtractorListener() {
        @Override
        public void onSample(byte[] byteArray, int bytesInBuffer, int maxSize, long presentationTimeUs, int streamId) {
            DualTrackMixer.this.primaryBytes = byteArray;
            DualTrackMixer.this.primaryTimestamp = presentationTimeUs;
            DualTrackMixer.this.dataReady = true;
        }

        @Override
        public void onEndOfStream() {
            // End of primary is passed on, and dataReady is set so a waiting drainPrimary loop can
            // exit; primaryBytes still holds the previous chunk.
            DualTrackMixer.this.outputListener.onEndOfStream();
            DualTrackMixer.this.dataReady = true;
        }

        @Override
        public void onFormatChanged(MediaFormat newFormat) {
        }

        @Override
        public void onSegmentEnd() {
        }

        @Override
        public void onOutputBuffer(int streamId) {
            // Teardown of the primary stream's decoder is forwarded; the other two listeners
            // ignore it.
            DualTrackMixer.this.outputListener.onOutputBuffer(streamId);
        }
    };
    // Background track decoder; fills secondaryBytes.
    private final SegmentAudioExtractor.ExtractorListener secondaryListener = new SegmentAudioExtractor.ExtractorListener() {
        @Override
        public void onSample(byte[] byteArray, int bytesInBuffer, int maxSize, long presentationTimeUs, int streamId) {
            // The background's own timestamp is dropped; the mix follows the primary timestamp
            // only.
            DualTrackMixer.this.secondaryBytes = byteArray;
            DualTrackMixer.this.dataReady = true;
        }

        @Override
        public void onFormatChanged(MediaFormat newFormat) {
        }

        @Override
        public void onSegmentEnd() {
        }

        @Override
        public void onEndOfStream() {
        }

        @Override
        public void onOutputBuffer(int streamId) {
        }
    };
    // Audio clip decoder; fills clipBytes.
    // Plays once: when it hits EOS it is stopped and set to null.
    private final SegmentAudioExtractor.ExtractorListener clipListener = new SegmentAudioExtractor.ExtractorListener() {
        @Override
        public void onSample(byte[] byteArray, int bytesInBuffer, int maxSize, long presentationTimeUs, int streamId) {
            DualTrackMixer.this.clipBytes = byteArray;
            DualTrackMixer.this.dataReady = true;
        }

        @Override
        public void onEndOfStream() {
            // One-shot playback: stop and drop the clip decoder.
            DualTrackMixer.this.clipDecoder.stop();
            DualTrackMixer.this.clipDecoder = null;
            DualTrackMixer.this.dataReady = true;
            DualTrackMixer.this.renderer.notifyPaused();
        }

        @Override
        public void onFormatChanged(MediaFormat newFormat) {
        }

        @Override
        public void onSegmentEnd() {
        }

        @Override
        public void onOutputBuffer(int streamId) {
        }
    };
    private final SegmentAudioExtractor.ExtractorListener outputListener;
    // Volume mix ratio 0-100. 0 = all primary (video audio), 100 = all secondary (background track).
    private int mixRatio = 50;
    private boolean skipToggle = false;

    DualTrackMixer(SegmentAudioExtractor.ExtractorListener outputListener, AudioSink renderer, AudioVideoSync controller, HashMap<String, Object> config) {
        this.outputListener = outputListener;
        // SEEK_VALUE must be present here, because a missing value fails unboxing with a
        // NullPointerException that this constructor does not catch, unlike reconfigure.
        this.mixRatio = ((Integer) config.get("SEEK_VALUE")).intValue();
        this.renderer = renderer;
        this.hasSecondary = false;
        this.controller = controller;
        try {
            // Given in milliseconds: 1500 becomes 1,500,000 µs, and a missing value means starting
            // at 0.
            this.trackStartUs = ((Integer) config.get("track_start_position")).intValue() * 1000L;
        } catch (NullPointerException e) {
            this.trackStartUs = 0L;
        }
    }

    void applyConfig(HashMap<String, Object> config) {
        this.renderer.applyConfig(config);
    }

    void prepareClip(File clipFile) {
        // A clip already playing is stopped and replaced, so only one clip plays at a time.
        if (this.clipDecoder != null) {
            this.clipDecoder.stop();
        }
        this.clipDecoder = new AudioTrackDecoder(this.clipListener);
        try {
            this.clipDecoder.prepare(clipFile);
        } catch (InvalidParameterException e) {
            Log.e(TAG, "Failed to create audio clip extractor");
            e.printStackTrace();
        }
    }

    public void play() {
        this.controller.resetAudio();
    }

    void stopRendering() {
        this.renderer.releaseFilter();
    }

    public void seek(long positionUs) {
        // The background wraps around its own length: with trackStartUs 2,000,000, trackDuration
        // 10,000,000 and positionUs 13,000,000 it seeks to 2,000,000 + 3,000,000 = 5,000,000. A
        // trackDuration of 0 throws ArithmeticException, which is logged and leaves the background
        // where it was.
        this.audioSource.seekTo(positionUs);
        if (this.secondaryDecoder != null) {
            try {
                long offsetUs = positionUs % this.trackDuration;
                this.secondaryDecoder.seekTo(this.trackStartUs + offsetUs);
            } catch (ArithmeticException e) {
                e.printStackTrace();
            }
        }
    }

    // 49 selects a half-size buffer, 50 a double-size one, anything else the default.
    void setBufferSize(int effectId) {
        try {
            switch (effectId) {
                case 49:
                    this.bufferSize = 2048;
                    return;
                case 50:
                    this.bufferSize = 8192;
                    return;
                default:
                    this.bufferSize = 4096;
                    return;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    void reconfigure(HashMap<String, Object> config) {
        try {
            // Missing values fall back to a start of 0 and a ratio of 50.
            this.trackStartUs = ((Integer) config.get("track_start_position")).intValue() * 1000L;
        } catch (NullPointerException e) {
            this.trackStartUs = 0L;
        }
        try {
            this.mixRatio = ((Integer) config.get("SEEK_VALUE")).intValue();
        } catch (NullPointerException e2) {
            this.mixRatio = 50;
        }
        // Both decoders are stopped, so a playing clip also ends here.
        if (this.clipDecoder != null) {
            this.clipDecoder.stop();
            this.clipDecoder = null;
        }
        if (this.secondaryDecoder != null) {
            this.secondaryDecoder.stop();
            this.secondaryDecoder = null;
        }
        // resolveAudioFile also updates hasSecondary, which mixNextChunk reads.
        File bgFile = resolveAudioFile(config);
        if (bgFile != null) {
            if (this.secondaryDecoder != null) {
                this.secondaryDecoder.stop();
                this.secondaryDecoder.release();
            }
            // Unlike the one built in start, this background decoder reports stream id 0.
            this.secondaryDecoder = new AudioTrackDecoder(this.secondaryListener);
            try {
                this.secondaryDecoder.prepare(bgFile);
                // The loop period excludes the skipped lead-in before trackStartUs.
                this.trackDuration = EffectsPlayer.readDurationUs(bgFile.getAbsolutePath()) - this.trackStartUs;
                // Background playback begins at its start offset.
                this.secondaryDecoder.seekTo(this.trackStartUs);
            } catch (InvalidParameterException e3) {
                this.secondaryDecoder.release();
                this.secondaryDecoder = null;
                this.hasSecondary = false;
                e3.printStackTrace();
            }
        }
    }

    void stopClip() {
        if (this.clipDecoder != null) {
            this.clipDecoder.stop();
            this.clipDecoder = null;
        }
    }

    void start(Timeline timeline, HashMap<String, Object> config) {
        this.audioSource = new AudioSegmentPlayer(timeline, this.primaryListener);
        // resolveAudioFile must run before the hasSecondary check, because it is what sets the
        // flag.
        File bgFile = resolveAudioFile(config);
        if (this.hasSecondary) {
            this.secondaryDecoder = new AudioTrackDecoder(this.secondaryListener, 1);
            try {
                this.secondaryDecoder.prepare(bgFile);
                this.trackDuration = EffectsPlayer.readDurationUs(bgFile.getAbsolutePath()) - this.trackStartUs;
            } catch (InvalidParameterException e) {
                this.secondaryDecoder.release();
                this.secondaryDecoder = null;
                this.hasSecondary = false;
                e.printStackTrace();
            }
        }
        try {
            // An IOException from opening the primary decoder is only logged.
            this.audioSource.openDecoder();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    void mixNextChunk() {
        // Mix ratio for the secondary track; a playing clip overrides it with 50.
        int ratio = mixRatio;
        try {
            // At bufferSize 8192 every other call returns here without output, and the calls that
            // go on pull two background or clip chunks.
            if (skipFrame()) {
                return;
            }
            drainPrimary();
            // bufferSize 2048 pulls two primary chunks and joins them in scratchDoubleBuffer,
            // doubling the primary side.
            if (this.bufferSize == 2048) {
                int len = this.primaryBytes.length;
                try {
                    System.arraycopy(this.primaryBytes, 0, this.scratchBuffer, 0, len);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                drainPrimary();
                try {
                    System.arraycopy(this.scratchBuffer, 0, this.scratchDoubleBuffer, 0, len);
                } catch (ArrayIndexOutOfBoundsException e2) {
                    e2.printStackTrace();
                }
                try {
                    System.arraycopy(this.primaryBytes, 0, this.scratchDoubleBuffer, len, this.primaryBytes.length);
                } catch (ArrayIndexOutOfBoundsException e3) {
                    e3.printStackTrace();
                }
                this.primaryBytes = this.scratchDoubleBuffer;
            }
            short[] bg = null;
            if (this.hasSecondary) {
                // The background is still pulled while a clip plays, so its position keeps
                // advancing; the clip's bytes then take its place at ratio 50.
                fillSecondary();
                if (this.clipDecoder != null) {
                    fillClip();
                    this.secondaryBytes = this.clipBytes;
                    ratio = 50;
                }
                // bufferSize 8192 joins two background or clip chunks into scratchDoubleBuffer.
                if (this.bufferSize == 8192) {
                    int len2 = this.secondaryBytes.length;
                    System.arraycopy(this.secondaryBytes, 0, this.scratchBuffer, 0, len2);
                    fillSecondary();
                    if (this.clipDecoder != null) {
                        fillClip();
                        this.secondaryBytes = this.clipBytes;
                    }
                    System.arraycopy(this.scratchBuffer, 0, this.scratchDoubleBuffer, 0, len2);
                    System.arraycopy(this.secondaryBytes, 0, this.scratchDoubleBuffer, len2, this.secondaryBytes.length);
                    this.secondaryBytes = this.scratchDoubleBuffer;
                }
                if (this.secondaryShorts.length != this.secondaryBytes.length / 2) {
                    Log.d(TAG, "readSampleFromFile: mSecondaryData size changed " + this.secondaryShorts.length);
                    this.secondaryShorts = new short[this.secondaryBytes.length / 2];
                }
                // With mixRatio 80 the background keeps 80 percent of its level here, while
                // pushToRenderer scales primary to 20.
                bg = GlitchStarUtils.scaleSamplesByPercent(GlitchStarUtils.bytesToShorts(this.secondaryBytes, this.secondaryShorts), ratio);
            } else if (this.clipDecoder != null) {
                // With no background, a clip alone is mixed at 50 against the primary; at
                // bufferSize 8192 two clip chunks are merged into a new array.
                fillClip();
                if (this.bufferSize == 8192) {
                    int len3 = this.clipBytes.length;
                    System.arraycopy(this.clipBytes, 0, this.scratchBuffer, 0, len3);
                    fillClip();
                    byte[] mergedB = new byte[this.clipBytes.length + len3];
                    System.arraycopy(this.scratchBuffer, 0, mergedB, 0, len3);
                    System.arraycopy(this.clipBytes, 0, mergedB, len3, this.clipBytes.length);
                    this.clipBytes = mergedB;
                }
                if (this.secondaryShorts.length != this.clipBytes.length / 2) {
                    Log.d(TAG, "readSampleFromFile: mSecondaryData size changed " + this.secondaryShorts.length);
                    this.secondaryShorts = new short[this.clipBytes.length / 2];
                }
                bg = GlitchStarUtils.scaleSamplesByPercent(GlitchStarUtils.bytesToShorts(this.clipBytes, this.secondaryShorts), 50);
            }
            // bg stays null when neither a background nor a clip is active.
            pushToRenderer(bg);
        } catch (IllegalStateException | NullPointerException e4) {
            e4.printStackTrace();
        }
    }

    void release() {
        if (this.audioSource != null) {
            // Decoders are stopped rather than released here, so their listener references stay
            // set.
            this.audioSource.pause();
        }
        if (this.secondaryDecoder != null) {
            this.secondaryDecoder.stop();
            this.secondaryDecoder = null;
        }
        if (this.clipDecoder != null) {
            this.clipDecoder.stop();
            this.clipDecoder = null;
        }
    }

    private void fillSecondary() {
        // When extract reports end or failure, the background is sought to 0 and decoding goes on,
        // so the loop ends only once a listener sets dataReady.
        this.dataReady = false;
        this.secondaryBytes = null;
        while (!this.dataReady) {
            if (this.secondaryDecoder.extract()) {
                this.secondaryDecoder.seekTo(0L);
            }
        }
    }

    private void fillClip() {
        // dataReady is cleared even when no clip exists. The clip's own onEndOfStream stops it and
        // sets dataReady, which ends this loop; the extract result is only logged.
        this.dataReady = false;
        if (this.clipDecoder == null) {
            return;
        }
        while (!this.dataReady) {
            if (this.clipDecoder.extract()) {
                Log.i(TAG, "Finished playing audio clip");
            }
        }
    }

    private void pushToRenderer(short[] bg) {
        // Primary shorts are resized to half the byte length, since each 16-bit sample takes two
        // bytes.
        if (this.primaryShorts.length != this.primaryBytes.length / 2) {
            Log.i(TAG, "readSampleFromFile: mPrimaryData size changed " + this.primaryShorts.length);
            this.primaryShorts = new short[this.primaryBytes.length / 2];
        }
        // With mixRatio 30 the primary keeps 70 percent of its level.
        short[] primary = GlitchStarUtils.scaleSamplesByPercent(GlitchStarUtils.bytesToShorts(this.primaryBytes, this.primaryShorts), 100 - this.mixRatio);
        // Both sides go out stamped with the primary time, and the controller is then told that
        // same time.
        this.renderer.process(primary, this.primaryTimestamp, bg);
        this.controller.syncAudioFrame(this.primaryTimestamp);
    }

    private void drainPrimary() {
        // advance returning true means the primary is exhausted; the IllegalStateException thrown
        // is caught by mixNextChunk, so that call sends nothing.
        this.dataReady = false;
        while (!this.dataReady) {
            if (this.audioSource.advance()) {
                throw new IllegalStateException("eof");
            }
        }
    }

    private boolean skipFrame() {
        // Alternates true and false on successive calls only while bufferSize is 8192; other sizes
        // never skip.
        if (this.bufferSize == 8192) {
            if (this.skipToggle) {
                this.skipToggle = false;
                return true;
            }
            this.skipToggle = true;
            return false;
        }
        return false;
    }

    /**
     * Resolves the background audio file from a config value.
     * Accepts a raw resource ID (Integer), copied to a local file, or a file path (String).
     * Returns null if neither is present or the resource value is -1.
     */
    private File resolveAudioFile(HashMap<String, Object> config) {
        // Sets hasSecondary as a side effect, and a missing value or one of any other type clears
        // the flag. The raw resource is copied over bgTrack.mp4 on every call, and the file is
        // returned even when the copy fails.
        if (config.get("FLAVOUR_AUDIO_PATH") instanceof Integer) {
            int resId = ((Integer) config.get("FLAVOUR_AUDIO_PATH")).intValue();
            if (resId == -1) {
                this.hasSecondary = false;
                return null;
            }
            this.hasSecondary = true;
            File file = null;
            try {
                file = new File(AssetExtractor.getBasePath() + AssetExtractor.viztunesDir, "bgTrack.mp4");
                GlitchStarUtils.copyRawResource(file, resId);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return file;
        } else if (config.get("FLAVOUR_AUDIO_PATH") instanceof String) {
            if (config.get("FLAVOUR_AUDIO_PATH").toString() != null) {
                this.hasSecondary = true;
                return new File(config.get("FLAVOUR_AUDIO_PATH").toString());
            }
            this.hasSecondary = false;
            return null;
        } else {
            this.hasSecondary = false;
            return null;
        }
    }
}
