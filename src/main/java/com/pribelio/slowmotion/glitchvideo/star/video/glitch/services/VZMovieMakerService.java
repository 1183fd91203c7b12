/*
 * An Android service that wraps a `MovieExportController` holding the slideshow and movie
 * settings, runs the export in the foreground with a progress notification, and saves and restores
 * its state through SharedPreferences. Clients start it with `launch`, bind with `bind`, and get
 * the instance from `MovieMakerBinder.getService`. `startMovieCreation` must run first to load the
 * extracted databases. After that, media and setting calls, `prepareMovie` and `startExport` drive
 * the controller. The controller reports back through the `VZExportCallback` methods. The service
 * forwards these to a weakly held client callback and mirrors them in notification 1 (progress)
 * and notification 2 (completion). Controller state 1 is treated throughout as an export in
 * progress.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.obnevex.cinema.callback.VZExportCallback;
import com.obnevex.cinema.imaging.ImageBlur;
import com.obnevex.cinema.mediaDescriptor.VZMediaDescription;
import com.obnevex.cinema.mediaDescriptor.VZMediaDescriptorBuilder;
import com.obnevex.cinema.mediaDescriptor.VZSlideshowMediaInfo;
import com.obnevex.cinema.moviemaker.MovieExportController;
import com.obnevex.cinema.moviemaker.VZMoviePreferences;
import com.obnevex.cinema.moviesettings.VZMovieDimension;
import com.obnevex.cinema.moviesettings.VZMovieDuration;
import com.obnevex.cinema.moviesettings.VZTheme;
import com.obnevex.cinema.moviesettings.VZThemeMusic;
import com.obnevex.cinema.moviesettings.VZVideoClipParams;
import com.obnevex.cinema.resourceextractor.SlideshowExtractor;
import com.google.gson.Gson;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.device.DeviceInfo;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.notificationcentre.MovieMakerNotification;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.TrialTimer;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VZMovieMakerService extends Service implements VZExportCallback {

    /**
     * Exceptions from `startService` are logged and swallowed, so the caller gets no signal when
     * the start fails.
     */
    public static void launch(Context context) {
        Intent i = new Intent(context, VZMovieMakerService.class);
        try {
            context.startService(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * `BIND_AUTO_CREATE` creates the service if it is not running. The connection then receives
     * the `MovieMakerBinder` returned by `onBind`.
     */
    public static void bind(Context context, ServiceConnection connection) {
        Intent i = new Intent(context, VZMovieMakerService.class);
        try {
            context.bindService(i, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets and persists the edit type, sets up the extractor under the app temp dir, deletes
     * stale database files after a version change, and then loads the extracted databases and
     * media folder into the controller. The order matters: `clearStaleFiles` needs the database
     * path that `setup` establishes, and extraction must follow the deletion. An `IOException`
     * from extraction propagates to the caller.
     */
    public void startMovieCreation(final Context context, boolean importMedia) throws IOException {
        setEditType(0);

        resourceExtractor.setup(context, GlitchStarUtils.getTempDir().getAbsolutePath());
        clearStaleFiles(context, resourceExtractor.getDatabasePath());
        movieMaker.setSlideshowData(importMedia, resourceExtractor.extractDatabases(context), resourceExtractor.getMediaFolder());
    }

	public boolean isExporting(){
    	return movieMaker.getState() == 1;
	}

    public void setMusicPath(String path) {
        movieMaker.setMusicPath(path);
    }

    public void resetMovie() {
        movieMaker.initCrashReporting();
    }

    /**
     * Updates both the cached field and the controller. By contrast, `applyTheme` changes only the
     * cached field, which affects `getThemeMusicList` and the persisted theme.
     */
    public void setTheme(VZTheme theme) {
    	this.theme = theme;
        movieMaker.setTheme(theme);
    }

    /**
     * Copies the controller's current theme into the cached field.
     */
    public void loadTheme() {
        theme = movieMaker.getTheme();
    }

    public void applyTheme(VZTheme theme) {
        this.theme = theme;
    }

    public VZTheme getMovieTheme() {
        return movieMaker.getTheme();
    }

    public VZVideoClipParams getClipParams() {
        return movieMaker.getClipParams();
    }

    public void clearMedia() {
        movieMaker.resetMovieParams();
    }

    public void setMovieTitle(String title) {
        movieMaker.setIntroTitle(title);
    }

    public void setLooping(boolean isLooping) {
        movieMaker.setReady(isLooping);
    }

    public String getMovieTitle() {
        return movieMaker.getIntroTitle();
    }

    public void setOutro(String title, String logoPath) {
        movieMaker.setOutro(title, logoPath);
    }

    public VZThemeMusic getThemeMusic() {
        return movieMaker.getThemeMusic();
    }

    public void setDuration(String duration) {
        movieMaker.setDuration(duration);
    }

    public void setAspectRatio(String aspectRatio) {
        movieMaker.setAspectRatio(aspectRatio);
    }

    public void setThemeLocation(String location) {
        movieMaker.setThemeLocation(location);
    }

    /**
     * A null value is ignored, so the previous music selection stays in place.
     */
    public void setThemeMusic(VZThemeMusic themeMusic) {
        if(themeMusic != null)
            movieMaker.setThemeMusic(themeMusic);
    }

    public void addMediaItem(VZMediaDescriptorBuilder.MediaItem mediaItem) {
        movieMaker.addMediaItem(mediaItem);
    }

    public void removeMediaItem(VZMediaDescriptorBuilder.MediaItem mediaItem) {
        movieMaker.removeMediaItem(mediaItem);
    }

    public void setOutputDirectory(String outputDirectory) {
        movieMaker.removeMediaItemByPath(outputDirectory);
    }

    /**
     * Builds the slideshow and copies its counts and music details into the shared
     * `slideshowStats`. Its `theme` and `color` fields are left untouched.
     */
    public VZSlideshowMediaInfo refreshSlideshowInfo() {
        VZSlideshowMediaInfo mediaInfo = movieMaker.buildSlideshow();
        slideshowStats.photoCount = mediaInfo.getPhotoCount();
        slideshowStats.videoCount = mediaInfo.getVideoCount();
        slideshowStats.videoDuration = mediaInfo.getVideoDuration();
        slideshowStats.musicTitle = mediaInfo.getMusicTitle();
        slideshowStats.musicArtist = mediaInfo.getMusicArtist();

        return mediaInfo;
    }

    public VZSlideshowMediaInfo getSlideshowInfo() {
        return movieMaker.getMediaDescription();
    }

    /**
     * Same copy as `refreshSlideshowInfo`, but the info comes from processing the given list
     * instead of rebuilding the slideshow.
     */
    public void setMediaList(ArrayList<VZMediaDescription> mediaDescription) {
        VZSlideshowMediaInfo mediaInfo = movieMaker.processMedia(mediaDescription);
        slideshowStats.photoCount = mediaInfo.getPhotoCount();
        slideshowStats.videoCount = mediaInfo.getVideoCount();
        slideshowStats.videoDuration = mediaInfo.getVideoDuration();
        slideshowStats.musicTitle = mediaInfo.getMusicTitle();
        slideshowStats.musicArtist = mediaInfo.getMusicArtist();
    }

    public SlideshowStats getSlideshowStats() {
        return slideshowStats;
    }

    public int prepareMovie() {
        return movieMaker.prepareMovie();
    }

    public int prepareMoviePreview() {
        return movieMaker.prepareMoviePreview();
    }

    public VZMovieDimension[] getAvailableDimensions() {
        return movieMaker.getSupportedDimensions();
    }

    public VZMovieDuration[] getAvailableDurations() {
        return movieMaker.getSupportedDurations();
    }

    public String getAspectRatio() {
        return movieMaker.getAspectRatio();
    }

    public String getDuration() {
        return movieMaker.getDuration();
    }

    public VZTheme[] getAvailableThemes() {
        return movieMaker.getThemes();
    }

    /**
     * Uses the cached theme when one is set, otherwise the controller's current theme.
     */
    public VZThemeMusic[] getThemeMusicList() {
        if (theme != null)
	        return movieMaker.getVizMusic(theme);
        else
            return movieMaker.getVizMusic(movieMaker.getTheme());
    }

    public void updateVizMusicPath(String musicId, String musicPath) {
        movieMaker.updateVizMusicPath(musicId, musicPath);
    }

    /**
     * A path cached by a successful `onCompletion`, or restored from preferences, wins. Otherwise
     * the controller's current output path is returned.
     */
    public String getOutputFilePath() {
        if (outputFilePath != null) {
            Log.d(TAG, "getOutputFilePath: "+ outputFilePath);
            return outputFilePath;
        }
        Log.i(TAG, "getOutputFilePath: "+ movieMaker.getOutputPath());
        return movieMaker.getOutputPath();
    }

    /**
     * Enters the foreground with notification 1 and snapshots the state before exporting, so
     * `restoreStateInternal` can pick the export up if the process dies. A `NullPointerException`
     * is reported as result -1 through `onCompletion`, which also leaves the foreground.
     */
    public void startExport() {
        try {
            showForegroundNotification();
            persistMovieState();
            movieMaker.makeMovie(VZMovieMakerService.this);
        } catch (NullPointerException e) {
            e.printStackTrace();
            onCompletion(-1);
        }
    }

    public void pauseExport(){
        movieMaker.requestStop();
    }

    /**
     * Held weakly so the service does not keep a client alive. Passing null clears it, and
     * callbacks stop once the referent is collected.
     */
    public void setExportCallback(VZExportCallback callback) {
        if (callback == null)
            exportCallback = null;
        else
            exportCallback = new WeakReference<>(callback);
    }

    /**
     * Leaves the foreground and removes its notification at once, then cancels the export on a new
     * thread so the calling thread is not blocked.
     */
    public void releaseInBackground() {
        stopForeground(true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                movieMaker.cancelMakeMovie();
            }
        }).start();
    }

    public void stopMovie() {
        try {
            // An `IllegalStateException` from the controller is swallowed.
            movieMaker.startExport();
        } catch (IllegalStateException e) {

        }
    }

    public int getExportState() {
        return movieMaker.getState();
    }

    public void cancelMovie() {
        setEditType(0);
        movieMaker.discardMovie();
    }

    /**
     * Unlike `cancelMovie`, this also leaves the foreground, cancels both notifications, has the
     * controller clean up, and stops the service. While clients are still bound, Android keeps the
     * service alive until they unbind.
     */
    public void stopMovieService() {
        setEditType(0);
        stopForeground(true);
        cancelNotifications();
        movieMaker.discardMovieAndClean();
        stopSelf();
    }

    public boolean isEditInProgress() {
        return (getEditType() == 1);
    }

    /**
     * A value of 1 means an edit is in progress. Every value is persisted immediately, and only 1
     * also marks the controller ready.
     */
    public void setEditType(int editType) {
        this.editType = editType;
        persistEditType();
        if (this.editType == 1) {
            movieMaker.markReady();
        }
    }

    public int getEditType() {
        return editType;
    }

    /**
     * The trial timer is refreshed only when `restoreStateInternal` reports that an export was
     * resumed.
     */
    public void restoreState(Context context) {
        boolean resumeMovieCreation = restoreStateInternal(context);
        if (resumeMovieCreation) {
            TrialTimer.getInstance().refreshTrial(getApplicationContext(), false);
        }
    }

    /**
     * Cancels both ids this service posts: 1 for foreground progress and 2 for completion.
     */
    public void cancelNotifications() {
        try {
            NotificationManager notificationManager =
                    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1);
            notificationManager.cancel(2);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void releaseMemory() {
    }

    @Override
    public void onLowMemory() {
        releaseMemory();
        super.onLowMemory();
    }

    /**
     * Snapshots the state at every trim level, so the export can be restored if the system later
     * kills the process.
     */
    @Override
    public void onTrimMemory(int level) {
        persistMovieState();
        super.onTrimMemory(level);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Always returns `START_STICKY`, so the system recreates the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(startId == START_STICKY){
            TrialTimer.getInstance().refreshTrial(getApplicationContext(), false);
        }
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        cancelNotifications();
        releaseInBackground();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        try {
            movieMaker.forceStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * When no callback is set or its referent was collected, the resulting `NullPointerException`
     * is logged and ignored.
     */
    @Override
    public void onStarted() {
        try {
            exportCallback.get().onStarted();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The last whole percent pushed to the notification. Starting at -1 makes the first progress
     * report always update it.
     */
    private int lastProgress = -1;

    /**
     * The notification is updated only when the rounded value changes, and it shows 95% of that
     * value. For example, 50.4 rounds to 50 and shows as `(int) 47.5` = 47, while 100 shows as 95.
     * The client callback receives the unrounded value on every call.
     */
    @Override
    public void onProgress(float progress) {
        int progressRounded = Math.round(progress);
        if (lastProgress != progressRounded) {
            lastProgress = progressRounded;
            updateNotificationProgress((int) (0.95 * progressRounded));
        }
        try {
            if(exportCallback != null)
                exportCallback.get().onProgress(progress);
        } catch (NullPointerException e) {
            //Blank catch block
        }
    }

    /**
     * Result 0 means success, and only then is the output path cached. The service leaves the
     * foreground, persists the state and path, and then notifies the client. With no live client
     * callback, it posts completion notification 2, but only if the output file exists.
     */
    @Override
    public void onCompletion(int result) {
        stopForeground(true);
        if (result == 0)
            outputFilePath = movieMaker.getOutputPath();

        persistServiceState();

        try {
            exportCallback.get().onCompletion(result);
        } catch (NullPointerException e) {
            e.printStackTrace();
            if (new File(movieMaker.getOutputPath()).exists())
                showCompletionNotification();
        }
    }

    /**
     * Writes to the same preferences file as `persistMovieState` and `restoreStateInternal`. The
     * output-file key is written only here.
     */
    private void persistServiceState() {
        SharedPreferences.Editor editor = getSharedPreferences("key_movie_maker_service_pref", Context.MODE_PRIVATE).edit();
        editor.putInt("service_movie_state", movieMaker.getState());
        editor.putString("service_movie_output_file", outputFilePath);
        editor.apply();
    }

    private void persistEditType() {
        SharedPreferences.Editor editor = getSharedPreferences("key_movie_maker_service_pref", Context.MODE_PRIVATE).edit();
        editor.putInt("service_edit_type", editType);
        editor.apply();
    }

    /**
     * Id 1 is shared with `updateNotificationProgress` and `cancelNotifications`, so progress
     * updates replace this notification.
     */
    private void showForegroundNotification() {
        Notification notification = notificationEngine.setupNotification(this);
        startForeground(1, notification); // putting the service in foreground state.
    }

    public void updateNotificationProgress(int progress) {
        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, notificationEngine.updateProgress(progress));
    }

    /**
     * Writes a blurred copy (radius 16) into the controller's thumbnail directory, with the
     * current time in milliseconds in the name so repeated calls do not collide. Returns null when
     * there is no directory. The file name is appended without a separator, so the directory
     * string must already end with one.
     */
    public String createBlurredImage(String path) {
        String outputPath = movieMaker.getThumbnailDirectory();
        if (outputPath == null)
            return null;

        outputPath += "blur_image" + System.currentTimeMillis() + ".jpg";

        ImageBlur.blurToFile(this, path, outputPath, 16.0F);
        return outputPath;
    }

    private void showCompletionNotification() {
        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(2,
                notificationEngine.getMovieCreatedNotification(this, movieMaker.getOutputPath()));
    }

    /**
     * The last seen version name is kept in its own preferences file. When it differs from the
     * current one, or the current one is null, every regular file directly inside `path` is
     * deleted (subdirectories are kept) and the current version is recorded. `listFiles` returns
     * null for a missing path, and then nothing is deleted.
     */
    private void clearStaleFiles(Context context, String path) {
        final String KEY = "key_is_new_version";

        SharedPreferences preferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        String currentVersionNum = DeviceInfo.getVersionName(context);
        String cachedVersionNum = preferences.getString(KEY, "");

        if (currentVersionNum == null || !currentVersionNum.equalsIgnoreCase(cachedVersionNum)) {
            new File(path).deleteOnExit();
            File[] files = new File(path).listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile())
                        f.delete();
                }
            }

            editor.putString(KEY, currentVersionNum);
            editor.apply();
        }
    }

    /**
     * Snapshots the edit type, controller state, controller preferences, media info and cached
     * theme as JSON, under the keys that `restoreStateInternal` reads back. Any failure is logged,
     * and the snapshot is skipped.
     */
    private void persistMovieState() {
        try {
            SharedPreferences.Editor editor = getSharedPreferences("key_movie_maker_service_pref", Context.MODE_PRIVATE).edit();
            Gson gson = new Gson();
            editor.putInt("service_edit_type", editType);
            editor.putInt("service_movie_state", movieMaker.getState());
            editor.putString("service_pref", gson.toJson(movieMaker.getPreferences()));
            editor.putString("service_media_info", gson.toJson(movieMaker.getMediaInfo()));
            editor.putString("key_cached_theme", gson.toJson(theme));
            editor.apply();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Acts only while the controller state is 1. It re-extracts the databases as
     * `startMovieCreation` does, but without importing media, then reapplies the persisted edit
     * type, preferences, media info, theme, output path and state (default 1). Returns false for a
     * null context or a state other than 1. Otherwise it returns true, even if a later step
     * throws, because such exceptions are only logged.
     */
    private boolean restoreStateInternal(Context context) {
        if (context == null) {
            Log.e(TAG, "restoreStateInternal: NULL context");
            return false;
        }

        try {
            if (movieMaker.getState() != 1)
                return false;

            resourceExtractor.setup(context, GlitchStarUtils.getTempDir().getAbsolutePath());
            clearStaleFiles(context, resourceExtractor.getDatabasePath());
            try {
                movieMaker.setSlideshowData(false, resourceExtractor.extractDatabases(context), resourceExtractor.getMediaFolder());
            } catch (IOException e) {
                e.printStackTrace();
            }

            SharedPreferences preferences = getSharedPreferences("key_movie_maker_service_pref", Context.MODE_PRIVATE);
            Gson gson = new Gson();

            editType = preferences.getInt("service_edit_type", 0);
            String pref = preferences.getString("service_pref", null);
            if (pref != null) {
                try {
                    movieMaker.setPreferences(gson.fromJson(pref, VZMoviePreferences.class));
                } catch (Exception e) {
                }
            } else {
                Log.e(TAG, "restoreStateInternal: preference is null");
            }

            pref = preferences.getString("service_media_info", null);
            if (pref != null) {
                movieMaker.setMediaInfo(gson.fromJson(pref, VZSlideshowMediaInfo.class));
            } else {
                Log.e(TAG, "restoreStateInternal: movieInfo is null");
            }

            pref = preferences.getString("key_cached_theme", null);
            if(pref != null){
                theme = gson.fromJson(pref, VZTheme.class);
            }

            outputFilePath = preferences.getString("service_movie_output_file", null);
            movieMaker.setState(preferences.getInt("service_movie_state", 1));

        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * A mutable holder shared with callers of `getSlideshowStats`. It is refreshed by
     * `refreshSlideshowInfo` and `setMediaList`, and its `theme` and `color` fields are never set
     * in this class.
     */
    public static class SlideshowStats {
        public int photoCount;
        public int videoCount;
        public long videoDuration;
        public String musicTitle;
        public String musicArtist;
        public String theme;
        public String color;
    }

    private static final String TAG = "VZMovieMakerService";
    private final IBinder binder = new MovieMakerBinder();

    private int editType;
    private WeakReference<VZExportCallback> exportCallback;

    private MovieExportController movieMaker = new MovieExportController(this);
    private MovieMakerNotification notificationEngine = new MovieMakerNotification();
    private SlideshowExtractor resourceExtractor = new SlideshowExtractor();
    private SlideshowStats slideshowStats = new SlideshowStats();
	private String outputFilePath;

	private VZTheme theme;

    /**
     * The argument of `getService` is unused. The method returns the running instance, so clients
     * in the same process call the service directly.
     */
    public class MovieMakerBinder extends Binder {
        public VZMovieMakerService getService(String ignore) {
            return VZMovieMakerService.this;
        }
    }

}
