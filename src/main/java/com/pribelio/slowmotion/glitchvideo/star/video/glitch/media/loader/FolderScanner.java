package com.pribelio.slowmotion.glitchvideo.star.video.glitch.media.loader;

import android.os.AsyncTask;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaGroup;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * The FolderScanner is used to retrieve a list of folders (albums) in a background thread.
 *
 */

public class FolderScanner
{
    private static final String TAG = "FolderScanner";

    /** The listener notified with the result of the loading operation. */
    private FolderListener listener;
    private MediaFileLoader fileFinder;
    private FolderScanTask task;
    private GlitchStarUtils.MediaType request;

    /**
     * Constructs a new FolderScanner instance.
     */
    public FolderScanner(FolderListener listener)
    {
        // The task is created once and an AsyncTask runs only once, so start may be called only
        // once per instance.
        fileFinder = new MediaFileLoader();
        this.listener = listener;
        task = new FolderScanTask();
    }

    /**
     * Starts the load operation.
     */
    public void start()
    {
        // setRequest must come first, because the type is copied into the loader here.
        fileFinder.setMediaType(getRequest());
        // Runs on the shared pool instead of the serial default executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancel() {
        task.cancelScan();
    }

    public void setRequest(GlitchStarUtils.MediaType type) {
        this.request = type;
    }

    public GlitchStarUtils.MediaType getRequest() {
        return request;
    }


    /**
     * The FolderScanTask is used to scan the filesystem and load folders in a background thread.
     *
     */
    private class FolderScanTask extends AsyncTask<Void,Void,ArrayList<MediaGroup>>
    {
        @Override
        protected ArrayList<MediaGroup>doInBackground(Void... p)
        {
            return scanFolders(p);
        }

        @Override
        protected void onPostExecute(ArrayList<MediaGroup>list)
        {
            deliverResult(list);
        }

        /**
         * Scans the filesystem for folders.
         */
        protected ArrayList<MediaGroup>scanFolders(Void... p)
        {
            // Each folder takes its path and sample from its first file and gets its own
            // SectionGrouper. Any exception ends the scan but keeps the folders built so far, and
            // the result is never null.
            ArrayList<MediaGroup> folders = new ArrayList<>();
            try {
                Map<String, ArrayList<MediaItem>> files = fileFinder.loadFolders(AADazzleApplication.getAppContext());
                for (Map.Entry<String, ArrayList<MediaItem>> entry : files.entrySet()) {
                    String filePath = entry.getValue().get(0).getName();
                    String path = new File(filePath).getParent();
                    String sampleImagePath = entry.getValue().get(0).getName();
                    String albumName = DateUtils.getFileName(path);
                    SectionGrouper data = new SectionGrouper(entry.getValue());
                    data.groupFiles();
                    MediaGroup folder = new MediaGroup(path, sampleImagePath, albumName, entry.getValue().size());
                    folder.setItems(entry.getValue());
                    folder.setParent(data);
                    folders.add(folder);
                }
            } catch (Exception e) {
                // empty folder
            }
            return folders;
        }

        /**
         * Delivers the list of folders back to the
         * listener on the main thread. If the listener
         * is null, this method is effectively a no-op.
         *
         * @param p
         *            the folder list to deliver
         */
        protected void deliverResult(ArrayList<MediaGroup>p)
        {
            // Any exception from the listener, including one from a null listener, is dropped.
            try {
                listener.onFoldersLoaded(p);
            } catch (Exception e) {
                // ignored
            }
        }

        /**
         * After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so the
         * listener gets no result.
         */
        public void cancelScan() {
            fileFinder.cancelled = true;
            cancel(true);
        }
    }

    /**
     * The FolderListener interface is used to listen for when
     * the folder list is ready. This is to be implemented by
     * the client.
     */
    public interface FolderListener
    {
        /**
         * Called when the folder list is ready.
         *
         * @param p
         *            the folder list
         */
        void onFoldersLoaded(ArrayList<MediaGroup>p);
    }
}
