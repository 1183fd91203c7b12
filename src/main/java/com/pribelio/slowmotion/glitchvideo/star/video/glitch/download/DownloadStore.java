/*
 * Holds a shared two-thread pool and the list of registered downloads that have neither completed
 * nor failed. Access to the list and the pool goes through the class lock. snapshot copies the
 * list, so start and stop run on each task without that lock held.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.download;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The threads downloads run on and the downloads not yet complete. releaseAll stops the running
 * ones and frees the threads; startDownload(context, true) begins the unfinished ones again.
 */
public class DownloadStore {

    private static final ArrayList<DownloadTask> tasks = new ArrayList<>();
    private static ExecutorService executor;

    public static synchronized void initialize(Context context) {
        // Creates the pool once; later calls keep it until releaseAll clears it.
        if (executor == null)
            executor = Executors.newFixedThreadPool(2);
    }

    public static void startDownload(Context context, boolean resume) {
        initialize(context);
        if (!resume)
            return;
        for (DownloadTask task : snapshot())
            task.start();
    }

    public static void releaseAll() {
        ExecutorService old;
        synchronized (DownloadStore.class) {
            old = executor;
            // The pool is swapped out under the lock, so a task started afterwards gets a new pool
            // from execute.
            executor = null;
        }
        for (DownloadTask task : snapshot())
            task.stop();
        // Tasks already queued still run after shutdown; their stopped flag ends them without a
        // report.
        if (old != null)
            old.shutdown();
    }

    static synchronized void add(DownloadTask task) {
        // A task is listed once, however often it is prepared.
        if (!tasks.contains(task))
            tasks.add(task);
    }

    static synchronized void remove(DownloadTask task) {
        tasks.remove(task);
    }

    static synchronized void execute(DownloadTask task) {
        initialize(null);
        executor.execute(task);
    }

    private static synchronized ArrayList<DownloadTask> snapshot() {
        return new ArrayList<>(tasks);
    }
}
