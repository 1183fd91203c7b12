/*
 * Mixes up to three PCM sources into one output frame per renderSample call: the primary audio
 * built from a Timeline by SegmentAudioExtractor, plus an optional background track and an
 * optional overlay clip, both decoded by AudioDecoder. Each source is pulled synchronously. A wait
 * method clears the shared volatile ready flag and pumps its source until that source's listener
 * stores a buffer and sets the flag. The primary gets the percentage 100 - seekValue and the
 * secondary gets seekValue, or 50 for a clip; both then go to PlaybackController.writeAudio, and
 * the primary position syncs the AvSynchronizer. start must run before renderSample.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

import android.media.MediaFormat;
import android.util.Log;

import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.PlaybackController;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AssetExtractor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;

/**
 * Mixes the timeline audio with an optional background track or audio clip
 * and hands the result to the renderer.
 */

class TrackMixer {
    private final static String TAG = "TrackMixer";
    /**
     * Scratch space for joining two frames: the first frame waits in tmpBuffer (up to 4096 bytes),
     * and both are written into mixBuffer (8192 bytes). The primary join and the background join
     * never run in the same call because they need different windowSize values.
     */
    private final byte[] tmpBuffer = new byte[4096];
    private final byte[] mixBuffer = new byte[8192];
    private final AvSynchronizer clock;
    private boolean hasBgTrack;
    private AudioDecoder backgroundDecoder;
    private long durationUs;
    /**
     * Short views of the byte frames at half their byte length, reallocated whenever a frame size
     * changes.
     */
    private short[] secondaryShorts = new short[2048];
    private short[] primaryShorts = new short[2048];
    private byte[] primaryData;
    private byte[] secondaryData;
    private byte[] clipData;
    private SegmentAudioExtractor primarySource;
    private AudioDecoder clipDecoder;  // used if there is an overlay audio clip
    /**
     * Handshake flag: each listener's onSample sets it, and each wait loop clears it before
     * pumping its source.
     */
    private volatile boolean ready;
    /**
     * Timestamp of the latest primary frame, passed to writeAudio and to clock sync.
     */
    private volatile long positionUs;
    private PlaybackController renderer;
    /**
     * Percentage given to the background track; the primary gets 100 minus it.
     */
    private int seekValue = 50;
    private boolean skipToggle = false;
    /**
     * Frame grouping set by setBufferSize: 2048 joins two primary frames per call, 8192 joins two
     * secondary frames and renders only every other call, and any other value renders one frame of
     * each.
     */
    private int windowSize;
    /**
     * Offset into the background file in microseconds, converted from a millisecond value.
     */
    private long trackStartUs;
    private SegmentAudioExtractor.ExtractorListener outputListener;
    /**
     * Keeps the primary frame by reference, so renderSample copies it out before pumping again.
     * End of stream is forwarded to outputListener and also releases the wait loop.
     */
    private final SegmentAudioExtractor.ExtractorListener primaryListener = new SegmentAudioExtractor.ExtractorListener() {
        @Override
        public void onSample(byte[] samples, int offset, int length, long presentationTimeUs, int trackNum) {  //decoded audio as pcm bytes
            primaryData = samples;
            positionUs = presentationTimeUs;
            ready = true;
        }

        @Override
        public void onFormatChanged(MediaFormat format) {
        }

        @Override
        public void onSegmentEnd() {
        }

        @Override
        public void onEndOfStream() {
            outputListener.onEndOfStream();
            ready = true;
        }

        @Override
        public void onOutputBuffer(int trackId) {
            outputListener.onOutputBuffer(trackId);
        }
    };
    /**
     * Only samples matter here; the background's end is detected by drainSecondary through
     * extract's return value.
     */
    private final SegmentAudioExtractor.ExtractorListener secondaryListener = new SegmentAudioExtractor.ExtractorListener() {
        @Override
        public void onSample(byte[] samples, int offset, int length, long presentationTimeUs, int trackNum) {
            secondaryData = samples;
            ready = true;
        }

        @Override
        public void onFormatChanged(MediaFormat format) {
        }

        @Override
        public void onSegmentEnd() {
        }

        @Override
        public void onOutputBuffer(int trackId) {
        }

        @Override
        public void onEndOfStream() {
        }
    };
    /**
     * When the clip ends, its decoder is stopped and cleared so later renders skip the clip, and
     * the renderer is told the clip has finished.
     */
    private final SegmentAudioExtractor.ExtractorListener clipListener = new SegmentAudioExtractor.ExtractorListener() {
        @Override
        public void onSample(byte[] samples, int offset, int length, long presentationTimeUs, int trackNum) {
            clipData = samples;
            ready = true;
        }

        @Override
        public void onFormatChanged(MediaFormat format) {
        }

        @Override
        public void onSegmentEnd() {
        }

        @Override
        public void onOutputBuffer(int trackId) {
        }

        @Override
        public void onEndOfStream() {
            clipDecoder.stop();
            clipDecoder = null;
            ready = true;
            renderer.notifyAudioEnded();
        }
    };

