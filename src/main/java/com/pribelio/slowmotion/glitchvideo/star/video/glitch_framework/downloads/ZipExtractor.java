/*
 * Unpacks every file entry of a zip archive into one flat directory, keeping only each entry's
 * base name. It then deletes the archive and any file at the top of that directory whose name
 * starts with a dot. Entries are streamed one at a time, with writeEntry copying the current entry
 * until its end. On any failure the zip stream is closed and the same throwable is rethrown
 * unchanged.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
    private static final String TAG = "ZipExtractor";

    public void extractZip(String zipFile, String dirPath) throws IOException {
        ZipInputStream zis = null;
        try {
            File dir = new File(dirPath);
            ZipEntry entry;
            if (!dir.exists()) {
                // mkdir creates only the last path level, so the parent directory must already
                // exist.
                dir.mkdir();
            }
            File zip = new File(zipFile);
            zis = new ZipInputStream(new FileInputStream(zip));
            entry = zis.getNextEntry();
            String zipFileName;
            String outputFileName;
            while (entry != null) {
                if (!entry.isDirectory()) {
                    zipFileName = entry.getName();
                    // Example: entry "fx/a.png" with dirPath "/x" gives beginIndex 2, and
                    // substring keeps the leading separator, giving "/x/a.png". Entry "a.png"
                    // gives "/x" + "/a.png". Entries that share a base name in different folders
                    // overwrite each other, and the last one wins.
                    int beginIndex = zipFileName.lastIndexOf(File.separator) > -1 ? zipFileName.lastIndexOf(File.separator) : -1;
                    outputFileName = dirPath + (beginIndex > -1 ? zipFileName.substring(beginIndex) : File.separator + zipFileName);
                    File file = new File(outputFileName);
                    file.createNewFile();
                    writeEntry(zis, outputFileName);
                }
                zis.closeEntry();
                entry = zis.getNextEntry();
            }
            zis.close();
            File deleteZip = new File(zipFile);
            // The archive is deleted only after all entries are read, so on failure it stays on
            // disk.
            deleteZip.delete();
            File extractedDir = new File(dirPath);
            File[] files = extractedDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().startsWith(".")) {
                        file.delete();
                    }
                }
            }
        } catch (Throwable th) {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException ignored) {
                }
            }
            // The original throwable is rethrown as is, so an IOException reaches callers as
            // declared.
            throw sneakyThrow(th);
        }
    }

    private void writeEntry(ZipInputStream zipInputStream, String path) {
        BufferedOutputStream bufferedOut = null;
        try {
            bufferedOut = new BufferedOutputStream(new FileOutputStream(path));
            byte[] buffer = new byte[4096];
            while (true) {
                // ZipInputStream returns -1 at the end of the current entry, not of the whole
                // archive, so this loop copies exactly one entry.
                int read = zipInputStream.read(buffer);
                if (read != -1) {
                    bufferedOut.write(buffer, 0, read);
                } else {
                    // Closing flushes the buffered bytes to the file before returning.
                    bufferedOut.close();
                    return;
                }
            }
        } catch (Throwable E) {
            if (bufferedOut != null) {
                try {
                    bufferedOut.close();
                } catch (IOException ignored) {
                }
            }
            throw sneakyThrow(E);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so a checked throwable passes without a throws clause. The
        // return type lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
