/*
 * Provides static helpers for a video editing app: converting units, finding and creating files in
 * the app folder on external storage, looking up MediaStore ids and Uris, reading frames and
 * bitmaps, scaling 16-bit audio samples, formatting durations and building remote paths from
 * AppPreferences. The share flow starts in showShareDialog or setupShareList. Each builds one
 * ACTION_SEND intent with a Uri from getVideoUri or getImageUri and lists matching apps through
 * ShareAppAdapter. A tap then either hands the file to shareToFacebook or sends the intent to the
 * chosen app, and the shareInProgress flag is the state that flow shares. Output names come from
 * newNumberedFile, whose counters persist in SharedPreferences, while temp files sit in a
 * subfolder that getTempDir prepares and clearTempDir empties; path constants are fixed when the
 * class loads.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.HttpUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.ShareAppAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.device.DeviceInfo;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.EffectsPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static members and static state, so a field such as shareInProgress or selectedIndex
 * is one value shared by every caller in the process.
 */
public class GlitchStarUtils {


    public static String julyThemeTitle = "4th of July Theme";
    public static String soundFxTitle = "Sound FX";
    public static String watermarkTitle = "Water Mark";
    public static int defaultCount = 1;


    public static String introTitleKey = "intro_title";
    public static String outroTextKey = "outro_text";
    public static String outroModifiedKey = "outro_modified";
    public static String outroPathKey = "outro_path";
    public static final String PREF_OUTRO_URI = "outro_uri";
    public static final String PREF_OUTRO_LOGO = "outro_logo";

    /** Sound FX filters that play a clip of their own; leaving one clears its audio track. */
    public static final int[] AUDIO_FILTER_IDS = {107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118};


    private static String glitchstarBaseUrl = "https://api.app.example/";
    public static final String logTag = "GlitchStarUtils";
    /**
     * Set to false whenever a share list is built and to true once the Facebook SDK path is taken;
     * read through isShareInProgress, and nothing else in this class resets it.
     */
    private static boolean shareInProgress;


    /**
     * applyDimension scales by the display's font-scaled density and the cast truncates: 14sp at a
     * scaled density of 3.0 gives 42, while 10.5sp at 3.0 gives 31 from 31.5.
     */
    public static int spToPixels(Context context, float sp) {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
        Log.d(logTag, "convertSpToPixels: " + px);
        return px;
    }

    /**
     * Streams a raw resource into outFile in 2 KB chunks through the application context, so no
     * caller context is needed; any failure, checked IOException included, is rethrown unchecked
     * by sneakyThrow.
     */
    public static void copyRawResource(File outFile, int resId) throws IOException {
        try {
            InputStream in = AADazzleApplication.getAppContext().getResources().openRawResource(resId);
            OutputStream out = new FileOutputStream(outFile);

            byte[] buf = new byte[2048];
            int bytesRead;
            while ((bytesRead = in.read(buf)) != -1) {
                out.write(buf, 0, bytesRead);
            }
            out.close();
        } catch (Throwable t) {
            throw GlitchStarUtils.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * Uses densityDpi over the 160 dpi baseline and keeps the fraction: on a 480 dpi screen 10dp
     * becomes 30.0, on a 420 dpi screen it becomes 26.25.
     */
    public static float dpToPixels(float dp) {
        return dp * (AADazzleApplication.getAppContext().getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Looks up the path in the external video MediaStore table and appends the first matching
     * row's id to the external video media Uri; returns null when the file isn't indexed or no
     * cursor comes back, and closes the cursor on both paths.
     */
    public static Uri getVideoUri(Context context, String path) {
        String[] projection = new String[]{MediaStore.MediaColumns._ID};
        String selection = MediaStore.Images.ImageColumns.DATA + "=? ";
        String[] selectionArgs = new String[]{path};
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                selection, selectionArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri videoUri = Uri.parse("content://media/external/video/media");
            cursor.close();
            return Uri.withAppendedPath(videoUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }


    /**
     * Shows a bottom-anchored, full-width, transparent dialog listing the apps that accept an
     * ACTION_SEND of this file, sorted by ShareAppComparator. The intent and its content Uri are
     * built once and reused for every tap; a tap dismisses the dialog and then goes either to the
     * Facebook SDK share flow or sends the intent to the chosen component.
     */
    public static void showShareDialog(final Activity activity, final String path) {
        setShareInProgress(false);
        // Can be null when the file isn't in the MediaStore yet; for a GIF it is replaced by the
        // image-table Uri below.
        Uri contentUri = getVideoUri(activity, path);

        final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.BOTTOM | Gravity.CENTER;
        wmlp.width = ViewGroup.LayoutParams.FILL_PARENT;
        dialog.getWindow().setAttributes(wmlp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.library_share);
        dialog.setCancelable(true);
        final RecyclerView pickIntentView = (RecyclerView) dialog.findViewById(R.id.listView1);
        PackageManager pm = activity.getPackageManager();
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);

        // GIFs are indexed in the images table, not the video table, so they need getImageUri and
        // an image MIME type; isGif matches only a lowercase .gif suffix.
        if (GlitchStarUtils.isGif(path)) {
            shareIntent.setType("image/gif");
            contentUri = GlitchStarUtils.getImageUri(path, activity);
        } else {
            shareIntent.setType("video/*");
        }

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "share");
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        // Only activities that handle this exact type with a stream are listed, so the list
        // depends on the MIME type chosen above.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);


        Log.d("customshare", "showCustomShareChooser: " + resInfo.size());

        Collections.sort(resInfo, new ShareAppComparator(pm));


        pickIntentView.setAdapter(new ShareAppAdapter(pm, resInfo, path, new ShareAppAdapter.OnAppSelectedListener() {
            @Override
            public void onSelectingApp(ResolveInfo info, String finalPath) {
                dialog.hide();
                dialog.dismiss();
                ActivityInfo activityInfo = info.activityInfo;
                PackageManager packageManager = activity.getPackageManager();
                ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);

                // A failed lookup leaves applicationInfo null and is ignored; the share still goes
                // ahead.
                ApplicationInfo applicationInfo = null;
                try {
                    applicationInfo = packageManager.getApplicationInfo(name.getPackageName(), 0);
                } catch (final PackageManager.NameNotFoundException ignored) {
                }


                // The SDK path is taken only when both ShareUtils checks hold; otherwise a
                // Facebook app receives the plain intent like any other target.
                if (ShareUtils.isFacebookPackage(info.activityInfo.packageName) && ShareUtils.canShowShareDialog()) {
                    shareToFacebook(activity, path);
                } else {
                    // Setting the component sends the intent straight to the tapped app instead of
                    // opening the system chooser.
                    shareIntent.setComponent(name);
                    shareIntent.putExtra(Intent.EXTRA_TITLE, ShareUtils.getShareText(activity, info.activityInfo.packageName));
                    // YouTube targets get no EXTRA_TEXT: their EXTRA_TITLE is overwritten with the
                    // dedicated title and the share text goes into EXTRA_SUBJECT, replacing the
                    // placeholder subject set earlier.
                    if (!ShareUtils.isYoutubePackage(info.activityInfo.packageName)) {
                        shareIntent.putExtra(Intent.EXTRA_TEXT, ShareUtils.getShareText(activity, info.activityInfo.packageName));
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_TITLE, ShareUtils.getYoutubeShareTitle(activity));
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, ShareUtils.getShareText(activity, info.activityInfo.packageName));
                    }
                    activity.startActivity(shareIntent);
                }

                long duration = EffectsPlayer.getVideoDuration(path) / 1000000;
                String n = "(unknown)";
                if (applicationInfo != null) {
                    n = (String) packageManager.getApplicationLabel(applicationInfo);
                }

            }
        }));


        // Apps are laid out in a single horizontal row.
        LinearLayoutManager lLayout = new LinearLayoutManager(activity);
        lLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        pickIntentView.setHasFixedSize(true);
        pickIntentView.setLayoutManager(lLayout);
        pickIntentView.setItemAnimator(new DefaultItemAnimator());
        pickIntentView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        dialog.show();

    }


