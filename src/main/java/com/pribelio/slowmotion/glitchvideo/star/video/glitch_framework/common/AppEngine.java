/*
 * Holds process-wide static state for the app: its files directory, package name, a private
 * SharedPreferences instance and an enabled flag. init must run on some instance before putBoolean
 * or getBoolean, because both throw AssetException while no preferences are stored. The theme
 * helpers build keys by suffixing the theme identifier and write through putBoolean. getFilesDir
 * returns a fixed fallback until init has run.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.TextureId;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.exceptions.AssetException;

public class AppEngine {
    private static String packageName;
    private static String filesDir;
    private static SharedPreferences prefs;
    private static boolean enabled;

    public static void setEnabled(boolean val) {
        enabled = val;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Plain concatenation with no separator, so any slash must already be at the end of basePath
     * or the start of the suffix.
     */
    public static String buildPath(String basePath, TextureId id) {
        return basePath + id.getPathSuffix();
    }

    public static int idOf(TextureId id) {
        return id.getId();
    }

    public static String getFilesDir() {
        return filesDir == null ? "/data/data/com.example.videoeditor/files" : filesDir;
    }

    /**
     * An instance method that writes static fields, so one call on any instance sets up every
     * static helper; a later call overwrites the stored values.
     */
    public void init(Context context) {
        filesDir = context.getFilesDir().getAbsolutePath();
        packageName = context.getPackageName();
        prefs = context.getSharedPreferences("vizmato_prefs", Context.MODE_PRIVATE);
    }

    public static void putBoolean(String key, boolean val) {
        if (prefs == null) {
            throw new AssetException(2);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, val);
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // without reporting a failure.
        editor.apply();
    }

    /**
     * Slideshow theme flags, kept in the same preferences under the theme's identifier.
     */
    public static void setThemeDownloaded(String theme, boolean val) {
        // For example, theme "retro" is stored under the key "retro_downloaded".
        putBoolean(theme + "_downloaded", val);
    }

    public static void setThemeReady(String theme, boolean val) {
        putBoolean(theme + "_ready", val);
    }

    /**
     * Called when the theme's music has arrived: the theme counts as ready again.
     */
    public static void refreshTheme(String theme) {
        setThemeReady(theme, true);
    }

    public static boolean getBoolean(String key) {
        if (prefs == null) {
            throw new AssetException(2);
        }
        // A key that was never written reads as false.
        return prefs.getBoolean(key, false);
    }
}
