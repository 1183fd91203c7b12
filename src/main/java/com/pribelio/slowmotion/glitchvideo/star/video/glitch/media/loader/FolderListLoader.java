package com.pribelio.slowmotion.glitchvideo.star.video.glitch.media.loader;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaGroup;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.ArrayList;

/**
 * The FolderListLoader is used to retrieve a list of folders for display.
 *
 */
public class FolderListLoader implements FolderScanner.FolderListener
{
    private static final String TAG = "FolderListLoader";

    private FolderScanner scanner;

    /** The list that holds the model. */
    private ArrayList<MediaGroup> files;

    /** The listener to notify when the dataset changes. */
    private FileLoadingListener listener;

    /**
     * Constructs a new FolderListLoader instance.
     */
    public FolderListLoader()
    {
        scanner = new FolderScanner(this);
    }

    /**
     * Starts loading data for the specified list.
     */
    public void start(GlitchStarUtils.MediaType type, FileLoadingListener listener)
    {
        // The scanner's task can run only once, so call start once per instance. A listener still
        // null when the result arrives makes the callback throw, and the scanner swallows that.
        scanner.setRequest(type);
        scanner.start();
        this.listener = listener;
    }

    /**
     * Returns the number of items in the list.
     */
    public int getCount()
    {
        // Stays 0 until the scan delivers a list.
        return files != null ? files.size() : 0;
    }

    /**
     * Returns the item at the specified position.
     */
    public MediaGroup getItem(int pos)
    {
        return files.get(pos);
    }

    @Override
    public void onFoldersLoaded(ArrayList<MediaGroup> files) {
        this.files = files;
        listener.onFileLoadingCompletion();
    }

    /**
     * After cancelling, no result is delivered, so the listener is not called.
     */
    public void cancel() {
        if (scanner != null) {
            scanner.cancel();
        }
    }


}
