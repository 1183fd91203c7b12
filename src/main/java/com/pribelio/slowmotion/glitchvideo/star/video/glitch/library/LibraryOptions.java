/*
 * Builds the media library's settings from a launch Bundle in two passes. First the screen type
 * sets defaults, then keys found in the Bundle override them. fromBundle is the only way in
 * because the constructor is private. It always runs setScreenType before parseBundle, so Bundle
 * values win over the defaults.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.library;

import android.os.Bundle;
import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.camera.CameraScreenType;

public class LibraryOptions {
    private int libraryTabId;
    private boolean multipleSelection;
    private boolean showRecommendedTab;
    private boolean showLibrary;
    private boolean slideshow;
    private boolean saveSelections;
    private boolean outroLogo;
    private boolean slideshowPro;
    private boolean updateMovie;
    private int columnCount;
    private String parentContext;
    private String recommendedVideoUrl;
    private CameraScreenType screenType;
    private static final String TAG = "LibraryOptions";


    /**
     * A true "gif_mode" selects the GIF type; a missing Bundle or an absent or false flag selects
     * the video-GIF type. Example: fromBundle(null) gets the video-GIF defaults of multiple
     * selection on and three columns, then parseBundle stops at its first read.
     */
    public static LibraryOptions fromBundle(Bundle bundle) {
        LibraryOptions options;
        if (bundle != null && bundle.getBoolean("gif_mode", false)) {
            options = new LibraryOptions(CameraScreenType.CAMERA_SCREEN_TYPE_GIF);
        } else {
            options = new LibraryOptions(CameraScreenType.CAMERA_SCREEN_TYPE_VIDEO_GIF);
        }
        options.parseBundle(bundle);
        return options;
    }

    private LibraryOptions(CameraScreenType screenType) {
        setScreenType(screenType);
    }

    /**
     * Sets defaults only. The two types differ in multiple selection and the recommended tab; both
     * use three columns and show the library.
     */
    private void setScreenType(CameraScreenType screenType) {
        showLibrary = true;
        this.screenType = screenType;
        if (screenType == CameraScreenType.CAMERA_SCREEN_TYPE_VIDEO_GIF) {
            multipleSelection = true;
            showRecommendedTab = true;
            columnCount = 3;
        } else {
            multipleSelection = false;
            showRecommendedTab = false;
            columnCount = 3;
        }
    }

    /**
     * Keys read without a containsKey guard replace their fields even when absent, so a Bundle
     * without them gives showLibrary true and libraryTabId -1. Guarded keys keep the screen-type
     * defaults when absent.
     */
    private void parseBundle(Bundle bundle) {
        try {
            parentContext = bundle.getString("parent_context", null);
            updateMovie = bundle.getBoolean("update_movie", false);
            showLibrary = bundle.getBoolean("key_show_library", true);
            recommendedVideoUrl = bundle.getString("recommended_video_url", null);
            libraryTabId = bundle.getInt("key_library_tab_id", -1);
            // The guard matters: without it the fallback true would turn multiple selection on for
            // the GIF type.
            if (bundle.containsKey("key_has_multiple_selection"))
                multipleSelection = bundle.getBoolean("key_has_multiple_selection", true);
            // getInt without a default gives 0 if the stored value is not an int.
            if (bundle.containsKey("key_column_count"))
                columnCount = bundle.getInt("key_column_count");
            if (bundle.containsKey("key_show_recommended_tab"))
                showRecommendedTab = bundle.getBoolean("key_show_recommended_tab", true);
            if (bundle.containsKey("is_slideshow"))
                slideshow = bundle.getBoolean("is_slideshow", false);
            if (bundle.containsKey("save_selections")) {
                saveSelections = bundle.getBoolean("save_selections", false);
                Log.d(TAG, "parseConfig: " + saveSelections);
            }

            if (bundle.containsKey("outro_logo")) {
                outroLogo = bundle.getBoolean("outro_logo", false);
                Log.d(TAG, "parseConfig: Outro  " + outroLogo);
            }

            if (bundle.containsKey("slideshow_pro")) {
                slideshowPro = bundle.getBoolean("slideshow_pro", false);
                Log.d(TAG, "parseConfig: Slideshow PRO  " + slideshowPro);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public boolean hasMultipleSelection() {
        return multipleSelection;
    }

    public boolean isShowRecommendedTab() {
        return showRecommendedTab;
    }

    public String getRecommendedVideoUrl() {
        return recommendedVideoUrl;
    }

    public boolean isSlideshow() {
        return slideshow;
    }

    public boolean isSaveSelections() {
        return saveSelections;
    }

    public boolean isOutroLogo() {
        return outroLogo;
    }

    public boolean isSlideshowPro() {
        return slideshowPro;
    }

    public int getLibraryTabId() {
        return libraryTabId;
    }

    public String getParentContext() {
        return parentContext;
    }

    public boolean isUpdateMovie() {
        return updateMovie;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public boolean isShowLibrary() {
        return showLibrary;
    }

    public CameraScreenType getScreenType() {
        return screenType;
    }
}
