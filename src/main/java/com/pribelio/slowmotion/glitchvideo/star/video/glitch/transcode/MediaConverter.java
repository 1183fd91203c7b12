/*
 * Converts a list of input videos one clip at a time, each into its own output file, on a
 * background thread. For each clip it creates a muxer plus a video worker and an audio worker that
 * share it, then polls both every 100 ms and reports progress as a percentage of the total input
 * duration. A clip succeeds only when both workers reach DONE. A failure, error or cancel stops
 * the run, deletes every output path and reports failure through the listener.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.transcode;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 입력 동영상들을 차례로 변환하여 출력 파일에 기록한다.
 */
public class MediaConverter {
    private static final String logTag = "MediaConverter";

    private Thread worker;
    private ConversionListener listener;
    private String[] inputPaths;
    private String[] outputPaths;
    private long[] durations;
    private int[] rotations;
    private int[] widths;
    private int[] heights;
    private boolean[] forceDefaultRates;
    private boolean success = false;
    private boolean completed = false;
    /**
     * Set by the constructor when an input file is missing or the path arrays differ in length;
     * start() and cancel() then do nothing.
     */
    private boolean invalidInput = false;
    /**
     * Index of the last clip whose polling loop ended without an exception; it is reported with
     * the final result.
     */
    private int currentClip = 0;

    private long totalDuration = 0L;
    /**
     * Sum of the durations of finished clips in microseconds, added to the running clip's
     * progress.
     */
    private long doneDuration = 0L;
    /**
     * Last progress value sent, so identical values are not reported twice.
     */
    private long lastReported = -1L;

    private AtomicBoolean cancelled = new AtomicBoolean(false);
    private MuxerWrapper currentMuxer = null;
    private CodecWorker videoConverter = null;
    private CodecWorker audioConverter = null;

    public MediaConverter(String[] inputPaths, String[] outputPaths, int[] widths,
                          int[] heights, boolean[] forceDefaultRates, ConversionListener listener) {
        this.inputPaths = inputPaths;
        this.durations = new long[this.inputPaths.length];
        this.rotations = new int[this.inputPaths.length];
        this.widths = widths;
        this.heights = heights;

        for (int i = 0; i < this.inputPaths.length; i++) {
            // Stops at the first missing file, which leaves durations and rotations of later clips
            // at zero.
            if (!(new File(this.inputPaths[i])).exists()) {
                this.invalidInput = true;
                return;
            }
            this.rotations[i] = MediaUtils.getRotation(this.inputPaths[i]);
            // Missing or unreadable metadata gives zero, so such a clip adds nothing to
            // totalDuration.
            this.durations[i] = MediaUtils.getDurationUs(this.inputPaths[i]);
            this.totalDuration += this.durations[i];
        }

        this.outputPaths = outputPaths;
        if (this.outputPaths.length != this.inputPaths.length) {
            this.invalidInput = true;
            return;
        }

        this.listener = listener;
        this.forceDefaultRates = forceDefaultRates;
    }

    private boolean isWorkerOk(CodecWorker worker) {
        int status = worker.getStatus();
        return (status == CodecWorker.ERROR) ? false : true;
    }

    private long getCurrentProgress() {
        // Averages the two workers' timestamps; for example, video at 2,000,000 us and audio at
        // 1,000,000 us give 1,500,000 us.
        return (long) ((videoConverter.getPresentationUs() + audioConverter.getPresentationUs()) * 0.5F);
    }

    public void cancel() {
        if (this.invalidInput) return;

        this.cancelled.set(true);
    }

    private void release() {
        this.listener = null;
        this.worker = null;
        this.inputPaths = null;
        this.outputPaths = null;
        this.durations = null;
        this.rotations = null;
    }

    private void reportProgress() {
        long currentProgress = getCurrentProgress() + this.doneDuration;

        if (listener == null || lastReported == currentProgress) return;

        lastReported = currentProgress;
        // With totalDuration at 10,000,000 us, doneDuration at 4,000,000 and a clip average of
        // 1,500,000, this gives 55. If totalDuration is zero, the float division yields Infinity
        // or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
        int ratio = (int) (currentProgress * 100F / this.totalDuration);

        listener.onProgress(ratio);
    }