    private static void setShareInProgress(boolean shareInProgress) {
        GlitchStarUtils.shareInProgress = shareInProgress;
    }


    public static boolean isShareInProgress() {
        return shareInProgress;
    }

    /**
     * Marks a share as in progress, then shares the local file as a video through the Facebook SDK
     * with a fixed title, description and hashtag. The Uri is made from the path directly, not
     * from the MediaStore, so a file that isn't indexed can still be shared. The registered
     * callback only logs, so success, cancel and error all leave shareInProgress true.
     */
    private static void shareToFacebook(Activity activity, String path) {
        setShareInProgress(true);
        CallbackManager callbackManager;
        callbackManager = CallbackManager.Factory.create();
        Uri videoFileUri = Uri.fromFile(new File(path));
        ShareVideo shareVideo = new ShareVideo.Builder().setLocalUrl(videoFileUri).build();

        ShareVideoContent shareVideoContent = new ShareVideoContent.Builder()
                .setContentTitle("Made with GlitchStar")
                .setContentDescription("Desc :Made with GlitchStar")
                .setShareHashtag(new ShareHashtag.Builder()
                        .setHashtag("#glitchstar")
                        .build()
                )
                .setVideo(shareVideo)
                .build();

        ShareDialog shareDialog = new ShareDialog(activity);

        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                handleResult(result);
            }

            public void handleResult(Sharer.Result result) {
                Log.d(logTag, "onSuccess: " + result.getPostId() + "," + result);

            }