    /**
     * hashMap must hold an Integer SEEK_VALUE, since unboxing a missing value throws.
     * track_start_position is in milliseconds, and a missing value gives 0.
     */
    TrackMixer(SegmentAudioExtractor.ExtractorListener listener, PlaybackController renderer,
               AvSynchronizer synchronizer, HashMap<String, Object> hashMap) {
        outputListener = listener;
        seekValue = (Integer) hashMap.get("SEEK_VALUE");
        this.renderer = renderer;
        hasBgTrack = false;
        clock = synchronizer;
        try {
            trackStartUs = (Integer) hashMap.get("track_start_position") * 1000L;
        } catch (NullPointerException e) {
            trackStartUs = 0;
        }
    }

    void pushSettings(HashMap<String, Object> map) {
        this.renderer.updateFilterId(map);
    }

    /**
     * Replaces any running clip. If opening throws, the clip decoder is closed and dropped, so
     * renderSample ignores it.
     */
    void loadClip(File audioClip) {
        if (clipDecoder != null) {
            clipDecoder.stop();
        }
        clipDecoder = new AudioDecoder(clipListener);
        try {
            clipDecoder.open(audioClip);
        } catch (IOException | InvalidParameterException e) {
            clipDecoder.close();
            clipDecoder = null;
            Log.e(TAG, "Failed to create audio clip extractor");
            e.printStackTrace();
        }
    }

    public void stopPlayback() {
        clock.endAudio();
    }

    void resetRenderer() {
        renderer.reset();
    }

    /**
     * The background wraps around its usable length and is offset by trackStartUs: with durationUs
     * 10 s, trackStartUs 2 s and a target of 25 s, it seeks to 7 s. A durationUs of zero throws
     * ArithmeticException, which is logged and leaves the background where it was.
     */
    public void seekTo(long positionUs) {
        primarySource.seekTo(positionUs);
        if (backgroundDecoder == null) return;
        try {
            positionUs %= durationUs;
            backgroundDecoder.seek(trackStartUs + positionUs);
        } catch (ArithmeticException ae) {
            ae.printStackTrace();
        }
    }

    void setSeekValue(int value) {
        seekValue = value;
    }

    /**
     * Only sets windowSize; renderSample reads it on each call, so a change applies from the next
     * frame.
     */
    void setBufferSize(int effectId) {
        try {
            switch (effectId) {
                case 49:
                    windowSize = 2048;
                    break;
                case 50:
                    windowSize = 8192;
                    break;
                default:
                    windowSize = 4096;
            }
        } catch (NullPointerException n) {
            n.printStackTrace();
        }
    }

    /**
     * Reads the start offset and SEEK_VALUE, defaulting to 0 and 50. It then stops the clip and
     * the current background and opens the new background at trackStartUs. durationUs becomes the
     * file length minus that offset, the span that seekTo wraps around. Without a resolved file,
     * playback goes on with no background.
     */
    void loadTrack(HashMap<String, Object> trackMixBundle) throws IOException {
        try {
            trackStartUs = (Integer) trackMixBundle.get("track_start_position") * 1000L;
        } catch (NullPointerException e) {
            trackStartUs = 0;
        }
        try {
            seekValue = (int) trackMixBundle.get("SEEK_VALUE");
        } catch (NullPointerException e) {
            seekValue = 50;
        }

        if (clipDecoder != null) {
            clipDecoder.stop();
            clipDecoder = null;
        }
        if (backgroundDecoder != null) {
            backgroundDecoder.stop();
            backgroundDecoder = null;
        }
        File bgTrack = resolveAudioFile(trackMixBundle);
        if (bgTrack != null) {
            if (backgroundDecoder != null) {
                backgroundDecoder.stop();
                backgroundDecoder.close();
            }
            backgroundDecoder = new AudioDecoder(secondaryListener);
            try {
                backgroundDecoder.open(bgTrack);
                durationUs = EffectsPlayer.getVideoDuration(bgTrack.getAbsolutePath()) - trackStartUs;
                backgroundDecoder.seek(trackStartUs);
            } catch (IOException | InvalidParameterException e) {
                backgroundDecoder.close();
                backgroundDecoder = null;
                e.printStackTrace();
            }
        }
    }

