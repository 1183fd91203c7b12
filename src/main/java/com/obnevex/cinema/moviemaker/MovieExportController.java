/*
 * Coordinates a movie export by holding one VZMoviePreferences, one VZMovieMaker built on those
 * same preferences, and the VZMediaDescriptorBuilder from getInstance, and forwarding caller
 * settings and media to them. A typical sequence is: set slideshow data and settings, add media,
 * call processMedia, then buildSlideshow, which sends music, numbered media and the theme into the
 * movie maker. After that comes prepareMovie, then makeMovie, which creates the output file and
 * starts rendering. Most methods synchronize on this controller, so these steps run one at a time.
 * requestStop and the output path do not take that monitor, so they work while a long synchronized
 * call is running.
 */
package com.obnevex.cinema.moviemaker;

import android.content.Context;
import android.util.Log;

import com.obnevex.cinema.callback.VZExportCallback;
import com.obnevex.cinema.mediaDescriptor.VZLibraryMusicDescription;
import com.obnevex.cinema.mediaDescriptor.VZMediaDescription;
import com.obnevex.cinema.mediaDescriptor.VZMediaDescriptorBuilder;
import com.obnevex.cinema.mediaDescriptor.VZSlideshowMediaInfo;
import com.obnevex.cinema.moviesettings.VZMovieDimension;
import com.obnevex.cinema.moviesettings.VZMovieDuration;
import com.obnevex.cinema.moviesettings.VZTheme;
import com.obnevex.cinema.moviesettings.VZThemeMusic;
import com.obnevex.cinema.moviesettings.VZVideoClipParams;
import com.obnevex.cinema.resourceextractor.VZSlideshowDatabase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MovieExportController {

    /**
     * Guards only outputPath and is separate from the instance monitor, so getOutputPath does not
     * block while makeMovie or another synchronized method holds the controller.
     */
    private final Object lock = new Object();
    private String outputPath;
    private VZMoviePreferences preferences;
    private VZMovieMaker movieMaker;
    private VZMediaDescriptorBuilder mediaBuilder;
    /**
     * Set by processMedia and cleared by the next buildSlideshow, so video thumbnails are
     * refreshed once for each newly processed media list.
     */
    private boolean mediaProcessed = false;
    /**
     * Volatile because requestStop writes it without the monitor, while buildSlideshow, which
     * holds the monitor, polls it between steps.
     */
    private volatile boolean stopRequested;

    public MovieExportController(VZExportCallback callback) {
        mediaBuilder = VZMediaDescriptorBuilder.getInstance();
        preferences = new VZMoviePreferences();
        // The movie maker receives this same preferences object, so every setter below that writes
        // preferences is seen by it without a separate push.
        movieMaker = new VZMovieMaker(preferences);
        movieMaker.setCallback(callback);
    }

    /**
     * The thumbnail directory is updated on every call. Previous media and all preferences are
     * cleared only when reset is true, before the new parameters reach the movie maker, which also
     * moves it to state 5.
     */
    public synchronized void setSlideshowData(boolean reset, VZSlideshowDatabase slideshowParams, String location) {
        mediaBuilder.setThumbnailDirectory(location);
        if (reset) {
            mediaBuilder.clean();
            preferences.reset();
        }
        movieMaker.setParameters(slideshowParams);
    }

    public void initCrashReporting() {
        movieMaker.initCrashReporting();
    }

    public void setMusicPath(String path) {
        preferences.setMusicPath(path);
    }

    public void setTheme(VZTheme theme) {
        preferences.setTheme(theme);
    }

    public VZTheme getTheme() {
        return preferences.getTheme();
    }

    public VZVideoClipParams getClipParams() {
        return preferences.getClipParams();
    }

    public void setIntroTitle(String title) {
        preferences.setIntroTitle(title);
    }

    public void setReady(boolean value) {
        preferences.setReady(value);
    }

    public String getIntroTitle() {
        return preferences.getIntroTitle();
    }

    public void setOutro(String title, String logo) {
        preferences.setOutro(title, logo);
    }

    public synchronized void setDuration(String duration) {
        preferences.setDuration(duration);
    }

    public synchronized void setAspectRatio(String ar) {
        preferences.setAspectRatio(ar);
    }

    public synchronized void setThemeLocation(String location) {
        movieMaker.updateThemeLocation(location);
    }

    public void setThemeMusic(VZThemeMusic themeMusic) {
        // Selecting theme music clears any user music path in the preferences, so validateSettings
        // and applyTheme see only this source.
        preferences.setThemeMusic(themeMusic);
        mediaBuilder.parseMusic(themeMusic);
    }

    public VZThemeMusic getThemeMusic() {
        return preferences.getThemeMusic();
    }

    public synchronized void addMediaItem(VZMediaDescriptorBuilder.MediaItem mediaItem) {
        mediaBuilder.addMediaItem(mediaItem);
    }

    public synchronized void removeMediaItem(VZMediaDescriptorBuilder.MediaItem mediaItem) {
        mediaBuilder.removeMediaItem(mediaItem);
    }

    public synchronized void removeMediaItemByPath(String path) {
        mediaBuilder.removeMediaItemByPath(path);
    }

    public void markReady() {
        movieMaker.markReady();
    }

    public void resetMovieParams() {
        Log.d("CinemaJava", "resetMovieParams: ");
        // State 3 is the value makeMovie sets, and VZMovieMaker.onCompletion forwards a success
        // only while the state is 3.
        movieMaker.setState(3);
    }

    public synchronized VZSlideshowMediaInfo getMediaDescription() {
        return mediaBuilder.getMediaDescription();
    }

    /**
     * Stores the list on the current description object and sets mediaProcessed, so the next
     * buildSlideshow refreshes video thumbnails before using it.
     */
    public synchronized VZSlideshowMediaInfo processMedia(ArrayList<VZMediaDescription> list) {
        VZSlideshowMediaInfo currentMediaInfo = mediaBuilder.getMediaDescription();
        currentMediaInfo.setProcessedMedia(list);
        mediaProcessed = true;
        return currentMediaInfo;
    }

    public synchronized VZSlideshowMediaInfo buildSlideshow() {
        // Clears any earlier stop request, so only a requestStop made while this method runs can
        // abort it; each abort returns null.
        stopRequested = false;
        String lMusic = preferences.getMusicPath();

        if (stopRequested) {
            return null;
        }

        // A user music path is parsed into a library description and sent to the movie maker. The
        // stored path is then replaced by the parsed identifier, which applyTheme later passes on
        // as the music location.
        if (lMusic != null) {
            VZLibraryMusicDescription musicDesc = mediaBuilder.parseMusic(VZMediaDescriptorBuilder.createMediaItem(lMusic,
                    VZMediaDescriptorBuilder.MediaType.MUSIC, 0));
            movieMaker.setMedia(musicDesc);
            preferences.setMusicPath(musicDesc.getIdentifier());
        }

        if (stopRequested) {
            return null;
        }

        VZSlideshowMediaInfo mediaInfo = mediaBuilder.getMediaDescription();

        if (mediaProcessed) {
            mediaProcessed = false;
            mediaBuilder.updateVideoThumbs();
        }

        // With fewer than three processed items, nothing is sent and null is returned, the same
        // result a stop produces.
        if (mediaInfo.getProcessedMedia().size() < 3) {
            return null;
        }

        if (stopRequested) {
            return null;
        }

        int count = 0;
        boolean foundFirstFavorite = false;

        // Only the first favorite item keeps its favorite flag
        for (VZMediaDescription mediaDescription : mediaInfo.getProcessedMedia()) {
            // Items are renumbered 0, 1, 2 and so on, in list order. With favorite flags false,
            // true, true the result is false, true, false: the second item sets
            // foundFirstFavorite, and the third is then cleared.
            mediaDescription.mIndex = count++;

            if (!foundFirstFavorite)
                mediaDescription.setFavorite(foundFirstFavorite = mediaDescription.isFavorite());
            else
                mediaDescription.setFavorite(false);
            // Each item is sent as soon as it is numbered, so a stop in mid-loop returns after
            // only some of the items have been sent.
            movieMaker.setMedia(mediaDescription);
            if (stopRequested)
                return null;
        }

        if (stopRequested) {
            return null;
        }

        // The theme goes last, after music and all media have been set.
        movieMaker.applyTheme();
        return mediaInfo;
    }

    public synchronized int prepareMovie() {
        return movieMaker.prepareMovie();
    }

    public synchronized int prepareMoviePreview() {
        return movieMaker.prepareMoviePreview();
    }

    public synchronized VZMovieDimension[] getSupportedDimensions() {
        return movieMaker.getSupportedDimensions();
    }

    public synchronized VZMovieDuration[] getSupportedDurations() {
        return movieMaker.getSupportedDurations();
    }

    public synchronized String getAspectRatio() {
        return movieMaker.getAspectRatio();
    }

    public synchronized String getDuration() {
        return movieMaker.getDuration();
    }

    public synchronized VZTheme[] getThemes() {
        return movieMaker.getThemes();
    }

    public synchronized VZThemeMusic[] getVizMusic(VZTheme theme) {
        return movieMaker.getVizMusic(theme);
    }

    public synchronized void updateVizMusicPath(String old, String av) {
        movieMaker.updateVizMusicPath(old, av);
    }

    private void setOutputPath(String path) {
        synchronized (lock) {
            outputPath = path;
        }
    }

    public String getOutputPath() {
        synchronized (lock) {
            return outputPath;
        }
    }

    /**
     * Order matters here. The output file and path are set first, then getIntroMedia pushes the
     * titles, logo, aspect ratio and duration into native code, and only then are the intro and
     * outro images resolved and rendering started. A validateSettings failure is only logged, and
     * rendering still starts.
     */
    public synchronized void makeMovie(Context context) {
        prepareOutputFile();
        if (validateSettings() != null) {
            Log.e("CinemaJava", "makeMovie: " + validateSettings());
        }
        String introImage = movieMaker.getIntroMedia();
        String outroImage = movieMaker.getOutroMedia();

        VZMediaDescription introDesc = mediaBuilder.getWrapperImage(context, introImage, VZMediaDescriptorBuilder.INTRO_IMAGE_FILE);
        VZMediaDescription outroDesc = mediaBuilder.getWrapperImage(context, outroImage, VZMediaDescriptorBuilder.OUTRO_IMAGE_FILE);

        movieMaker.makeMovie(context, introDesc, outroDesc);
    }

    public synchronized void cancelMakeMovie() {
        movieMaker.cancelMakeMovie();
    }

    /**
     * Not synchronized, so it can be called while buildSlideshow holds the monitor; no other
     * method here reads the flag.
     */
    public void requestStop() {
        stopRequested = true;
    }

    public synchronized void startExport() {
        movieMaker.cleanUp();
        mediaBuilder.start();
    }

    public int getState() {
        return movieMaker.getState();
    }

    public void setState(int state) {
        movieMaker.setState(state);
    }

    public synchronized void forceStop() {
        mediaBuilder.forceStop();
    }

    /**
     * Identical to discardMovieAndClean except that the movie maker is asked not to delete files.
     */
    public synchronized void discardMovie() {
        movieMaker.cleanUp(false);
        mediaBuilder.clean();
        mediaBuilder.forceStop();

    }

    public synchronized void discardMovieAndClean() {
        movieMaker.cleanUp(true);
        mediaBuilder.clean();
        mediaBuilder.forceStop();

    }

    public VZMoviePreferences getPreferences() {
        return preferences;
    }

    /**
     * The controller and the movie maker both switch to the new object, so they keep sharing one
     * instance.
     */
    public void setPreferences(VZMoviePreferences preferences) {
        this.preferences = preferences;
        movieMaker.setPreferences(this.preferences);
    }

    public VZSlideshowMediaInfo getMediaInfo() {
        return mediaBuilder.getMediaInfo();
    }

    public void setMediaInfo(VZSlideshowMediaInfo mediaInfo) {
        mediaBuilder.setMediaInfo(mediaInfo);
    }

    public String getThumbnailDirectory() {
        return mediaBuilder.getThumbnailDirectory();
    }

    /**
     * Builds the path as directory + "movie" + current milliseconds + ".mp4". No separator is
     * inserted, so the directory must already end with one. A null directory throws
     * NullPointerException, and so does a failed file creation, which happens after outputPath has
     * already been set to the new name.
     */
    private void prepareOutputFile() {
        String location = mediaBuilder.getThumbnailDirectory();
        if (location == null) {
            throw new NullPointerException("OutputFilePath is null");
        }
        String outputFilePath = location + "movie" + System.currentTimeMillis() + ".mp4";
        setOutputPath(outputFilePath);
        File outputFile = new File(outputFilePath);
        try {
            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new NullPointerException("Couldn't create output file " + outputFilePath);
        }
        movieMaker.setMovieLocation(outputFilePath);
    }

    /**
     * Returns the message for the first missing setting, in the order shown, or null when all are
     * set. Music counts as set when either theme music or a music path exists.
     */
    private String validateSettings() {
        if (getOutputPath() == null) {
            return "output file not found";
        }
        if (preferences.theme == null) {
            return "Theme not selected";
        }
        if (preferences.duration == null) {
            return "movie duration not selected";
        }
        if (preferences.aspectRatio == null) {
            return "aspect ration not selected";
        }
        if (preferences.themeMusic == null && preferences.musicPath == null) {
            return "no music selected";
        }
        return null;
    }
}
