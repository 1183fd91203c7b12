/*
 * Writes a reversed copy of a timeline's video on its own thread. start opens the encoder and
 * launches run. run sets up EGL on the encoder's input surface, a shared-context SurfaceRenderer
 * that receives decoded frames, and a FramePool. It then walks the video backwards in one-second
 * segments: each segment is sought and decoded forward, postRender copies every frame inside it
 * into a pooled texture, and processFrames draws the pool newest first into the encoder with
 * rising presentation times. Decoder events go through activeCallback, which is switched among the
 * forward, reverse and idle handlers by phase.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.gl;

import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.obnevex.multimedia.encoding.MediaEncoder;
import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.CodecMonitor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.FrameExtractor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.VideoSizer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render.EglCore;

import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;

public class ReverseWorker implements MediaEncoder.ErrorListener, CodecMonitor.CodecListener, Runnable {
    private static final String TAG = "ReverseWorker";

    private final Thread thread;
    private final Listener listener;
    private Timeline movie;
    private SurfaceRenderer renderer;
    private MediaEncoder muxer;
    private VideoSizer videoInfo;
    private FramePool framePool;
    private FrameExtractor frameReader;
    private long durationUs;
    private long currentPosUs;
    private long previousPosUs;

    /**
     * Starts one default frame duration below zero, so the first encoded frame gets offset 0
     * (-50000 + 50000).
     */
    private long offsetUs = -50000;
    /**
     * Timestamp of the previous frame taken from the pool, or -1 when the current processFrames
     * pass has taken none. frameDurationUs keeps the last gap between such timestamps.
     */
    private long lastPresentationUs = -1;
    private long frameDurationUs = 50000L;

    private String inputPath;
    private EglCore eglCore;
    private boolean errored;
    private volatile boolean running;
    private volatile boolean reachedStart;
    /**
     * Timestamp of the last buffer seen by a decoder callback, or -1 while a read has seen none.
     * readUntilReady, seekToStart and reportProgress all test it.
     */
    private volatile long presentationTime;
    /**
     * Consecutive segments that checkInfiniteLoop counts as unproductive.
     */
    private int idleLoops = 0;
    private CodecMonitor.CodecListener activeCallback;
    /**
     * Highest progress sent to the listener.
     */
    private long lastReportedProgress = -1;

    private final CodecMonitor.CodecListener reverseCallback = new CodecMonitor.CodecListener() {

        @Override
        public boolean shouldRenderFrame(MediaCodec.BufferInfo info) {
            // Recorded for every buffer, rendered or not, so readUntilReady can stop once decoding
            // passes the segment's end.
            presentationTime = info.presentationTimeUs;

            // Only frames inside the current segment [currentPosUs, previousPosUs) are rendered
            return info.presentationTimeUs < previousPosUs
                    && info.presentationTimeUs >= currentPosUs;
        }

        @Override
        public void onFrameRendered(MediaCodec.BufferInfo info) {
            postRender(presentationTime);
        }

        @Override
        public void onEndOfStream() {
            // Setting previousPosUs to the last timestamp ends the read loop in readUntilReady,
            // which continues only while presentationTime is below it.
            previousPosUs = presentationTime;
        }

        @Override
        public void onError(String error) {
            Log.e(TAG, "REV_FRAME_HANDLER:onErrorFromDecoder() : " + error);
            errored = true;
            running = false;
            listener.onError(error);
        }

        @Override
        public void onResolutionChanged(int width, int height, int rotation) {
            renderer.setViewport(width, height, rotation);
        }

        @Override
        public void onDecoderStopped() {
        }
    };

    private final CodecMonitor.CodecListener forwardCallback = new CodecMonitor.CodecListener() {
        @Override
        public boolean shouldRenderFrame(MediaCodec.BufferInfo info) {
            // Active while seekToStart looks for the first decodable frame: timestamps are
            // recorded, but nothing is rendered.
            presentationTime = info.presentationTimeUs;
            return false;
        }

        @Override
        public void onResolutionChanged(int width, int height, int rotation)
        {
        }

        @Override
        public void onFrameRendered(MediaCodec.BufferInfo info) {
        }

        @Override
        public void onEndOfStream() {
            previousPosUs = 0;
        }

        @Override
        public void onError(String error) {
            Log.w(TAG, "onErrorFromDecoder() : " + error);
            errored = true;
            running = false;
            listener.onError(error);
        }

        @Override
        public void onDecoderStopped() {
        }
    };

    private final CodecMonitor.CodecListener idleCallback = new CodecMonitor.CodecListener() {
        @Override
        public boolean shouldRenderFrame(MediaCodec.BufferInfo info) {
            // Active only around frameReader.seekTo, so a buffer reported then is not rendered and
            // end of stream leaves the segment bounds unchanged.
            return false;
        }

        @Override
        public void onFrameRendered(MediaCodec.BufferInfo info) { }

        @Override
        public void onEndOfStream() { }

        @Override
        public void onDecoderStopped() {
        }

        @Override
        public void onError(String error) {
            Log.d(TAG, "onErrorFromDecoder() : " + error);
            errored = true;
            running = false;
            listener.onError(error);
        }

        @Override
        public void onResolutionChanged(int width, int height, int rotation) {

        }
    };
    private ProgressTracker progressTracker;

    public ReverseWorker(Listener listener) {
        this.listener = listener;
        this.thread = new Thread(this);
        this.progressTracker = new ProgressTracker();
    }

    public void start(Timeline movie, String outputPath) {
        if (!movie.hasContent()) {
            throw new IllegalArgumentException("Invalid movie");
        }

        this.movie = movie;
        progressTracker.setDuration(movie.getDuration());
        this.inputPath = movie.segmentByIndex(0).getPath();

        videoInfo = new VideoSizer();
        videoInfo.calculate(movie);
        durationUs = movie.getDuration();

        // Uses the timeline's highest bitrate, raised to a fixed floor when it is lower.
        int bitrate = movie.maxBitrate();
        if (bitrate < 350594) {
            bitrate = 350594;
        }

        // Encoder failures stop the loop and mark the run as failed. The listener learns of them
        // only through the error reported when run ends.
        muxer = new MediaEncoder(new File(outputPath), new MediaEncoder.ErrorListener() {

            @Override
            public boolean onErrorOccurred(String error) {
                Log.e(TAG, "onErrorOccurred: " + error);
                errored = true;
                running = false;
                return false;
            }

        }, false, true);
        muxer.start(videoInfo.getWidth(), videoInfo.getHeight(), bitrate);

        // The forward handler covers seekToStart, which runs before the reverse phase.
        activeCallback = forwardCallback;
        running = true;
        errored = false;
        thread.start();
    }

    public void stop() {
        // Setting errored makes run report an error instead of completion, and interrupt wakes a
        // pending sleep.
        errored = true;
        running = false;
        thread.interrupt();
    }

    @Override
    public void run() {
        try {
            prepare();
        } catch (IOException e) {
            e.printStackTrace();
            muxer.release();
            eglCore.release();
            listener.onError(e.getMessage());
            return;
        }

        // Both bounds start at the end of the video, so the first segment covers its last second.
        currentPosUs = previousPosUs = durationUs;
        seekToStart();
        activeCallback = reverseCallback;
        reachedStart = false;

        try {
            while (running) {
                previousPosUs = currentPosUs;
                // reachedStart becomes true when this segment begins at 0. For a 3.5 s video the
                // segments are about [2.5 s, 3.5 s), [1.5 s, 2.5 s), [0.5 s, 1.5 s) and then [0,
                // 0.5 s) with reachedStart set. They are approximate because processFrames moves
                // the upper bound to the earliest frame it encoded.
                reachedStart = currentPosUs <= 1_000_000L;
                currentPosUs -= 1_000_000L;

                if (currentPosUs <= 0) {
                    currentPosUs = 0;
                    reachedStart = true;
                }

                // The idle handler covers the seek, and presentationTime is reset afterwards so
                // the read starts with no timestamp seen.
                activeCallback = idleCallback;
                frameReader.seekTo(currentPosUs);
                activeCallback = reverseCallback;
                presentationTime = -1;

                readUntilReady();
                // From the start segment on, a segment with no frame left to decode means every
                // frame down to the first has been encoded. Frames the pool gave up for lack of
                // room are still read by the next segment.
                if (reachedStart && framePool.getDecodedCount() == 0) {
                    running = false;
                }
                processFrames();
                // Rebases the progress tracker after each segment, using the last timestamp the
                // decoder reported.
                progressTracker.reset(presentationTime);
            }

            Thread.sleep(20);
        } catch (InterruptedException | NoSuchElementException | IndexOutOfBoundsException e) {
            errored = true;
            e.printStackTrace();
        }

        // Teardown order: stop decoding, flush the encoder with end of stream, release it, then
        // free the pooled textures and the decoder's surface, then the EGL context they live in.
        frameReader.release();
        muxer.drainEncoder(true);
        muxer.release();
        framePool.releaseAll();
        renderer.release();
        eglCore.release();

        if (!errored) {
            listener.onCompletion();
        } else {
            listener.onError("Couldn't reverse the video");
        }
    }

    /**
     * Each decoder event below goes to whichever handler the current phase installed. Resolution
     * changes are the exception: they always go straight to the renderer.
     */
    @Override
    public boolean shouldRenderFrame(MediaCodec.BufferInfo info) {
        return activeCallback.shouldRenderFrame(info);
    }

    @Override
    public void onFrameRendered(MediaCodec.BufferInfo info) {
        activeCallback.onFrameRendered(info);
    }

    @Override
    public void onEndOfStream() {
        activeCallback.onEndOfStream();
    }

    @Override
    public void onDecoderStopped() {
        activeCallback.onDecoderStopped();
    }

    @Override
    public void onError(String error) {
        activeCallback.onError(error);
    }

    @Override
    public void onResolutionChanged(int width, int height, int rotation) {
        renderer.setViewport(width, height, rotation);
    }

    @Override
    public boolean onErrorOccurred(String error) {
        return false;
    }

    private void prepare() throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(inputPath);
        retriever.release();

        // Draws into the encoder's input surface. The SurfaceRenderer shares this display and
        // context, so textures filled in postRender can be drawn here.
        eglCore = new EglCore(muxer.getInputSurface(), videoInfo.getWidth(), videoInfo.getHeight(), 0);

        renderer = new SurfaceRenderer(videoInfo.getWidth(), videoInfo.getHeight(), 0.0f,
                eglCore.getDisplay(), eglCore.getContext());
        renderer.setViewport(videoInfo.getWidth(), videoInfo.getHeight(), 0);
        // The decoder outputs into the renderer's Surface and reports its events back to this
        // worker.
        frameReader = new FrameExtractor(movie, renderer.getSurface(), this);
        frameReader.start();

        // Built while the renderer's pbuffer is current, so the pool's textures are created in
        // that shared context.
        framePool = new FramePool();
    }

    private void seekToStart() {
        presentationTime = -1;
        while (presentationTime < 0 && !frameReader.extractSingleFrame()) ;
    }

    private void readUntilReady() {
        int limit = 0;
        // Decodes until the decoder passes the segment's upper bound, the worker stops, or
        // extractSingleFrame returns true. More than 500 steps raise IndexOutOfBoundsException,
        // which ends the run as failed.
        while ((presentationTime < previousPosUs) && running && !frameReader.extractSingleFrame()) {
            if (++limit > 500) {
                throw new IndexOutOfBoundsException("readLoopIndex");
            }
        }

        checkInfiniteLoop(limit);
    }

    private void checkInfiniteLoop(int limit) {
        // A segment counts as productive only if the read loop stepped at least once and the pool
        // holds a frame. Twenty-one unproductive segments in a row stop the worker.
        if (limit != 0 && framePool.getDecodedCount() >= 1) {
            idleLoops = 0;
            return;
        }

        idleLoops++;
        if (idleLoops > 20) {
            Log.w(TAG, "checkForInfiniteLoop: breaking infinite loop");
            running = false;
        }
    }

    private void postRender(long timestamp) {

        // If all 30 frames are waiting in the pool, the oldest is overwritten. Its timestamp then
        // falls below the next segment's upper bound, so that segment decodes it again.
        FramePool.Frame frame = framePool.obtainFree();

        // The pbuffer must be current, because the decoder's image is latched and drawn there
        // before renderFrame is given the pool texture.
        renderer.makeCurrent();
        if (!renderer.awaitNewFrame()) {
            Log.w(TAG, "postRender: awaitNewFrame failed");
        }
        renderer.updateTexImage();

        // A frame with no texture (-1) still carries its timestamp into the pool, but no image.
        if (frame.textureId != -1) {
            frame.textureId = renderer.renderFrame(frame.textureId);
        }

        frame.timestamp = timestamp;
        framePool.pushDecoded(frame);
        reportProgress(timestamp, true);
    }

    private void processFrames() {
        // postRender left the pbuffer current, so the encoder surface is made current again before
        // drawing.
        eglCore.makeCurrent();

        while (running) {
            FramePool.Frame frame = framePool.takeDecoded();
            if (frame == null) {
                break;
            }

            if (lastPresentationUs != -1) {
                // Timestamps come out descending, so this difference is the source gap between
                // neighbouring frames and becomes the output step. For example, frames at 2.40 s
                // and then 2.36 s advance offsetUs by 40000 us.
                frameDurationUs = lastPresentationUs - frame.timestamp;
            }

            if (frame.timestamp >= 0) {
                lastPresentationUs = frame.timestamp;
                // Moving both bounds to each encoded timestamp makes the next segment end just
                // before the earliest frame written here.
                currentPosUs = frame.timestamp;
                previousPosUs = frame.timestamp;
            } else {
                // A negative timestamp is skipped before the start segment. In the start segment,
                // it ends the run after this frame is encoded.
                running = !reachedStart;
                if (running) {
                    framePool.recycle(frame);
                    continue;
                }
            }

            offsetUs += frameDurationUs;

            eglCore.drawFrame(frame.textureId);
            framePool.recycle(frame);
            // The offset in microseconds times 1000 gives the presentation time in nanoseconds.
            eglCore.setPresentationTime(offsetUs * 1000);
            eglCore.swapBuffers();
            feedEncoder();
            reportProgress(offsetUs, false);
        }

        // The next pass starts with no previous timestamp, so its first frame reuses the last
        // measured gap.
        lastPresentationUs = -1;
    }

    private void feedEncoder() {
        int loops = 0;
        // Drains the encoder up to 10 times, 5 ms apart, stopping as soon as drainEncoder returns
        // true.
        while (loops < 10) {
            if (muxer.drainEncoder(false)) {
                break;
            }

            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Log.w(TAG, "feedEncoder: thread interrupted");
            }

            loops++;
        }
    }

    private void reportProgress(long timestamp, boolean reversed) {
        // Nothing is reported until a decoder timestamp has been seen, for example right after a
        // seek.
        if (presentationTime < 0) {
            return;
        }

        int progress = progressTracker.getProgress(timestamp, reversed);
        // Only rising values are sent, so the listener sees a non-decreasing sequence.
        if (progress > lastReportedProgress) {
            lastReportedProgress = progress;
            listener.onProgress(progress);
        }
    }

    public interface Listener {
        void onCompletion();

        void onProgress(int progress);

        void onError(String error);
    }
}
