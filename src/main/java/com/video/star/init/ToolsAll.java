/*
 * Resolves the shell's layouts, view ids and styles by name and type in the app's own package,
 * sets the bundled asset font on text views and buttons, and opens store or e-mail apps through
 * implicit intents. Each intent helper catches ActivityNotFoundException and falls back, ending in
 * a short Toast when nothing can handle it.
 */
package com.video.star.init;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The shell's helpers: resources looked up by name (the shell's layouts are not in its own R),
 * its font, and the store and e-mail intents.
 */
public class ToolsAll {

    /**
     * Path inside the app's assets folder, shared by both font setters.
     */
    private static final String FONT = "fonts/titilliumweb_regular.ttf";
    private static final String FEEDBACK_ADDRESS = "feedback@support.example";

    public static int getIdLayout(Context context, String name) {
        // Resources.getIdentifier returns 0 when no resource of that name and type exists in the
        // package, so a misspelt name gives 0, not an exception.
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int findViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getIdStyle(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    public static void setFontForTextView(Context context, TextView textView) {
        // A new Typeface is built from the asset on every call; nothing is cached between views.
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), FONT));
    }

    public static void setFontForButton(Context context, Button button) {
        button.setTypeface(Typeface.createFromAsset(context.getAssets(), FONT));
    }

    public static boolean checkInstalled(String packageName, Activity activity) {
        try {
            // Flags 0 only asks whether the package is installed; a missing package throws
            // NameNotFoundException, which becomes false.
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store listing of packageName: the market app, else the web page.
     */
    public static void launchToMarketAppPro(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(context, "Unable to find market app", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void gotoMarket(Context context) {
        launchToMarketAppPro(context, context.getPackageName());
    }

    public static void showEmailFeedback(Activity activity) {
        // ACTION_SENDTO with a mailto: URI lets only e-mail apps answer; the subject is the app's
        // label followed by " feedback".
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_ADDRESS));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getApplicationInfo().loadLabel(activity.getPackageManager()) + " feedback");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No e-mail app", Toast.LENGTH_SHORT).show();
        }
    }
}
