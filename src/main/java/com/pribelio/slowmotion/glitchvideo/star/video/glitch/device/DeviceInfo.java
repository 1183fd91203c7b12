/*
 * Answers which H.264 frame sizes the device's encoders accept, and builds version and device
 * text. canEncode is the shared check: it walks the regular codec list for an AVC encoder whose
 * video capabilities accept the size, and both isHighEndDevice and detectUnsupportedFeatures rely
 * on it. getDeviceInfo joins build fields with getVersionName and getVersion, and getDeviceDetails
 * trims the result.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import java.util.ArrayList;

/**
 * The app's version, a text describing the device for support mails, and the video sizes the
 * device cannot encode. Feature ids are those MediaValidator reads: 10 = 2160p, 4 = 1080p,
 * 5 = 720p not supported.
 */
public class DeviceInfo {

    private static final int FEATURE_NO_UHD = 10;
    private static final int FEATURE_NO_FULL_HD = 4;
    private static final int FEATURE_NO_HD = 5;

    /** A device that can encode 1080p H.264 gets the high resolution downloads. */
    public static boolean isHighEndDevice() {
        return canEncode(1920, 1080);
    }

    public ArrayList<Integer> detectUnsupportedFeatures() {
        ArrayList<Integer> features = new ArrayList<>();
        // Each size is checked on its own. A device that encodes up to 1080p reports [10], and one
        // that encodes none of the sizes reports [10, 4, 5].
        if (!canEncode(3840, 2160))
            features.add(FEATURE_NO_UHD);
        if (!canEncode(1920, 1080))
            features.add(FEATURE_NO_FULL_HD);
        if (!canEncode(1280, 720))
            features.add(FEATURE_NO_HD);
        return features;
    }

    private static boolean canEncode(int width, int height) {
        try {
            // Builds the codec list anew on each call; a single encoder that accepts the size is
            // enough to return true.
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (!info.isEncoder())
                    continue;
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)
                            && info.getCapabilitiesForType(type).getVideoCapabilities().isSizeSupported(width, height))
                        return true;
                }
            }
        } catch (RuntimeException e) {
            // A runtime error while reading capabilities counts as not supported.
            e.printStackTrace();
        }
        return false;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Missing package info makes getVersion return "" and getVersionName return null.
            return null;
        }
    }

    /** The version code as text; changes with every release. */
    public static String getVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? null : info.versionName;
    }

    public static String getDeviceInfo(Context context) {
        // Each field starts with a line break so the text can be appended to a mail body;
        // getDeviceDetails drops the leading one.
        return "\nDevice : " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid : " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\nApp version : " + getVersionName(context) + " (" + getVersion(context) + ")";
    }

    public static String getDeviceDetails(Context context) {
        return getDeviceInfo(context).trim();
    }
}
