/*
 * Deletes a file or a whole directory tree on a named background thread, then notifies a listener.
 * deleteFile builds the thread and starts it. run removes the tree depth first and then calls the
 * listener on that same worker thread, not on the caller's.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.threads;

import android.support.annotation.NonNull;
import android.util.Log;

import java.io.File;

public class FileDeleteThread extends Thread {
    private String filePath;
    private OnFileDeletedListener listener;

    private FileDeleteThread(@NonNull String name, String filePath, OnFileDeletedListener listener) {
        super(name);
        this.filePath = filePath;
        this.listener = listener;
    }

    public static void deleteFile(String filePath, OnFileDeletedListener listener) {
        FileDeleteThread deleteThread = new FileDeleteThread("DeleteFileThread", filePath, listener);
        deleteThread.start();
    }

    @Override
    public void run() {
        deleteRecursive(filePath);
        // Reached whether or not anything was deleted, including for a null or missing path, so
        // the callback reports completion, not success. A null listener throws here.
        listener.onFileDeleted();
    }

    private void deleteRecursive(String resourcePath) {
        if (resourcePath == null)
            return;

        File resource = new File(resourcePath);

        if (resource.exists()) {
            // Children go first because File.delete fails on a non-empty directory. If list
            // returns null, the children are skipped and the delete below returns a result that is
            // only logged.
            if (resource.isDirectory()) {
                String[] childResources = resource.list();
                if (childResources != null) {
                    for (String resPath : childResources) {
                        deleteRecursive(resource.getAbsolutePath() + File.separator + resPath);
                    }
                }
            }

            boolean isDeleted = resource.delete();
            Log.d("DeleteFileThread", "deleteResources: " + resource.getAbsolutePath() + " " + isDeleted);
        }
    }

    public interface OnFileDeletedListener {
        void onFileDeleted();
    }
}
