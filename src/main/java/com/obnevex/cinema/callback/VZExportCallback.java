/*
 * Listener for an export job: a start notice, float progress updates, then one final integer
 * status.
 */
package com.obnevex.cinema.callback;

public interface VZExportCallback {
    void onStarted();
    void onProgress(float progress);
    void onCompletion(int status);
}
