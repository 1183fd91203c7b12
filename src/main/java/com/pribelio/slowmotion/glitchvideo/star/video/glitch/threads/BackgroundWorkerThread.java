/*
 * Clears the app's temporary directory through GlitchStarUtils on a new thread, so callers of
 * runInBackground return at once. Each call starts a separate thread.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.threads;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

public class BackgroundWorkerThread extends Thread {

    public static void runInBackground() {
        BackgroundWorkerThread workerThread = new BackgroundWorkerThread();
        workerThread.start();
    }

    @Override
    public void run() {
        try {
            GlitchStarUtils.clearTempDir();
        } catch (Exception e) {
            // Any exception from the clearing is printed here and ends the thread.
            e.printStackTrace();
        }
    }
}
