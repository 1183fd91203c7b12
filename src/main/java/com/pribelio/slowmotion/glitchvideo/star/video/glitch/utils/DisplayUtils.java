/*
 * Static helpers for the navigation bar height, the OS version, media-selection limits tied to
 * purchase and trial state, and default outro resources. getMaxMediaSelection and getMaxMediaAlert
 * apply the same test: if the pro item is not owned and the trial has expired or has not started,
 * the lower tier applies.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;

import java.io.File;

public class DisplayUtils {

    /**
     * Returns the system navigation_bar_height dimension only when the device lacks a permanent
     * menu key or a back key. With both hardware keys present, or when the resource id is not
     * found, it returns 0.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        int height = 0;
        if (!hasMenuKey || !hasBackKey) {
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                height = resources.getDimensionPixelSize(resourceId);
            }
        }

        return height;
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * For example, pro not owned with a running trial gives 50, and pro not owned with no trial
     * started gives 15. hasStarted is checked against the application context, not the argument.
     */
    public static int getMaxMediaSelection(Context context) {
        GateKeepClass gateKeeper = GateKeepClass.getInstance(context);
        if (!gateKeeper.isSlideshowProOwned(0) && (TrialTimer.isExpired(context) || !TrialTimer.hasStarted(AADazzleApplication.getAppContext()))) {
            return 15;
        } else {
            return 50;
        }
    }

    /**
     * Picks the standard or the pro alert string using the same condition as getMaxMediaSelection.
     * Any exception, such as a missing resource, yields an empty string.
     */
    public static String getMaxMediaAlert(Context context) {
        try {
            String maxMediaAlert = context.getString(R.string.slideshow_maximum_media_selection_alert);
            GateKeepClass gateKeeper = GateKeepClass.getInstance(context);
            if (!gateKeeper.isSlideshowProOwned(0) && (TrialTimer.isExpired(context) || !TrialTimer.hasStarted(AADazzleApplication.getAppContext()))) {
                return maxMediaAlert;
            }
            return context.getString(R.string.slideshow_pro_maximum_media_selection_alert);
        } catch (Exception ex) {
            return "";
        }
    }

    @NonNull
    public static String getDefaultOutroPath() {
        // Builds the outro image path under AssetExtractor's base directory by appending a fixed
        // relative path.
        return AssetExtractor.getBasePath() + File.separator + "images/default_outro.png";
    }

    public static String getDefaultOutroName(Context context) {
        return context.getResources().getString(R.string.default_outro);
    }

    /**
     * Returns a single space whatever the arguments are; the context and extra parameters are not
     * read.
     */
    public static String getBlankText(Context context, String extra) {
        return " ";
    }
}
