package com.video.star.config;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.video.star.init.ConfigFlurry;
import com.video.star.init.ToolsAll;
import com.video.star.removeads.IAPController;

/**
 * The shell's ad containers. A container is found by its id name; its ad unit comes from the ids
 * ConfigFlurry stored from the remote config, for the network after the "@" of the key
 * ("Banner@fan", "Native@admob"). Without a unit, or after the remove-ads purchase, the container
 * is hidden.
 */
public class UtilsConfig {

    public static void initBannerAdMob(Activity activity, String containerName, String key) {
        String unit = isFacebook(key) ? ConfigFlurry.getIdBannerFB(activity) : ConfigFlurry.getIdBannerAdMob(activity);
        showContainer(activity, (ViewGroup) activity.findViewById(ToolsAll.findViewId(activity, containerName)), unit);
    }

    public static void initNativeAdMod(Activity activity, String containerName, String key) {
        String unit = isFacebook(key) ? ConfigFlurry.getIdNativeFB(activity) : ConfigFlurry.getIdNativeAdMob(activity);
        showContainer(activity, (ViewGroup) activity.findViewById(ToolsAll.findViewId(activity, containerName)), unit);
    }

    public static void initNativeBannerAdMobDialog(Activity activity, String containerName, String key, LinearLayout container) {
        String unit = isFacebook(key) ? ConfigFlurry.getIdNativeBannerFB(activity) : ConfigFlurry.getIdNativeBannerAdMob(activity);
        showContainer(activity, container, unit);
    }

    private static boolean isFacebook(String key) {
        return key.endsWith("@fan");
    }

    private static void showContainer(Activity activity, ViewGroup container, String unit) {
        if (container == null) {
            return;
        }
        if (IAPController.getIAP(activity) || unit == null || unit.isEmpty()) {
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
        }
    }
}
