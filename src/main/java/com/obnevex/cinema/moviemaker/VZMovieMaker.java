/*
 * Wraps the native Cinema library. Settings, media and the theme go in through private native
 * methods. Lists of themes, music, dimensions and durations come back as strings that parser
 * classes turn into objects. Render results come back through the VZExportCallback methods this
 * class implements and forwards to a weakly held callback. An int state tracks the lifecycle: 5
 * after setParameters or cleanUp, 2 after a successful prepare or markReady, 3 while making the
 * movie, 4 after a cancel, 0 after a forwarded success and -1 after an error. onCompletion reads
 * that state to decide what to forward and what to record.
 */
package com.obnevex.cinema.moviemaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.Keep;

import com.obnevex.cinema.imaging.ImageBlur;
import com.obnevex.cinema.callback.VZExportCallback;
import com.obnevex.cinema.mediaDescriptor.VZMediaDescription;
import com.obnevex.cinema.mediaDescriptor.VZThumbnailCreator;
import com.obnevex.cinema.moviesettings.VZMovieDimension;
import com.obnevex.cinema.moviesettings.VZMovieDuration;
import com.obnevex.cinema.moviesettings.VZTheme;
import com.obnevex.cinema.moviesettings.VZThemeMusic;
import com.obnevex.cinema.resourceextractor.VZSlideshowDatabase;
import com.obnevex.cinemstar.apps.MovieDimensionParser;
import com.obnevex.cinemstar.apps.MovieDurationParser;
import com.obnevex.cinemstar.apps.ThemeMusicParser;
import com.obnevex.cinemstar.apps.ThemeParser;

import java.lang.ref.WeakReference;

public class VZMovieMaker implements VZExportCallback {

    private static final String TAG = "VZMovieMaker";
    private WeakReference<VZExportCallback> callback;
    private WeakReference<Context> context;
    /**
     * Starts at 1. setState lets callers store any value, and onCompletion then acts on whatever
     * value is there.
     */
    private int state = 1;
    private VZMoviePreferences preferences;

