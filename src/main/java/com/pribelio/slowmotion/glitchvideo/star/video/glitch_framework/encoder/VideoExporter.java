/*
 * Drives the export of a Timeline into a video file. startEncoding configures a VideoEncoder, and
 * the encoder's callbacks then create a SurfaceTexture on its output texture and start a
 * VideoThread that decodes the timeline into it. For non-repeating timelines they also start an
 * AudioThread that mixes timeline audio with optional background and effect-clip audio. Each frame
 * reported through onFrameTime applies the timeline's effect and text for that time, queues the
 * frame and reports progress. The two threads pace each other through shared timestamps, sleeping
 * when ahead. Once every expected track has finished the encoder is stopped, and onSaved reports
 * the result once, on the main thread.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.encoder;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.EGL14;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;
import com.obnevex.multimedia.timeline.TextData;
import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.CodecMonitor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.SegmentAudioExtractor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AssetExtractor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EffectCatalog;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.playback.AudioClock;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.playback.FrameRateController;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

public class VideoExporter implements VideoEncoder.EncoderCallback, FrameRateController.FrameRateListener {
    private static final String TAG = "VideoExporter";
    /**
     * Cap in milliseconds on any single throttle sleep; throttleVideo also lets video lead audio
     * by this much before it sleeps at all.
     */
    private static final int MAX_VIDEO_LEAD_MS = 500;
    private final Timeline movie;
    private final File outputFile;
    private final ExportListener exportListener;
    private final FrameRateController frameRateController = new FrameRateController(this);
    /**
     * Number of onTrackFinished calls needed before the encoder is stopped: 2 with an audio track,
     * 1 without.
     */
    private final int completionTarget;
    private final boolean hasAudioTrack;
    private long durationUs = 0;
    private VideoEncoder encoder;
    private AudioThread audioThread;
    private VideoThread videoThread;
    private SurfaceTexture surfaceTexture = null;
    private int currentEffectId = 0;
    private TextData currentSegment = null;
    /**
     * Read and written from the encoder callback, audio and main threads, hence volatile; the pair
     * is changed together under lock.
     */
    private volatile boolean videoStopped = false;
    private volatile boolean audioDisabled = false;
    private boolean skipFrame;
    /**
     * Latest video and audio presentation times, exchanged between the encoder callback thread and
     * the audio thread for mutual throttling.
     */
    private AtomicLong videoTimestamp = new AtomicLong(0);
    private AtomicLong audioTimestamp = new AtomicLong(0);
    private int finishedTracks = 0;
    /**
     * -1 until the first frame time is seen, which then becomes the zero point for progress.
     */
    private long startTimeUs = -1;
    private boolean paused = false;
    private boolean passthrough;
    private boolean finishing = false;
    /**
     * Guards the videoStopped / audioDisabled pair so that whichever of onStart and finishAudio
     * runs second sees the other's flag and stops both threads.
     */
    private final Object lock = new Object();
    private EglRenderer frameScaler;
    private HashMap<String, Object> options = null;
    private SharedClock clock;

    public VideoExporter(Timeline movie, ExportListener exportListener) {
        if (movie == null) {
            throw new InvalidParameterException("Invalid movie " + movie);
        }
        this.movie = movie;
        paused = false;
        passthrough = false;
        // A repeating timeline gets no audio track, so only the video track is counted and
        // audioDisabled keeps throttleVideo from ever waiting on audio.
        hasAudioTrack = !movie.isRepeating();
        if (hasAudioTrack) {
            completionTarget = 2;
        } else {
            completionTarget = 1;
            audioDisabled = true;
        }
        frameScaler = new EglRenderer();
        this.exportListener = exportListener;
        // Path of the segment at time 0; readVideoParam reads the source frame size from it,
        // despite the field's name.
        outputFile = new File(movie.segmentContaining(0).getPath());
        durationUs = movie.getDuration();
        clock = SharedClock.getInstance();
        // Resets the shared clock to 0 for this export; onSaved sets it to -1 when done.
        clock.setTimestamp(0);
    }

    public void setOptions(HashMap<String, Object> options) {
        this.options = options;
    }

    /**
     * Must run on a thread with a current EGL context, since the config captures
     * EGL14.eglGetCurrentContext(). legacyX264 only sets the encoder's flip flag.
     */
    public void startEncoding(String filePath, boolean legacyX264) {
        finishing = false;
        // In passthrough mode nothing is encoded and the given path is reported as saved right
        // away.
        if (passthrough) {
            exportListener.onSaved(filePath, null);
            return;
        }
        skipFrame = false;
        encoder = new VideoEncoder(this, frameScaler, movie.isRepeating());
        encoder.setFlipped(legacyX264);
        File outputFile = new File(filePath);
        VideoSizeResolver sizeResolver = new VideoSizeResolver();
        sizeResolver.resolveSize(movie);
        int outputWidth = sizeResolver.getWidth();
        int outputHeight = sizeResolver.getHeight();
        // Height is passed before width, matching VideoSizeResolver, whose width and height fields
        // are swapped relative to the chosen size.
        frameScaler.setViewport(outputHeight, outputWidth, 0);
        int bitRate = movie.maxBitrate();
        // Floors the bitrate, e.g. a timeline maximum of 200000 becomes 350594; higher values pass
        // unchanged.
        if (bitRate < 350594) {
            bitRate = 350594;
        }
        encoder.setRotationDegrees(0);
        HashMap<String, Object> configParams = options;
        // Explicit options from setOptions win; otherwise the application's active flavour info is
        // used, here and in setupBackgroundTrack.
        if (configParams == null) {
            configParams = AADazzleApplication.getmActiveFlavourInfo();
        }
        // Recording is started before the config is sent, with a 50 ms pause between the two
        // steps.
        encoder.startRecording(outputFile);
        VideoEncoder.EncoderConfig config = new VideoEncoder.EncoderConfig(outputFile,
                outputHeight,
                outputWidth,
                bitRate,
                EGL14.eglGetCurrentContext(),
                0,
                configParams);
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        encoder.sendConfig(config);
    }

    @Override
    public void onEncoderReady() {
        // Posted to the main looper, so the SurfaceTexture and both worker threads are created
        // there rather than on the encoder's callback thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int outputTexture = encoder.getOutputTexture();
                surfaceTexture = new SurfaceTexture(outputTexture);
                encoder.setTextureUnitIfReady(outputTexture);
                // The texture buffer takes the source video's size from segment metadata, falling
                // back to 1920x1080 when it cannot be read.
                int sourceWidth = readVideoParam(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, 1920);
                int sourceHeight = readVideoParam(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, 1080);
                surfaceTexture.setDefaultBufferSize(sourceWidth, sourceHeight);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The audio thread is created before the video thread; both start running from
                // their constructors.
                if (hasAudioTrack)
                    setupBackgroundTrack();
                videoThread = new VideoThread(movie, surfaceTexture, frameRateController);
                // A pause() issued before the threads existed only set the flag, so the new
                // threads are shut down here at once.
                if (paused) {
                    pauseThreads();
                }
            }
        });
    }

    @Override
    public void onFrameTime(MediaCodec.BufferInfo bufferInfo, long timestamp) {
        // Publishes each encoder frame time to the shared clock before anything else.
        clock.setTimestamp(timestamp);
        int effectId = movie.getFxEffectAt(bufferInfo.presentationTimeUs);
        // Effect changes are applied only when the effect id differs from the last one, updating
        // audio speed, frame rate mode and the encoder's filter mode together.
        if (effectId != currentEffectId) {
            currentEffectId = effectId;
            if (audioThread != null)
                audioThread.applySpeedMode(effectId);
            boolean speedEffect = applyFrameMode(effectId);
            // Effects 49 and 50 act only as speed modes and are not passed to setEffect; any other
            // id is.
            if (!speedEffect) {
                encoder.setEffect(effectId);
            }
            encoder.selectFilterMode(effectId);
        }
        TextData metadata = movie.getItemAt(bufferInfo.presentationTimeUs);
        // Compared by reference: a new text item is sent whenever getItemAt returns a different
        // object, with the text effect code for that time.
        if (metadata != currentSegment) {
            int code = movie.getTextEffectAt(bufferInfo.presentationTimeUs);
            encoder.sendEffectInfo(code, metadata);
            currentSegment = metadata;
        }

        // Effects and text still update for times below 1, but no frame is queued and progress and
        // throttling are skipped.
        if (timestamp < 1) {
            return;
        }
        // In mode 49 every other frame is dropped
        skipFrame = !skipFrame && currentEffectId == 49;
        if (!skipFrame) {
            // Any NullPointerException from queueFrame is swallowed and the frame is simply not
            // queued.
            try {
                encoder.queueFrame(surfaceTexture, timestamp);
            } catch (NullPointerException ignored) {
            }
        }

        // Published for throttleAudio even when this frame was skipped.
        videoTimestamp.set(timestamp);
        updateProgress(bufferInfo.presentationTimeUs);
        // Runs on the encoder callback thread, so sleeping here holds back the next frame
        // callback.
        throttleVideo(timestamp);
    }

    @Override
    public void onStart() {
        // Marks video as stopped and shuts down the video thread; if audio has already finished,
        // both threads are stopped.
        synchronized (lock) {
            videoStopped = true;
            videoThread.shutdown();
            if (audioDisabled) {
                pauseThreads();
            }
        }
    }

    @Override
    public void onEnd() {
        // Counts the video track as finished, then releases the SurfaceTexture; the field is
        // nulled either way.
        Log.i(TAG, "onReleaseDecoder: video");
        onTrackFinished();
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = null;
    }

    @Override
    public void onError(String errormsg) {
        // Stops both threads before reporting; a missing listener only produces a logged
        // NullPointerException.
        pauseThreads();
        try {
            exportListener.onError(errormsg, true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFormat(int width, int height, int rotation) {
        // The rotation returned by setRotation, together with the renderer's own rotation, is
        // forwarded to the encoder.
        frameScaler.setViewport(width, height, rotation);
        rotation = frameScaler.setRotation(rotation);
        encoder.setEffectValue(rotation, frameScaler.getRotation());
    }

    @Override
    public boolean acceptFile(final String fileName) {
        // The exact text "Memory error", in any case, means suspend both threads for 100 ms on
        // this thread, resume, and return false; any other name is reported to the listener as an
        // error and true is returned.
        if (fileName.equalsIgnoreCase("Memory error")) {
            suspendThreads();
            Log.e(TAG, "Pausing video creation");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.e(TAG, "Resuming video creation");
            resumeThreads();
            return false;
        }
        exportListener.onError(fileName, true);
        return true;
    }

    @Override
    public void onSaved(final String fileName, final Uri finalUri) {
        // Avoid calling this from multiple times
        if (finishing) {
            return;
        }
        finishing = true;
        // The shared clock goes back to -1, its initial value, once saving starts.
        clock.setTimestamp(-1);
        try {
            exportListener.onProgress(100);
            try {
                // Progress 100 is sent at once, and the saved callback follows on the main looper
                // after a 100 ms pause.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    exportListener.onSaved(fileName, finalUri);
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps effect 49 to frame rate mode 2, 50 to mode 0 and anything else to mode 1; returns true
     * only for 49 and 50.
     */
    private boolean applyFrameMode(int moviemode) {
        switch (moviemode) {
            case 49:
                frameRateController.setMode(2);
                return true;

            case 50:
                frameRateController.setMode(0);
                return true;

            default:
                frameRateController.setMode(1);
                return false;
        }
    }

    private void updateProgress(long timestamp) {
        // The first call only records the start time, so no progress is sent for it.
        if (startTimeUs == -1) {
            startTimeUs = timestamp;
        } else {
            try {
                // Progress is elapsed time over total duration, e.g. start 0, time 5000000 and
                // duration 10000000 give 50.
                int progress = (int) (((timestamp - startTimeUs) * 100) / durationUs);
                exportListener.onProgress(progress);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses between the two AudioThread constructors depending on whether a background audio
     * file can be resolved.
     */
    private void setupBackgroundTrack() {
        HashMap<String, Object> configParams = this.options;
        if (configParams == null) {
            configParams = AADazzleApplication.getmActiveFlavourInfo();
        }
        File bgTrack = resolveAudioFile(configParams);
        if (bgTrack == null) {
            audioThread = new AudioThread(movie, encoder, this, options);
        } else {
            long trackStart = 0;
            try {
                // A missing "track_start_position" fails while unboxing and leaves the start at 0;
                // otherwise the value is scaled by 1000, e.g. 5 becomes 5000, and passed to the
                // background decoder's seekTo.
                trackStart = ((int) configParams.get("track_start_position") * 1000L);
            } catch (NullPointerException ignored) {
            }
            audioThread = new AudioThread(movie, bgTrack, encoder, this, trackStart, options);
        }
    }

    /**
     * "FLAVOUR_AUDIO_PATH" may be an Integer raw resource id, where -1 means no track, or a String
     * file path; any other value, or no value, gives null.
     */
    private File resolveAudioFile(HashMap<String, Object> configParams) {
        File bgTrack = null;
        if (configParams.get("FLAVOUR_AUDIO_PATH") instanceof Integer) {
            int audioPath = (int) configParams.get("FLAVOUR_AUDIO_PATH");
            if (audioPath == -1) {
                return null;
            }
            try {
                // The File is created before the copy, so it is still returned if copyRawResource
                // throws an IOException.
                bgTrack = new File(AssetExtractor.getBasePath() + AssetExtractor.viztunesDir, "");
                GlitchStarUtils.copyRawResource(bgTrack, audioPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (configParams.get("FLAVOUR_AUDIO_PATH") instanceof String) {
            if (configParams.get("FLAVOUR_AUDIO_PATH").toString() == null) {
                return null;
            }
            bgTrack = new File(configParams.get("FLAVOUR_AUDIO_PATH").toString());
        }
        return bgTrack;
    }

    /**
     * Returns defParam when the file has no video track or the value cannot be read; a null value
     * makes parseInt throw a NumberFormatException, a subclass of IllegalArgumentException, which
     * is caught here.
     */
    private int readVideoParam(int key, int defParam) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(outputFile.getAbsolutePath());
            String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            if (hasVideo != null && hasVideo.equalsIgnoreCase("yes")) {
                String param = retriever.extractMetadata(key);
                Log.d(TAG, "getVideoParam:" + key + " = " + param);
                return Integer.parseInt(param);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return defParam;
    }

    /**
     * Synchronized because both the video callback and the audio thread report here. In
     * passthrough mode the encoder is released at once without counting.
     */
    private synchronized void onTrackFinished() {
        if (passthrough) {
            encoder.releaseAndNotify();
            return;
        }
        ++finishedTracks;
        // With audio, the first report from either track only increments the count and the second
        // stops the encoder; without audio, the first report does.
        if (finishedTracks >= completionTarget) {
            encoder.onFinished();
            encoder.requestStop();
        }
    }

    /**
     * Sleeps only once video leads audio by more than MAX_VIDEO_LEAD_MS: video 2000000 us against
     * audio 1200000 us gives 800 - 500 = 300 ms, and a 1500 ms lead is capped at 500 ms.
     */
    private void throttleVideo(long videoTimestamp) {
        if (audioDisabled) {
            return;
        }
        long delayMs;
        long audioTime = audioTimestamp.get();
        delayMs = ((videoTimestamp - audioTime) / 1000) - MAX_VIDEO_LEAD_MS;
        delayMs = Math.min(delayMs, MAX_VIDEO_LEAD_MS);
        if (delayMs > 0) {
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Audio sleeps for its whole lead over video, e.g. 200 ms ahead sleeps 200 ms, capped at
     * MAX_VIDEO_LEAD_MS.
     */
    private void throttleAudio(long timestamp) {
        // Stored first, so throttleVideo keeps seeing fresh audio times even after video has
        // stopped.
        audioTimestamp.set(timestamp);
        if (videoStopped) {
            return;
        }
        long videoTime = videoTimestamp.get();
        long delayMs = (timestamp - videoTime) / 1000;
        delayMs = Math.min(delayMs, MAX_VIDEO_LEAD_MS);
        if (delayMs > 0) {
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Only sets each thread's pause flag; the threads block at the start of their next loop pass
     * until resumeThreads notifies them.
     */
    private void suspendThreads() {
        if (audioThread != null) {
            audioThread.pauseThread();
        }
        if (videoThread != null) {
            videoThread.pauseThread();
        }
    }

    private void resumeThreads() {
        if (audioThread != null) {
            audioThread.wakeThread();
        }
        if (videoThread != null) {
            videoThread.wakeThread();
        }
    }

    /**
     * Ends the export's threads rather than suspending them; the paused flag also stops threads
     * created later in onEncoderReady.
     */
    public void pause() {
        pauseThreads();
    }

    /**
     * Shuts both threads down for good; shutdown on a thread that has already ended also reports
     * that track as finished.
     */
    private void pauseThreads() {
        paused = true;
        if (audioThread != null) {
            audioThread.shutdown();
        }
        if (videoThread != null) {
            videoThread.shutdown();
        }
    }

    /**
     * Counterpart of onStart under the same lock: marks audio done, stops the audio thread, and
     * stops both threads if video has already stopped.
     */
    private void finishAudio() {
        synchronized (lock) {
            audioDisabled = true;
            audioThread.shutdown();
            if (videoStopped) {
                pauseThreads();
            }
        }
    }

    /**
     * Progress is a 0 to 100 percentage; onSaved arrives once on the main thread.
     */
    public interface ExportListener {
        void onProgress(int progress);
        void onSaved(String path, Uri uri);
        void onError(String errorFile, boolean showDialog);
    }

    /**
     * Pulls decoded timeline audio sample by sample, mixes in background or clip audio, and hands
     * the result to the encoder, pacing itself against video.
     */
    private static class AudioThread extends Thread {
        private final Timeline movie;
        private final VideoEncoder encoder;
        private final VideoExporter owner;
        private final long startOffset;
        /**
         * Mix weight: main audio is scaled by 100 - seekValue and the background or clip audio by
         * seekValue, e.g. 30 gives 70 and 30.
         */
        private final int seekValue;
        private final AudioClock audioClock;
        /**
         * Shared by all three listeners: each pull loop clears it and advances its decoder until
         * that decoder's listener delivers a sample and sets it.
         */
        private volatile boolean dataReady;
        private volatile boolean waiting;
        private AudioSegmentPlayer audioDecoder;
        private AudioTrackDecoder bgDecoder;
        private volatile boolean running;
        /**
         * Latest buffer from each decoder; run overwrites bgSamples with clipSamples while a clip
         * plays.
         */
        private volatile byte[] mainSamples;
        private volatile byte[] bgSamples;
        /**
         * Presentation time of the latest main sample; only the main listener sets it, and it
         * drives mixing, throttling and clip lookup.
         */
        private long samplePts;
        boolean clipActive = false;
        private AudioTrackDecoder clipDecoder;
        private volatile byte[] clipSamples;
        /**
         * Starts at 100, so any other id returned by the first overlay lookup counts as a change.
         */
        private int currentClipId = 100;

        private final SegmentAudioExtractor.ExtractorListener mainListener = new SegmentAudioExtractor.ExtractorListener() {
            @Override
            public void onFormatChanged(MediaFormat format) {
            }

            @Override
            public void onSample(byte[] buffer, int offset, int size, long pts, int flags) {
                dataReady = true;
                mainSamples = buffer;
                samplePts = pts;
            }

            @Override
            public void onEndOfStream() {
                // Ends the audio side through the owner, then sets dataReady so the pull loop in
                // run can exit.
                owner.finishAudio();
                dataReady = true;
            }

            @Override
            public void onOutputBuffer(int size) {
                Log.d(TAG, "AudioThread:onReleaseAudioDecoder");
                // This callback counts the audio track as finished.
                owner.onTrackFinished();
            }

            @Override
            public void onSegmentEnd() {

            }
        };

        private final SegmentAudioExtractor.ExtractorListener bgListener = new SegmentAudioExtractor.ExtractorListener() {
            @Override
            public void onFormatChanged(MediaFormat format) {

            }

            @Override
            public void onSample(byte[] buffer, int offset, int size, long pts, int flags) {
                dataReady = true;
                bgSamples = buffer;
            }

            @Override
            public void onEndOfStream() {

            }

            @Override
            public void onOutputBuffer(int track) {

            }

            @Override
            public void onSegmentEnd() {

            }
        };

        private final SegmentAudioExtractor.ExtractorListener clipListener = new SegmentAudioExtractor.ExtractorListener() {
            @Override
            public void onFormatChanged(MediaFormat format) {

            }

            @Override
            public void onSample(byte[] buffer, int offset, int size, long pts, int flags) {
                dataReady = true;
                clipSamples = buffer;
            }

            @Override
            public void onEndOfStream() {
                // A finished clip stops its decoder and clears the reference, so run stops mixing
                // it on the next pass.
                clipDecoder.stop();
                clipDecoder = null;
            }

            @Override
            public void onOutputBuffer(int track) {

            }

            @Override
            public void onSegmentEnd() {

            }
        };

        /**
         * Used when a background track exists; startOffset is where the background decoder starts.
         */
        AudioThread(Timeline movie, File bgTrack, VideoEncoder encoder, VideoExporter owner, long startOffset, HashMap<String, Object> configParams) {
            HashMap<String, Object> mConfigParams = configParams;
            if (mConfigParams == null) {
                mConfigParams = AADazzleApplication.getmActiveFlavourInfo();
            }
            seekValue = (int) mConfigParams.get("SEEK_VALUE");
            this.movie = movie;
            this.startOffset = startOffset;
            this.owner = owner;
            this.encoder = encoder;
            audioDecoder = new AudioSegmentPlayer(movie, mainListener);
            bgDecoder = new AudioTrackDecoder(bgListener, 0);
            try {
                // If preparing or seeking throws InvalidParameterException, the background decoder
                // is released and dropped, and the thread mixes without it.
                bgDecoder.prepare(bgTrack);
                bgDecoder.seekTo(startOffset);
            } catch (InvalidParameterException e) {
                e.printStackTrace();
                bgDecoder.release();
                bgDecoder = null;
            }
            audioClock = new AudioClock();
            running = true;
            Log.i(TAG, "Starting audio thread with bg track, " + bgTrack);
            // start() comes last because run reads every field set above.
            start();
        }

        AudioThread(Timeline movie, VideoEncoder encoder, VideoExporter owner, HashMap<String, Object> configParams) {
            HashMap<String, Object> mConfigParams = configParams;
            if (mConfigParams == null) {
                mConfigParams = AADazzleApplication.getmActiveFlavourInfo();
            }
            seekValue = (int) mConfigParams.get("SEEK_VALUE");
            this.movie = movie;
            this.startOffset = 0;
            this.owner = owner;
            this.encoder = encoder;
            audioDecoder = new AudioSegmentPlayer(movie, mainListener);
            audioClock = new AudioClock();
            bgDecoder = null;
            running = true;
            waiting = false;
            Log.i(TAG, "Starting audio thread without bg track, ");
            start();
        }

        /**
         * Safe to call more than once: each step only clears flags, interrupts and notifies.
         */
        void shutdown() {
            if (!this.isAlive()) {
                // Thread already finished: report the track as done
                try {
                    owner.onTrackFinished();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            running = false;
            // dataReady stops the pull loops after their current advance, interrupt breaks a
            // throttle sleep, and notify on audioDecoder releases a paused wait.
            dataReady = true;
            interrupt();
            synchronized (audioDecoder) {
                audioDecoder.notify();
            }
        }

        void pauseThread() {
            waiting = true;
        }

        /**
         * Clearing the flag while holding the monitor pairs with the re-check in run, so a wake-up
         * arriving just before wait() is not lost.
         */
        void wakeThread() {
            synchronized (audioDecoder) {
                waiting = false;
                audioDecoder.notify();
            }
        }
        
        @Override
        public void run() {
            try {
                // If the main decoder cannot open, audio is finished at once through the owner and
                // the thread ends.
                audioDecoder.openDecoder();
            } catch (IOException e) {
                e.printStackTrace();
                owner.finishAudio();
                return;
            }
            clipActive = false;

            short[] clipShorts = new short[4096];
            short[] mixedShorts;
            while (running) {
                if (waiting) {
                    synchronized (audioDecoder) {
                        try {
                            // Re-checked inside the monitor so a wakeThread that ran between the
                            // outer check and here does not leave the thread waiting.
                            if (waiting)
                                audioDecoder.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        waiting = false;
                    }
                    if (!running) {
                        break;
                    }
                }
                try {
                    // Pulls main samples until the main listener delivers one; end of stream is
                    // turned into an exception that skips mixing for this pass.
                    dataReady = false;
                    while (!dataReady) {
                        boolean eof = audioDecoder.advance();
                        if (eof) {
                            throw new IllegalStateException("eof");
                        }
                    }
                    if (!running) {
                        break;
                    }
                    // With a background track, its next sample is pulled and mixed; when a clip is
                    // active, the clip's sample replaces the background sample in the mix.
                    if (bgDecoder != null) {
                        dataReady = false;
                        while (!dataReady) {
                            boolean eof = bgDecoder.extract();
                            if (eof) {
                                // Loop the background track
                                Log.e(TAG, "Background track reached end of stream");
                                bgDecoder.seekTo(0);
                            }
                        }
                        if (!running) {
                            break;
                        }
                        if (clipDecoder != null) {
                            dataReady = false;
                            while (!dataReady) {
                                boolean eof = clipDecoder.extract();
                                if (eof) {
                                    Log.e(TAG, "clip track reached end of stream");
                                    break;
                                }
                            }
                            if (!running) {
                                break;
                            }
                            // Only this pass sees the substitution; the next pass pulls a fresh
                            // background sample first.
                            bgSamples = clipSamples;
                        }
                        if (bgSamples != null) {
                            int sampleCount = bgSamples.length;
                            if (clipShorts.length != sampleCount * 2) {
                                clipShorts = new short[sampleCount / 2];
                            }
                            // Main audio is weighted by 100 - seekValue and the background or clip
                            // audio by seekValue before both go to the encoder.
                            byte[] scaledMainBytes = AudioProcessor.applyVolume(mainSamples, 100 - seekValue);
                            mixedShorts = AudioProcessor.bytesToShorts(bgSamples, clipShorts);
                            mixedShorts = GlitchStarUtils.scaleSamplesByPercent(mixedShorts, seekValue);
                            sendToEncoder(scaledMainBytes, mixedShorts, samplePts);
                        }
                    } else if (clipDecoder != null) {
                        // Without a background track, a clip is mixed at seekValue while main
                        // audio goes unscaled.
                        dataReady = false;
                        while (!dataReady) {
                            boolean eof = clipDecoder.extract();
                            if (eof) {
                                Log.e(TAG, "clip track reached end of stream");
                                break;
                            }
                        }
                        if (!running) {
                            break;
                        }
                        int sampleLength = clipSamples.length;
                        if (clipShorts.length != sampleLength * 2) {
                            clipShorts = new short[sampleLength / 2];
                        }
                        mixedShorts = AudioProcessor.bytesToShorts(clipSamples, clipShorts);
                        mixedShorts = GlitchStarUtils.scaleSamplesByPercent(mixedShorts, seekValue);
                        sendToEncoder(mainSamples, mixedShorts, samplePts);
                    } else {
                        // With neither a background track nor a clip, only main audio is sent.
                        sendToEncoder(mainSamples, null, samplePts);
                    }
                    // The audio clock converts the sample time according to the current speed mode
                    // before it is compared with the video time.
                    long timestampUs = audioClock.scale(samplePts);
                    owner.throttleAudio(timestampUs);
                } catch (IllegalStateException e) {
                    // Main end of stream lands here; the loop continues until finishAudio's
                    // shutdown clears running.
                    Log.v(TAG, "IllegalStateException: audioReachedEndOfStream ");
                }
                // Runs every pass, including after end of stream, to switch clip audio when the
                // overlay effect at the current sample time changes.
                updateAudioClip(samplePts);
            }
            // Background and clip decoders are stopped and released here, once the loop ends, on
            // the audio thread.
            if (bgDecoder != null) {
                bgDecoder.stop();
                bgDecoder.release();
            }
            if (clipDecoder != null) {
                clipDecoder.stop();
                clipDecoder.release();
            }
            audioDecoder.pause();
        }

        /**
         * On an overlay id change, tells the encoder, drops any playing clip, and loads a new clip
         * when the id appears in GlitchStarUtils.emptyIntArray.
         */
        boolean updateAudioClip(long time) {
            int newClipId = movie.getOverlayEffectAt(time);
            if (newClipId != currentClipId) {
                currentClipId = newClipId;
                encoder.applyEffect(currentClipId);
                if (clipActive) {
                    clipActive = false;
                    if (clipDecoder != null) {
                        clipDecoder.stop();
                        clipDecoder = null;
                    }
                    Log.i(TAG, "Audio clip removed");
                }
                boolean hasAudio = false;
                for (int clipId : GlitchStarUtils.emptyIntArray) {
                    if (newClipId == clipId) {
                        hasAudio = true;
                        break;
                    }
                }
                if (hasAudio) {
                    try {
                        // The clip's audio path comes from the effect catalog entry; a missing
                        // file is logged and leaves no clip active.
                        HashMap<String, Object> clip = EffectCatalog.getFilterById(newClipId);
                        File audioFile = new File((String) clip.get("FLAVOUR_AUDIO_PATH"));
                        if (!audioFile.exists()) {
                            throw new IOException(audioFile.getAbsolutePath() + " not exists");
                        }
                        clipDecoder = new AudioTrackDecoder(clipListener);
                        clipDecoder.prepare(audioFile);
                        clipActive = true;
                        Log.i(TAG, "Audio clip set");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return clipActive;
        }

        /**
         * Audio is dropped once video has stopped, so no audio reaches the encoder after the last
         * frame.
         */
        private void sendToEncoder(final byte[] mainBytes, final short[] shorts, final long presentationTimeUs) {
            if (owner.videoStopped) {
                // Video track already ended
                return;
            }
            encoder.onMixedAudio(mainBytes, presentationTimeUs, shorts);
        }

        /**
         * Pairs each speed mode with a decoder chunk size: effect 49 uses clock mode 2 with 2 KiB,
         * 50 uses mode 0 with 8 KiB, and others use mode 1 with 4 KiB.
         */
        private void applySpeedMode(int moviemode) {
            try {
                switch (moviemode) {
                    case 49:
                        audioClock.setMode(2);
                        clipDecoder.setChunkSize(2 * 1024);
                        break;

                    case 50:
                        audioClock.setMode(0);
                        clipDecoder.setChunkSize(8 * 1024);
                        break;

                    default:
                        audioClock.setMode(1);
                        clipDecoder.setChunkSize(4 * 1024);
                        break;
                }
            } catch (Exception ignored) {
            }
            // A separate try so a missing clip decoder, whose NullPointerException ends the first
            // block after the clock mode is set, does not keep the background chunk size from
            // being set.
            try {
                switch (moviemode) {
                    case 49:
                        bgDecoder.setChunkSize(2 * 1024);
                        break;

                    case 50:
                        bgDecoder.setChunkSize(8 * 1024);
                        break;

                    default:
                        bgDecoder.setChunkSize(4 * 1024);
                        break;
                }
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Decodes the timeline into a Surface on the exporter's SurfaceTexture, one frame per loop
     * pass, with frame callbacks going to the FrameRateController.
     */
    private static class VideoThread extends Thread {
        private final CodecMonitor.CodecListener listener;
        private final CodecMonitor renderer;
        private final Surface outputSurface;
        private volatile boolean running;
        private volatile boolean paused = false;

        VideoThread(Timeline movie, SurfaceTexture output, FrameRateController listener) {
            outputSurface = new Surface(output);
            this.listener = listener;
            running = true;
            renderer = new CodecMonitor(null, movie, outputSurface, this.listener);
            start();
        }

        /**
         * Mirrors AudioThread.shutdown: a thread that has already ended reports onDecoderStopped
         * directly.
         */
        void shutdown() {
            if (!this.isAlive()) {
                try {
                    listener.onDecoderStopped();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            running = false;
            interrupt();
            synchronized (renderer) {
                renderer.notify();
            }
        }

        void pauseThread() {
            paused = true;
        }

        void wakeThread() {
            synchronized (renderer) {
                paused = false;
                renderer.notify();
            }
        }

        /**
         * Any exception while decoding is reported as the error "couldn't save video".
         */
        @Override
        public void run() {
            try {
                encodeFrames();
            } catch (Exception e) {
                e.printStackTrace();
                listener.onError("couldn't save video");
            }
        }

        /**
         * A failed prepare releases the decoder and reports an error without entering the loop.
         */
        private void encodeFrames() {
            try {
                renderer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                renderer.release();
                listener.onError("Video extractor failed");
                return;
            }
            while (running) {
                // Same pause protocol as AudioThread, using the renderer as the monitor.
                if (paused) {
                    synchronized (renderer) {
                        try {
                            if (paused)
                                renderer.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        paused = false;
                    }
                    if (!running) {
                        break;
                    }
                }
                renderer.decodeFrame();
            }
            // The renderer and the Surface are released only after the loop ends.
            renderer.release();
            outputSurface.release();
        }
    }
}
