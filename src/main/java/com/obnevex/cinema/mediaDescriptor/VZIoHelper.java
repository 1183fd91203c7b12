/*
 * Creates a missing directory; returns true only if the path already existed, false after any
 * mkdir attempt.
 */
package com.obnevex.cinema.mediaDescriptor;

import java.io.File;

class VZIoHelper {

    static boolean createDirectoryIfNotExists(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        } else {
            file.mkdir();
        }
        return false;
    }
}