    static {
        // Runs once when the class is initialized; on releases before Lollipop nothing is loaded
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            System.loadLibrary("Cinema");
        }
    }

    VZMovieMaker(VZMoviePreferences preferences) {
        this.preferences = preferences;
    }

    void setPreferences(VZMoviePreferences preferences) {
        this.preferences = preferences;
    }

    void initCrashReporting() {
        createNativeCrashlyticsContext();
    }

    void setMedia(VZMediaDescription mediaDescription) {
        // A null description is skipped instead of being passed to native code, and the media type
        // is passed alongside the object.
        if (mediaDescription != null) {
            setMediaNative(mediaDescription, mediaDescription.mMediaType);
        }
    }

    void setParameters(VZSlideshowDatabase database) {
        state = 5;
        setParameterNative(database, new Object());
    }

    /**
     * Kept weakly. A null callback clears the reference, after which each callback method throws
     * inside its try block and only prints the exception.
     */
    void setCallback(VZExportCallback callback) {
        if (callback == null) {
            this.callback = null;
        } else {
            this.callback = new WeakReference<>(callback);
        }
    }

    VZMovieDimension[] getSupportedDimensions() {
        return MovieDimensionParser.parseMovieDimensions(getSupportedDimensionListNative());
    }

    VZMovieDuration[] getSupportedDurations() {
        return MovieDurationParser.parseMovieDurations(getSupportedDurationListNative());
    }

    String getAspectRatio() {
        // The native aspect ratio is queried only in state 2, after a successful prepare or
        // markReady. Otherwise the stored preference is returned, or an empty string when there
        // are no preferences. A native value is written back into the preferences.
        if (state != 2) {
            return preferences != null ? preferences.aspectRatio : "";
        }
        String ar = getAspectRatioNative();
        if (preferences != null) {
            preferences.aspectRatio = ar;
        }
        return ar;
    }

    String getDuration() {
        // Unlike getAspectRatio, this always queries native code and overwrites the stored
        // duration.
        String duration = getDurationNative();
        if (preferences != null) {
            preferences.duration = duration;
        }
        return duration;
    }

    VZTheme[] getThemes() {
        return ThemeParser.parseThemes(getThemesListNative());
    }

    VZThemeMusic[] getVizMusic(VZTheme theme) {
        // A null theme throws before any native call is made.
        if (theme == null) {
            throw new NullPointerException("Theme not set");
        }
        String jsonString = getVizMusicListNative(theme.getIdentifier());
        return ThemeMusicParser.parseThemeMusic(jsonString);
    }

    String getIntroMedia() {
        // Side effect: preferences are pushed to native code before the intro media is read, which
        // is why MovieExportController.makeMovie calls this before getOutroMedia and makeMovie.
        state = 3;
        if (preferences != null) {
            applyPreferences();
        }
        return getIntroMediaNative();
    }

    String getOutroMedia() {
        state = 3;
        return getOutroMediaNative();
    }

    void makeMovie(Context context, VZMediaDescription imgIntro,
                   VZMediaDescription imgOutro) {
        state = 3;
        this.context = new WeakReference<>(context);
        try {
            int retVal = makeMovieNative(this, imgIntro, imgOutro);
            if (retVal != 0) {
                // A native -1 maps to error -4, and any other nonzero value maps to 2. Both go
                // through onCompletion, which sets state -1 and tells the callback.
                int err = (retVal == -1) ? -4 : 2;
                onCompletion(err);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            onCompletion(-4);
        }
    }

    void updateVizMusicPath(String old, String av) {
        // Without a theme nothing is updated.
        if (preferences.getTheme() != null) {
            updateVizMusicPathNative(old, av, preferences.getTheme().getIdentifier());
        }
    }

    void applyTheme() {
        if (preferences.theme != null) {
            boolean hasThemeMusic = (preferences.themeMusic != null);
            // Theme music takes precedence over a user music path, and the flag passes on which of
            // the two was chosen.
            String lMusicLocation = hasThemeMusic ? preferences.themeMusic.getIdentifier() : preferences.musicPath;
            setThemeNative(preferences.theme.getIdentifier(), lMusicLocation, hasThemeMusic);
        }
    }

    void updateThemeLocation(String location) {
        // Requires a theme in the preferences; a null theme throws NullPointerException.
        updateThemeLocationNative(preferences.theme.getIdentifier(), location);
    }

    @Keep
    public Object getBlurredImage(String url, float bitmapScale) {

        try {
            return ImageBlur.blur(context.get(), url, bitmapScale);
        } catch (Exception e) {
            e.printStackTrace();
            return BitmapFactory.decodeFile(url);
        }
    }

    @Keep
    public static Bitmap loadBitmap(String url) {
        return VZThumbnailCreator.loadBitmap(url, 1000, 1000);
    }

    int prepareMovie() {
        try {
            // noBgMusic takes the ready flag, or true when there are no preferences. The aspect
            // ratio is pushed before preparing.
            boolean noBgMusic = true;
            if (preferences != null) {
                noBgMusic = preferences.isReady();
                if (preferences.aspectRatio != null) {
                    setAspectRatioNative(preferences.aspectRatio);
                }
            }
            int status = prepareMovieNative(noBgMusic);
            if (status == 0) {
                state = 2;

                if (preferences != null) {
                    // After a successful prepare, the durations for indexes 0, 1 and 2 are copied
                    // into the clipParams of the preferences.
                    preferences.clipParams.setDuration(getClipDurationNative(0), getClipDurationNative(1), getClipDurationNative(2));
                }
            }
            return status;
        } catch (RuntimeException e) {
            e.printStackTrace();
            // A RuntimeException becomes status -4, the same code makeMovie reports for a native
            // -1.
            return -4;
        }
    }

    void setMovieLocation(String path) {
        setMovieLocationNative(path);
    }

    @Override
    public void onStarted() {
        try {
            callback.get().onStarted();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgress(float percentAge) {
        try {
            callback.get().onProgress(percentAge);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompletion(int error) {
        // A success is forwarded only in state 3. The first success sets state 0, so a second
        // success arriving afterwards fails the check and is dropped.
        if (error == 0) {

            if (state != 3) {
                return;
            }
            state = 0;
            try {
                callback.get().onCompletion(error);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (error != 0) {

            // Errors are always forwarded. After a cancel the state stays 4, so getState still
            // shows the cancel; any other error sets -1.
            if (state != 4) {
                state = -1;
            }

            try {
                callback.get().onCompletion(error);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void cleanUp() {
        state = 5;
        cleanUpNative(false);
    }

    void cleanUp(boolean deleteFiles) {
        state = 5;
        cleanUpNative(deleteFiles);
    }

    void markReady() {
        state = 2;
    }

    int prepareMoviePreview() {
        try {
            // Unlike prepareMovie, this always passes false, does not push the aspect ratio and
            // leaves clip durations unchanged.
            int status = prepareMovieNative(false);
            if (status == 0) {
                state = 2;
            }
            return status;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return -4;
        }
    }

    int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }

    void cancelMakeMovie() {
        // State 4 is set before onCompletion(2), so the reported error keeps the state at 4
        // instead of -1.
        state = 4;
        cancelMakeMovieNative();
        onCompletion(2);
    }

    private void applyPreferences() {
        // Null fields are skipped, while empty titles are still sent. A NullPointerException stops
        // the remaining pushes and is only printed.
        try {
            if (preferences.introTitle != null) {
                setIntroTitleNative(preferences.introTitle);
            }

            if (preferences.outroTitle != null) {
                setOutroTitleNative(preferences.outroTitle);
            }

            if (preferences.outroLogo != null) {
                setOutroLogoNative(preferences.outroLogo);
            }

            if (preferences.aspectRatio != null) {
                setAspectRatioNative(preferences.aspectRatio);
            }

            if (preferences.duration != null) {
                setDurationNative(preferences.duration);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    //Native

    private native void setParameterNative(Object slideshowDatabase, Object cmt);

    private native void setAspectRatioNative(String ar);

    private native String getAspectRatioNative();

    private native String getDurationNative();

    private native void setIntroTitleNative(String title);

    private native void setOutroTitleNative(String title);

    private native void setOutroLogoNative(String logo);

    private native void setDurationNative(String duration);

    private native void setThemeNative(String selectedThemeUrl, String bgMusicName, boolean useThemeMusic);

    private native void setMediaNative(Object mediaDescriptor, int mediaType);

    private native void createNativeCrashlyticsContext();

    private native String getSupportedDimensionListNative();

    private native String getSupportedDurationListNative();

    private native String getThemesListNative();

    private native String getVizMusicListNative(String searchURL);

    private native String getIntroMediaNative();

    private native String getOutroMediaNative();

    private native int makeMovieNative(VZExportCallback callback, Object introImg, Object outroImg);

    private native void cancelMakeMovieNative();

    private native void cleanUpNative(boolean deleteFiles);

    private native int prepareMovieNative(boolean noBgMusic);

    private native void setMovieLocationNative(String fileName);

    private native void updateThemeLocationNative(String newLocation, String oldLocation);

    private native void updateVizMusicPathNative(String userMusicId, String newUrl, String oldUrl);

    private native long getClipDurationNative(int index);
}
