/*
 * Chooses the text and title used when sharing the app, keyed by the target app's package name. It
 * also checks whether the Facebook SDK's share dialog can show link content. Most share texts are
 * a localized string, a newline and the app's store page address. Lookups that hit a null input
 * fall back to fixed English text.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import android.content.Context;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

public class ShareUtils {

    public static boolean isFacebookPackage(String pkgName) {
        // Calls equals on the argument, so a null name throws instead of returning false.
        return pkgName.equals("com.facebook.katana");
    }

    public static boolean isYoutubePackage(String pkgName) {
        return pkgName.equals("com.google.android.youtube");
    }

    public static String getShareText(Context context, String packageName) {
        try {
            // Switching on a null String throws NullPointerException. The catch below turns that
            // into the fallback text, and it does the same for a null context.
            switch (packageName) {
                case "com.whatsapp":
                    return context.getString(R.string.whatsapp_share_text) + "\n" + "https://play.google.com/store/apps/details?id=com.pribelio.slowmotion.glitchvideo.star.video.glitch";
                case "com.facebook.katana":
                    return context.getString(R.string.facebook_share_text) + "\n" + "https://play.google.com/store/apps/details?id=com.pribelio.slowmotion.glitchvideo.star.video.glitch";
                case "com.twitter.android":
                    return context.getString(R.string.twitter_share_text) + "\n" + "https://play.google.com/store/apps/details?id=com.pribelio.slowmotion.glitchvideo.star.video.glitch";
                case "com.google.android.youtube":
                    // This case adds a second localized line before the store address.
                    return context.getString(R.string.youtube_share_text) + "\n" + context.getString(R.string.try_app_now) + " - https://play.google.com/store/apps/details?id=com.pribelio.slowmotion.glitchvideo.star.video.glitch";
                case "com.obnevex.vizmato":
                    // Returns only the localized text, with no store address.
                    return context.getString(R.string.vizmato_share_text);
                default:
                    return context.getString(R.string.default_share_text) + "\n" + "https://play.google.com/store/apps/details?id=com.pribelio.slowmotion.glitchvideo.star.video.glitch";
            }
        } catch (NullPointerException np) {
            return "Check out my latest creation using #GlitchStar.";
        }
    }

    public static boolean canShowShareDialog() {
        // Asks the Facebook SDK whether its share dialog can present link content on this device.
        return ShareDialog.canShow(ShareLinkContent.class);
    }

    public static String getYoutubeShareTitle(Context context) {
        try {
            return context.getString(R.string.youtube_share_title);
        } catch (NullPointerException np) {
            return "Create awesome videos with #vizmato!";
        }
    }

   
}
