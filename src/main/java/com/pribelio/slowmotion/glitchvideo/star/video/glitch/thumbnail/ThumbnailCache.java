/*
 * Holds timeline thumbnails in a memory-bounded LRU cache and queues misses for a FrameCacheWorker
 * that is started per movie. getFrameAt answers from memory and marks misses as pending. The
 * worker reports frames back through onFrameReceived, which stores them and forwards pending ones
 * to the listener so the view can redraw. Keys are the pts string in mode 1, and clip path plus
 * offset otherwise, so setProject must be called before lookups in any other mode. When the
 * timeline is not visible, a single extracted frame answers every lookup.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.thumbnail;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.LruCache;

import com.obnevex.multimedia.timeline.Timeline;
import com.obnevex.multimedistar.apps.BitmapScaler;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaItemList;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.TimelineController;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.obnevex.cinema.decode.VideoFrameExtractor.FrameListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ThumbnailCache implements FrameListener {

    private final String tag = ThumbnailCache.class.getSimpleName();
    private FrameListener            frameListener;
    private FrameCacheWorker         extractor;
    private TimelineController project;
    /**
     * This is the same list the caller passes to loadMovie, and it is handed to the worker as the
     * batch of requests.
     */
    private ArrayList<FrameMarker>   markers;
    /**
     * Keys listed here are not requested again until evictMemory clears this list.
     */
    private ArrayList<String>        failedKeys;
    /**
     * Keys asked for by getFrameAt but not yet delivered; only these are forwarded to the
     * listener.
     */
    private ArrayList<String>        pendingKeys;
    private final LruCache<String, Bitmap> memoryCache;
    private Bitmap singleFrame;
    private int mode;

    public ThumbnailCache(FrameListener frameListener, int mode) {
        this.frameListener = frameListener;
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);


        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;
        this.mode = mode;

        // Both the capacity and sizeOf are in kilobytes. For example, a 100x100 ARGB_8888 bitmap
        // (40000 bytes) counts as 39.
        memoryCache = new LruCache<String,Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return entrySize(key, bitmap);
            }

            protected int entrySize(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather
                // than number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
        this.pendingKeys = new ArrayList<>();
        this.failedKeys = new ArrayList<>();
    }

    public void setProject(TimelineController project) {
        this.project = project;
    }

    public void loadMovie(Timeline timeline, ArrayList<FrameMarker> markers, boolean useCache) {
        // An invisible timeline gets one representative frame from its first segment and no
        // worker. Any extraction failure leaves singleFrame null, so lookups fall through to the
        // memory cache.
        if (!timeline.isVisible()) {
            try {
                singleFrame = ThumbnailCache.extractFrame(timeline.segmentByIndex(0).getPath());
            } catch (Exception e) {
                e.printStackTrace();
                singleFrame = null;
            }
            return;
        }
        singleFrame = null;
        this.markers = markers;
        // A reload replaces the worker, so the old one's thread ends instead of waiting on.
        if (extractor != null)
            extractor.stop();
        extractor = new FrameCacheWorker(timeline, this, useCache);
        extractor.start();
        // The whole marker list is queued at once; later misses in getFrameAt only resume this
        // worker.
        beginExtraction();
    }

    private void beginExtraction() {
        extractor.addRequests(markers);
    }

    /**
     * This method will return null if frame is not extracted
     */
    public Bitmap getFrameAt(long pts) {
        Bitmap frame = null;
        if (singleFrame != null) {
            return singleFrame;
        }
        String key = frameKey(pts); //FORMAT - pts in mode 1, otherwise file path + offset in the segment
        if (key != null) {
            frame = memoryCache.get(key);
            // A miss is queued at most once: keys already pending or failed are skipped, so
            // repeated binds of the same view do not flood the worker.
            if (frame == null && !failedKeys.contains(key) && !pendingKeys.contains(key)) {
                // get image from video at desired PTS.
                pendingKeys.add(key);
                if (extractor != null) {
                    extractor.resume();
                }
            }
        }
        return frame;
    }

    /**
     * In modes other than 1, pts is multiplied by 1000 before the clip lookup. The key is then the
     * clip path followed by pts minus the clip's start time: path "a.mp4", pts 2 (becoming 2000)
     * and start 500 give "a.mp41500". Returns null when no clip covers that time, and getFrameAt
     * then queues nothing.
     */
    private String frameKey(long pts) {
        if (mode == 1) {
            return String.valueOf(pts);
        } else {
            MediaItemList mediaList = project.getMediaItems();
            pts *= 1000;
            MediaItemList.MediaItemEntry entry = mediaList.findItemAt(pts);
            if (entry != null && entry.getClip() != null) {
                return entry.getClip().getPath() + (pts - (entry.getClip().getStartTime()));
            } else return null;
        }
    }

    @Override
    public void onFrameReceived(Bitmap frame, String pts, int index) {
        // The worker reports pts as a string, which is turned back into the same key form
        // getFrameAt used.
        String key = frameKey(Long.parseLong(pts));
        if (key != null) {
            if (frame == null) {
                // A null frame marks the key failed, so getFrameAt stops re-requesting it.
                failedKeys.add(key);
            } else {
                if (memoryCache.get(key) == null) {
                    memoryCache.put(key, frame);
                }
                //show frame to user, if required.
                if (pendingKeys.contains(key)) {
                    pendingKeys.remove(key);
                    // The listener receives the key in the pts slot. In mode 1 that is the pts
                    // string itself, which the fragment parses back to a number.
                    if (frameListener != null) {
                        frameListener.onFrameReceived(frame, key, index);
                    }
                    failedKeys.add(key);
                }
            }
        }
    }

    /**
     * Forwards the error, then stops the worker. The worker only exists after loadMovie, so this
     * callback must not arrive before it.
     */
    @Override
    public void onFrameGenerationError() {
        if (frameListener != null) {
            frameListener.onFrameGenerationError();
        }
        extractor.stop();
    }

    @Override
    public boolean checkForFrameVisibility(long pts) {
        return frameListener != null && frameListener.checkForFrameVisibility(pts);
    }

    @Override
    public void releaseExtractor() {

    }

    /**
     * The disk cache is deleted only when a worker was started. Pending keys are always dropped,
     * so later misses are queued afresh.
     */
    public void reset() {
        if (extractor != null) {
            extractor.stop();
            deleteDiskCache();
        }
        this.pendingKeys.clear(); //reset pending keys
    }

    /**
     * Runs on a new thread and removes every entry inside the hidden thumbnail folder on external
     * storage, keeping the folder itself; any exception is ignored.
     */
    private void deleteDiskCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(Environment.getExternalStorageDirectory() + "/.thumbnailDirectory");
                    File[] children = file.listFiles();
                    if (children != null) {
                        for (File folder : children) {
                            if (folder.isDirectory()) {
                                GlitchStarUtils.deleteRecursively(folder);
                            } else {
                                folder.delete();
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Clearing failedKeys as well lets previously failed frames be requested again.
     */
    public void evictMemory() {
        memoryCache.evictAll();
        this.failedKeys.clear();
    }

    public void setFrameListener(FrameListener holder) {
        this.frameListener = holder;
    }

    /**
     * Passing -1 to getFrameAtTime lets the retriever return any frame it considers
     * representative. The retriever is released in every case. Null is returned when no frame was
     * obtained; otherwise the frame is scaled to the timeline thumbnail size and the full-size
     * source is recycled.
     */
    public static Bitmap extractFrame(String filePath) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        Bitmap source = null;
        try {
            mediaMetadataRetriever.setDataSource(filePath);
            source = mediaMetadataRetriever.getFrameAtTime(-1);
        } catch (RuntimeException e) {

        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (RuntimeException | IOException ignored) {

            }
        }
        if (source == null) {
            return null;
        }

        Bitmap scaled = BitmapScaler.scale(source, AADazzleApplication.getAppContext().getResources().getDimension(R.dimen.player_timeline_size));

        source.recycle();
        return scaled;
    }
}
