package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import android.net.Uri;

import java.io.File;

/**
 * The files of the last export of the current edit: the primary (video) and the secondary (GIF)
 * output. getPath and getUri give the one set last. clear() forgets both, so the next save exports
 * again.
 */
public class MediaSource {

    private static MediaSource instance;

    private String primaryPath, secondaryPath, lastPath;
    private Uri primaryUri, secondaryUri, lastUri;

    public static synchronized MediaSource getInstance() {
        if (instance == null)
            instance = new MediaSource();
        return instance;
    }

    public void setPrimary(String path, Uri uri) {
        primaryPath = lastPath = path;
        primaryUri = lastUri = uri;
    }

    public void setSecondary(String path, Uri uri) {
        secondaryPath = lastPath = path;
        secondaryUri = lastUri = uri;
    }

    /** True while the primary output is set and its file still exists. */
    public boolean isValid() {
        return primaryPath != null && new File(primaryPath).exists();
    }

    public boolean hasSecondaryFile() {
        return secondaryPath != null && new File(secondaryPath).exists();
    }

    public String getPath() {
        return lastPath;
    }

    public Uri getUri() {
        return lastUri;
    }

    public void clear() {
        primaryPath = secondaryPath = lastPath = null;
        primaryUri = secondaryUri = lastUri = null;
    }
}
