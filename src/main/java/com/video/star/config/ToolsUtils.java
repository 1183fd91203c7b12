package com.video.star.config;

import android.app.Activity;

import com.video.star.init.ToolsAll;

/**
 * View ids looked up by name, as ToolsAll does.
 */
public class ToolsUtils {

    public static int findViewId(Activity activity, String name) {
        return ToolsAll.findViewId(activity, name);
    }
}