            @Override
            public void onCancel() {
                Log.d(logTag, "onCancel: ");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(logTag, "onError: " + error);
            }

        });

        ShareDialog.show(activity, shareVideoContent);

    }

    /**
     * Same flow as showShareDialog, but fills a RecyclerView supplied by the caller instead of a
     * dialog, so nothing is dismissed on a tap and the list stays usable for further shares.
     */
    public static void setupShareList(final RecyclerView pickIntentView, final Activity activity, final String path) {
        setShareInProgress(false);
        Uri contentUri = getVideoUri(activity, path);
        PackageManager pm = activity.getPackageManager();
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);

        if (GlitchStarUtils.isGif(path)) {
            contentUri = GlitchStarUtils.getImageUri(path, activity);
            shareIntent.setType("image/gif");
        } else {
            shareIntent.setType("video/*");
        }

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "share");
        // Placeholder title and subject; the tap handler overwrites EXTRA_TITLE and, for YouTube,
        // EXTRA_SUBJECT.
        shareIntent.putExtra(Intent.EXTRA_TITLE, "share");
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);

        Collections.sort(resInfo, new ShareAppComparator(pm));


        pickIntentView.setAdapter(new ShareAppAdapter(pm, resInfo, path, new ShareAppAdapter.OnAppSelectedListener() {
            @Override
            public void onSelectingApp(ResolveInfo info, String finalPath) {
                ActivityInfo activityInfo = info.activityInfo;
                PackageManager packageManager = activity.getPackageManager();
                ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);

                ApplicationInfo applicationInfo = null;
                try {
                    applicationInfo = packageManager.getApplicationInfo(name.getPackageName(), 0);
                } catch (final PackageManager.NameNotFoundException ignored) {
                }


                if (ShareUtils.canShowShareDialog() && ShareUtils.isFacebookPackage(info.activityInfo.packageName)) {
                    shareToFacebook(activity, path);
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    } else {
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    }
                    shareIntent.putExtra(Intent.EXTRA_TITLE, ShareUtils.getShareText(activity, info.activityInfo.packageName));
                    if (!ShareUtils.isYoutubePackage(info.activityInfo.packageName)) {
                        shareIntent.putExtra(Intent.EXTRA_TEXT, ShareUtils.getShareText(activity, info.activityInfo.packageName));
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_TITLE, ShareUtils.getYoutubeShareTitle(activity));
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, ShareUtils.getShareText(activity, info.activityInfo.packageName));
                    }
                    // The component is set after the extras here; the order doesn't matter because
                    // the intent is only sent on the next line.
                    shareIntent.setComponent(name);
                    activity.startActivity(shareIntent);
                }

                long duration = EffectsPlayer.getVideoDuration(finalPath) / 1000000;
                String n = "(unknown)";
                if (applicationInfo != null) {
                    n = (String) packageManager.getApplicationLabel(applicationInfo);
                }
                activity.getApplicationContext();
            }
        }));


        LinearLayoutManager lLayout = new LinearLayoutManager(activity);
        lLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        pickIntentView.setHasFixedSize(true);
        pickIntentView.setLayoutManager(lLayout);
        pickIntentView.setItemAnimator(new DefaultItemAnimator());
        pickIntentView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    /**
     * Returns the dimension already converted to pixels for the current density, as a float.
     */
    public static float getDimension(Context context, int id) {
        return context.getResources().getDimension(id);
    }

    /**
     * colors must line up with the three state sets: index 0 selected, index 1 not selected, index
     * 2 pressed. ColorStateList returns the color of the first set the view's state matches, so
     * the order of these rows decides which color wins when several apply.
     */
    public static ColorStateList createColorStateList(int[] colors) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{-android.R.attr.state_selected},
                new int[]{android.R.attr.state_pressed},
        };
        return new ColorStateList(states, colors);
    }

    /**
     * From API 21 the drawable is resolved against the context's theme, so theme attributes inside
     * it apply; older versions use the overload that takes no theme.
     */
    public static Drawable getDrawableCompat(Context context, int resId, Resources resources) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return resources.getDrawable(resId, context.getTheme());
        } else {
            return resources.getDrawable(resId);
        }
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public static int getColorCompat(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    /**
     * Draws an oval in one solid color; width and height set only its intrinsic size, which
     * layouts use when no bounds are given.
     */
    public static ShapeDrawable createOvalDrawable(Context context, int width, int height, int color) {

        ShapeDrawable oval = new ShapeDrawable(new OvalShape());

        oval.setIntrinsicHeight(height);
        oval.setIntrinsicWidth(width);

        oval.getPaint().setColor(color);

        return oval;
    }

    /**
     * Acts only on the application's current Timeline, and only when it is exclusive and has at
     * least one segment. The MediaStore video id of the first segment is used as the id of the
     * audio playlist row to delete; when the file isn't indexed getVideoId returns 0, so the Uri
     * ends in 0. A provider rejection with IllegalArgumentException is logged and ignored.
     */
    public static void clearMoviePlaylists(Context context) {
        Timeline movie = AADazzleApplication.getMovie();
        if (movie == null) return;
        if (movie.isExclusive() && movie.segmentCount() > 0) {
            int videoId = getVideoId(movie.segmentByIndex(0).getPath(), context);
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, videoId);
            if (uri != null) {
                try {
                    context.getContentResolver().delete(uri, null, null);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }


        }
    }

    /**
     * Lowercases a language code into an asset file name, e.g. "EN" gives "en.json";
     * toJsonConstantName uppercases instead, so "en" gives "EN_JSON".
     */
    public static String toJsonFileName(String language) {
        return language.toLowerCase() + ".json";
    }

    public static String toJsonConstantName(String language) {
        return language.toUpperCase() + "_JSON";
    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8; returns
     * null when the asset can't be opened or read.
     */
    public static String readAssetText(Context context, String filePath) {
        try {
            InputStream is = context.getAssets().open(filePath);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Requests lasting focus on the music stream with no listener, so the app isn't told when
     * another app takes focus; the result of the request is ignored.
     */
    public static void requestAudioFocus(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focusChangeListener = null;
        audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Takes the entry at index 0 of EffectCatalog.getThemeMap(), casts it to HashMap, sets its
     * audio path to -1 and its seek value to 50, and returns that entry; an entry of another map
     * type throws ClassCastException.
     */
    public static HashMap<String, Object> getDefaultFlavour() {
        HashMap<String, Object> defaultFlavour = (HashMap<String, Object>) EffectCatalog.getThemeMap().get(0);
        defaultFlavour.put("FLAVOUR_AUDIO_PATH", -1);
        defaultFlavour.put("SEEK_VALUE", 50);
        return defaultFlavour;
    }

    /**
     * Reports true only when an active network exists and says it is connected; with no active
     * network the result is false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }


    /**
     * Settings read through here share the private "glitchstar_prefs" file; newNumberedFile keeps
     * its counters in a separate file.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("glitchstar_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Creates only the top folder with mkdir, not missing parents, and returns the File whether or
     * not creation succeeded.
     */
    public static File getGlitchstarDir() {

        File glitchstarDir = new File(Environment.getExternalStorageDirectory(), "glitchstar");
        if (!glitchstarDir.exists()) glitchstarDir.mkdir();
        return glitchstarDir;
    }

    /**
     * getIdentifier returns 0 when the platform has no such dimen, and the method then reports 0
     * instead of throwing.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Joins the getCloudfront base, the resolution-specific video path and the flavour id with a
     * file separator; DeviceInfo.isHighEndDevice picks the high-res path.
     */
    public static String getFlavourPath(Context context, String flavourId) {
        if (DeviceInfo.isHighEndDevice()) {
            return AppPreferences.getInstance(context).getCloudfront() + AppPreferences.getInstance(context).getVideoPathHighres() + File.separator + flavourId;
        } else {
            return AppPreferences.getInstance(context).getCloudfront() + AppPreferences.getInstance(context).getVideoPathLowres() + File.separator + flavourId;

        }
    }

    public static String themesLabel = "Themes";
    public static String filtersLabel = "Filters";
    public static String musicLabel = "Music";
    public static String visualFxLabel = "Visual FX";
    public static String julyThemeName = "4th of July";
    public static String julyThemeShortName = "4th July";

    /**
     * Compares the usable display height with the real height, and the difference is the bar: real
     * 1920 and usable 1794 give 126. When the bar sits at the side or is hidden the heights match
     * and 0 is returned. getRealMetrics needs API 17.
     */
    public static int getNavBarHeight(Context context) {
        int result = 0;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int heightOS = dm.heightPixels;
        wm.getDefaultDisplay().getRealMetrics(dm);

        int heightReal = dm.heightPixels;
        if (heightReal > heightOS) {
            return heightReal - heightOS;
        }


        return result;
    }


    /**
     * GIFs and videos keep separate counters but share the same name prefix and folder, so the
     * existence loop in newNumberedFile keeps them from colliding.
     */
    public static File newGifFile(Context context) {
        return newNumberedFile(context, ".gif", "gif_number");
    }


    public static File newVideoFile(Context context) {
        return newNumberedFile(context, ".mp4", "video_number");
    }


    // Picks the next unused numbered file name and remembers the number under the given key.
    public static File newNumberedFile(Context context, String extension, String key) {
        // Counters live in "stryke_prefs", not in the file getPreferences opens.
        SharedPreferences preferences = context.getSharedPreferences("stryke_prefs", Context.MODE_PRIVATE);
        // Example: a stored 4 tries number 5; if _5 and _6 already exist the loop stops at 7,
        // which is saved so the next call starts from 8.
        Integer nextNo = preferences.getInt(key, 0) + 1;
        File stryke = new File(android.os.Environment.getExternalStorageDirectory(), "glitchstar");
        if (!stryke.exists()) stryke.mkdir();
        String name = "glitchstar_Video_" + nextNo + extension;
        File newFile = new File(stryke.getAbsolutePath(), name);
        // Skips names already on disk, e.g. when the stored counter is behind the files that
        // remain in the folder.
        while (newFile.exists()) {
            name = "glitchstar_Video_" + (++nextNo) + extension;
            newFile = new File(stryke.getAbsolutePath(), name);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, nextNo);
        editor.apply();
        // Only a path is returned; nothing is written to disk, so the caller creates the file.
        return new File(stryke.getAbsolutePath(), name);
    }

    /**
     * Returns the id of the last matching row in title order, or 0 when the path isn't indexed or
     * no cursor comes back; the id is read as a string and parsed.
     */
    public static int getVideoId(String path, Context context) {
        int id = 0;
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID},
                MediaStore.Audio.Media.DATA + "=?",
                new String[]{path},
                "title ASC");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                id = Integer.parseInt(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID)));
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Searches the external images table first, then the internal one, and returns a Uri under
     * whichever table matched, or null if neither did; each cursor is closed in finally, even on
     * the early return.
     */
    public static Uri getImageUri(String path, Context context) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{path}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            String.valueOf(imageId));
                }
            } finally {
                cursor.close();
            }
        }
        cursor = context.getContentResolver().query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{path}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    return Uri.withAppendedPath(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                            String.valueOf(imageId));
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Case-sensitive suffix test: "clip.gif" matches, "CLIP.GIF" doesn't.
     */
    public static boolean isGif(String path) {
        return path.endsWith(".gif");
    }

    /**
     * Looks for the named file in the HD thumbnail folder first and falls back to the SD one;
     * returns null when neither exists or the file can't be decoded.
     */
    public static Bitmap loadThumbnail(String file) {
        File thumbnail;
        thumbnail = new File(hdThumbsDir, file);
        if (!thumbnail.exists()) {
            thumbnail = new File(sdThumbsDir, file);
        }
        if (thumbnail.exists()) {
            return BitmapFactory.decodeFile(thumbnail.getPath());
        } else {
            return null;
        }
    }

    /**
     * RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, halving memory for opaque
     * images; returns null when the file can't be decoded.
     */
    public static Bitmap decodeBitmapRgb565(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path, options);
    }

    // Returns the sync frame closest to the given second of the video, or null if it can't be read.
    public static Bitmap extractFrame(String path, int seconds) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                // getFrameAtTime takes microseconds; multiplying by a long avoids int overflow,
                // since 3,000 seconds already exceed the int range in microseconds.
                return retriever.getFrameAtTime(seconds * 1000000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            return null;
        } catch (Throwable t) {
            throw GlitchStarUtils.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * Matches a lowercase suffix with no dot, so any name ending in these letters counts, e.g.
     * "photo.JPEG".
     */
    public static boolean isImageFile(String path) {
        return path.toLowerCase().endsWith("jpg") || path.toLowerCase().endsWith("jpeg") || path.toLowerCase().endsWith("png") || path.toLowerCase().endsWith("bmp");
    }

    /**
     * Reads the EXIF orientation and rotates by 90, 180 or 270 degrees. Unreadable EXIF leaves
     * orientation at 0, and flipped orientations also map to 0, so the bitmap then goes through
     * createBitmap with no rotation; the filter flag smooths rotated pixels.
     */
    public static Bitmap rotateBitmapByExif(String path, Bitmap bitmap) {
        int orientation = 0;
        try {
            ExifInterface ei = new ExifInterface(path);
            orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(orientationToDegrees(orientation));
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Treats UNDEFINED like NORMAL, since neither calls for a rotation.
     */
    public static boolean isNormalOrientation(int orientation) {
        if (orientation == ExifInterface.ORIENTATION_NORMAL || orientation == ExifInterface.ORIENTATION_UNDEFINED) {
            return true;
        }
        return false;
    }

    /**
     * Any value other than the three rotations, flips included, gives 0 degrees.
     */
    private static float orientationToDegrees(int orientation) {
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90.0f;
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180.0f;
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270.0f;
        } else return 0;
    }

    /**
     * Same location as getGlitchstarDir, but as a string and without creating the folder.
     */
    public static String getGlitchstarDirPath() {
        return android.os.Environment.getExternalStorageDirectory().
                toString() + File.separator + "glitchstar";
    }

    /**
     * Creates the app folder and its temp subfolder if missing, plus an empty .nomedia file so the
     * media scanner skips what is inside; a failure to create .nomedia is logged and the folder is
     * still returned.
     */
    public static File getTempDir() {

        File glitchstarDir = new File(Environment.getExternalStorageDirectory(), "glitchstar");
        if (!glitchstarDir.exists()) glitchstarDir.mkdir();
        File tempDir = new File(glitchstarDir, "temp");
        if (!tempDir.exists()) tempDir.mkdir();

        File noMedia = new File(tempDir.getAbsolutePath(), ".nomedia");
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return tempDir;
    }


    /**
     * Prepares the same temp folder as getTempDir, then names a file after the current time in
     * milliseconds. The file isn't created, and two calls in the same millisecond get the same
     * name.
     */
    public static File createTempFile() {

        File glitchstarDir = new File(Environment.getExternalStorageDirectory(), "glitchstar");
        if (!glitchstarDir.exists()) glitchstarDir.mkdir();
        File tempDir = new File(glitchstarDir, "temp");
        if (!tempDir.exists()) tempDir.mkdir();

        File noMedia = new File(tempDir.getAbsolutePath(), ".nomedia");
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String tempFileName = "temp" + System.currentTimeMillis() + "";
        return new File(tempDir.getAbsolutePath(), tempFileName);
    }

    /**
     * Deletes everything in the temp folder except .nomedia, so the folder keeps hiding its
     * contents from the scanner. Returns quietly when the folders don't exist, and any exception,
     * including one from a null file listing, is logged.
     */
    public static void clearTempDir() {
        try {

            File glitchstarDir = new File(Environment.getExternalStorageDirectory(), "glitchstar");
            if (!glitchstarDir.exists()) return;
            File tempDir = new File(glitchstarDir, "temp");
            if (!tempDir.exists()) return;
            for (File fileEntry : tempDir.listFiles()) {
                if (!fileEntry.getName().equals(".nomedia")) {
                    if (fileEntry.isDirectory()) {
                        deleteRecursively(fileEntry);
                    } else {
                        fileEntry.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Renames before deleting so the old path can be reused right away.
    public static void deleteRecursively(File dir) {
        try {

            // Appends the current milliseconds to the path. If the rename fails, listFiles on the
            // new name returns null and nothing is removed; every error is swallowed.
            File to = new File(dir.getAbsolutePath() + System.currentTimeMillis());
            dir.renameTo(to);
            File[] files = to.listFiles();

            if (files != null) {
                for (File child : files) {
                    if (child.isDirectory()) {
                        deleteRecursively(child);
                    } else {
                        // Files get the same rename-then-delete treatment as directories.
                        File to2 = new File(child.getAbsolutePath() + System.currentTimeMillis());
                        child.renameTo(to2);
                        to2.delete();
                    }
                }
            }
            to.delete();
        } catch (Exception ignored) {

        }

    }

    /**
     * Radius is 1.15 times the larger side, e.g. 1080 by 1920 gives 2208. A reveal grows from 0 to
     * that radius and a hide shrinks from it to 0. The listener is added before start, and the
     * running animator is returned so the caller can cancel it.
     */
    @RequiresApi(api = 21)
    public static Animator circularRevealAnimate(boolean isReveal, View bgView, int cx, int cy, Animator.AnimatorListener listener, int time) {
        float radius = Math.max(bgView.getWidth(), bgView.getHeight()) * 1.15f;
        Animator circularReveal;
        if (isReveal) {
            circularReveal = ViewAnimationUtils.createCircularReveal(bgView, cx, cy, 0, radius);
        } else {
            circularReveal = ViewAnimationUtils.createCircularReveal(bgView, cx, cy, radius, 0);
        }
        circularReveal.setDuration(time);
        circularReveal.setInterpolator(new AccelerateDecelerateInterpolator());
        circularReveal.addListener(listener);
        circularReveal.start();
        return circularReveal;
    }

    public enum MediaType {
        IMAGE,
        VIDEO,
        ALL
    }

    /**
     * Turns click sounds off only for this programmatic click; afterwards sound effects are set to
     * true whatever they were before.
     */
    public static void performSilentClick(View clickView) {
        clickView.setSoundEffectsEnabled(false);
        clickView.performClick();
        clickView.setSoundEffectsEnabled(true);
    }


    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * The positional specifiers use arguments 2 to 4 only, so the Calendar isn't part of the
     * result and the path is the external storage root plus /.thumbnailDirectory and the fourth
     * argument; both mkdirs calls work on folders built from the same parts.
     */
    public static String getThumbnailDirectory() {
        String dir;
        Calendar calendar = Calendar.getInstance();
        dir = String.format(Locale.getDefault(), "%2$s%3$s%4$s", calendar, Environment.getExternalStorageDirectory().getAbsolutePath(), "/.thumbnailDirectory", "");

        File file = new File(Environment.getExternalStorageDirectory() + "/" + ".thumbnailDirectory");
        if (!file.exists()) {
            file.mkdirs();
        }

        file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;

    }

    public static int[] emptyIntArray = new int[]{};
    public static int pendingValue = 0;

    /**
     * Builds a fresh map on each call, unlike getDefaultFlavour, which reuses the first catalog
     * entry. FLAVOUR_NAME_STRING holds a string resource id rather than text, and
     * EDIT_FLAVOUR_AUDIO_FX starts as an empty int array.
     */
    public static HashMap<String, Object> createDefaultFlavourMap() {
        HashMap<String, Object> defaultFlavour = new HashMap<>();
        defaultFlavour.put("FLAVOUR_NAME", "ORIGINAL");
        defaultFlavour.put("FLAVOUR_NAME_STRING", R.string.theme_name_original);
        defaultFlavour.put("FLAVOUR_IMAGE", "path");
        defaultFlavour.put("FILTER_SELECTED", true);
        defaultFlavour.put("FLAVOUR_ID", 0);
        defaultFlavour.put("default_filter_id", 100);
        defaultFlavour.put("FLAVOUR_AUDIO_PATH", -1);
        defaultFlavour.put("SEEK_VALUE", 50);
        defaultFlavour.put("FILTER_VIDEO_EFFECT", 500);
        defaultFlavour.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{});
        return defaultFlavour;
    }

    /**
     * Counts how many thumbnails of the single-image width fill the screen width minus two side
     * margins, rounding up. Example: 1080 px minus 2 x 16 is 1048; at 100 px per image that gives
     * 10 with 48 left over, so 11.
     */
    public static int getTimelineImageCount(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        int width = metrics.widthPixels;
        width = width - (int) (context.getResources().getDimension(R.dimen.margin_cut_timeline) * 2);
        int countImages = (int) (width / context.getResources().getDimension(R.dimen.margin_cut_time_single_image));
        float mod = width % context.getResources().getDimension(R.dimen.margin_cut_time_single_image);
        if (mod != 0.0) {
            countImages = countImages + 1;
        }
        return countImages;
    }

    /**
     * Appends searchText exactly as given, with no URL encoding.
     */
    public static String buildSearchUrl(String searchText) {
        return baseUrl + "?query=" + searchText;
    }

    public static String emptyString = "";
    /**
     * Static fields initialize in textual order; this works because glitchstarBaseUrl and
     * emptyString are assigned above, and buildSearchUrl reads baseUrl only when called.
     */
    public static String baseUrl = glitchstarBaseUrl + emptyString;
    public static int screenWidth;
    private static String defaultUrl = glitchstarBaseUrl + emptyString;

    /**
     * The language is captured once, when the class loads, so a later locale change isn't
     * reflected in these strings.
     */
    public static String inAppsUrl = "inapps" + "&language=" + Locale.getDefault().getLanguage();
    public static String inAppsGroupUrl = "inapps_group" + "&language=" + Locale.getDefault().getLanguage();
    public static String inAppsRewardUrl = "inapps_reward" + "&language=" + Locale.getDefault().getLanguage();


    public static int selectedIndex;

    public static boolean isLanguageFirst() {
        return (Locale.getDefault().getLanguage().equalsIgnoreCase(""));
    }

    public static boolean isLanguageSecond() {
        return (Locale.getDefault().getLanguage().equalsIgnoreCase(""));
    }

    public static boolean isLanguageThird() {
        return (Locale.getDefault().getLanguage().equalsIgnoreCase(""));
    }

    public static int getTextAlignment() {
        return GlitchStarUtils.isLanguageFirst() ? View.TEXT_ALIGNMENT_VIEW_END : View.TEXT_ALIGNMENT_VIEW_START;
    }

    /**
     * Reads, adds one and writes back "no_of_videos_saved" in the shared prefs, so the first call
     * stores 1; apply writes to disk asynchronously.
     */
    public static void incrementVideosSaved(Context context) {
        SharedPreferences preferences = getPreferences(context);
        int videoCount = preferences.getInt("no_of_videos_saved", 0) + 1;
        preferences.edit().putInt("no_of_videos_saved", videoCount).apply();
        Log.i(logTag, "videoSaved: " + videoCount);
    }

    public static final String videoAppPackages[] = {
            "com.videoshop",
            "com.mobivio",
            "com.camerasideas",
            "com.wevideo",
            "com.alivestory",
            "video.vue",
            "com.wondershare",
            "co.triller",
            "net.zentertain",
            "com.adobe",
            "com.videoeffects",
            "com.videofx",
            "com.cyberlink",
            "com.goseet",
            "com.quvideo",
            "com.quvideo",
            "com.xvideostudio",
            "com.stupeflix.replay",
            "com.magisto",
            "com.nexstreaming",
    };

    /**
     * Asks the provider for the DATA column of the Uri and returns the first row's value. A null
     * cursor causes the caught NullPointerException, so the result is null; the cursor is closed
     * in finally.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Reads little-endian 16-bit samples from data into the caller's buffer, which is filled and
     * returned: bytes 0x01, 0x02 give 0x0201, that is 513. ShortBuffer.get throws
     * BufferUnderflowException when buffer is longer than half of data. Null data returns null and
     * leaves buffer untouched.
     */
    public static short[] bytesToShorts(byte[] data, short[] buffer) {

        if (data != null) {
            ByteBuffer byteBuf = ByteBuffer.wrap(data);
            ShortBuffer shortBuf = byteBuf.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            shortBuf.get(buffer);
            return buffer;
        } else {
            return null;
        }

    }

    /**
     * Copies a raw resource to the path in to in 1 KB chunks, closing both streams in finally; any
     * exception, checked ones included, is rethrown unchecked.
     */
    public static void copyRawToFile(Fragment fragment, int resId, String to) {
        try {
            InputStream in = fragment.getResources().openRawResource(resId);
            FileOutputStream out = new FileOutputStream(to);
            byte[] buff = new byte[1024];
            int read = 0;
            try {
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (Throwable t) {
            throw GlitchStarUtils.<RuntimeException>sneakyThrow(t);
        }
    }

    public static Typeface loadTypeface(Context context, String name) {
        return Typeface.createFromAsset(context.getAssets(),
                String.format(Locale.US, name));
    }


    /**
     * When nothing has focus, a new View takes its place; it isn't attached to any window, so its
     * window token is null.
     */
    public static void hideKeyboard(Activity context) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        View v = context.getCurrentFocus();

        if (v == null)
            v = new View(context);

        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }


    /**
     * Maps progress to 2 raised to progress/100: 0 gives 1.0, 100 gives 2.0, one octave up, and
     * -100 gives 0.5.
     */
    public static float percentToPitchRatio(int progress) {
        return (float) Math.pow(2, (progress / 100f));
    }


    /**
     * Multiplies each sample in place and returns the same array, two entries per step, so the
     * length is expected to be even. The cast to short keeps the low 16 bits, so results beyond
     * the short range wrap around instead of clipping. A null array is caught and returned as
     * null.
     */
    public static short[] scaleSamples(short[] samples, float factor) {
        try {
            int samplesRead = samples.length;
            for (int i = 0; i < samplesRead; i += 2) {
                samples[i] = (short) (samples[i] * factor);
                samples[i + 1] = (short) (samples[i + 1] * factor);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return samples;
    }

    /**
     * Same scaling with factor progress/100, e.g. 50 turns a sample of 1000 into 500; at 100 the
     * array is returned without a pass.
     */
    public static short[] scaleSamplesByPercent(short[] samples, int progress) {

        if (progress == 100) {
            return samples;
        }
        try {
            float volume = progress / 100f;
            int samplesRead = samples.length;
            for (int i = 0; i < samplesRead; i += 2) {
                samples[i] = (short) (samples[i] * volume);
                samples[i + 1] = (short) (samples[i + 1] * volume);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return samples;
    }


    /**
     * Truncates to whole seconds and shows hours only when there is at least one: 3,723,456 ms
     * gives 01:02:03, and 59,999 ms gives 00:59.
     */
    public static String formatDuration(long duration) {
        int secs = (int) (duration / 1000);
        int mins = secs / 60;
        int hrs = mins / 60;

        secs = secs % 60;
        mins = mins % 60;

        if (hrs > 0)
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hrs, mins, secs);
        else
            return String.format(Locale.getDefault(), "%02d:%02d", mins, secs);
    }

    /**
     * Rounds to the nearest second by adding 500 ms first: 59,500 ms gives 01:00, and 1,499 ms
     * gives 00:01.
     */
    public static String formatDurationRounded(long duration) {
        int secs = (int) ((duration + 500) / 1000);
        int mins = secs / 60;
        int hrs = mins / 60;

        secs = secs % 60;
        mins = mins % 60;

        if (hrs > 0)
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hrs, mins, secs);
        else
            return String.format(Locale.getDefault(), "%02d:%02d", mins, secs);
    }

    /**
     * Sums EffectsPlayer.getVideoDuration over non-image paths and divides the total by 1,000,000,
     * truncating: 2,500,000 plus 4,000,000 gives 6. A null list gives 0. Extensions are compared
     * case-sensitively here, so a "JPG" path goes to getVideoDuration.
     */
    public static long totalVideoDurationSeconds(ArrayList<String> songPaths) {

        long totalDuration = 0;
        if (null != songPaths) {
            for (String path : songPaths) {
                String extension = GlitchStarUtils.getFileExtension(path);
                if (extension.equals("jpg") || extension.equals("png") || extension.equals("jpeg")) {
                    totalDuration += 0;
                } else {
                    totalDuration += EffectsPlayer.getVideoDuration(path);
                }
            }
        }
        return totalDuration / 1000000;
    }


    /**
     * A null path gives 0 without calling the player.
     */
    public static long getDurationSeconds(String path) {
        if (path == null) return 0L;
        return EffectsPlayer.getVideoDuration(path) / 1000000;
    }

    /**
     * Picks the title by a case-insensitive match on the effect name, with the referral title for
     * anything else; a null effect throws NullPointerException.
     */
    public static String getNotificationTitle(Context context, String effect) {
        Log.d(logTag, "notificationTitle: " + effect);
        String notificationTitle;
        if (effect.equalsIgnoreCase("Chipmunk Sound FX")) {
            notificationTitle = context.getResources().getString(R.string.chipmunk_notification_title);
        } else if (effect.equalsIgnoreCase("Colour Visual FX")) {
            notificationTitle = context.getResources().getString(R.string.colors_notification_title);
        } else {
            notificationTitle = context.getResources().getString(R.string.notification_title_for_referral);
        }
        return notificationTitle;
    }

    /**
     * Works like getNotificationTitle, but the fallback has two cases: "Both" selects the
     * two-unlocked message, anything else the second-install message.
     */
    public static String getNotificationMessage(Context context, String effect) {
        Log.d(logTag, "notificationMessage: " + effect);
        String notificationMessage;
        if (effect.equalsIgnoreCase("Chipmunk Sound FX")) {
            notificationMessage = context.getResources().getString(R.string.chipmunk_notification_message);
        } else if (effect.equalsIgnoreCase("Colour Visual FX")) {
            notificationMessage = context.getResources().getString(R.string.colors_notification_message);
        } else {
            notificationMessage = effect.equalsIgnoreCase("Both") ? context.getResources().getString(R.string.notification_when_two_are_unlocked) : context.getResources().getString(R.string.notification_message_for_2nd_install);
        }
        return notificationMessage;
    }


    /**
     * Returns everything after the last dot: "a/b.mp4" gives "mp4". With no dot lastIndexOf is -1
     * and the whole path comes back, and a dot in a folder name counts too, so "a.b/c" gives
     * "b/c".
     */
    public static String getFileExtension(String path) {
        int i = path.lastIndexOf(".");
        return path.substring(i + 1, path.length());
    }

    /**
     * Counts jpg, png and jpeg paths ignoring case; a null list gives 0.
     */
    public static int countImageFiles(ArrayList<String> videosToAdd) {
        int count = 0;
        if (videosToAdd != null) {
            for (String path : videosToAdd) {
                String extension = GlitchStarUtils.getFileExtension(path);
                if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpeg")) {
                    count++;
                }
            }
        }
        return count;
    }

    public static final String viztunesJsonDir = "pre_loaded_json" + File.separator + "Viztunes";
    public static final String viztunesJsonFile = viztunesJsonDir + File.separator + "pre-loaded-viztunes.json";

    /**
     * These folders are computed once at class load from the external storage root and aren't
     * created here.
     */
    public static final String thumbsImageDir = Environment.getExternalStorageDirectory() + File.separator + "glitchstar" + File.separator + ".thumbs/image_thumbs/";
    public static final String sdThumbsDir = Environment.getExternalStorageDirectory() + File.separator + "glitchstar" + File.separator + ".thumbs/sd/";
    public static final String hdThumbsDir = Environment.getExternalStorageDirectory() + File.separator + "glitchstar" + File.separator + ".thumbs/hd/";
    public static final String thumbsDir = Environment.getExternalStorageDirectory() + File.separator + "glitchstar" + File.separator + ".thumbs";
    public static final String recommendedVideosDir = Environment.getExternalStorageDirectory() + File.separator + "glitchstar" + File.separator + ".RecommendedVideos/";
    public static final String dropboxFilesDir = Environment.getExternalStorageDirectory() + File.separator + "glitchstar" + File.separator + ".DropboxFiles/";

    /**
     * Also evaluated at class load, so AssetExtractor.getBasePath must work the first time this
     * class is used.
     */
    public static final String slideshowResourcesDir = AssetExtractor.getBasePath() + "/" + "slideshowResources";
    /**
     * The downloaded copy of a recommended video (the file named like the URL's last segment in
     * recommendedVideosDir) when there is one, else where it streams from: a video name is
     * resolved on the video server (and the glitch.server setting) as FileDownloadTask downloads
     * it, a full URL stays as it is.
     */
    public static String resolveVideoPath(Context context, String url) {
        // A URL with no slash has lastIndexOf -1, so the whole string becomes the file name; for
        // "x/y/clip.mp4" the local file is clip.mp4.
        File local = new File(recommendedVideosDir, url.substring(url.lastIndexOf("/") + 1));
        if (local.exists()) {
            return local.getPath();
        }
        return url.contains("://") ? url : HttpUtils.resolve(getFlavourPath(context, url));
    }

    /**
     * Concatenates the getCloudfront base, the recommended-thumbnail path and path with no
     * separator added, so the parts must already carry any separator needed.
     */
    public static String getLocalizedPath(Context context, String path) {
        return AppPreferences.getInstance(context).getCloudfront() + AppPreferences.getInstance(context).getThumbnailPathRecommended() + path;
    }

    /**
     * Asks the media scanner to index the file through the application context, so lookups such as
     * getVideoUri can find it; the completion callback does nothing.
     */
    public static void scanMediaFile(String filePath) {
        MediaScannerConnection.scanFile(AADazzleApplication.getAppContext(), new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {

            }
        });
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable is erased and never checked, so the throwable passes
        // through unchanged; callers write throw sneakyThrow(t) so the compiler sees that the path
        // ends there.
        throw (T) thrown;
    }
}
