/*
 * Picks the camera implementation. On Lollipop and later it asks the camera2 service once per
 * process whether any camera reports the FULL hardware level. If one does, `createCamera` returns
 * a `Camera2Controller`, otherwise a `LegacyCamera`. The result is held in static fields, so every
 * later call reuses it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

public class CameraFactory {
    //Members
    private static final String TAG = "CameraFactory";

    /**
     * These are shared by all callers. Once `fullLevelSupported` is set to true it is never
     * cleared.
     */
    private static boolean probed = false;
    private static boolean fullLevelSupported = false;

    /**
     * Below Lollipop nothing is probed and `probed` stays false, so `fullLevelSupported` stays
     * false and the legacy camera is chosen.
     */
    private static void ensureProbed(Context context) {
        if (probed) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            probeCamera2Support(context);
            return;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void probeCamera2Support(Context context) {
        // The flag is set before any query, so a probe that throws is not retried.
        probed = true;
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String[] cameraIds = manager.getCameraIdList();
            for (String id : cameraIds) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                // Any exception here, such as a failed lookup or a missing level value, ends the
                // loop and keeps the result found so far.
                int level = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                if (level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
                    fullLevelSupported = true;
                }
            }
        } catch (Exception err) {
        }
    }

    public static CameraBase createCamera(Context context) {
        ensureProbed(context);
        if (fullLevelSupported == true) {
            return new Camera2Controller(context);
        } else {
            return new LegacyCamera(context);
        }
    }
}
