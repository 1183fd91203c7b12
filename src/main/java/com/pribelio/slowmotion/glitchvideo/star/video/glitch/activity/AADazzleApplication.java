/*
 * Application subclass that starts media and SDK services when the process starts, then serves as
 * a static holder for state shared across screens. That state includes lazily loaded typefaces,
 * the current Timeline, the active video and audio filters, the selected media lists, the outro
 * logo and the device rotation. onCreate must run first: it sets the context that every static
 * getter reaches through getAppContext, builds the media lists and the orientation listener, and
 * registers lifecycle callbacks. Those callbacks count started activities, track the launch source
 * and store the last visit time whenever the count falls back to zero.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.facebook.FacebookSdk;
import com.obnevex.cinema.mediaDescriptor.VZMediaDescription;
import com.obnevex.multimedia.timeline.Timeline;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.device.DeviceInfo;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.GifQuality;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.notificationcentre.NotificationCenter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.referrals.ReferralManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AppPreferences;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.CapabilityStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.MediaFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * All members are static, so any activity can read or change this state without holding a
 * reference to the Application instance; values last as long as the process.
 */
public class AADazzleApplication extends MultiDexApplication {

    private static final String TAG = "DZDazzleApplication";
    private static final boolean VERBOSE = false;

    private static final int THRESHOLD = 15;
    /**
     * Typeface cache fields: each stays null until its getter first loads the font file, and from
     * then on the same instance is returned.
     */
    private static Typeface sAllerRegularTypeface;
    private static Typeface sAllerItalicTypeface;
    private static Typeface sAllerLightTypeface;
    private static Typeface sAllerBoldTypeface;
    private static Typeface sAllerDisplayTypeface;
    private static Typeface sAllerBoldItalicTypeface;
    private static Typeface sAllerLightItalicTypeface;
    private static Typeface sDisplayStdRegTypeface;
    private static Typeface sStdLightTypeface;
    private static Typeface sStdRegTypeface;
    private static Typeface sStdBoldTypeface;

    private static Typeface sApplicationTypeface;
    private static Typeface sLibraryTypeface;

    private static Typeface sProLightTypeface;
    private static Typeface sProBoldTypeface;

    private static Typeface sMS100ItalicTypeface;
    private static Typeface sMS300ItalicTypeface;

    /**
     * Created in onCreate through setOrientationListener; registerOrientationListener and
     * unregisterOrientationListener dereference it directly, so they need onCreate to have run.
     */
    private static OrientationEventListener sOrientationListener;
    /**
     * Starts at -1, so getRandomColor returns -1 until the first incrementRandomColorPosition call
     * moves it to 0; after that it cycles through 0 to 8.
     */
    private static int mRandomColor = -1;
    /**
     * Same -1 start and 0 to 8 cycle as mRandomColor, but advanced separately by
     * incrementAudioRandomColorPosition.
     */
    private static int mRandomAudioColor = -1;
    /**
     * Starts at ROTATION_180, which is the value the listener assigns for readings around 0
     * degrees, so a first upright reading posts no "orientation" notification.
     */
    private static int sDeviceAngle = Surface.ROTATION_180;
    /**
     * Degree form of the current rotation band (0, 90, 180 or 270); stays 0 until a reading falls
     * inside a band.
     */
    private static int sDeviceAngleInDegree;
    private static String mSlideshowTheme;
    /**
     * Assigned on the first line of onCreate; every static helper that needs a Context reads it,
     * so it is null before the Application is created.
     */
    static Context mContext;
    /**
     * Raw sensor value from the last callback, stored before the unknown check, so it can hold
     * ORIENTATION_UNKNOWN (-1) as well as 0 to 359.
     */
    public static int mDeviceOrientation;
    public static HashMap<String, Object> mActiveFilter;
    public static HashMap<String, Object> mActiveAudioFilter;
    private static boolean mExitStatus;
    private static HashMap<String, Object> mActiveFlavourInfo;
    static Timeline sMovie;
    /**
     * Reset to false only in onCreate, so setSelectedMedia replaces the lists at most once per
     * process.
     */
    private static boolean isMediaListRecreated;
    private static boolean mLibrarystatus;
    private static boolean mLibraryAnimationStatus;
    private static int mLibraryCount;
    /**
     * Three parallel lists: addSelectedMedia and addMediaAtIndexZero insert at the same index in
     * each, so entry i of source and property describes selected media i.
     */
    private static ArrayList<String> mSelectedMedias;
    private static ArrayList<String> mMediaSource;
    private static ArrayList<String> mMediaProperty;
    private static String mOutroPath;
    private static String mOutroProp;
    private static String mOutroSource;
    private static boolean mExploreAinmationStatus;
    private static String mEditSource;
    private static AAEditActivity.GIF_EDIT_MODE mGifEditMode;
    private static boolean mRecommended;
    //App lifecycle variables
    private static int mActivityResumeCount;
    /**
     * Holds either "regular" or "push notification"; written by the lifecycle callbacks and reset
     * to "regular" by setAnalyticsInfo.
     */
    private static String sLaunchSource = "regular";
    /**
     * Number of started AAEditActivity, AASavingVideoActivity or AAReverseVideoActivity instances,
     * raised in onActivityStarted and lowered in onActivityStopped.
     */
    private static int sDestructiveActivityCounts;

