package com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.VZMovieMakerService;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles blur creations in background
 */

public class BlurCache {
    /**
     * Cache of finished blurs, keyed by the first value each task reports back (its pageTitle).
     */
    private static final String TAG = "BlurCache";
    private ExecutorService executor;
    private HashMap<String,String> blurredPaths;

    private BlurListener listener;
    /**
     * Internal callback that records a finished blur and then forwards it to the outer listener. A
     * null blur path is dropped, so it is neither cached nor forwarded.
     */
    private BlurListener blurListener = new BlurListener() {
        @Override
        public void onBlurCompleted(String origPath, String blurPath) {
            if(blurPath == null) {
                return;
            }

            synchronized (blurredPaths) {
                blurredPaths.put(origPath, blurPath);
            }
            // Runs on the pool thread that did the blur, not on the main thread.
            listener.onBlurCompleted(origPath, blurPath);
        }
    };


    /**
     * Task interface to pass result to listener
     */
    public interface BlurListener {
        void onBlurCompleted(String originalPath, String blurredPath);
    }

    /**
     * Create thread executor
     *
     * @param listener Listener to pass result to
     */
    public BlurCache(BlurListener listener) {
        // Two worker threads, so at most two blurs run at once and further requests wait in the
        // queue.
        executor = Executors.newFixedThreadPool(2);
        blurredPaths = new HashMap<>();
        this.listener = listener;
    }

    /**
     * Get a path to blurred version
     *
     * First check cached paths, and if not found launch
     * the blur creation in background
     *
     * @param fullPath Full path to original image
     * @param pageTitle Key reported back with the blur result
     * @return Cached blurred path, or the original path while the blur is pending
     */
    public String requestBlur(String fullPath, String pageTitle,
                              VZMovieMakerService movieMaker) {
        // A cached result is returned without queuing any work.
        synchronized (blurredPaths) {
            if (blurredPaths.containsKey(pageTitle)) {
                return blurredPaths.get(pageTitle);
            }
        }

        try {
            // Only finished blurs are cached, so repeated requests made before the first one
            // completes each queue another task.
            BlurTask task = new BlurTask(fullPath, pageTitle, movieMaker,
                    blurListener);
            // After shutdown() the executor rejects new tasks. The request then simply returns the
            // original path.
            executor.execute(task);
        }
        catch(Exception e) {
        }

        return fullPath;
    }

    /**
     * Blur creation thread task
     */
    private static class BlurTask implements Runnable {

        private String fullPath;
        private String pageTitle;
        /**
         * Weak references keep the task from holding the service alive. If it has been collected,
         * get() returns null and run() ends in its catch without reporting.
         */
        private WeakReference<VZMovieMakerService> serviceRef;
        private WeakReference<BlurListener> listenerRef;

        /**
         * Create blur task
         * @param fullPath Full path to original image
         * @param pageTitle Key reported back with the blur result
         * @param movieMaker Pointer to blur making service
         * @param listener Listener to pass result to
         */
        BlurTask(String fullPath, String pageTitle, VZMovieMakerService movieMaker,
                 BlurListener listener) {
            this.fullPath = fullPath;
            this.pageTitle = pageTitle;
            serviceRef = new WeakReference<>(movieMaker);
            listenerRef = new WeakReference<>(listener);
        }

        /**
         * Request blur creation and notify listener
         */
        @Override
        public void run() {
            try {
                String path = serviceRef.get().createBlurredImage(fullPath);
                listenerRef.get().onBlurCompleted(pageTitle, path);
            }
            catch(Exception e) {
            }
        }
    }

    /**
     * Shutdown the executor and forget the listener
     */
    public void shutdown() {
        try {
            // Blurs finishing after this are still cached, but the forward to the cleared listener
            // throws and ends in BlurTask.run's catch. shutdown() lets already queued tasks
            // finish.
            listener = null;
            executor.shutdown();
        }
        catch (Exception e) {
        }
    }


}
