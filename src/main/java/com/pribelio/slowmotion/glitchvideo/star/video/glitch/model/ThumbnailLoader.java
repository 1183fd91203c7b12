/*
 * Serves thumbnails from an in-memory LRU cache and loads misses in the background. Each getter
 * returns the cached bitmap, or null, at once. On a miss it pushes a ResourceDescriptor on a stack
 * and calls processQueue, which pops a batch and dispatches each entry as an AsyncTask on a fixed
 * thread pool. Finished loads come back through onThumbnailReceived or onBitmapReady, which fill
 * the cache, record failures, notify the outer listener and pump the queue again. Cache keys are
 * the file path for local media, the drawable id as a string, and the String hashCode of the URL
 * for server images.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.model;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.ImageCallback;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.download.StoreImageTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThumbnailLoader implements ImageCallback, ThumbnailLoader2.OnThumbnailListener {

    private static final String TAG = "ThumbnailLoader";

    // Sets the amount of time an idle thread will wait for a task before terminating
    private static final int KEEP_ALIVE_TIME = 1;

    // Sets the Time Unit to seconds
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    // The threadpool size follows the number of available processors
    private static int cpuCount = Runtime.getRuntime().availableProcessors();

    private static final int CORE_POOL_SIZE = cpuCount;

    // The maximum threadpool size equals the core size
    private static final int MAXIMUM_POOL_SIZE = cpuCount;

    /**
     * LIFO: the most recent requests are popped first, so newly requested thumbnails are
     * dispatched ahead of older ones still waiting.
     */
    private Stack<ResourceDescriptor> requests;
    /**
     * The executor's unbounded work queue; processQueue reads its size to decide whether to
     * dispatch more.
     */
    private final BlockingQueue<Runnable> taskQueue;
    private ThreadPoolExecutor executor;

    private int thumbnailSize = 512;

    /**
     * Sized in kilobytes through sizeOf; set to null by reset.
     */
    private LruCache<String, Bitmap> cache = null;
    /**
     * Set to null by reset, which makes both result callbacks return immediately.
     */
    private ArrayList<String> pending;
    /**
     * Keys whose load failed. The video, photo and server getters return null for these without
     * queuing again. Nothing removes entries, so a failure lasts for the loader's life.
     */
    private ArrayList<String> failed;
    /**
     * Keys delivered to the listener; clearCache evicts exactly these from the cache.
     */
    private ArrayList<String> loaded;
    private ThumbnailLoader2.OnThumbnailListener listener;

    private boolean forceReload = false;

    public ThumbnailLoader(ThumbnailLoader2.OnThumbnailListener listener) {
        requests = new Stack<>();
        this.listener = listener;

        // Example: a 256 MB heap limit gives 262144 KB, so the cache may hold 32768 KB of bitmaps.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        final int cacheSize = maxMemory / 8;

        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {

                return bitmapSize(key, bitmap);
            }

            protected int bitmapSize(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than number of items.

                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };

        pending = new ArrayList<>();
        failed = new ArrayList<>();
        loaded = new ArrayList<>();

        taskQueue = new LinkedBlockingQueue<>();
        executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, taskQueue);
    }

    public void setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
    }

    public void setThumbnailSize(int thumbnailSize) {
        // Zero or negative sizes are ignored, and the previous size stays.
        if (thumbnailSize > 0) {
            this.thumbnailSize = thumbnailSize;
        }
    }

    public Bitmap getVideoThumbnail(String video, int index) {

        return getVideoThumbnail(video, index, 0);
    }

    public Bitmap getVideoThumbnail(String video, int index, int duration) {

        // Each miss pushes a new request, even if one for the same video is already queued or
        // running, so repeated calls before the result arrives queue duplicate loads.
        Bitmap bitmap = cache.get(video);

        if (failed.contains(video))
            return null;

        if (bitmap == null) {

            ResourceDescriptor resource = new ResourceDescriptor();

            resource.type = ThumbnailGeneratorType.eLocalVideoFileThumbnailGenerator;
            resource.id = String.valueOf(index);
            resource.source = video;
            // forceReload is captured as a string at request time, so changing it later does not
            // affect requests already queued.
            resource.flag = String.valueOf(forceReload);
            resource.extra = String.valueOf(duration);

            enqueue(resource);

            processQueue();
        }

        return bitmap;
    }

    public Boolean isFailed(String key) {
        return failed.contains(key);
    }

    public Bitmap getPhotoThumbnail(String photo, int index) {

        return getPhotoThumbnail(photo, index, 0);
    }

    public Bitmap getPhotoThumbnail(String photo, int index, int quality) {

        Bitmap bitmap = cache.get(photo);

        if (failed.contains(photo))
            return null;

        if (bitmap == null) {

            ResourceDescriptor resource = new ResourceDescriptor();

            resource.type = ThumbnailGeneratorType.eLocalPhotoFileThumbnailGenerator;
            resource.id = String.valueOf(index);
            resource.source = photo;
            // Always "true"; dispatch copies it into the task's image field.
            resource.flag = String.valueOf(true);
            resource.extra = String.valueOf(quality);

            enqueue(resource);

            processQueue();
        }

        return bitmap;
    }

    private Bitmap getServerThubnail(String thumbnail,boolean useServerResource) {

        // Server images are keyed by the String hashCode of the URL, so two URLs with equal hashes
        // share one cache entry and one failure record; onBitmapReady recomputes the same key.
        String thumbHashed = String.valueOf(thumbnail.hashCode());

        Bitmap bitmap = cache.get(thumbHashed);

        if (failed.contains(thumbHashed))
            return null;

        if (bitmap == null) {

            ResourceDescriptor resource = new ResourceDescriptor();

            resource.type = ThumbnailGeneratorType.eServerResourceDownloader;
            // id carries the URL itself, and source carries the mode as "true" or "false", which
            // dispatch parses back for ServerImageTask.
            resource.id = String.valueOf(thumbnail);
            resource.source = String.valueOf(useServerResource);

            enqueue(resource);

            processQueue();
        }

        return bitmap;
    }

    public Bitmap getServerThumbnail(String thumbUrl) {
        return getServerThubnail(thumbUrl,false);
    }

    public Bitmap getServerImage(String originalUrl) {
        return getServerThubnail(originalUrl,true);
    }

    /**
     * Unlike the other getters, this does not consult failed, so a drawable that failed is queued
     * again on every call.
     */
    public Bitmap getDrawableThumbnail(int drawable) {
        Bitmap bitmap = cache.get(String.valueOf(drawable));

        if (bitmap == null) {

            ResourceDescriptor resource = new ResourceDescriptor();

            resource.type = ThumbnailGeneratorType.eDrawableBitmapGenerator;
            resource.id = String.valueOf(drawable);
            resource.source = String.valueOf(true);

            enqueue(resource);

            processQueue();
        }

        return bitmap;
    }

    @Override
    public void onThumbnailReceived(Bitmap thumbnail, String path, int position) {

        // A null pending means reset has run, so late results from tasks still running are
        // dropped.
        if (pending == null )
            return;

        if (thumbnail != null) {

            if (cache != null)
                cache.put(path, thumbnail);
        }

        // A null thumbnail marks the key failed; repeated failures add the key again, since failed
        // is a list.
        if (thumbnail == null) {
            failed.add(path);
        }

        if (pending != null)
        {
            if (path != null)
                pending.remove(path);
        }

        // loaded records only keys that reached a listener, so clearCache leaves entries that were
        // cached while no listener was set.
        if (this.listener != null && loaded != null) {
            listener.onThumbnailReceived(thumbnail, path, position);
            loaded.add(path);
        }

        // Each completed load may dispatch the next batch, which is how requests left on the stack
        // get started.
        processQueue();
    }

    /**
     * listener is cleared first so no further callback reaches it. reset then nulls cache, pending
     * and loaded and shuts the executor down, which lets running tasks finish but rejects new
     * ones. Getters must not be called afterwards, since cache is null.
     */
    public void destroy() {

        listener = null;

        reset();

        if (cache != null)
            cache.evictAll();

        if (pending != null)
            pending.clear();

        if (taskQueue != null)
            taskQueue.clear();

        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * Evicts only the keys in loaded and drops requests not yet dispatched; failed and tasks
     * already in the executor are left as they are.
     */
    public void clearCache() {

        if (loaded != null) {

            Bitmap bitmap;

            for (String path : loaded) {

                bitmap = cache.get(path);

                if (bitmap != null) {
                    cache.remove(path);
                }
            }

            loaded.clear();
        }

        requests.clear();
    }

    /**
     * Called by ServerImageTask with the URL it loaded; hashing it again finds the key used by
     * getServerThubnail. The listener always gets position 0 here.
     */
    @Override
    public void onBitmapReady(Bitmap bitmap, String path) {
        if (pending == null)
            return;

        String pathHashed = String.valueOf(path.hashCode());

        if (bitmap != null) {
            if (cache != null) {
                cache.put(pathHashed, bitmap);
            }
        }

        if (pathHashed != null)
            pending.remove(pathHashed);

        if (listener != null) {
            listener.onThumbnailReceived(bitmap, path, 0);
            loaded.add(pathHashed);
        }

        processQueue();
    }

    /**
     * ServerImageTask reports a failed load only here, as -2. The key is not added to failed, no
     * further batch is dispatched, and a later getServerThumbnail call queues it again.
     */
    @Override
    public void onProgress(int progress) {
        if (pending == null)
            return;
    }

    /**
     * Clearing taskQueue before shutdown means waiting tasks never start. Tasks already running
     * finish, and their callbacks see pending null and return.
     */
    public void reset() {
        cache = null;
        pending = null;
        listener = null;
        loaded = null;

        taskQueue.clear();
        executor.shutdown();
    }

    private void enqueue(ResourceDescriptor resourceDescriptor) {
        requests.push(resourceDescriptor);
    }

    /**
     * Dispatches only while at most 3 tasks are waiting in taskQueue; running tasks are not
     * counted. Up to 11 requests are popped per call, since the loop runs i = 0 through 10.
     */
    private void processQueue() {

        int activeCount = taskQueue.size();
        int maxCount = 10;

        ArrayList<ResourceDescriptor> resourceDescriptors = new ArrayList<>();

        // Dispatch new requests only while few tasks are waiting in the executor queue
        if (activeCount <= 3) {

            for (int i = 0; i <= maxCount; i++) {

                if (requests.size() > 0) {
                    resourceDescriptors.add(requests.pop());
                } else {
                    break;
                }
            }

            // Popping yields newest first, and reversing submits the batch in request order.
            // Example: with R1..R15 pushed, R15..R5 are popped and R5..R15 submitted in that
            // order, while R1..R4 stay on the stack for a later call.
            Collections.reverse(resourceDescriptors);

            for (ResourceDescriptor resourceDescriptor : resourceDescriptors) {
                // A request whose dispatch throws adds its cache key to failed; the rest of the batch
                // is still dispatched.
                try {
                    dispatch(resourceDescriptor);
                }catch (Exception e){
                    String path = resourceDescriptor.type == ThumbnailGeneratorType.eServerResourceDownloader
                            ? String.valueOf(resourceDescriptor.id.hashCode())
                            : resourceDescriptor.source;
                    if (path != null)
                        failed.add(path);
                }
            }
        }
    }

    /**
     * Turns a descriptor back into a task; every task shares the executor and calls back into this
     * loader. Local types parse id as the int position passed to ThumbnailLoader2, so a
     * non-numeric id throws here and is caught in processQueue.
     */
    private void dispatch(ResourceDescriptor resourceDescriptor) {

        switch (resourceDescriptor.type) {

            case eLocalVideoFileThumbnailGenerator:

                ThumbnailLoader2 task = new ThumbnailLoader2(this, Integer.parseInt(resourceDescriptor.id));
                task.setSize(thumbnailSize);
                task.setForceReload(Boolean.parseBoolean(resourceDescriptor.flag));
                // The task gets the path and the extra value, the duration given to
                // getVideoThumbnail, as its two string parameters.
                task.executeOnExecutor(executor, new String[]{resourceDescriptor.source, resourceDescriptor.extra});
                break;

            case eLocalPhotoFileThumbnailGenerator:

                task = new ThumbnailLoader2(this, Integer.parseInt(resourceDescriptor.id));
                task.setSize(thumbnailSize);
                // Photo requests set image from the flag instead of calling setForceReload.
                task.image = Boolean.parseBoolean(resourceDescriptor.flag);
                task.executeOnExecutor(executor, new String[]{resourceDescriptor.source, resourceDescriptor.extra});
                break;

            case eDrawableBitmapGenerator:

                // For drawables, id is both the position and the only task parameter, and source,
                // always "true", becomes the third constructor argument.
                task = new ThumbnailLoader2(this, Integer.parseInt(resourceDescriptor.id), Boolean.parseBoolean(resourceDescriptor.source));
                task.executeOnExecutor(executor, new String[]{resourceDescriptor.id});
                break;

            case eServerResourceDownloader:

                // Results from this task arrive on the main looper through onBitmapReady or
                // onProgress.
                ServerImageTask serverImageTask = new ServerImageTask(AADazzleApplication.getAppContext(),Boolean.parseBoolean(resourceDescriptor.source));
                serverImageTask.setListener(this);
                serverImageTask.executeOnExecutor(executor, new String[]{resourceDescriptor.id});
                break;

            case eStoreResourceDownloader:
                StoreImageTask imageTask = new StoreImageTask(AADazzleApplication.getAppContext(), this,resourceDescriptor.id);
                imageTask.executeOnExecutor(executor, new String[]{resourceDescriptor.id});
                break;
        }
    }
}
