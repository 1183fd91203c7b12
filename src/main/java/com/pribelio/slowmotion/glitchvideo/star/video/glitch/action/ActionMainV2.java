package com.pribelio.slowmotion.glitchvideo.star.video.glitch.action;

import android.app.Activity;
import android.view.View;

import com.video.star.init.ToolsAll;

/**
 * Hides the shell's ad button (view id "btn_ads") on a screen together with its floating menu;
 * a screen without one is left as it is.
 */
public class ActionMainV2 {
    public static void goneView(Activity activity) {
        View view = activity.findViewById(ToolsAll.findViewId(activity, "btn_ads"));
        if (view != null)
            view.setVisibility(View.GONE);
    }
}
