package com.video.star.moreapp;

import android.app.Activity;
import android.view.View;

import com.video.star.config.ToolsUtils;
import com.video.star.removeads.IAPController;

public class MoreAppUtils {

    /**
     * @param v        : The view that contains the button
     * @param activity
     * @function description : search for the button, hide or show it based on purchase status, set a listener in case the button is clicked
     */
    public static void actionMoreApp(View
                                             v, final Activity activity, String views) {
        // views must name a view inside v, or btnMoreApp is null. Purchasers get the button
        // hidden, but the click listener is still attached.
        View btnMoreApp = v.findViewById(ToolsUtils.findViewId(activity, views));
        if (!IAPController.getIAP(activity)) {
            btnMoreApp.setVisibility(View.VISIBLE);
        } else {
            btnMoreApp.setVisibility(View.GONE);
        }

        btnMoreApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemotesMoreApp.showMoreApp(activity);
            }
        });
    }
}
