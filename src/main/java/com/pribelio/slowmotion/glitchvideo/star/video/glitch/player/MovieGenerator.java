/*
 * Renders a Timeline into an encoded movie file. startGeneration creates a MovieEncoder and
 * requests its configuration; on onEncoderPrepared the main thread binds a SurfaceTexture to the
 * encoder's texture and starts an optional AudioPlaybackThread plus a VideoPlaybackThread that
 * decodes into that surface. Each decoded frame returns through onBufferReady, which switches
 * effects and text, queues the frame, reports progress and waits for audio, while the audio side
 * calls updateSyncTime; renderTime and syncTime let each side sleep when ahead of the other. Each
 * requestFinish call counts one finished stage, the encoder stops once all stages (two with audio,
 * one without) have reported, and onSaved then delivers the result.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.EGL14;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obnevex.multimedia.timeline.TextData;
import com.obnevex.multimedia.timeline.Timeline;
import com.obnevex.multimedia.timeline.Track;
import com.obnevex.multimedia.utils.MediaBitrate;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.FrameTimeTracker;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AssetExtractor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MovieGenerator implements MovieEncoder.EncoderCallback, FrameTimeTracker.EncoderListener {

    public interface MovieGenerationListener {
        void onProgress(int progress);

        void onMovieGenerationFailed(String reason, boolean needsToastAb);

        void onMovieGenerationComplete(String path, Uri uri);
    }

    private static final String tag = "MovieGenerator";
    private final Timeline movie;
    private final VideoTransform tracker;
    private final MovieGenerationListener listener;
    /**
     * Passed to the VideoPlaybackThread; selectEffect sets its mode whenever the effect index
     * changes.
     */
    private final FrameTimeTracker effectController = new FrameTimeTracker(this);

    private MovieEncoder encoder;
    private AudioPlaybackThread audioMixer;
    private VideoPlaybackThread frameRenderer;

    private SurfaceTexture surfaceTexture = null;
    private TextData currentSegment = null;
    private int currentIndex = 0;
    volatile boolean finished = false;
    /**
     * renderTime holds the last video time from onBufferReady and syncTime the last audio time
     * from updateSyncTime; each side compares its own time with the other's to decide how long to
     * sleep.
     */
    private AtomicLong renderTime = new AtomicLong(0), syncTime = new AtomicLong(0);
    private final long durationUs;
    private boolean skipFrames;
    private final int stageCount;
    /**
     * Counts requestFinish calls; compared with stageCount, which is 2 when audio is mixed and 1
     * otherwise.
     */
    private int pauseCount = 0;
    private final File outputFile;
    /**
     * -1 until the first frame; progress is measured from that frame's time, not from zero.
     */
    private long firstTimestamp = -1;
    private boolean completed = false;
    private boolean stopRequested;
    private boolean cancelled;
    private final boolean needsAudio;
    private final Object lock = new Object();
    /**
     * True from the start when no audio is mixed, or after enableRealtimeMode; while true,
     * throttleEncoding never sleeps and onVideoEnded stops all threads itself.
     */
    private volatile boolean unthrottled;

    /**
     * Shared PlaybackClock; set to 0 here, to each frame's time in onBufferReady and to -1 once
     * saved.
     */
    private PlaybackClock progressTimer;

    /**
     * Audio is mixed only for non-repeating timelines. The file later read for frame dimensions is
     * the path of the segment at time 0, and a null timeline throws InvalidParameterException.
     */
    public MovieGenerator(Timeline preferredMovie, MovieGenerationListener listener) {
        if (preferredMovie == null) {
            throw new InvalidParameterException("Invalid movie null");
        } else {
            movie = preferredMovie;
        }

        this.stopRequested = false;
        this.cancelled = false;
        this.needsAudio = !movie.isRepeating();
        if (needsAudio) {
            this.stageCount = 2;
        } else {
            this.stageCount = 1;
        }
        this.unthrottled = !needsAudio;
        this.tracker = new VideoTransform();
        this.listener = listener;
        this.outputFile = new File(movie.segmentContaining(0).getPath());
        this.durationUs = movie.getDuration();
        this.progressTimer = PlaybackClock.getInstance();
        this.progressTimer.setPositionUs(0);
    }

    /**
     * A generator already cancelled reports completion with a null Uri and creates no encoder.
     * Otherwise the frame size comes from VideoSizer, and the encoder config captures the EGL
     * context that is current on the calling thread.
     */
    public void startGeneration(String path, boolean includesWaterMark) {
        completed = false;
        if (cancelled) {
            listener.onMovieGenerationComplete(path, null);
            return;
        }
        skipFrames = false;
        encoder = new MovieEncoder(this, tracker, movie.isRepeating());
        encoder.setOverlayEnabled(includesWaterMark);
        File file = new File(path);

        VideoSizer sizer = new VideoSizer();
        sizer.calculate(movie);
        int height = sizer.getHeight();
        int width = sizer.getWidth();

        tracker.configure(width, height, 0);
        int dataRate = movie.maxBitrate();
        // lower bound for the bit rate
        if (dataRate < 350594) {
            dataRate = 350594;
        }

        // The cap is applied after the floor, so the cap wins when it is lower: a timeline maximum
        // of 200000 is raised to 350594, then lowered again if the cap for this size were 300000.
        int maxRate = MediaBitrate.getBitrateForResolution(width, height);
        if (dataRate > maxRate) {
            dataRate = maxRate;
        }
        // hardcode effect index
        encoder.setEffectType(0);
        HashMap<String, Object> flavour = AADazzleApplication.getmActiveFlavourInfo();

        encoder.startRecording(file);
        MovieEncoder.EncoderConfig config = new MovieEncoder.EncoderConfig(file, width, height, dataRate, EGL14.eglGetCurrentContext(), 0, flavour);
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        encoder.requestConfig(config);
    }

    /**
     * Marks the generator cancelled so that later requestFinish calls release the encoder instead
     * of finishing the file; exceptions, such as before startGeneration has created an encoder,
     * are swallowed.
     */
    public void cancel() {
        cancelled = true;
        try {
            encoder.requestFinish();
            stopAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does its work on the main thread. The SurfaceTexture buffer takes the source video's size,
     * or 1920 by 1080 when that cannot be read. The audio mixer is created before the frame
     * renderer, and any failure goes to onEncoderError as "Unknown", which reports it to the
     * listener.
     */
    @Override
    public void onEncoderPrepared() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int texture = encoder.getTextureId();
                surfaceTexture = new SurfaceTexture(texture);
                encoder.updateTextureUnit(texture);
                int width = readMetadataOrDefault(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, 1920);
                int height = readMetadataOrDefault(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, 1080);
                surfaceTexture.setDefaultBufferSize(width, height);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    if (needsAudio) {
                        createAudioMixer();
                    }
                    // The thread starts in its constructor and may reach the end (onVideoEnded, under
                    // lock) before this assignment, so the assignment holds the lock too.
                    synchronized (lock) {
                        frameRenderer = new VideoPlaybackThread(movie, surfaceTexture, effectController);
                    }
                    // stopAll set stopRequested if a stop was requested before these threads existed,
                    // so they are stopped as soon as they are created.
                    if (stopRequested) {
                        stopAll();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onEncoderError("Unknown");
                }
            }
        });
    }

    /**
     * The durationUs parameter shadows the field: here it is the frame time given by the caller,
     * while reportProgress still divides by the field. Indexes 49 and 50 queue effect 0 with no
     * data; any other index queues its own data.
     */
    @Override
    public void onBufferReady(MediaCodec.BufferInfo info, long durationUs) {
        progressTimer.setPositionUs(durationUs);
        int index = movie.getFxEffectAt(info.presentationTimeUs);
        // Effect and speed change only when the status index changes. The text item is compared
        // by identity.
        if (index != currentIndex) {
            currentIndex = index;
            if (audioMixer != null) {
                audioMixer.applySpeedEffect(currentIndex);
            }
            if (!selectEffect(currentIndex)) {
                encoder.queueEffectData(currentIndex, movie.getFxDataHolderAt(info.presentationTimeUs));
            } else {
                encoder.queueEffectData(0, (Track.TrackData) null);
            }
            encoder.setSpeedMode(currentIndex);
        }

        TextData track = movie.getItemAt(info.presentationTimeUs);
        if (track != currentSegment) {
            int code = movie.getTextEffectAt(info.presentationTimeUs);
            encoder.queueAudioSettings(code, track);
            currentSegment = track;
        }

        // A frame time below 1 only updates effects and text; no frame is queued, no progress is
        // reported and no throttling happens.
        if (durationUs < 1) {
            return;
        }

        // every other frame is skipped in mode 49
        skipFrames = (! skipFrames && currentIndex == 49);
        // With index 49 the flag alternates true, false, true; with any other index it is always
        // false, so every frame is queued.
        if (!skipFrames) {
            try {
                encoder.queueFrame(surfaceTexture, durationUs);
            } catch (Exception e) {
            }
        }
        // Recorded even for skipped frames, so the audio side's wait in updateSyncTime follows
        // decoding, not queueing.
        renderTime.set(durationUs);
        reportProgress(info.presentationTimeUs);
        throttleEncoding(durationUs);
    }

    @Override
    public void onVideoEnded() {
        // Shares the lock with enableRealtimeMode, so whichever runs second sees both finished and
        // unthrottled and calls stopAll; while audio is still throttled, only the frame renderer
        // is asked to stop here.
        synchronized (lock) {
            finished = true;
            frameRenderer.requestStop();
            if (unthrottled) {
                stopAll();
            }
        }
    }

    /**
     * Counts the video side as one finished stage and releases the SurfaceTexture.
     */
    @Override
    public void onStopped() {
        Log.i(tag, "onReleaseDecoder: video");
        requestFinish();
        if(surfaceTexture != null)
            surfaceTexture.release();
        surfaceTexture = null;
    }

    /**
     * Stops both threads before reporting; an exception from a null listener is caught.
     */
    @Override
    public void onError(String error) {
        stopAll();
        try {
            listener.onMovieGenerationFailed(error, true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFormatChanged(int width, int height, int rotation) {
        tracker.configure(width, height, rotation);
        rotation = tracker.applyRotation(rotation);
        encoder.setOrientation(rotation, tracker.getRotation());
    }

    /**
     * A "Memory error" message, in any case, pauses both threads for 100 ms and resumes them,
     * returning false; any other message is reported as a failure and returns true.
     */
    @Override
    public boolean onEncoderError(String error) {
        if (error.equalsIgnoreCase("Memory error")) {
            pauseAll();
            Log.e(tag, "Pausing video creation");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.e(tag, "Resuming video creation");
            resumeAll();
            return false;
        } else {
            listener.onMovieGenerationFailed(error, true);
            return true;
        }
    }

    /**
     * The completed flag, reset by startGeneration, makes repeated calls report only once.
     * Progress 100 is sent on the calling thread, and completion is posted to the main thread
     * after a 100 ms pause.
     */
    @Override
    public void onSaved(final String filepath, final Uri uri) {
        if (completed) return;
        completed = true;
        progressTimer.setPositionUs(-1);
        try {
            listener.onProgress(100);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onMovieGenerationComplete(filepath, uri);
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the effect index to the tracker mode: 49 to 2, 50 to 0, others to 1. Returns true for
     * 49 and 50, for which onBufferReady queues no effect data.
     */
    private boolean selectEffect(int index) {
        switch (index) {
            case 49:
                effectController.setMode(2);
                return true;
            case 50:
                effectController.setMode(0);
                return true;
            default:
                effectController.setMode(1);
                return false;
        }
    }

    /**
     * The argument is a frame time. Example: first frame at 0, a later frame at 5000000 with a
     * 10000000 duration gives 50. A zero duration throws in the long division and is swallowed, as
     * is any listener error.
     */
    private void reportProgress(long durationUs) {
        if (firstTimestamp == -1) {
            firstTimestamp = durationUs;
        } else try {
            int progress = (int) ((durationUs - firstTimestamp) * 100 / this.durationUs);
            listener.onProgress(progress);
        } catch (Exception e) {
        }
    }

    /**
     * Without an audio file the thread is built from the timeline alone. A missing
     * track_start_position leaves the offset at 0; a non-Integer value throws ClassCastException,
     * which onEncoderPrepared turns into an error report.
     */
    private void createAudioMixer() {
        HashMap<String, Object> flavour = AADazzleApplication.getmActiveFlavourInfo();

        File file = resolveAudioFile(flavour);
        if (file == null) {
            audioMixer = new AudioPlaybackThread(movie, encoder, this);
        } else {
            long offset = 0;
            try {
                offset = 1000L * ((int) flavour.get("track_start_position"));
            } catch (NullPointerException e) {
            }
            audioMixer = new AudioPlaybackThread(movie, file, encoder, this, offset);
        }
    }

    /**
     * Returns null for a raw id of -1 or a key that is neither Integer nor String. A raw id is
     * copied to bgTrack.mp4; a String is used as the path. On IOException null is returned.
     */
    private File resolveAudioFile(HashMap<String, Object> flavour) {
        File result = null;
        if (flavour.get("FLAVOUR_AUDIO_PATH") instanceof Integer) {
            int resId = (int) flavour.get("FLAVOUR_AUDIO_PATH");
            if (resId == -1) return null;
            try {
                result = new File(AssetExtractor.getBasePath() + AssetExtractor.viztunesDir, "bgTrack.mp4");
                GlitchStarUtils.copyRawResource(result, resId);
            } catch (IOException e) {
                result = null;
                e.printStackTrace();
            }
        } else {
            if (flavour.get("FLAVOUR_AUDIO_PATH") instanceof String) {
                if (((String) flavour.get("FLAVOUR_AUDIO_PATH")) == null) {
                    return null;
                }
                result = new File((String) flavour.get("FLAVOUR_AUDIO_PATH"));
            }
        }
        return result;
    }

    /**
     * NumberFormatException extends IllegalArgumentException, so a missing or non-numeric value
     * also returns the fallback, as does a file without a video track. The retriever is released
     * in every case, and a failing release is only printed.
     */
    private int readMetadataOrDefault(int metadataId, int fallback) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(outputFile.getAbsolutePath());
            String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            if (hasVideo == null || !hasVideo.equalsIgnoreCase("yes"))
                return fallback;
            String value = retriever.extractMetadata(metadataId);
            return Integer.parseInt(value);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return fallback;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After cancel, each call releases the encoder. Otherwise, with audio, the first call only
     * counts and the second finishes and stops the encoder; without audio the first call does
     * both.
     */
    synchronized void requestFinish() {
        // finished is set elsewhere
        if (cancelled) {
            encoder.releaseEncoder();
            return;
        }
        pauseCount++;
        if (pauseCount >= stageCount) {
            encoder.onFinished();
            encoder.requestStop();
        }
    }

    /**
     * Sleeps while video is more than 500 ms ahead of audio, for at most 500 ms. Example: video
     * 2000000 us against audio 1000000 us gives 1000 - 500 = 500 ms; video at 1200000 us gives a
     * negative delay and no wait.
     */
    private void throttleEncoding(long durationUs) {
        if (unthrottled) {
            return;
        }
        long delay = Math.min((durationUs - syncTime.get()) / 1000 - 500, 500);
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Records the audio time, then, until the video has ended, sleeps while audio is ahead of the
     * last video time, up to 500 ms: audio 1300000 us against video 1000000 us waits 300 ms.
     */
    void updateSyncTime(long durationUs) {
        syncTime.set(durationUs);
        if (finished) {
            return;
        }
        long delay = Math.min((durationUs - renderTime.get()) / 1000, 500);
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Null checks cover a call before onEncoderPrepared has created the threads, or a run without
     * an audio mixer.
     */
    private void pauseAll() {
        if (audioMixer != null) {
            audioMixer.pause();
        }
        if (frameRenderer != null) {
            frameRenderer.pause();
        }
    }

    private void resumeAll() {
        if (audioMixer != null) {
            audioMixer.resumePlayback();
        }
        if (frameRenderer != null) {
            frameRenderer.resumePlayback();
        }
    }

    /**
     * Asks both threads to stop. stopRequested lets onEncoderPrepared stop threads created later.
     */
    private void stopAll() {
        stopRequested = true;
        if (audioMixer != null) {
            audioMixer.requestStop();
        }
        if (frameRenderer != null) {
            frameRenderer.requestStop();
        }
    }

    /**
     * Requires an audio mixer. Under the lock it turns off throttling and stops the audio thread;
     * if the video already ended, onVideoEnded skipped stopAll, so it runs here.
     */
    void enableRealtimeMode() {
        synchronized (lock) {
            unthrottled = true;
            audioMixer.requestStop();
            if (finished) {
                stopAll();
            }
        }
    }
}
