/*
 * Decides what the "more apps" button shows. A random entry is checked against installed packages:
 * if it is not installed, a MoreAppDialog is shown; if it is, an interstitial runs through
 * SuperMan. Analytics are logged in both cases, even for purchased users, and any exception falls
 * back to the interstitial.
 */
package com.video.star.moreapp;

import android.app.Activity;

import com.video.star.init.ConfigFlurry;
import com.video.star.init.SuperMan;
import com.video.star.init.ToolsAll;
import com.video.star.removeads.IAPController;
import com.video.star.utilss.FBTracking;

import java.util.Random;

public class RemotesMoreApp {

    /**
     * Holds the most recently created dialog; each call replaces it without dismissing the
     * previous one here.
     */
    public static MoreAppDialog mMoreAppDialog;

    public static void showMoreApp(Activity activity) {
        try {
            if (activity != null) {
                // A null activity or an empty or null list makes the call do nothing.
                if ((ConfigFlurry.listMoreAppObject != null && ConfigFlurry.listMoreAppObject.size() > 0)) {
                    // random app
                    int indexRandom = new Random().nextInt(ConfigFlurry.listMoreAppObject.size());
                    // The random pick only drives this check; the dialog itself displays entry 0
                    // of the list.
                    if (!ToolsAll.checkInstalled(ConfigFlurry.listMoreAppObject.get(indexRandom).getPkm(), activity)) {
                        if (!IAPController.getIAP(activity)) {
                            mMoreAppDialog = new MoreAppDialog(activity, ToolsAll.getIdStyle(activity, "CustomDialog"));
                            mMoreAppDialog.show();
                        }
                        FBTracking.LogEventFireBase(activity, "Show Ads", "FullScreen@admob", "More App");
                        FBTracking.LogEventFlurry(activity, "Show Ads", "FullScreen@admob", "More App");
                    } else {
                        if (!IAPController.getIAP(activity)) {
                            SuperMan.loadAndShowAds(activity, "show_ads");
                        }
                        FBTracking.LogEventFireBase(activity, "Show More App", "FullScreen@admob", "More App");
                        FBTracking.LogEventFlurry(activity, "Show More App", "FullScreen@admob", "More App");
                    }
                }
            }
        } catch (Exception e) {
            // Falls back to the "show_ads" interstitial unless the user has purchased.
            if (!IAPController.getIAP(activity)) {
                SuperMan.loadAndShowAds(activity, "show_ads");
            }
            e.printStackTrace();
        }
    }
}
