/*
 * Static helpers that each find one view by resource name, in a given root view or in the activity
 * itself, and attach a click listener that captures the activity. The recent, filter, phone and
 * favorite actions start android.app.NativeActivity. The more-app action calls RemotesMoreApp. The
 * ad actions pass a string tag to SuperMan. Two of the ad buttons also start their image's frame
 * animation when wired. Lookups use ToolsUtils for the first five helpers and ToolsAll for the ad
 * ones, and each needs the named view to be present or the listener call throws.
 */
package com.video.star.utilss;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.video.star.config.ToolsUtils;
import com.video.star.init.SuperMan;
import com.video.star.init.ToolsAll;
import com.video.star.moreapp.RemotesMoreApp;

import java.util.ArrayList;

public class OptimalAction {
    public static void actionShowRecentlyAct(View rootView, Activity activity) {
        LinearLayout btnTouch = rootView.findViewById(ToolsUtils.findViewId(activity, "ln_recently_receiver"));
        btnTouch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(activity, NativeActivity.class));
            }
        });
    }

    public static void actionShowFilterDialog(View rootView, Activity activity) {
        LinearLayout btnTouch = rootView.findViewById(ToolsUtils.findViewId(activity, "ln_filter_recent"));
        btnTouch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty list is always sent under "select_labels", so the started activity
                // receives no selected labels from here.
                ArrayList<String> arrLabels = new ArrayList<>();
                Intent intent = new Intent(activity, NativeActivity.class);
                intent.putStringArrayListExtra("select_labels", arrLabels);
                activity.startActivity(intent);
            }
        });
    }

    public static void actionShowPhoneAct(View rootView, Activity activity) {
        TextView img = rootView.findViewById(ToolsUtils.findViewId(activity, "tv_mobile_directory_fragment"));
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(activity, NativeActivity.class));
            }
        });
    }

    public static void actionFavoriteAct(View rootView, Activity activity) {
        TextView img = rootView.findViewById(ToolsUtils.findViewId(activity, "tv_favorite_fragment"));
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(activity, NativeActivity.class));
            }
        });
    }

    /**
     * id is a resource name supplied by the caller, letting one helper wire whichever view serves
     * as the more-apps button.
     */
    public static void actionMoreApp(View rootView, Activity activity, String id) {
        rootView.findViewById(ToolsUtils.findViewId(activity, id)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemotesMoreApp.showMoreApp(activity);
            }
        });
    }

    public static void actionButtonAdsExport(View rootView, Activity activity) {
        ImageView img = rootView.findViewById(ToolsAll.findViewId(activity, "btn_ads_export"));
        // The image's drawable must be an AnimationDrawable or the casts throw ClassCastException;
        // setOneShot(false) makes the started animation loop.
        Drawable animation = img.getDrawable();
        ((AnimationDrawable) animation).start();
        ((AnimationDrawable) animation).setOneShot(false);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SuperMan.loadAndShowLoading("btn_ads_export", activity);
            }
        });
    }

    public static void actionButtonAds(Activity activity) {
        // Searches the activity's whole view tree instead of a root view, and unlike the other ad
        // buttons it starts no animation.
        ImageView img = activity.findViewById(ToolsAll.findViewId(activity, "btn_ads"));
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SuperMan.loadAndShowLoading("show_album_music", activity);
            }
        });
    }

    public static void actionButtonAdsMyStudio(Activity activity) {
        ImageView img = activity.findViewById(ToolsAll.findViewId(activity, "btn_ads_my_studio"));
        // Same looping-animation precondition as the export button, but the click goes to
        // loadAndShowAds with the activity first and its own tag.
        Drawable animation = img.getDrawable();
        ((AnimationDrawable) animation).start();
        ((AnimationDrawable) animation).setOneShot(false);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SuperMan.loadAndShowAds(activity, "las_btn_ads_my_studio");
            }
        });
    }
}
