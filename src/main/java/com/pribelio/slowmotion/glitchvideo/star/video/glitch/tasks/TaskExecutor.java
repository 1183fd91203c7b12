/*
 * Gives each task's launch the platform's AsyncTask.THREAD_POOL_EXECUTOR, so those tasks share one
 * pool and may run in parallel. The pool built in the fields below belongs to an instance and does
 * not serve getExecutor.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks;

import android.os.AsyncTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {


    private static final String TAG = "TaskExecutor";
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Allows between 2 and 4 core threads. With 8 CPUs, min(7, 4) gives 4, and with 2 CPUs, max(2,
     * 1) gives 2. The maximum pool size is then 17 or 5.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + threadNumber.getAndIncrement());
        }
    };
    private static final BlockingQueue<Runnable> POOL_QUEUE = new LinkedBlockingQueue<Runnable>(128);
    @SuppressWarnings("unused")
    private AtomicInteger activeTasks = new AtomicInteger(0);
    @SuppressWarnings("unused")
    private AtomicInteger completedTasks = new AtomicInteger(0);
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 30L, TimeUnit.SECONDS, POOL_QUEUE, THREAD_FACTORY);

    private TaskExecutor() {
        // Lets idle core threads exit after the 30-second keep-alive as well.
        executor.allowCoreThreadTimeOut(true);
    }


    public static Executor getExecutor() {
        return AsyncTask.THREAD_POOL_EXECUTOR;
    }

}
