package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

/**
 * Result of a background file task: the path of the file it wrote, or a failure.
 */
public interface TaskCallback {
    void onTaskCompleted(String outputPath);

    void onTaskFailed();
}
