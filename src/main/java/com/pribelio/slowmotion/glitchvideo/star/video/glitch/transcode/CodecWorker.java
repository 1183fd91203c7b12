/*
 * Runs codec work on a dedicated thread. start() calls prepare() once and sets BUSY, then repeats
 * step() until the status leaves BUSY, the thread is interrupted or stop() clears it, and always
 * calls release() at the end. Status starts at IDLE, becomes BUSY, and ends as DONE (set by a
 * subclass) or ERROR (any exception from prepare or step, or stop() while still running).
 * presentationUs carries progress to other threads. stop() waits on the finished semaphore, so
 * each subclass's release() must add one permit.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.transcode;

import android.media.MediaCodec;
import android.os.Build;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 코덱 작업을 별도 스레드에서 수행하는 기본 클래스
 */
abstract class CodecWorker {
    private static final String logTag = "CodecWorker";

    //작업 상태 값
    static final int IDLE = -1;
    static final int BUSY = -2;
    static final int ERROR = -3;
    static final int DONE = 0;

    /**
     * True only for SDK levels above LOLLIPOP. It chooses between index-based
     * getInputBuffer/getOutputBuffer and the buffer arrays.
     */
    static final boolean isApi21Plus = (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) ? true : false;
    static final boolean isBeforeApi23 = (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ? true : false;

    protected abstract void prepare();

    protected abstract void step();

    protected abstract void release();

    /**
     * Stops and releases a codec. It is released even when stop throws; errors are ignored.
     */
    static void stopAndRelease(MediaCodec codec) {
        if (codec == null) return;
        try {
            try {
                codec.stop();
            } finally {
                codec.release();
            }
        } catch (Exception ignored) {
        }
    }

    MuxerWrapper muxer = null;
    AtomicLong presentationUs = new AtomicLong(0L);
    /**
     * Starts with no permits, so stop() blocks until release() adds one.
     */
    Semaphore finished = new Semaphore(0);
    AtomicInteger status = new AtomicInteger(-1);

    CodecWorker(MuxerWrapper muxer) {
        this.muxer = muxer;
    }

    private Thread workerThread;

    /**
     * Clearing workerThread in stop() also makes this false on the next check, besides the
     * interrupt.
     */
    private boolean isRunning() {
        //동작 중 상태 값을 알려주는 플래그
        return (workerThread == null ||
                workerThread.isInterrupted() ||
                status.get() != CodecWorker.BUSY) ? false : true;
    }

    void start() {
        status.set(CodecWorker.IDLE);

        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    prepare();
                    status.set(CodecWorker.BUSY);

                    while (isRunning()) {
                        step();
                    }
                } catch (Exception e) {
                    // Any exception from prepare or step ends the loop with ERROR, and release
                    // still runs.
                    status.set(CodecWorker.ERROR);
                } finally {
                    //release 이벤트를 보장하기 위해서 명시
                    try {
                        release();
                    } catch (Exception e) {
                    }
                }
            }
        }, this.getClass().getSimpleName());

        workerThread.start();
    }

    int getStatus() {
        return status.get();
    }

    long getPresentationUs() {
        return presentationUs.get();
    }

    void stop() {
        // A second call returns here, because the first one clears workerThread.
        if (workerThread == null) return;

        workerThread.interrupt();
        workerThread = null;

        try {
            //release()가 호출되어 Semaphore가 풀릴 때까지 기다린다.
            finished.acquire();
            // A worker that already reached DONE keeps that status; one still BUSY is marked ERROR
            // because it was cut short.
            boolean isStatused = status.compareAndSet(CodecWorker.BUSY, CodecWorker.ERROR);

            if (!isStatused) {
                //아직 BUSY로 바뀌기 전이라면 IDLE에서 ERROR로 바꾼다.
                status.compareAndSet(CodecWorker.IDLE, CodecWorker.ERROR);
            }
        } catch (InterruptedException ex) {
        }
    }
}
