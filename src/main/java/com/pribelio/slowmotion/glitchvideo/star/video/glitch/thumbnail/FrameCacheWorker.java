/*
 * A consumer thread over a FIFO of frame markers. addRequests appends markers, and run takes them
 * one at a time, asks the listener whether each frame is visible, and either parks the marker in
 * waiting or extracts the bitmap and delivers it. resume moves parked markers back to the end of
 * the queue, while stop clears both lists and wakes the thread so it exits. Extractors are opened
 * per clip path on first use and reused; all of them are released when the thread ends, followed
 * by releaseExtractor.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.obnevex.cinema.decode.VideoFrameExtractor;
import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.CutSegment;
import com.obnevex.multimedia.timeline.Timeline;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Extracts the thumbnails of the timeline strip on a background thread, one per marker (time in
 * ms), and hands them to the listener keyed by that time. Markers whose frame is not on screen
 * wait until resume. With useCache, frames are kept as JPEGs in /.thumbnailDirectory.
 */
class FrameCacheWorker implements Runnable {
    private static final String TAG = "FrameCacheWorker";

    private final Timeline timeline;
    private final VideoFrameExtractor.FrameListener listener;
    private final boolean useCache;
    /**
     * queue and waiting are both guarded by the monitor of queue.
     */
    private final LinkedList<FrameMarker> queue = new LinkedList<>();
    private final ArrayList<FrameMarker> waiting = new ArrayList<>();
    /**
     * Touched only on the worker thread, so it needs no lock.
     */
    private final HashMap<String, VideoFrameExtractor> extractors = new HashMap<>();
    private Thread thread;
    private volatile boolean running;

    FrameCacheWorker(Timeline timeline, VideoFrameExtractor.FrameListener listener, boolean useCache) {
        this.timeline = timeline;
        this.listener = listener;
        this.useCache = useCache;
    }

    void start() {
        running = true;
        thread = new Thread(this, "thumbnails");
        thread.start();
    }

    void addRequests(ArrayList<FrameMarker> markers) {
        synchronized (queue) {
            queue.addAll(markers);
            queue.notifyAll();
        }
    }

    /**
     * Retries the markers that were off screen.
     */
    void resume() {
        synchronized (queue) {
            queue.addAll(waiting);
            waiting.clear();
            queue.notifyAll();
        }
    }

    void stop() {
        running = false;
        synchronized (queue) {
            queue.clear();
            waiting.clear();
            queue.notifyAll();
        }
    }

    @Override
    public void run() {
        try {
            while (running) {
                FrameMarker marker;
                synchronized (queue) {
                    while (running && queue.isEmpty()) {
                        queue.wait();
                    }
                    // A stop during the wait ends the loop without taking a marker.
                    if (!running) break;
                    marker = queue.removeFirst();
                }
                long timeMs = marker.getTimestamp();
                // A parked marker is not retried until resume is called.
                if (!listener.checkForFrameVisibility(timeMs)) {
                    synchronized (queue) {
                        waiting.add(marker);
                    }
                    continue;
                }
                // A failed extraction still delivers, with a null bitmap.
                listener.onFrameReceived(extract(timeMs), String.valueOf(timeMs), marker.index);
            }
        } catch (InterruptedException ignored) {
        } catch (RuntimeException e) {
            Log.e(TAG, "thumbnail extraction failed", e);
            listener.onFrameGenerationError();
        } finally {
            // Runs on every exit path, so each opened extractor is released once.
            for (VideoFrameExtractor extractor : extractors.values()) {
                extractor.release();
            }
            extractors.clear();
            listener.releaseExtractor();
        }
    }

    /**
     * The frame shown at the timeline time, read from its clip at the matching source time; null
     * when it cannot be decoded.
     */
    private Bitmap extract(long timeMs) {
        long timeUs = timeMs * 1000;
        Clip clip = timeline.segmentAt(timeUs);
        CutSegment segment = clip.getSegmentAt(timeUs);
        // Maps timeline time to the clip's source time. Example: 2,500 ms is 2,500,000 µs; in a
        // segment starting at 2,000,000 µs with getSourceOut of 10,000,000 µs, the frame is read
        // at 10,500,000 µs. Negative results clamp to 0.
        long sourceUs = Math.max(0, timeUs - segment.getStart() + segment.getSourceOut());
        // The name is the hex hash of the clip path plus the source time in ms, so every timeline
        // position mapping to the same source frame shares one file. The example above gives a
        // name ending in _10500.jpg.
        File cached = new File(Environment.getExternalStorageDirectory() + "/.thumbnailDirectory",
                Integer.toHexString(clip.getPath().hashCode()) + "_" + sourceUs / 1000 + ".jpg");
        if (useCache && cached.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(cached.getPath());
            // An unreadable cached file falls back to decoding, and the fresh frame then
            // overwrites it.
            if (bitmap != null) return bitmap;
        }
        Bitmap bitmap;
        try {
            VideoFrameExtractor extractor = extractors.get(clip.getPath());
            if (extractor == null) {
                extractor = new VideoFrameExtractor();
                extractor.open(clip.getPath());
                extractors.put(clip.getPath(), extractor);
            }
            bitmap = extractor.getFrameAt(sourceUs);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "no frame at " + timeMs + " ms", e);
            return null;
        }
        if (useCache && bitmap != null) {
            // Written as JPEG at quality 80. A failed write is only logged, and the bitmap is
            // still returned.
            cached.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(cached)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } catch (IOException e) {
                Log.w(TAG, "cannot cache " + cached, e);
            }
        }
        return bitmap;
    }
}
