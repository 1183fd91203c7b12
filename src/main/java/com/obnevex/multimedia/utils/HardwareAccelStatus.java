/*
 * Static entry points that each build a fresh Utils and return its hardware-acceleration status
 * code for the given Context; all three reach the same native query and yield 1155 if it throws.
 */
package com.obnevex.multimedia.utils;

import android.content.Context;

public class HardwareAccelStatus {
    public static int getHardwareAccStatus(Context appContext) {
        Utils utils = new Utils();
        return utils.getHardwareAccStatus(appContext);
    }

    public static int getHardwareAccStatusFallback(Context appContext) {
        Utils utils = new Utils();
        return utils.getHardwareAccStatusFallback(appContext);
    }

    public static int getHardwareAccStatusSecondary(Context appContext) {
        Utils utils = new Utils();
        return utils.getHardwareAccStatusSecondary(appContext);
    }
}
