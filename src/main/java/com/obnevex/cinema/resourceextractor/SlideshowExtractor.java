/*
 * Copies bundled database files from raw resources into the app's database location and reports
 * their paths. It also prepares a hidden media folder. setup must run first, because it fixes the
 * database path and media folder that every later call reads. extractDatabases then walks the
 * parallel name and resource arrays of VZSlideshowDatabase index by index. It copies each raw
 * resource only when its file is missing, and returns a VZSlideshowDatabase whose fields hold the
 * absolute file paths.
 */
package com.obnevex.cinema.resourceextractor;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SlideshowExtractor {
    private static final String TAG = "SlideshowExtractor";
    private String mMediaFolder;

    private String mDatabasePath;

    /**
     * For rootFolder /sdcard/app the media folder becomes /sdcard/app/.slideshowMedia/; mkdir
     * creates only that last level, so rootFolder must already exist.
     */
    public void setup(Context context, String rootFolder) {
        ContextWrapper wrapper = new ContextWrapper(context);
        // The path the platform gives for a database named slideshow is used here as a directory
        // that holds all the extracted files.
        mDatabasePath = wrapper.getDatabasePath("slideshow").getPath();
        mMediaFolder = rootFolder + "/.slideshowMedia/";
        File f = new File(mMediaFolder);
        if (!f.exists()) {
            f.mkdir();
        }
    }

    public String getDatabasePath() {
        return mDatabasePath;
    }

    public String getMediaFolder() {
        return mMediaFolder;
    }

    public VZSlideshowDatabase extractDatabases(Context context) throws IOException {
        File databaseFolder = new File(mDatabasePath);
        if (!databaseFolder.exists()) {
            databaseFolder.mkdirs();
        }

        VZSlideshowDatabase slideshowDatabase = new VZSlideshowDatabase();
        slideshowDatabase.mDatabaseLocation = mDatabasePath + "/";

        // The array index decides the pairing: index 0 is the main slideshow database, and indexes
        // 3 and 4 (the basic files) fill the classic fields.
        slideshowDatabase.mSlideShowDB = extractDatabase(context, VZSlideshowDatabase.DATABASE_NAMES[0], VZSlideshowDatabase.DATABASE_RESOURCES[0]);
        slideshowDatabase.mHappyFactsDB = extractDatabase(context, VZSlideshowDatabase.DATABASE_NAMES[1], VZSlideshowDatabase.DATABASE_RESOURCES[1]);
        slideshowDatabase.mHappyPlotRulesDB = extractDatabase(context, VZSlideshowDatabase.DATABASE_NAMES[2], VZSlideshowDatabase.DATABASE_RESOURCES[2]);
        slideshowDatabase.mClassicFactsDB = extractDatabase(context, VZSlideshowDatabase.DATABASE_NAMES[3], VZSlideshowDatabase.DATABASE_RESOURCES[3]);
        slideshowDatabase.mClassicPlotRulesDB = extractDatabase(context, VZSlideshowDatabase.DATABASE_NAMES[4], VZSlideshowDatabase.DATABASE_RESOURCES[4]);
        slideshowDatabase.mRomanceFactsDB = extractDatabase(context, VZSlideshowDatabase.DATABASE_NAMES[5], VZSlideshowDatabase.DATABASE_RESOURCES[5]);
        slideshowDatabase.mRomancePlotRulesDB = extractDatabase(context, VZSlideshowDatabase.DATABASE_NAMES[6], VZSlideshowDatabase.DATABASE_RESOURCES[6]);
        slideshowDatabase.mPartyFactsDB = extractDatabase(context, VZSlideshowDatabase.DATABASE_NAMES[7], VZSlideshowDatabase.DATABASE_RESOURCES[7]);
        slideshowDatabase.mPartyPlotRulesDB = extractDatabase(context, VZSlideshowDatabase.DATABASE_NAMES[8], VZSlideshowDatabase.DATABASE_RESOURCES[8]);
        slideshowDatabase.mHolidayFactsDB = extractDatabase(context, VZSlideshowDatabase.DATABASE_NAMES[9], VZSlideshowDatabase.DATABASE_RESOURCES[9]);
        slideshowDatabase.mHolidayPlotRulesDB = extractDatabase(context, VZSlideshowDatabase.DATABASE_NAMES[10], VZSlideshowDatabase.DATABASE_RESOURCES[10]);

        return slideshowDatabase;
    }

    private String extractDatabase(Context context, String databaseName, int resourceID) {
        File f = new File(mDatabasePath, databaseName);
        // A file already on disk is kept as it is and never overwritten, so a changed resource
        // only reaches devices that lack the file.
        if (!f.exists()) {
            copyRawResource(context, f, resourceID);
        }

        return f.getAbsolutePath();
    }

    private static void copyRawResource(Context context, File toFile, int resourceID) {
        InputStream myInput = null;
        OutputStream myOutput = null;
        int readSize;
        // Copies in 2048-byte chunks; read returns -1 at the end of the stream, and only readSize
        // bytes of each chunk are written.
        byte[] buffer = new byte[2048];
        try {
            myInput = context.getResources().openRawResource(resourceID);
            myOutput = new FileOutputStream(toFile);

            //transfer bytes from the inputfile to the outputfile
            while ((readSize = myInput.read(buffer)) != -1) {
                myOutput.write(buffer, 0, readSize);
            }

            //Close the output stream
            myOutput.close();
        } catch (IOException e) {
            // The IOException escapes unwrapped even though the method declares no checked
            // exception, so callers see the original exception type.
            throw sneakyThrow(e);
        } finally {
            // Each close has its own try, so a failure closing the input still lets the output be
            // closed.
            try {
                if (myInput != null) {
                    myInput.close();
                }
            } catch (IOException ignored) {
            }
            try {
                if (myOutput != null) {
                    myOutput.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    // Rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
