/*
 * Checks whether a video file can be edited and picks output sizes. checkFileValidity filters by
 * extension, reads width and height with MediaMetadataRetriever and tests them against the largest
 * size the supported-features list allows, as derived by getMaxResolution; an empty result list
 * means the file passed. selectResolution separately scales a source size down to Full HD, HD or
 * SD, using fitsHeight to round the scaled short side down to a multiple of 16.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.ArrayList;

public class MediaValidator {
    private static final String tag = "MediaValidator";

    /**
     * Each array is {longer side, shorter side}; getMaxResolution and selectResolution return
     * these arrays themselves, so a caller that writes into one changes every later result.
     */
    private static final int[] sdResolution = new int[]{640, 480};
    private static final int[] hdResolution = new int[]{1280, 720};
    private static final int[] fullHdResolution = new int[]{1920, 1088};
    private static final int[] uhdResolution = new int[]{3840, 2160};

    /**
     * Checks for supported video formats and resolutions.
     */

    static ArrayList<Integer> checkFileValidity(final String path, ArrayList<Integer> supportedFeatures) {
        // Reason codes: 2 for an extension other than mp4, mov or 3gp (any case) or for dimensions
        // that read as zero, 1 for a size above getMaxResolution, and 4 when reading metadata
        // throws; at most one code is added.
        Log.d(tag, "+++checkFileValidityOnStats: " + path);
        ArrayList<Integer> invalidReasons = new ArrayList<>();
        String format = GlitchStarUtils.getFileExtension(path);
        if (!format.equalsIgnoreCase("mp4") && !format.equalsIgnoreCase("mov") && !format.equalsIgnoreCase("3gp")) {
            Log.w(tag, "isValidMediaFile: invalid file format");
            invalidReasons.add(2);
            return invalidReasons;
        }
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            int width;
            int height;
            try {
                retriever.setDataSource(path);
                width = extractIntMetadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                height = extractIntMetadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            } finally {
                // Released in finally so the retriever is freed even when setDataSource throws;
                // that exception then reaches the outer catch and adds code 4.
                retriever.release();
            }
            Log.v(tag, "checkFileValidityOnStats: " + width + "X" + height);
            if (width > 0 && height > 0) {
                try {
                    if (!isResolutionSupported(width, height, supportedFeatures)) {
                        Log.e(tag, "checkFileValidityOnStats: Not supported");
                        invalidReasons.add(1);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else {
                // no usable video dimensions
                invalidReasons.add(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            invalidReasons.add(4);
        }
        return invalidReasons;
    }

    /**
     * A missing key yields null, which parseInt rejects; that and any other failure return 0,
     * which checkFileValidity treats as no usable dimensions.
     */
    private static int extractIntMetadata(MediaMetadataRetriever retriever, int key) {
        try {
            return Integer.parseInt(retriever.extractMetadata(key));
        } catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Compares sides regardless of orientation: a 1080x1920 portrait clip becomes 1920 by 1080,
     * which fits Full HD's 1920 by 1088 but not HD's 1280 by 720. A null features list makes
     * getMaxResolution throw, and that is reported here as unsupported.
     */
    private static boolean isResolutionSupported(int sourceWidth, int sourceHeight, ArrayList<Integer> supportedFeatures){
        Log.d(tag, "canEditAndSave()["+sourceWidth+"X"+sourceHeight);
        int longerSide = (sourceWidth > sourceHeight) ? sourceWidth : sourceHeight;
        int shorterSide = (sourceWidth < sourceHeight) ? sourceWidth : sourceHeight;
        try {
            int[] resolution = getMaxResolution(supportedFeatures);
            return (longerSide <= resolution[0]) && (shorterSide <= resolution[1]);
        } catch (NullPointerException e){
            Log.e(tag, "canEditAndSave: supported features are null");
            return false;
        }
    }

    /**
     * Returns the largest resolution that is not excluded by the given list.
     * @return {longer side, shorter side}
     */

    public static int[] getMaxResolution(final ArrayList<Integer> list) {
        // Checks run from largest to smallest: an empty list gives UHD, a list holding 10 but not
        // 4 gives Full HD, one holding 10 and 4 but not 5 gives HD, and one holding all three
        // gives SD.
        if (!list.contains(10))
            return uhdResolution;
        if (!list.contains(4))
            return fullHdResolution;
        if (!list.contains(5))
            return hdResolution;
        return sdResolution;
    }

    /**
     * Selects the best supported resolution
     * @return {width, height}
     */

    public static int[] selectResolution(int width, int height, ArrayList<Integer> supportedFeatures) {
        // UHD is never chosen here. Example: 1920x1080 with 4 in the list skips Full HD;
        // fitsHeight scales by 1920/1280 = 1.5, so 1080 becomes 720, which HD's 720 accepts.
        int longerSide = (width > height) ? width : height;
        int shorterSide = (width < height) ? width : height;
        int[] resolution = new int[]{longerSide, shorterSide};
        // fitsHeight overwrites resolution[1], so the second test starts from a fresh copy of
        // the source sides.
        if (!supportedFeatures.contains(4) && fitsHeight(fullHdResolution, resolution)) return fullHdResolution;
        if (!supportedFeatures.contains(5) && fitsHeight(hdResolution, new int[]{longerSide, shorterSide})) return hdResolution;
        return sdResolution;
    }

    /**
     * Divides the source short side by the ratio of the longer sides, writes the result back into
     * resolution[1] and rounds it down to a multiple of 16. Example: 3840x2160 against 1920 gives
     * factor 2, then 1080, then 1072, which fits 1088.
     */
    private static boolean fitsHeight(int[] refResolutionInfo, int[] resolution) {
        float factor = (float) resolution[0]/refResolutionInfo[0];
        resolution[1] = (int)(resolution[1]/factor);
        if ((resolution[1] % 16) != 0) resolution[1] = resolution[1] - (resolution[1] % 16);
        return refResolutionInfo[1] >= resolution[1];
    }
}