    private void convertAll() {
        long startMs = System.currentTimeMillis();

        for (int clip = 0; clip < this.inputPaths.length; clip++) {
            if (cancelled.get()) {
                break;
            }

            Exception lastException = null;
            this.success = false;
            this.currentMuxer = null;
            this.videoConverter = null;
            this.audioConverter = null;

            try {
                this.currentMuxer = MuxerWrapper.create(this.outputPaths[clip]);
                this.videoConverter = new VideoTranscoder(this.currentMuxer, this.inputPaths[clip],
                        this.widths[clip], this.heights[clip], this.rotations[clip]);
                this.videoConverter.start();
                this.audioConverter = new AudioConverter(this.currentMuxer, this.inputPaths[clip],
                        this.forceDefaultRates[clip]);
                this.audioConverter.start();

                while (true) {
                    //계속 진행할 수 있는지는 완료 여부를 보기 전에 판단한다.
                    boolean working = isWorkerOk(this.videoConverter) &&
                            isWorkerOk(this.audioConverter) && !cancelled.get();

                    // Success requires both workers at DONE; leaving through !working keeps
                    // success false.
                    if (this.videoConverter.getStatus() == CodecWorker.DONE &&
                            this.audioConverter.getStatus() == CodecWorker.DONE) {
                        this.success = true;
                        this.reportProgress();
                        break;
                    }

                    if (!this.completed) {
                        this.reportProgress();
                    } else if (listener != null) {
                        listener.onProgress(100);
                    }

                    Thread.sleep(100L);

                    if (!working) break;
                }

                this.currentClip = clip;
            } catch (Exception ex) {
                lastException = ex;
            } finally {
                // Runs for failed clips too, before the cleanup below.
                this.doneDuration += this.durations[clip];

                if (clip == (this.inputPaths.length - 1) && this.success) {
                    this.completed = true;
                    if (listener != null) listener.onProgress(100);
                }

                // stop() blocks until each worker's release() has run, so both workers are
                // finished with the muxer before it is stopped and released.
                if (this.videoConverter != null) this.videoConverter.stop();
                if (this.audioConverter != null) this.audioConverter.stop();

                if (this.currentMuxer != null) {
                    this.currentMuxer.stopMuxer();
                    this.currentMuxer.releaseMuxer();
                }

                //실패하면 출력 파일을 모두 삭제한다
                if (!this.success) {
                    for (String path : this.outputPaths) {
                        File videoFile = new File(path);
                        videoFile.delete();
                    }
                }

                //더 이상 로직 수행은 불가능하다.
                if (lastException != null) {
                    // Rethrowing into its own catch only reports the failure. Clearing listener
                    // keeps the call after the loop from reporting a second time.
                    try {
                        throw lastException;
                    } catch (Exception e) {
                        if (listener != null) listener.onConversionFinished(false, this.currentClip);
                        listener = null;
                    }
                    break;
                }
            }

            //성공 상태가 아니면 다음 클립으로 진행하지 않는다.
            if (!this.success) break;
        }

        // Reached after success, a cancel, or a clip that failed without an exception; success
        // then reflects only the last clip attempted.
        if (listener != null) listener.onConversionFinished(this.success, this.currentClip);

        // Drops the listener and the input data, so no further callbacks follow this point.
        this.release();
    }

    /**
     * Resets the run flags and starts convertAll on a thread named MainConverter, then returns at
     * once.
     */
    public void start() {
        if (this.invalidInput) return;

        this.success = false;
        this.completed = false;
        this.cancelled.set(false);

        this.worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    convertAll();
                } catch (Exception ex) {
                    // Only exceptions that escape convertAll's own handling reach here.
                    if (listener != null) listener.onConversionFinished(false, currentClip);
                }
            }
        }, "MainConverter");
        this.worker.start();
    }
}
