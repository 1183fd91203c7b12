/*
 * Maps each filter string to a file named by its decimal hash code, which may be negative, inside
 * a TempImages folder in the app's files directory; the constructor creates that folder if it is
 * absent.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.temp;

import android.content.Context;

import java.io.File;

public class TempImageStore {
    private File dir;

    public TempImageStore(Context context) {
        dir = new File(context.getFilesDir(), "TempImages");
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public File fileFor(String filter) {
        int hashCode = filter.hashCode();
        String filename = String.valueOf(hashCode);
        return new File(dir, filename);
    }
}
