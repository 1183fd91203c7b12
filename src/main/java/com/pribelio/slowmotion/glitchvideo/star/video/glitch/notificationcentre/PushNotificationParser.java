/*
 * Turns the extras Bundle of a push message into a PendingIntent that opens a chosen screen, and
 * into a NotificationData holding the text, colour and icon ids used to display it. The caller
 * reads the type with getNotificationType and then picks an intent builder. Most builders rebuild
 * a back stack from the manifest parents of the destination, so Back from the opened screen goes
 * through its declared parents. Some builders also set static state on AADazzleApplication
 * (animation flags, library count) at the moment the PendingIntent is built, not when the user
 * taps it. A missing or unknown target falls back to a plain intent for AAMainActivity.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.notificationcentre;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.ResourceIds;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAMainActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAMyVideosActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AASlideshowActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAStoreActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAVideoEditingActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.ExploreActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.SplashScreenActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.LibraryActivity;

import java.lang.reflect.Field;
import java.security.InvalidParameterException;

public class PushNotificationParser {
    private static final String TAG = "PushNotificationParser";
    private static final boolean VERBOSE = false;

    public static final int MIX_PANEL_NOTIFICATION_ID = 0;
    public static final int PUSH_NOTIFICATION_ID = 10;

    /**
     * Bundle keys read from the push payload. KEY_TARGET names the destination screen and
     * KEY_NOTIFICATION_TYPE selects which builder applies.
     */
    public static final String KEY_TITLE = "notification_title";
    public static final String KEY_CONTENT = "mp_message";
    public static final String KEY_CTA = "mp_cta";
    public static final String KEY_TARGET = "screen_name";
    public static final String KEY_NOTIFICATION_TYPE = "notification_type";
    public static final String KEY_SERVER_MUSIC_UPDATE_GENRES = "genre";
    public static final String KEY_OFFER_UI = "iam_data";


    /**
     * Values of KEY_TARGET. They are compared with equalsIgnoreCase, so "Store" and "STORE" both
     * select the store screen; the value "edit" selects LibraryActivity.
     */
    public static final String TYPE_OPEN_APP_SCREEN = "open_app_screen";
    private static final String TARGET_MAIN_SCREEN = "home";
    public static final String TARGET_STORE = "store";
    private static final String TARGET_EXPLORE = "explore";
    private static final String TARGET_LIBRARY = "edit";
    private static final String TARGET_MY_VIDEOS = "my_videos";
    private static final String TARGET_RECORD = "record";
    private static final String TARGET_VIDEO_LIBRARY = "video_library";
    private static final String TARGET_GIF_LIBRARY = "gif_library";
    private static final String TARGET_SLIDESHOW_LIBRARY = "slideshow_library";
    private static final String TARGET_SPLASH_SCREEN = "splash";

    /**
     * Explore types. The video id and the tab name are optional extras read by
     * getOpenExploreIntent.
     */
    public static final String TYPE_OPEN_EXPLORE_VIDEO = "open_video_in_explore";
    private static final String KEY_EXPLORE_MEDIA_ID = "video_identifier";

    public static final String TYPE_OPEN_EXPLORE_TAB = "open_video_tab_in_explore";
    private static final String KEY_EXPLORE_TAB_ID = "tab_name";
    private static final String KEY_EXPLORE_TAB_FEATURED = "featured";
    private static final String KEY_EXPLORE_TAB_TRENDING = "trending";

    public static final String TYPE_OPEN_PLAY_STORE = "type_open_play_store";

    public static final String TYPE_IN_APP_MESSAGE = "inapp_message";

    /**
     * Passed straight through as an extra name on the outgoing intent, so the receiving activity
     * must read the same key.
     */
    public static final String TYPE_OPEN_RECOMMENDED_VIDEO = "open_recommended_video";
    private static final String KEY_RECOMMENDED_VIDEO_URL = "recommended_video_url";

    private static final String KEY_LIBRARY_TAB_ID = "key_library_tab_id";

    public static final String TYPE_VIZTUNE_UPDATE = "viztunes_update";
    public static final String TYPE_STORE_UPDATE = "store_update";

    public static final String TYPE_NOTIF_EXPLORE = "Notification Explore";
    public static final String TYPE_NOTIF_UPDATE = "Notification Update";

    public static final String TYPE_RESET_RECEIPT_VALIDATION = "reset_receipt_validation";

    private static final String KEY_BACKGROUND_IMAGE = "background_image";

    private static final String KEY_POSITIVE_ACTION_NAME = "accept_message";
    private static final String KEY_NEGATIVE_ACTION_NAME = "decline_message";

    /**
     * Icon extras carry resource field names, not ids; getResId resolves them, and KEY_COLOR
     * carries a colour string for Color.parseColor.
     */
    private static final String KEY_ICON = "mp_icnm";

    private static final String KEY_ICON_LARGE = "mp_icnm_l";

    private static final String KEY_ICON_WHITE = "mp_icnm_w";

    private static final String KEY_COLOR = "mp_color";


    /**
     * Resolves KEY_TARGET to one of home, store, explore, edit, my_videos or record. A missing key
     * or any other value throws InvalidParameterException, which is caught locally and turned into
     * the AAMainActivity fallback.
     */
    public static PendingIntent getOpenAppIntent_old(Context context, Bundle extras) {
        Intent intent = null;
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        try {
            if (!extras.containsKey(KEY_TARGET)) {
                throw new InvalidParameterException("noTarget");
            }
            // A key that is present but holds a null or non-string value yields null here; no
            // equalsIgnoreCase matches null, so it ends in the invalidTarget fallback.
            String targetString = extras.getString(KEY_TARGET);
            if (TARGET_MAIN_SCREEN.equalsIgnoreCase(targetString)) {
                // Home skips the TaskStackBuilder and its flags; a single-activity PendingIntent
                // is enough because the main screen is the root.
                return PendingIntent.getActivity(context, 0, new Intent(context, AAMainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            } else if (TARGET_STORE.equalsIgnoreCase(targetString)) {
                taskStackBuilder.addParentStack(AAStoreActivity.class);
                intent = new Intent(context, AAStoreActivity.class);
            } else if (TARGET_EXPLORE.equalsIgnoreCase(targetString)) {
                taskStackBuilder.addParentStack(ExploreActivity.class);
                intent = new Intent(context, ExploreActivity.class);
                // Sets the application-wide explore animation flag now, while the PendingIntent is
                // built, even if the notification is never tapped.
                AADazzleApplication.setExploreAnimationStatus(true);
            } else if (TARGET_LIBRARY.equalsIgnoreCase(targetString)) {
                taskStackBuilder.addParentStack(LibraryActivity.class);
                intent = new Intent(context, LibraryActivity.class);
                intent.putExtra("parent_context", "main_screen");
                intent.putExtra("update_movie", false);
                AADazzleApplication.setLibraryAnimationStatus(true);
                AADazzleApplication.setLibraryCount(0);
            } else if (TARGET_MY_VIDEOS.equalsIgnoreCase(targetString)) {
                taskStackBuilder.addParentStack(AAMyVideosActivity.class);
                intent = new Intent(context, AAMyVideosActivity.class);
                intent.putExtra("parent_context", "main_screen");
            } else if (TARGET_RECORD.equalsIgnoreCase(targetString)) {
                taskStackBuilder.addParentStack(AAVideoEditingActivity.class);
                intent = new Intent(context, AAVideoEditingActivity.class);
                intent.putExtra("parent_context", "main_screen");
            } else {
                throw new InvalidParameterException("invalidTarget");
            }
        } catch (InvalidParameterException e) {
            return PendingIntent.getActivity(context, 0, new Intent(context, AAMainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Reached only when a branch assigned intent; every other branch has already returned, so
        // intent is non-null here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("Launch Source", true);
        taskStackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same
        // identity before creating this one, so an older notification's tap action built here
        // stops working.
        PendingIntent contentIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
        return contentIntent;
    }

    /**
     * Same dispatch as getOpenAppIntent_old with more targets: splash, gif_library, video_library
     * and slideshow_library. The record, gif_library and video_library targets all open
     * AAVideoEditingActivity and differ only in the gif_mode and key_show_library extras.
     */
    public static PendingIntent getOpenAppIntent(Context context, Bundle extras) {
        Intent intent = null;
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        try {
            if (!extras.containsKey(KEY_TARGET)) {
                throw new InvalidParameterException("noTarget");
            }
            String targetString = extras.getString(KEY_TARGET);
            if (TARGET_MAIN_SCREEN.equalsIgnoreCase(targetString)) {
                return PendingIntent.getActivity(context, 0, new Intent(context, AAMainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            } else if (TARGET_SPLASH_SCREEN.equalsIgnoreCase(targetString)) {
                // Splash adds no parent stack, so the built task contains only
                // SplashScreenActivity.
                intent = new Intent(context, SplashScreenActivity.class);
            } else if (TARGET_STORE.equalsIgnoreCase(targetString)) {
                taskStackBuilder.addParentStack(AAStoreActivity.class);
                intent = new Intent(context, AAStoreActivity.class);
            } else if (TARGET_EXPLORE.equalsIgnoreCase(targetString)) {
                taskStackBuilder.addParentStack(ExploreActivity.class);
                intent = new Intent(context, ExploreActivity.class);
                AADazzleApplication.setExploreAnimationStatus(true);
            } else if (TARGET_LIBRARY.equalsIgnoreCase(targetString)) {
                taskStackBuilder.addParentStack(LibraryActivity.class);
                intent = new Intent(context, LibraryActivity.class);
                intent.putExtra("parent_context", "main_screen");
                intent.putExtra("update_movie", false);
                AADazzleApplication.setLibraryAnimationStatus(true);
                AADazzleApplication.setLibraryCount(0);
            } else if (TARGET_GIF_LIBRARY.equalsIgnoreCase(targetString)) {
                taskStackBuilder.addParentStack(AAVideoEditingActivity.class);
                intent = new Intent(context, AAVideoEditingActivity.class);
                intent.putExtra("parent_context", "main_screen");
                intent.putExtra("gif_mode", true);
                intent.putExtra("key_show_library", true);
            } else if (TARGET_VIDEO_LIBRARY.equalsIgnoreCase(targetString)) {
                taskStackBuilder.addParentStack(AAVideoEditingActivity.class);
                intent = new Intent(context, AAVideoEditingActivity.class);
                intent.putExtra("parent_context", "main_screen");
                intent.putExtra("gif_mode", false);
                intent.putExtra("key_show_library", true);
            } else if (TARGET_MY_VIDEOS.equalsIgnoreCase(targetString)) {
                taskStackBuilder.addParentStack(AAMyVideosActivity.class);
                intent = new Intent(context, AAMyVideosActivity.class);
                intent.putExtra("parent_context", "main_screen");
            } else if (TARGET_RECORD.equalsIgnoreCase(targetString)) {
                taskStackBuilder.addParentStack(AAVideoEditingActivity.class);
                intent = new Intent(context, AAVideoEditingActivity.class);
                intent.putExtra("parent_context", "main_screen");
                intent.putExtra("gif_mode", false);
                intent.putExtra("key_show_library", false);
            } else if (TARGET_SLIDESHOW_LIBRARY.equalsIgnoreCase(targetString)) {
                // On API levels below 21 the slideshow screen is not offered and the main-screen
                // fallback is returned instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    return PendingIntent.getActivity(context, 0, new Intent(context, AAMainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                }
                taskStackBuilder.addParentStack(AASlideshowActivity.class);
                intent = new Intent(context, AASlideshowActivity.class);
                intent.putExtra("parent_context", "main_screen");
                intent.putExtra("key_show_library", true);
                intent.putExtra("key_show_recommended_tab", false);
                intent.putExtra("is_slideshow", true);
                intent.putExtra("outro_logo", false);
                intent.putExtra("save_selections", true);
            } else {
                throw new InvalidParameterException("invalidTarget");
            }
        } catch (InvalidParameterException e) {
            return PendingIntent.getActivity(context, 0, new Intent(context, AAMainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // The "Launch Source" extra marks every stacked launch from this method; the home and
        // fallback intents do not carry it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("Launch Source", true);
        taskStackBuilder.addNextIntent(intent);
        // FLAG_CANCEL_CURRENT again replaces any prior PendingIntent with request code 0 from this
        // builder.
        PendingIntent contentIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
        return contentIntent;
    }

    /**
     * Always opens ExploreActivity, choosing the tab from the extras. Media id only gives
     * key_tab_id 2 plus key_media_id. Tab "trending" (any case) gives 1, and any other tab value
     * gives 2. When both keys are present the tab block runs last and its value wins, for example
     * a media id with tab "trending" ends with key_tab_id 1.
     */
    public static PendingIntent getOpenExploreIntent(Context context, Bundle extras) {
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        Intent intent = null;
        try {
            taskStackBuilder.addParentStack(ExploreActivity.class);
            intent = new Intent(context, ExploreActivity.class);
            if (extras.containsKey(KEY_EXPLORE_MEDIA_ID)) {
                intent.putExtra("key_tab_id", 2);
                intent.putExtra("key_media_id", extras.getString(KEY_EXPLORE_MEDIA_ID, null));
            }
            if (extras.containsKey(KEY_EXPLORE_TAB_ID)) {
                // The "featured" default applies only when the mapped value is null, since
                // containsKey already holds; any non-trending value maps to 2 anyway.
                String tab = extras.getString(KEY_EXPLORE_TAB_ID, KEY_EXPLORE_TAB_FEATURED);
                int tabValue = (tab.equalsIgnoreCase(KEY_EXPLORE_TAB_TRENDING)) ? 1 : 2;
                intent.putExtra("key_tab_id", tabValue);
            }
            AADazzleApplication.setExploreAnimationStatus(true);
        } catch (InvalidParameterException e) {
            return PendingIntent.getActivity(context, 0, new Intent(context, ExploreActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        intent.putExtra("Launch Source", true);
        taskStackBuilder.addNextIntent(intent);
        // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and replaces its extras
        // with these, unlike the cancel flag used by the open-app builders.
        PendingIntent contentIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        return contentIntent;
    }

    /**
     * Opens LibraryActivity. If the payload has a recommended video URL it is forwarded under the
     * same key; otherwise KEY_LIBRARY_TAB_ID is set to 2. The library animation flag and a library
     * count of 0 are set on the application as side effects.
     */
    public static PendingIntent getOpenRecommendedVideoIntent_old(Context context, Bundle extras) {
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        Intent intent = null;
        try {
            taskStackBuilder.addParentStack(LibraryActivity.class);
            intent = new Intent(context, LibraryActivity.class);
            intent.putExtra("parent_context", "main_screen");
            intent.putExtra("update_movie", false);
            if (extras.containsKey(KEY_RECOMMENDED_VIDEO_URL)) {
                intent.putExtra(KEY_RECOMMENDED_VIDEO_URL, extras.getString(KEY_RECOMMENDED_VIDEO_URL, null));
            } else {
                intent.putExtra(KEY_LIBRARY_TAB_ID, 2);
            }
            AADazzleApplication.setLibraryAnimationStatus(true);
            AADazzleApplication.setLibraryCount(0);
        } catch (InvalidParameterException e) {
            return PendingIntent.getActivity(context, 0, new Intent(context, LibraryActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        intent.putExtra("Launch Source", true);
        taskStackBuilder.addNextIntent(intent);
        PendingIntent contentIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        return contentIntent;
    }

    /**
     * Same URL-or-tab choice as getOpenRecommendedVideoIntent_old, but the target is
     * AAVideoEditingActivity in non-gif mode with the library shown. The parent stack is built for
     * AAVideoEditingActivity, while the catch branch returns a LibraryActivity intent.
     */
    public static PendingIntent getOpenRecommendedVideoIntent(Context context, Bundle extras) {
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        Intent intent = null;
        try {
            taskStackBuilder.addParentStack(AAVideoEditingActivity.class);
            intent = new Intent(context, AAVideoEditingActivity.class);
            intent.putExtra("parent_context", "main_screen");
            intent.putExtra("update_movie", false);
            intent.putExtra("gif_mode", false);
            intent.putExtra("key_show_library", true);
            if (extras.containsKey(KEY_RECOMMENDED_VIDEO_URL)) {
                intent.putExtra(KEY_RECOMMENDED_VIDEO_URL, extras.getString(KEY_RECOMMENDED_VIDEO_URL, null));
            } else {
                intent.putExtra(KEY_LIBRARY_TAB_ID, 2);
            }
            AADazzleApplication.setLibraryAnimationStatus(true);
            AADazzleApplication.setLibraryCount(0);
        } catch (InvalidParameterException e) {
            return PendingIntent.getActivity(context, 0, new Intent(context, LibraryActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        intent.putExtra("Launch Source", true);
        taskStackBuilder.addNextIntent(intent);
        PendingIntent contentIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        return contentIntent;
    }

    /**
     * Payloads without a type, or with a null type value, are treated as TYPE_OPEN_APP_SCREEN.
     */
    public static String getNotificationType(Bundle extras) {
        return extras.getString(KEY_NOTIFICATION_TYPE, TYPE_OPEN_APP_SCREEN);
    }

    // Looks up a resource id by its field name through reflection; -1 if not found.
    private static int getResId(String resourceName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(resourceName);
            // Reads the int value of the named field in the given class. Any exception, such as
            // NoSuchFieldException for an unknown name, is printed and yields -1, the same
            // sentinel NotificationData uses for an unresolved icon.
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Builds a market: URI from this app's own package name. NO_HISTORY keeps the store page off
     * the back stack, and NEW_DOCUMENT with MULTIPLE_TASK open it in a separate task each time.
     */
    public static PendingIntent getRateUsIntent(Context context, Bundle bundle) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return PendingIntent.getActivity(context, 0, goToMarket, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Sends a broadcast with the push receive action and a fixed in-app message payload, so any
     * receiver registered for that action in this app handles it as if it were a real push.
     */
    public static void showNotification(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.google.android.c2dm.intent.RECEIVE");

        // The type, title, icon names, colour and target use the same keys that NotificationData
        // and the intent builders read, so this payload goes through the normal parsing path.
        intent.putExtra(PushNotificationParser.KEY_NOTIFICATION_TYPE, "inapp_message");
        intent.putExtra(PushNotificationParser.KEY_TITLE, "Vizmato");

        intent.putExtra(PushNotificationParser.KEY_ICON, "notif_icon");
        intent.putExtra(PushNotificationParser.KEY_ICON_WHITE, "notif_icon");
        intent.putExtra(PushNotificationParser.KEY_COLOR, "#ff4359");

        intent.putExtra(PushNotificationParser.KEY_TARGET, "home");
        intent.putExtra(PushNotificationParser.KEY_CONTENT, "Add some Magic to some of our NEW handpicked videos! Visit the Recommended videos section in our App!");
        intent.putExtra(PushNotificationParser.KEY_POSITIVE_ACTION_NAME, "YES");
        intent.putExtra(PushNotificationParser.KEY_NEGATIVE_ACTION_NAME, "NO");

        // KEY_OFFER_UI carries a JSON string describing the in-app offer; it is only placed on the
        // intent here and is read by code that handles TYPE_IN_APP_MESSAGE.
        intent.putExtra(PushNotificationParser.KEY_OFFER_UI, "{\"iam_target\":\"com.obnevex.vizmato.prosubscription_6months_offer30\"," +
                "\"iam_type\":\"0\"," +
                "\"iam_description\": \"Get access to all PRO features with NO Watermark and NO Ads! New PRO features added every month!\"," +
                "\"iam_title\": \"Bumper offer\"," +
                "\"iam_button\": \"Buy!!!\"," +
                "\"iam_button\": \"Buy!!!\"," +
                "\"iam_image_path\": \"https://media.example/notifications/offer_banner.jpg\"," +
                "\"iam_campaign\": \"new_year_sale\"," +
                "\"iam_validity\": 0.004}\"");
        context.sendBroadcast(intent);
    }

    /**
     * Display fields read once from the payload in the constructor. Icon fields hold resource ids,
     * with -1 meaning not resolved; only notificationIcon is given a fallback.
     */
    public static final class NotificationData {
        public String mNotificationType;
        public String notificationTitle;
        public String notificationContent;
        private String mBannerImageUrl;
        public String positiveActionName;
        public String negativeActionName;
        public int color;

        public int whiteIcon = -1;

        public int largeIcon = -1;

        public int notificationIcon = -1;


        /**
         * Each field falls back when its key is missing: the type to TYPE_OPEN_APP_SCREEN, the
         * title to the app_name string, and the content, banner URL and action names to null.
         */
        public NotificationData(Context context, Bundle extras) {
            this.mNotificationType = extras.getString(KEY_NOTIFICATION_TYPE, TYPE_OPEN_APP_SCREEN);
            this.notificationTitle = extras.getString(KEY_TITLE, context.getResources().getString(R.string.app_name));
            this.notificationContent = extras.getString(KEY_CONTENT, null);

            String icon = extras.getString(KEY_ICON, null);
            String largeIcon = extras.getString(KEY_ICON_LARGE, null);
            String whiteIcon = extras.getString(KEY_ICON_WHITE, null);
            String color = extras.getString(KEY_COLOR, null);

            // The accent colour is set first so that a missing or unparsable KEY_COLOR leaves it
            // in place. For example "#ff4359" replaces it, while a malformed string throws
            // IllegalArgumentException and keeps the accent.
            this.color = context.getResources().getColor(R.color.app_accent_pink);

            if (color != null)
                try {
                    this.color = Color.parseColor(color);
                } catch (IllegalArgumentException e) {
                    //Invalid color, keep the default accent color
                }

            // Each icon is resolved only when its name is present; a name that is not a field of
            // ResourceIds.DrawableIds also ends as -1 through getResId.
            if(icon != null )
                notificationIcon = getResId(icon, ResourceIds.DrawableIds.class);
            if(largeIcon != null)
                this.largeIcon = getResId(largeIcon, ResourceIds.DrawableIds.class);
            if(whiteIcon != null)
                this.whiteIcon = getResId(whiteIcon, ResourceIds.DrawableIds.class);

            // Guarantees a usable small icon: both a missing name and an unresolved name end with
            // R.drawable.notif_icon. largeIcon and whiteIcon may still be -1, so callers must
            // check them before use.
            if(notificationIcon == -1)
                notificationIcon =  R.drawable.notif_icon;


            // The banner URL is private and exposed only through getBannerImageUrl; null means the
            // payload had no background image.
            this.mBannerImageUrl = extras.getString(KEY_BACKGROUND_IMAGE, null);
            this.positiveActionName = extras.getString(KEY_POSITIVE_ACTION_NAME, null);
            this.negativeActionName = extras.getString(KEY_NEGATIVE_ACTION_NAME, null);

        }

        public String getNotificationType() {
            return mNotificationType;
        }

        public String getBannerImageUrl() {
            return mBannerImageUrl;
        }
    }
}