    void stopClip() {
        if (clipDecoder != null) {
            clipDecoder.stop();
            clipDecoder = null;
        }
    }

    /**
     * resolveAudioFile runs before the hasBgTrack check because it sets that flag. The background
     * decoder here uses track id 1. A failed prepare is only logged.
     */
    void start(Timeline timeline, HashMap<String, Object> trackMixBundle) {
        primarySource = new SegmentAudioExtractor(timeline, primaryListener);
        File bgTrack = resolveAudioFile(trackMixBundle);
        if (hasBgTrack) {
            backgroundDecoder = new AudioDecoder(secondaryListener, 1);
            try {
                backgroundDecoder.open(bgTrack);
                durationUs = EffectsPlayer.getVideoDuration(bgTrack.getAbsolutePath()) - trackStartUs;
            } catch (IOException | InvalidParameterException e) {
                backgroundDecoder.close();
                backgroundDecoder = null;
                hasBgTrack = false;
                e.printStackTrace();
            }
        }
        try {
            primarySource.prepare();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Produces one output frame. An IllegalStateException (including the eof thrown by
     * waitForPrimary) or a NullPointerException ends the call without rendering.
     */
    void renderSample() {
        short[] converted = null;
        int swapLevel = seekValue;
        try {
            if (toggleSkip()) return; // with the largest window every other call is skipped
            waitForPrimary();
            // The first primary frame is copied to tmpBuffer before the second wait, because the
            // source may hand back the same array refilled.
            if (windowSize == 2048) {  // read a second buffer and join both
                int l = primaryData.length;
                try {
                    System.arraycopy(primaryData, 0, tmpBuffer, 0, l);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                waitForPrimary();
                try {
                    System.arraycopy(tmpBuffer, 0, mixBuffer, 0, l);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                try {
                    System.arraycopy(primaryData, 0, mixBuffer, l, primaryData.length);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                primaryData = mixBuffer;
            }
            if (hasBgTrack && backgroundDecoder != null) {
                drainSecondary();
                // A running clip replaces the background frame just drained and is given a fixed
                // 50.
                if (clipDecoder != null) {
                    waitForClip();
                    secondaryData = clipData;
                    swapLevel = 50;
                }
                if (windowSize == 8192) {
                    int l = secondaryData.length;
                    System.arraycopy(secondaryData, 0, tmpBuffer, 0, l);
                    drainSecondary();
                    if (clipDecoder != null) {
                        waitForClip();
                        secondaryData = clipData;
                    }
                    System.arraycopy(tmpBuffer, 0, mixBuffer, 0, l);
                    System.arraycopy(secondaryData, 0, mixBuffer, l, secondaryData.length);
                    secondaryData = mixBuffer;
                }
                if (secondaryShorts.length != secondaryData.length / 2) {
                    secondaryShorts = new short[secondaryData.length / 2];
                }
                short[] processed = GlitchStarUtils.bytesToShorts(secondaryData, secondaryShorts);
                converted = GlitchStarUtils.scaleSamplesByPercent(processed, swapLevel);
            } else if (clipDecoder != null) {
                waitForClip();
                if (windowSize == 8192) {
                    int l = clipData.length;
                    System.arraycopy(clipData, 0, tmpBuffer, 0, l);
                    waitForClip();
                    byte[] tmpMix = new byte[clipData.length + l];
                    System.arraycopy(tmpBuffer, 0, tmpMix, 0, l);
                    System.arraycopy(clipData, 0, tmpMix, l, clipData.length);
                    clipData = tmpMix;
                }
                if (secondaryShorts.length != clipData.length / 2) {
                    Log.d(TAG, "readSampleFromFile: mSecondaryData size changed " + secondaryShorts.length);
                    secondaryShorts = new short[clipData.length / 2];
                }
                short[] processed = GlitchStarUtils.bytesToShorts(clipData, secondaryShorts);
                converted = GlitchStarUtils.scaleSamplesByPercent(processed, 50);
            }
            renderOutput(converted);
        } catch (IllegalStateException | NullPointerException i) {
            i.printStackTrace();
        }
    }

    void release() {
        if (primarySource != null) primarySource.release();
        if (backgroundDecoder != null) {
            backgroundDecoder.stop();
            backgroundDecoder = null;
        }
        if (clipDecoder != null) {
            clipDecoder.stop();
            clipDecoder = null;
        }
    }

    /**
     * Pumps the background until it delivers a frame. When extract reports the end, the track is
     * rewound to 0 so it loops.
     */
    private void drainSecondary() {
        ready = false;
        secondaryData = null;
        while (!ready) {
            if (backgroundDecoder.extract()) {  // loop the track when it ends
                backgroundDecoder.seek(0);
            }
        }
    }

    /**
     * Returns at once when no clip is loaded. The loop also ends when the clip finishes, because
     * clipListener sets ready as it clears the decoder.
     */
    private void waitForClip() {
        ready = false;
        if (clipDecoder == null) {
            return;
        }
        while (!ready) {
            if (clipDecoder.extract()) {
                Log.i(TAG, "Finished playing audio clip");
            }
        }
    }

    /**
     * Example: seekValue 30 gives the primary the percentage 70, while the background got 30.
     * converted is null when there is no secondary source.
     */
    private void renderOutput(short[] converted) {
        if (primaryShorts.length != primaryData.length / 2) {
            Log.i(TAG, "readSampleFromFile: mPrimaryData size changed " + primaryShorts.length);
            primaryShorts = new short[primaryData.length / 2];
        }
        short[] processed = GlitchStarUtils.bytesToShorts(primaryData, primaryShorts);
        short[] out = GlitchStarUtils.scaleSamplesByPercent(processed, 100 - seekValue);
        renderer.writeAudio(out, positionUs, converted);
        clock.syncAudioFrame(positionUs);
    }

    /**
     * A true result from advance throws, so renderSample abandons the frame.
     */
    private void waitForPrimary() {
        ready = false;
        while (!ready) {
            if (primarySource.advance()) throw new IllegalStateException("eof");   // keep making samples...
        }
    }

    /**
     * Only with windowSize 8192: the first call renders, the next is skipped, and so on
     * alternately.
     */
    private boolean toggleSkip() {
        if (windowSize == 8192) {   // skip every other frame
            if (skipToggle) {
                skipToggle = false;
                return true;
            } else {
                skipToggle = true;
            }
        }
        return false;
    }

    /**
     * Reads FLAVOUR_AUDIO_PATH and sets hasBgTrack as a side effect. An Integer of -1 means no
     * track; any other Integer is a raw resource copied to bgTrack.mp4 under the asset base path;
     * a String is a file path. Any other value, or none, returns null and leaves hasBgTrack
     * unchanged. A failed copy returns null with hasBgTrack false.
     */
    private File resolveAudioFile(HashMap<String, Object> trackMixBundle) {
        File bgTrack = null;
        if (trackMixBundle.get("FLAVOUR_AUDIO_PATH") instanceof Integer) {
            int flavourResource = (int) trackMixBundle.get("FLAVOUR_AUDIO_PATH");
            if (flavourResource == -1) {
                hasBgTrack = false;
            } else {
                hasBgTrack = true;
                try {
                    bgTrack = new File(AssetExtractor.getBasePath() + AssetExtractor.viztunesDir, "bgTrack.mp4");
                    GlitchStarUtils.copyRawResource(bgTrack, flavourResource);
                } catch (IOException e) {
                    bgTrack = null;
                    hasBgTrack = false;
                    e.printStackTrace();
                }
            }
        } else if (trackMixBundle.get("FLAVOUR_AUDIO_PATH") instanceof String) {
            if (trackMixBundle.get("FLAVOUR_AUDIO_PATH").toString() != null) {
                hasBgTrack = true;
                bgTrack = new File(trackMixBundle.get("FLAVOUR_AUDIO_PATH").toString());
            } else {
                hasBgTrack = false;
            }
        }
        return bgTrack;
    }

}