    /**
     * Created empty in onCreate; setmMediaDescriptions replaces the list object itself, while
     * clearMediaDescriptions empties whichever list is current.
     */
    private static ArrayList<VZMediaDescription> mMediaDescriptions;


    private static int onboardingVideoId;

    /**
     * Returns one of the Surface.ROTATION_* constants chosen by the orientation listener, not a
     * degree value; use getDeviceAngleIndegree for degrees.
     */
    public static int getDeviceAngle() {
        return sDeviceAngle;
    }

    public static String getmSlideshowTheme() {
        return mSlideshowTheme;
    }

    public static void setmSlideshowTheme(String mSlideshowTheme) {
        AADazzleApplication.mSlideshowTheme = mSlideshowTheme;
    }


    public static String getmEditSource() {
        return mEditSource;
    }

    public static void setmEditSource(String editSource) {
        mEditSource = editSource;
    }

    public static void setGifEditMode(AAEditActivity.GIF_EDIT_MODE mode) {
        mGifEditMode = mode;
    }

    public static AAEditActivity.GIF_EDIT_MODE getGifEditMode() {
        return mGifEditMode;
    }

    public static void setmRecommended(boolean mRecommended) {
        AADazzleApplication.mRecommended = mRecommended;
    }

    public static boolean getmRecommended() {
        return mRecommended;
    }

    public static String getLaunchSource() {
        return sLaunchSource;
    }

    public static void setLaunchSource(String source) {
        sLaunchSource = source;
    }

    public static void setOnboardingVideoId(int id) {
        onboardingVideoId = id;
    }

    public static int getOnboardingVideoId() {
        return onboardingVideoId;
    }

    @Override
    public void onCreate() {

        // Order matters here: the context is stored before any call to getAppContext, and the
        // media lists exist before any activity can call the selection helpers.
        super.onCreate();
        // Must precede the preference read and ReferralManager.initialize, both of which take
        // their Context from getAppContext.
        mContext = this;
        if (GlitchStarUtils.getPreferences(getAppContext()).getBoolean("track_crash_data", true)) {
        }
        MultiDex.install(this);
        // Prepares MediaFactory with the application context before any screen asks it for media.
        MediaFactory.init(getApplicationContext());
        // Seeds the active flavour with the default, so getmActiveFlavourInfo returns a value even
        // before a user picks one.
        setmActiveFlavourInfo(GlitchStarUtils.getDefaultFlavour());
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        getApplicationContext();
        // Allows exactly one later setSelectedMedia call in this process to replace the lists.
        isMediaListRecreated = false;
        mSelectedMedias = new ArrayList<String>();
        mMediaSource = new ArrayList<String>();
        mMediaProperty = new ArrayList<String>();
        mMediaDescriptions = new ArrayList<>();
        // Only builds the listener; sensor events arrive after registerOrientationListener enables
        // it.
        setOrientationListener();
        // Registers the callbacks that keep mActivityResumeCount, sDestructiveActivityCounts and
        // sLaunchSource up to date for all activities.
        registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
        ReferralManager.initialize(getAppContext());
        getAppContext();
    }

    public static void setExitStatus(boolean exitStatus) {
        mExitStatus = exitStatus;
    }

    public static boolean getExitStatus() {
        return mExitStatus;
    }

    /**
     * Below Lollipop, and unless isLanguageThird is true, returns Typeface.DEFAULT without caching
     * anything. Otherwise it loads MuseoSans300 once and reuses it. A loading failure also returns
     * DEFAULT and leaves the cache null, so the next call tries again.
     */
    public static Typeface getAppTypeface() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                    !GlitchStarUtils.isLanguageThird()) {
                return Typeface.DEFAULT;
            }

            // Null check makes loading lazy; the first caller on any thread pays the cost of
            // reading the font.
            if (sApplicationTypeface == null) {
                sApplicationTypeface = GlitchStarUtils.loadTypeface(getAppContext(),
                        "MuseoSans300.otf");
            }
            return sApplicationTypeface;
        } catch (Exception e) {
            e.printStackTrace();
            return Typeface.DEFAULT;
        }

    }

    /**
     * Follows the same SDK and language gate and lazy caching as getAppTypeface, but with no
     * try/catch, so an exception from loadTypeface reaches the caller.
     */
    public static Typeface getLibraryTypeface() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                !GlitchStarUtils.isLanguageThird()) {
            return Typeface.DEFAULT;
        }

        if (sLibraryTypeface == null) {
            sLibraryTypeface = GlitchStarUtils.loadTypeface(getAppContext(),
                    "MuseoSans_500.otf");
        }
        return sLibraryTypeface;
    }

    /**
     * Like the other Aller getters below: DEFAULT on older SDKs without the language condition,
     * otherwise one cached load of the named font file.
     */
    public static Typeface getStoreStandardRegularTypeface() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                !GlitchStarUtils.isLanguageThird()) {
            return Typeface.DEFAULT;
        }

        if (sStdRegTypeface == null) {
            sStdRegTypeface = GlitchStarUtils.loadTypeface(getAppContext(),
                    "Aller_Std_Rg.ttf");
        }
        return sStdRegTypeface;
    }

    public static Typeface getStoreStandardLightTypeface() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                !GlitchStarUtils.isLanguageThird()) {
            return Typeface.DEFAULT;
        }

        if (sStdLightTypeface == null) {
            sStdLightTypeface = GlitchStarUtils.loadTypeface(getAppContext(),
                    "Aller_Std_Lt.ttf");
        }
        return sStdLightTypeface;
    }

    public static Typeface getStoreStandardBoldTypeface() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                !GlitchStarUtils.isLanguageThird()) {
            return Typeface.DEFAULT;
        }

        if (sStdBoldTypeface == null) {
            sStdBoldTypeface = GlitchStarUtils.loadTypeface(getAppContext(),
                    "Aller_Std_Bd.ttf");
        }
        return sStdBoldTypeface;
    }

    public static Typeface getStoreDisplayStandardRegularTypeface() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                !GlitchStarUtils.isLanguageThird()) {
            return Typeface.DEFAULT;
        }

        if (sDisplayStdRegTypeface == null) {
            sDisplayStdRegTypeface = GlitchStarUtils.loadTypeface(getAppContext(),
                    "AllerDisplay_Std_Rg.ttf");
        }
        return sDisplayStdRegTypeface;
    }

    public static Typeface getAllerBoldTypeface() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                !GlitchStarUtils.isLanguageThird()) {
            return Typeface.DEFAULT;
        }

        if (sAllerBoldTypeface == null) {
            sAllerBoldTypeface = GlitchStarUtils.loadTypeface(getAppContext(),
                    "Aller_Bd.ttf");
        }
        return sAllerBoldTypeface;
    }

    public static Typeface getAllerBoldItalicTypeface() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                !GlitchStarUtils.isLanguageThird()) {
            return Typeface.DEFAULT;
        }

        if (sAllerBoldItalicTypeface == null) {
            sAllerBoldItalicTypeface = GlitchStarUtils.loadTypeface(getAppContext(),
                    "Aller_BdIt.ttf");
        }
        return sAllerBoldItalicTypeface;
    }

    public static Typeface getAllerDisplayTypeface() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                !GlitchStarUtils.isLanguageThird()) {
            return Typeface.DEFAULT;
        }

        if (sAllerDisplayTypeface == null) {
            sAllerDisplayTypeface = GlitchStarUtils.loadTypeface(getAppContext(),
                    "Aller_Display.ttf");
        }
        return sAllerDisplayTypeface;
    }

    public static Typeface getAllerItalicTypeface() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                !GlitchStarUtils.isLanguageThird()) {
            return Typeface.DEFAULT;
        }

        if (sAllerItalicTypeface == null) {
            sAllerItalicTypeface = GlitchStarUtils.loadTypeface(getAppContext(),
                    "Aller_It.ttf");
        }
        return sAllerItalicTypeface;
    }

    public static Typeface getAllerLightTypeface() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                !GlitchStarUtils.isLanguageThird()) {
            return Typeface.DEFAULT;
        }

        if (sAllerLightTypeface == null) {
            sAllerLightTypeface = GlitchStarUtils.loadTypeface(getAppContext(),
                    "Aller_Lt.ttf");
        }
        return sAllerLightTypeface;
    }

    public static Typeface getAllerLightItalicTypeface() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                !GlitchStarUtils.isLanguageThird()) {
            return Typeface.DEFAULT;
        }

        if (sAllerLightItalicTypeface == null) {
            sAllerLightItalicTypeface = GlitchStarUtils.loadTypeface(getAppContext(),
                    "Aller_LtIt.ttf");
        }
        return sAllerLightItalicTypeface;
    }

    public static Typeface getAllerRegularTypeface() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                !GlitchStarUtils.isLanguageThird()) {
            return Typeface.DEFAULT;
        }

        if (sAllerRegularTypeface == null) {
            sAllerRegularTypeface = GlitchStarUtils.loadTypeface(getAppContext(),
                    "Aller_Rg.ttf");
        }
        return sAllerRegularTypeface;
    }

    /**
     * Same gate and cache pattern; the Nexa fonts are cached separately in sProBoldTypeface and
     * sProLightTypeface.
     */
    public static Typeface getSlideshowProBoldTypeface() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                !GlitchStarUtils.isLanguageThird()) {
            return Typeface.DEFAULT;
        }

        if (sProBoldTypeface == null) {
            sProBoldTypeface = GlitchStarUtils.loadTypeface(getAppContext(),
                    "Nexa_Bold.otf");
        }
        return sProBoldTypeface;
    }

    public static Typeface getSlideshowProLightTypeface() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                !GlitchStarUtils.isLanguageThird()) {
            return Typeface.DEFAULT;
        }

        if (sProLightTypeface == null) {
            sProLightTypeface = GlitchStarUtils.loadTypeface(getAppContext(),
                    "Nexa_Light.otf");
        }
        return sProLightTypeface;
    }

    /**
     * Same gate and cache pattern for the MuseoSans italic weights, each held in its own field.
     */
    public static Typeface getMuseoSans100ItalicTypeface() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                !GlitchStarUtils.isLanguageThird()) {
            return Typeface.DEFAULT;
        }

        if (sMS100ItalicTypeface == null) {
            sMS100ItalicTypeface = GlitchStarUtils.loadTypeface(getAppContext(),
                    "MuseoSans_100_Italic.ttf");
        }
        return sMS100ItalicTypeface;
    }

    public static Typeface getMuseoSans300ItalicTypeface() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                !GlitchStarUtils.isLanguageThird()) {
            return Typeface.DEFAULT;
        }

        if (sMS300ItalicTypeface == null) {
            sMS300ItalicTypeface = GlitchStarUtils.loadTypeface(getAppContext(),
                    "MuseoSans_300_Italic.otf");
        }
        return sMS300ItalicTypeface;
    }

    /**
     * Index rather than a color value: -1 before the first increment, otherwise 0 to 8.
     */
    public static int getRandomColor() {
        return mRandomColor;
    }

    /**
     * Wraps at 9, for example 7 to 8, then 8 to 9, which is reset to 0; starting from -1, the
     * first call gives 0.
     */
    public static void incrementRandomColorPosition() {
        mRandomColor = mRandomColor + 1;
        if (mRandomColor >= 9) {
            mRandomColor = 0;
        }
    }

    /**
     * Same wraparound as incrementRandomColorPosition, applied to the audio index.
     */
    public static void incrementAudioRandomColorPosition() {
        mRandomAudioColor = mRandomAudioColor + 1;
        if (mRandomAudioColor >= 9) {
            mRandomAudioColor = 0;
        }
    }

    public static int getRandomAudioColor() {
        return mRandomAudioColor;
    }

    public static int getDeviceAngleIndegree() {
        return sDeviceAngleInDegree;
    }

    /**
     * Builds an OrientationEventListener at UI sensor rate and turns raw degrees into a rotation
     * band, posting a notification only when the band changes.
     */
    private void setOrientationListener() {

        sOrientationListener = new OrientationEventListener(this,
                SensorManager.SENSOR_DELAY_UI) {

            @Override
            public void onOrientationChanged(int orientation) {
                // Stored before the ORIENTATION_UNKNOWN check, so readers may see -1 while the
                // angle fields keep their last band.
                mDeviceOrientation = orientation;
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }

                // Four 60-degree bands centered on 0, 90, 180 and 270 are separated by 30-degree
                // gaps (31-60, 121-150, 211-240, 301-330). A reading in a gap changes nothing; for
                // example, 45 after 20 keeps ROTATION_180, which stops flicker near band edges.
                if (((orientation > 330) || (orientation <= 30))) {
                    sDeviceAngleInDegree = 0;
                    // Posts "orientation" on the main thread only when the band changes, so a
                    // steady reading such as 10, 15, 20 produces a single notification at most.
                    if (sDeviceAngle != Surface.ROTATION_180) {
                        sDeviceAngle = Surface.ROTATION_180;
                        NotificationCenter.getInstance()
                                .postNotificationOnMainThread("orientation", sDeviceAngle);
                    }
                } else if (((orientation > 60) && (orientation <= 120))) {
                    sDeviceAngleInDegree = 270;
                    if (sDeviceAngle != Surface.ROTATION_0) {
                        sDeviceAngle = Surface.ROTATION_0;
                        NotificationCenter.getInstance()
                                .postNotificationOnMainThread("orientation", sDeviceAngle);
                    }
                } else if (((orientation > 150) && (orientation <= 210))) {
                    sDeviceAngleInDegree = 180;
                    if (sDeviceAngle != Surface.ROTATION_270) {
                        sDeviceAngle = Surface.ROTATION_270;
                        NotificationCenter.getInstance()
                                .postNotificationOnMainThread("orientation", sDeviceAngle);
                    }
                } else if (((orientation > 240) && (orientation <= 300))) {
                    sDeviceAngleInDegree = 90;
                    if (sDeviceAngle != Surface.ROTATION_90) {
                        sDeviceAngle = Surface.ROTATION_90;
                        NotificationCenter.getInstance()
                                .postNotificationOnMainThread("orientation", sDeviceAngle);
                    }
                }

            }
        };
    }

    public static HashMap<String, Object> getmActiveFlavourInfo() {
        return mActiveFlavourInfo;
    }

    public static void setmActiveFlavourInfo(HashMap<String, Object> mActiveFlavinfo) {
        mActiveFlavourInfo = mActiveFlavinfo;
    }

    public static Context getAppContext() {
        return mContext;
    }

    /**
     * Lazily creates an empty Timeline on first access, so callers never receive null from this
     * getter.
     */
    public static Timeline getMovie() {
        if (sMovie != null)
            return sMovie;
        else {
            sMovie = new Timeline();
            return sMovie;
        }
    }

    /**
     * Passing null resets the timeline; the next getMovie call then creates a fresh empty one.
     */
    public static void setMovie(Timeline movie) {
        sMovie = movie;
    }

    /**
     * Stops sensor callbacks; the angle fields keep their last values until the listener is
     * enabled again.
     */
    public static void unregisterOrientationListener() {
        sOrientationListener.disable();
    }

    public static HashMap<String, Object> getActiveVideoFilter() {
        return mActiveFilter;
    }

    public static void setActiveVideoFilter(HashMap<String, Object> activeFilter) {
        mActiveFilter = activeFilter;
    }

    public static HashMap<String, Object> getActiveAudioFilter() {
        return mActiveAudioFilter;
    }

    public static void setActiveAudioFilter(HashMap<String, Object> activeAudioFilter) {
        mActiveAudioFilter = activeAudioFilter;
    }

    public static void registerOrientationListener() {
        sOrientationListener.enable();
    }

    public static boolean getLibraryStatus() {
        return mLibrarystatus;
    }

    public static void setLibraryStatus(boolean mStatus) {
        mLibrarystatus = mStatus;
    }

    public static boolean getLibraryAnimationStatus() {
        return mLibraryAnimationStatus;
    }

    public static void setExploreAnimationStatus(boolean status) {
        mExploreAinmationStatus = status;
    }

    public static boolean getExploreAnimationStatus() {
        return mExploreAinmationStatus;
    }

    public static void setLibraryCount(int count) {
        mLibraryCount = count;
    }

    public static int getLibraryCount() {
        return mLibraryCount;
    }

    public static void setLibraryAnimationStatus(boolean status) {
        mLibraryAnimationStatus = status;
    }

    public static ArrayList<String> getSelectedMedias() {
        return mSelectedMedias;
    }

    public static ArrayList<String> getmMediaSource() {
        return mMediaSource;
    }

    public static ArrayList<String> getmMediaProperty() {
        return mMediaProperty;
    }

    public static ArrayList<VZMediaDescription> getmMediaDescriptions() {
        return mMediaDescriptions;
    }

    public static void setmMediaDescriptions(ArrayList<VZMediaDescription> mediaDescriptions) {
        AADazzleApplication.mMediaDescriptions = mediaDescriptions;
    }

    /**
     * Empties the current list object rather than replacing it, so references handed out earlier
     * by getmMediaDescriptions see the cleared contents.
     */
    public static void clearMediaDescriptions() {
        if (mMediaDescriptions != null) {
            mMediaDescriptions.clear();
        }
    }

    /**
     * Takes effect only on the first call after onCreate; later calls are ignored. It clears all
     * three parallel lists but refills only the ids. For example, a list of 3 ids leaves
     * mSelectedMedias with 3 entries, source and property empty, and mLibraryCount set to 3.
     */
    public static void setSelectedMedia(ArrayList<String> selectedMedia) {
        if (!isMediaListRecreated) {
            isMediaListRecreated = true;
            mSelectedMedias.clear();
            mMediaSource.clear();
            mMediaProperty.clear();
            mSelectedMedias.addAll(selectedMedia);
            mLibraryCount = selectedMedia.size();
        }
    }

    /**
     * Removes every entry equal to mediaId. The i-- re-checks the element that shifted into slot
     * i; for example, [a, b, a] with mediaId a becomes [b, a], then [b]. With removeProp true, the
     * source and property lists must have an entry at each removed index.
     */
    public static void removeSelectedMedia(String mediaId, boolean removeProp) {
        for (int i = 0; i < mSelectedMedias.size(); i++) {
            if (mSelectedMedias.get(i).equals(mediaId)) {
                mSelectedMedias.remove(i);
                if (removeProp) {
                    mMediaSource.remove(i);
                    mMediaProperty.remove(i);
                }
                // Without this step, the element moved into index i by remove would be skipped,
                // and adjacent duplicates would survive.
                i--;
            }
        }
    }

    /**
     * Appends to all three lists together, which keeps index i aligned across ids, sources and
     * properties.
     */
    public static void addSelectedMedia(String mediaid, String mediaSource, String mediaProp) {
        mSelectedMedias.add(mediaid);
        mMediaSource.add(mediaSource);
        mMediaProperty.add(mediaProp);
    }

    /**
     * Prepends to all three lists, shifting every existing entry up by one in each, so alignment
     * holds.
     */
    public static void addMediaAtIndexZero(String mediaid, String mediaSource, String mediaProp) {
        mSelectedMedias.add(0, mediaid);
        mMediaSource.add(0, mediaSource);
        mMediaProperty.add(0, mediaProp);
    }

    /**
     * Stores the outro logo's path, source and property together; clearOutro resets all three to
     * null.
     */
    public static void saveOutroLogo(String path, String source, String prop) {
        mOutroPath = path;
        mOutroSource = source;
        mOutroProp = prop;
    }

    public static String getOutroPath() {
        return mOutroPath;
    }

    public static void clearOutro() {
        mOutroPath = null;
        mOutroSource = null;
        mOutroProp = null;
    }

    /**
     * With clearDrop false, only the ids are emptied and any source and property entries stay in
     * their lists.
     */
    public static void clearSelectedMedias(boolean clearDrop) {

        if (clearDrop) {
            mMediaSource.clear();
            mMediaProperty.clear();
        }

        mSelectedMedias.clear();
    }

    public static void clearDropboxSelection() {
        return;
    }

    /**
     * Throws IndexOutOfBoundsException when nothing is selected, so callers must check the list
     * first.
     */
    public static String getFirstSelectedVideo() {
        return mSelectedMedias.get(0);
    }

    /**
     * Runs device feature detection and saves the result only when CapabilityStore.checkVersion
     * reports false; otherwise the stored feature list is kept as is.
     */
    public static void setUnSupportedFeatures() {
        if (!CapabilityStore.getInstance(mContext).checkVersion(mContext)) {
            CapabilityStore.getInstance(mContext).saveFeatures(new DeviceInfo().detectUnsupportedFeatures());
        } else {
            Log.d(TAG, "setUnSupportedFeatures: already updated");
        }
    }

    /**
     * Reads whatever list CapabilityStore last saved, which depends on setUnSupportedFeatures
     * having stored one.
     */
    public static ArrayList<Integer> getUnSupportedFeatures() {
        return CapabilityStore.getInstance(mContext).loadFeatures();
    }

    public static int getDestructiveActivityCount() {
        return sDestructiveActivityCounts;
    }

    /**
     * Counts started, not resumed, activities: it rises in onActivityStarted and falls in
     * onActivityStopped, so 0 means no activity is visible.
     */
    public static int getActivityCount() {
        return mActivityResumeCount;
    }

    /**
     * Looks up the platform "status_bar_height" dimension by name and returns its pixel size; when
     * the identifier is not found (0), it returns 0.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Reads the saved "Output_quality" label, falling back to the medium quality label, and maps
     * the label back to a GifQuality through fromLabel.
     */
    public static GifQuality getGifDefaultOutputWidth() {
        String qualityLabel = GlitchStarUtils.getPreferences(mContext).getString("Output_quality", GifQuality.GIFOutputQualityMedium.getLabel());
        return GifQuality.fromLabel(qualityLabel);
    }


    /**
     * Updates the static lifecycle counters and launch source for every activity in the process.
     */
    private static final class MyActivityLifecycleCallbacks implements
            Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            // Activities started without extras return early, leaving sLaunchSource as it was.
            Bundle bundleExtra = activity.getIntent().getExtras();
            if (bundleExtra == null)
                return;
            Log.v(TAG, "onActivityCreated: " + mActivityResumeCount);
            // Only the presence of the "Launch Source" key matters, not its value; any activity
            // with extras but without the key resets the source to "regular".
            boolean launchSource = bundleExtra.containsKey("Launch Source");

            if (launchSource) {
                sLaunchSource = "push notification";
            } else {
                sLaunchSource = "regular";
            }


        }

        /**
         * Increments the destructive count for the three editing and saving activities before the
         * general count, then decides whether to refresh launch info.
         */
        @Override
        public void onActivityStarted(Activity activity) {
            Log.v(TAG, "onActivityStarted: " + mActivityResumeCount);


            if (activity instanceof AAEditActivity ||
                    activity instanceof AASavingVideoActivity ||
                    activity instanceof AAReverseVideoActivity) {
                sDestructiveActivityCounts++;
            }
            mActivityResumeCount++;
            Bundle bundleExtra = activity.getIntent().getExtras();


            // Refreshes launch info when the start came with a "Launch Source" extra, or when this
            // is the first started activity; a count of 1 means a cold start or a return from the
            // background.
            if ((bundleExtra != null && bundleExtra.containsKey("Launch Source")) || mActivityResumeCount == 1) {
                setAnalyticsInfo();



            }
        }

        /**
         * Handles first-launch setup once, then measures the minutes since the last visit that
         * onActivityStopped stored. If the gap exceeds 10 minutes, or the launch came from a push
         * notification, sLaunchSource returns to "regular".
         */
        private void setAnalyticsInfo() {
            AppPreferences preferences = AppPreferences.getInstance(mContext);
            Calendar current = Calendar.getInstance();
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            TimeZone tz = TimeZone.getTimeZone("IST");
            df.setTimeZone(tz);
            // isFirstLaunch is cleared before the first-launch date is stored, so this branch runs
            // only once across all launches.
            if (preferences.isFirstLaunch()) {
                preferences.setFirstLaunch(false);
                setFirstLaunchDate();
                sendPhoneUniqueId();
            }
            long lastLaunch = preferences.getLastVisitDate();
            long deltaMilliSecond = current.getTimeInMillis() - lastLaunch;

            // Integer division truncates: a gap of 10 minutes 59 seconds (659,000 ms) gives 10,
            // which does not pass the greater-than-10 test, while 11 minutes gives 11 and does.
            long deltaMinutes = deltaMilliSecond / (60 * 1000);

            Context context = mContext;



            if (deltaMinutes > 10L ||
                    sLaunchSource.equals("push notification")) {

                Log.d(TAG, "setAnalyticsInfo() returned: " + mActivityResumeCount);
                sLaunchSource = "regular";

            }

        }

        /**
         * Stores the current wall-clock time in milliseconds as the first launch date in
         * AppPreferences.
         */
        private void setFirstLaunchDate() {
            Calendar current = Calendar.getInstance();
            long currentTIme = current.getTimeInMillis();
            AppPreferences.getInstance(mContext).setFirstLaunchDate(currentTIme);
        }

        private void sendPhoneUniqueId() {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        /**
         * Mirrors onActivityStarted. The same three activity types lower the destructive count,
         * and every stop lowers the started count.
         */
        @Override
        public void onActivityStopped(Activity activity) {
            if (activity instanceof AAEditActivity ||
                    activity instanceof AASavingVideoActivity ||
                    activity instanceof AAReverseVideoActivity) {
                sDestructiveActivityCounts--;
            }

            mActivityResumeCount--;

            Log.v(TAG, "onActivityStopped: " + mActivityResumeCount);
            // Zero means the last visible activity has stopped, so the current time becomes the
            // last visit date that setAnalyticsInfo compares against on the next start.
            if (mActivityResumeCount == 0) {
                Calendar cal = Calendar.getInstance();
                long currentTime = cal.getTimeInMillis();
                AppPreferences.getInstance(mContext).setLastVisitDate(currentTime);


            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }


    public static Tracker getDefaultTracker() {
        return null;
    }

    public static GoogleAnalytics getGoogleAnalytics() {
        return null;
    }
}
