/*
 * Plays back a recorded video passed in by file path and lets the user share it, save it, delete
 * it, remove the watermark through the store, or send it on to editing. onCreate reads the intent,
 * wires the VideoView and a horizontal list of share targets, and keeps a 10 ms handler loop that
 * syncs the seek bar with playback. Choosing a target flows through onSelectingApp: the video is
 * either rendered by a saving screen while the watermark applies, or copied by a background task
 * whose completion calls back here to share it. Editing runs MovieValidation off the main thread,
 * which fills the invalid-clip lists that loadMovies then hands to a converter fragment or skips
 * on the way to the editor. mAppInBackground and mIsSavingComplete hold back a finished copy's
 * share until onResume.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.animation.TypeEvaluator;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreConstants;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.ShareAppAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.MediaConverterFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.EffectsPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.store.popup.StorePopUpFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.CopyFileTask;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DiskFullDialogs;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EffectCatalog;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.MediaDeleter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.MemoryMonitor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.SaveToGallery;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.ShareAppComparator;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.ShareUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.StateDrawables;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.TaskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the callback target for the share adapter, the store popup and billing helper, the
 * converter fragment and the copy task, so all of their results land on the main activity state
 * below.
 */
public class IntermediatePlayer extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, StoreHelper.IUIStoreCallback, ShareAppAdapter.OnAppSelectedListener, MediaConverterFragment.CompletionCallback, StorePopUpFragment.CardDismissListener, TaskCallback {
    /**
     * Receives every activity result in onActivityResult, but only while shareDialog is also
     * non-null, so Facebook share results can reach the dialog registered in
     * startSharingVideoOnFacebook.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * A video exactly this many pixels wide gets a larger height margin in the landscape branch of
     * onPrepared.
     */
    private static final int VIDEO_WIDTH_640_BY_480 = 640;
    private static final String TAG = IntermediatePlayer.class.getSimpleName();
    private static final boolean VERBOSE = false;
    private ImageView mThumbnailImageView;
    private VideoView video_player_view;
    /**
     * Filled from the "media_path" extra, replaced by the copied file's path in onTaskCompleted,
     * and used for playback, validation and deletion.
     */
    private String mVideoPath = null;
    ProgressBar mProgressbar;
    /**
     * Bound to the main looper so UpdateVideoTime can touch views; it is removed and nulled in
     * onDestroy.
     */
    private Handler myHandler = new Handler(Looper.getMainLooper());
    /**
     * True only between a start and the next pause or completion; onPlayPauseToggle branches on
     * it.
     */
    private boolean mVideoPlayerStatus = false;
    boolean playerstatus;
    private ImageButton mPlayPause;
    private TextView mDuration;
    private TextView mCurrentDuration;
    private Toolbar toolbar;
    private Context context;
    private int mVideoLength;
    private String mMusicName;
    private String mThemeName;
    /**
     * Stays 0 until the first global layout of the share panel, and updateWaterMarkPosition reads
     * it for the vertical placement.
     */
    private int mBottomBarHeight = 0;
    private FrameLayout mBottomBar;
    private View mStoreHolder;
    /**
     * Sent as "PURCHASE_ID" to the store popup and compared with the product's internal identifier
     * in onPurchase, so only purchases started from this popup are handled here.
     */
    private static final int REMOVE_WATER_MARK_PURCHASE_ID = 1;
    private StorePopUpFragment mStorePopUpFragment;
    private ImageView mWaterMarkImage;
    private ImageView mWaterMarkCloseImage;
    private Bitmap mBitmap;
    private Bitmap mWaterMarkBitmap;
    private Bitmap mWaterMarkCloseBitmap;
    /**
     * Three lists filled together by MovieValidation: paths that need conversion, plus per-clip
     * audio and video flags padded to equal length; loadMovies copies them into the converter
     * bundle and then clears all three.
     */
    private ArrayList<String> invalidClips = new ArrayList<String>();
    private ArrayList<Boolean> invalidAudio = new ArrayList<Boolean>();
    private ArrayList<Boolean> invalidVideo = new ArrayList<Boolean>();
    private MovieValidation mMovieValidation = null;
    View mValidationProgressLayout;
    int videoPrepared = 0;
    private final int SHARE_REQUEST_CODE = 100;
    private MediaConverterFragment mMediaConverterFragment;
    private int mDisplayHeight;
    private int mDisplayWidth;
    private int mPlayerHeight;
    private int mPlayerWidth;
    AlertDialog.Builder alertDialogBuilder;
    AlertDialog alertDialog;
    /**
     * Path of the rendered or copied output; null until the first save, reused by later shares
     * while the file exists, and reset after a one-time watermark purchase so the next share
     * produces a fresh file.
     */
    private String mVizmatoVideoPath = null;
    /**
     * The share target picked last; an entry whose activityInfo is null only saves and shows a
     * toast in handleShare.
     */
    private ResolveInfo mResolveInfo = null;
    /**
     * Set in onPause and cleared in onResume; when a copy finishes during that window,
     * onTaskCompleted sets mIsSavingComplete instead of sharing, and onResume does the share
     * later.
     */
    private boolean mAppInBackground = false;
    private boolean mIsSavingComplete = false;
    private boolean isLandscapeVideo = false;
    /**
     * Set once a save or share starts; it decides between the discard prompt and a direct return
     * home, and triggers the one-time watermark reset in backToHome.
     */
    private boolean isVideoSaved = false;
    /**
     * These counts come from the intent and are only passed on to the saving activity as extras.
     */
    private int mAppliedThemeCount = 0;
    private int mAppliedFilterCount = 0;
    private int mAppliedAudioFXCount = 0;
    private int mAppliedVideoFXCount = 0;
    private int mAppliedMusicCount = 0;
    private ArrayList<String> mVfxName = new ArrayList<>();
    private ArrayList<String> mSfxName = new ArrayList<>();
    /**
     * Only one copy runs at a time: onSelectingApp starts a task only while this is null,
     * onPurchase clears it, and onDestroy cancels it.
     */
    private CopyFileTask mCopyMovieTask;


    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // Reset so that a fresh start seeks to the beginning in onResume.
        mResumePosition = 0;

        super.onCreate(savedInstanceState);

        // A resource flag picks the layout mode; when it is false the action bar is hidden below.
        boolean isTabPortrait = getResources().getBoolean(R.bool.isPortLayout);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The full display size is captured once and later feeds the player height in onPrepared
        // and the watermark coordinates.
        final WindowManager wm =
                (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        mDisplayWidth = dm.widthPixels;
        mDisplayHeight = dm.heightPixels;
        // Must run before the thumbnail is set and the URI is parsed, because both read fields it
        // fills from the extras.
        validateIntent();
        setContentView(R.layout.intermediate_player);


        mThumbnailImageView = (ImageView) findViewById(R.id.dummy_img);
        if (mBitmap != null) {
            mThumbnailImageView.setImageBitmap(mBitmap);
        }
        video_player_view = (VideoView) findViewById(R.id.video_player_view);

        // Posting defers the read until after the first layout pass, when the VideoView has
        // measured sizes; onPrepared then reshapes these two values into the box used for the
        // watermark.
        video_player_view.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mPlayerWidth = video_player_view.getMeasuredWidth();
                    mPlayerHeight = video_player_view.getMeasuredHeight();
                } catch (Exception ignored) {
                }
            }
        });

        mProgressbar = (ProgressBar) findViewById(R.id.save_progress_bar);
        Uri myUri = Uri.parse(mVideoPath); // initialize Uri here
        video_player_view.setVideoURI(myUri);

        // Turns the measured player size into an estimated on-screen video box. For example, with
        // a 1080 px wide player, a 1920x1080 video, a 1920 px display and dpToPixels(16) at 48,
        // widthRatio is 0.5625, the width becomes 1080 + 192 = 1272, and the height is 607.5 - 192
        // + 640 = 1055 after truncation.
        video_player_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoPrepared = 1;
                if (mediaPlayer.getVideoWidth() > mediaPlayer.getVideoHeight()) {
                    isLandscapeVideo = true;
                    float widthRatio = (float) mPlayerWidth / mediaPlayer.getVideoWidth();
                    float widthMargin = 4 * GlitchStarUtils.dpToPixels(16);
                    mPlayerWidth = (int) (mPlayerWidth + widthMargin);
                    float heightMargin = 4 * GlitchStarUtils.dpToPixels(16);
                    mPlayerHeight = (int) ((mediaPlayer.getVideoHeight() * widthRatio) - heightMargin + mDisplayHeight / 3);

                    // Same formula as above, but the margin is six 16 dp units instead of four.
                    if (mediaPlayer.getVideoWidth() == VIDEO_WIDTH_640_BY_480) {
                        float heightMargin640 = 6 * GlitchStarUtils.dpToPixels(16);
                        mPlayerHeight = (int) ((mediaPlayer.getVideoHeight() * widthRatio) - heightMargin640 + mDisplayHeight / 3);
                    }
                } else {
                    isLandscapeVideo = false;
                    float widthRatio = (float) mPlayerHeight / mediaPlayer.getVideoHeight();
                    float widthMargin = 4 * GlitchStarUtils.dpToPixels(16);
                    mPlayerWidth = (int) (mediaPlayer.getVideoWidth() * widthRatio + widthMargin);
                }
                // Placement can only happen here, after both player dimensions have been
                // recomputed from the real video size.
                setWatermarkPosition();
                video_player_view.setBackgroundColor(GlitchStarUtils.getColorCompat(IntermediatePlayer.this, R.color.transparent));
            }
        });

        video_player_view.setBackgroundColor(Color.TRANSPARENT);


        // Kept as a field for store lookups and for starting the saving activity; onDestroy clears
        // it.
        context = IntermediatePlayer.this;
        initToolBar();

        if (!isTabPortrait) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        }

        // The manager exists before any share dialog registers on it, and onActivityResult
        // forwards to it.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        setupViews();

        // A failure while building the share list is only printed, so playback and the other
        // buttons still work without it.
        try {
            showCustomChooser(mVideoPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Refreshes store data if needed; when no one-time watermark purchase is recorded, it
        // consumes any pending one. onStoreInfoFetchComplete repeats the same rule.
        GateKeepClass.getInstance(IntermediatePlayer.this).updateStoreDataIfRequired();
        if (!GateKeepClass.getInstance(IntermediatePlayer.this).isOneTimeWaterMarkPurchased()) {
            GateKeepClass.getInstance(IntermediatePlayer.this).consumeOneTimeWaterMark();
        }
    }

    /**
     * Lists every activity that accepts a video ACTION_SEND, sorts them, and puts a save entry at
     * index 0 after sorting, so saving always comes first in the horizontal list. The stream URI
     * comes from MediaStore and is null when the path is not indexed there.
     */
    private void showCustomChooser(final String path) {

        Uri uri = getContentUri(this, path);
        RecyclerView shareList = (RecyclerView) findViewById(R.id.preview_share_list);
        final PackageManager pm = getPackageManager();
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("video/*");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "share");
        sendIntent.putExtra(Intent.EXTRA_TITLE, "share");
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        List<ResolveInfo> packagesSupportingSendIntent = pm.queryIntentActivities(sendIntent, 0);
        Collections.sort(packagesSupportingSendIntent, new ShareAppComparator(pm));
        Drawable drawable = getResources().getDrawable(R.drawable.icon_saveto);
        packagesSupportingSendIntent.add(0, new SaveToGallery(drawable));

        ShareAppAdapter adapter = new ShareAppAdapter(pm, packagesSupportingSendIntent, path, this);
        adapter.setUseDarkBackground(false);
        shareList.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        shareList.setHasFixedSize(true);
        shareList.setLayoutManager(layoutManager);
        shareList.setItemAnimator(new DefaultItemAnimator());


        // The listener never intercepts, which returns false, and ignores events, so item taps and
        // scrolling are handled by the list and adapter as usual.
        shareList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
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

    public static Uri getContentUri(Context context, String path) {
        final ContentResolver resolver = context.getContentResolver();
        final Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{ MediaStore.Video.Media._ID }, MediaStore.Video.Media.DATA + "=? ",
                new String[]{ path }, null);
        if (cursor != null && cursor.moveToFirst()) {
            final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            final Uri uri = Uri.parse("content://media/external/video/media");
            cursor.close();
            return Uri.withAppendedPath(uri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    /**
     * If an earlier output still exists on disk it is shared directly. Otherwise, after a
     * free-space check, a watermarked export allocates a new output file and opens the saving
     * screen, while an entitled user gets a background copy whose onTaskCompleted does the share.
     */
    @Override
    public void onSelectingApp(ResolveInfo info, String path) {
        mResolveInfo = info;
        if (mVizmatoVideoPath != null && new File(mVizmatoVideoPath).exists()) {
            handleShare(mVizmatoVideoPath);
        } else {
            MemoryMonitor monitor = new MemoryMonitor();
            if (!monitor.hasEnoughSpace()) {
                DiskFullDialogs.showDiskFullError(IntermediatePlayer.this);
                return;
            }
            if (!GateKeepClass.getInstance(context).shouldRemoveWaterMark() && !GateKeepClass.getInstance(context).isOneTimeWaterMarkPurchased()) {
                mVizmatoVideoPath = GlitchStarUtils.newVideoFile(IntermediatePlayer.this).getAbsolutePath();
                openSavingVideoActivity(path, mResolveInfo.activityInfo);
            } else {
                // A tap during a running copy starts no second task; it only updates mResolveInfo,
                // so the finished copy is shared to the most recent choice.
                if (mCopyMovieTask==null) {
                    mCopyMovieTask = new CopyFileTask(this, this);
                    mCopyMovieTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
                }
            }
        }
        ActivityInfo activity = info.activityInfo;
        PackageManager packageManager = this.getPackageManager();
        // The app label and duration are looked up only for real targets; the save entry, with its
        // null activityInfo, goes to sendMessageAnalytics instead.
        if (activity != null) {
            ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
            ApplicationInfo appInfo = null;
            try {
                appInfo = packageManager.getApplicationInfo(name.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            // getVideoDuration returns microseconds (validateIntent divides it by 1000 to get
            // milliseconds), so this division gives whole seconds, for example 12,500,000 becomes
            // 12.
            long videoDuration = EffectsPlayer.getVideoDuration(path);
            videoDuration /= 1000000;
            String appName = "(unknown)";
            if (appInfo != null) {
                appName = (String) packageManager.getApplicationLabel(appInfo);
            }
            this.getBaseContext();
        } else {
            sendMessageAnalytics();
        }
    }

    /**
     * Reads the current shared timeline and records its effect, theme and music names through
     * getEffectDetails.
     */
    private void sendMessageAnalytics() {
        ArrayList<String> tagList = new ArrayList<>();
        tagList.add("Camera");
        Timeline timeLine = AADazzleApplication.getMovie();
        getEffectDetails(timeLine);
        this.getBaseContext();
    }

    /**
     * Appends overlay display names to mSfxName and FX names to mVfxName, then takes the theme
     * from the active flavour's "FILTER_VIDEO_EFFECT" entry and the music name from the timeline
     * title. The lists are never cleared, so a repeat call appends again, and any exception stops
     * filling partway without reporting it.
     */
    private void getEffectDetails(Timeline mTimeline) {
        try {
            int fx;
            for (Integer aSecond : mTimeline.collectOverlayIds()) {
                fx = aSecond;
                mSfxName.add(EffectCatalog.getFilterDisplayName(fx));
            }
            for (Integer aFirst : mTimeline.collectFxIds()) {
                fx = aFirst;
                mVfxName.add(EffectCatalog.getFilterNameById(fx));
            }
            mThemeName = EffectCatalog.getThemeNameByEffect((Integer) AADazzleApplication.getmActiveFlavourInfo().get("FILTER_VIDEO_EFFECT"));
            mMusicName = mTimeline.getTitle();
        } catch (Exception ignored) {
        }
    }

    /**
     * Three outcomes: while the watermark still applies, the video goes to the saving screen;
     * otherwise a Facebook target uses the SDK dialog when it can be shown, and every other target
     * gets an explicit ACTION_SEND.
     */
    private void startSharingVideo(ResolveInfo info, String path) {
        ActivityInfo activity = info.activityInfo;
        ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
        if (!GateKeepClass.getInstance(context).shouldRemoveWaterMark() && !GateKeepClass.getInstance(context).isOneTimeWaterMarkPurchased()) {
            openSavingVideoActivity(path, activity);
        } else {
            if (ShareUtils.isFacebookPackage(info.activityInfo.packageName) && ShareUtils.canShowShareDialog()) {
                startSharingVideoOnFacebook(path);
            } else {
                openShareTarget(info, name);
            }
        }

    }

    /**
     * Replaces the shared timeline with one holding only this clip at position 0, tagged "Camera",
     * under the default flavour, and then starts the saving screen. A failure while building the
     * timeline is only printed, and the screen still opens. mVizmatoVideoPath must already hold
     * the output path, because it is sent as the destination.
     */
    private void openSavingVideoActivity(String path, ActivityInfo activity) {
        isVideoSaved = true;

        try {
            Clip clip = new Clip(path, EffectsPlayer.getVideoDuration(path));
            AADazzleApplication.setmActiveFlavourInfo(GlitchStarUtils.getDefaultFlavour());
            AADazzleApplication.setMovie(null);
            Timeline timeline = AADazzleApplication.getMovie();
            ArrayList<String> tags = new ArrayList<>();
            tags.add("Camera");
            timeline.tags = tags;
            timeline.insertSegment(clip, 0);
            timeline.markModified();

        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(context, AASavingVideoActivity.class);
        // With a target, the saving screen gets its package and activity name so it can share
        // after rendering; without one it only saves, and addToBackStack is false.
        if (activity != null) {
            intent.putExtra("key_package_name", activity.packageName);
            intent.putExtra("key_activity_name", activity.name);
            intent.putExtra("addToBackStack", true);
        } else {
            intent.putExtra("addToBackStack", false);
        }
        intent.putExtra("key_output_file_path", mVizmatoVideoPath);
        intent.putExtra("key_is_on_boarding", false);
        intent.putExtra("gif_mode", false);

        intent.putExtra("key_theme_applied_count", mAppliedThemeCount);
        intent.putExtra("key_filter_applied_count", mAppliedFilterCount);
        intent.putExtra("key_video_fx_applied_count", mAppliedVideoFXCount);
        intent.putExtra("key_audio_fx_applied_count", mAppliedAudioFXCount);
        intent.putExtra("key_music_applied_count", mAppliedMusicCount);
        context.startActivity(intent);
    }

    /**
     * YouTube gets the regular share text as its subject and a dedicated title; every other app
     * gets the share text in EXTRA_TEXT. The stream is the MediaStore URI of the saved output, so
     * it is null for an unindexed file.
     */
    private void openShareTarget(ResolveInfo info, ComponentName name) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("video/*");
        share.putExtra(Intent.EXTRA_SUBJECT, "");
        share.putExtra(Intent.EXTRA_TITLE, ShareUtils.getShareText(this, info.activityInfo.packageName));
        if (!ShareUtils.isYoutubePackage(info.activityInfo.packageName)) {
            share.putExtra(Intent.EXTRA_TEXT, ShareUtils.getShareText(this, info.activityInfo.packageName));
        } else {
            share.putExtra(Intent.EXTRA_TITLE, ShareUtils.getYoutubeShareTitle(this));
            share.putExtra(Intent.EXTRA_SUBJECT, ShareUtils.getShareText(this, info.activityInfo.packageName));
        }
        share.putExtra(Intent.EXTRA_STREAM, getContentUri(this, mVizmatoVideoPath));
        // Below Lollipop the older clear-when-task-reset flag is used; from Lollipop on the target
        // opens as a new document.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        } else {
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }
        share.setComponent(name);
        // The request code returns through onActivityResult, where GateKeepClass and the Facebook
        // callback manager each see the result.
        startActivityForResult(share, SHARE_REQUEST_CODE);
    }


    /**
     * Shares the local file through the Facebook SDK dialog. A new dialog is registered with the
     * shared callback manager each time, and its success, error and cancel callbacks do nothing.
     */
    private void startSharingVideoOnFacebook(String path) {
        Uri uri = Uri.fromFile(new File(path));
        ShareVideo video = new ShareVideo.Builder().setLocalUrl(uri).build();
        ShareVideoContent content =
                new ShareVideoContent.Builder()
                        .setContentTitle("Made with GlitchStar")
                        .setContentDescription("Desc :Made with GlitchStar")
                        .setShareHashtag(new ShareHashtag.Builder().setHashtag("#Vizmato").build())
                        .setVideo(video)
                        .build();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result sharer) {
            }

            @Override
            public void onError(FacebookException error) {
            }

            @Override
            public void onCancel() {
            }
        });
        ShareDialog.show(IntermediatePlayer.this, content);
    }

    /**
     * The copy becomes both the output and the playback path. While the activity is in the
     * background the share waits for onResume through mIsSavingComplete; onResume then only shares
     * when the target has an activityInfo, so the save-only toast is skipped in that case.
     */
    @Override
    public void onTaskCompleted(String outputPath) {
        mVizmatoVideoPath = outputPath;
        mVideoPath = mVizmatoVideoPath;
        if (!mAppInBackground) {
            if (mResolveInfo != null) {
                handleShare(outputPath);
            }
        } else {
            mIsSavingComplete = true;
        }
    }

    /**
     * A failed copy ends the screen after a toast.
     */
    @Override
    public void onTaskFailed() {
        Toast.makeText(this, getString(R.string.toast_couldnt_save_movie), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Assumes mResolveInfo is set; every caller checks it or has just assigned it.
     */
    private void handleShare(String outputPath) {
        isVideoSaved = true;
        if (mResolveInfo.activityInfo == null) {
            Toast.makeText(this, R.string.video_saved, Toast.LENGTH_SHORT).show();
        } else {
            startSharingVideo(mResolveInfo, outputPath);
        }
    }

    public void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.preview_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }


    /**
     * The billing helper gets the first chance at each result and super runs only when it does not
     * claim it; the Facebook manager is fed regardless.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!GateKeepClass.getInstance(this).handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        if ((callbackManager != null) && (shareDialog != null)) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Playback is paused first so the prompt or exit does not run over a playing video.
            case R.id.camera:
                video_player_view.pause();
                if (!isVideoSaved) {
                    showVideoDiscardAlert(R.string.discard_recorded_video_text, R.string.yes, R.string.no);
                } else {
                    backToHome();
                }
                break;
            case R.id.remove_watermark_image_view:
            case R.id.watermark_close_image_view:
                // Toolbar and seek bar elevation drop to 0 so they do not draw above the store
                // card; onCardDismiss and onBackPressed restore 4 and 6.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    toolbar.setElevation(0);
                    mSeekBar.setElevation(0);
                }
                video_player_view.pause();
                removeWatermark();
                break;
            case R.id.edit_movie:
                sendAnalytics();
                // Playback stops completely before validation rebuilds the shared timeline from
                // mVideoPath.
                video_player_view.stopPlayback();
                mMovieValidation = new MovieValidation();
                mMovieValidation.execute();
                break;

            case R.id.delete_movie:
                video_player_view.pause();
                showVideoDiscardAlert(R.string.delete_confirm_text, R.string.ok, R.string.cancel);
                break;

        }
    }

    /**
     * Serves both the discard and the delete prompts. Confirming deletes the file at mVideoPath,
     * flags the library for refresh and leaves through backToHome; cancelling keeps the paused
     * video.
     */
    private void showVideoDiscardAlert(int title, int posTitle, int negTitle) {
        DialogUtils.showThemedDialog(this, title, posTitle, negTitle, new DialogUtils.PositiveClickListener() {
            @Override
            public void onPositiveClicked() {
                MediaDeleter.deleteMedia(mVideoPath, IntermediatePlayer.this);
                AADazzleApplication.setLibraryStatus(true);
                backToHome();
            }
        });
    }

    /**
     * Shows the store holder and puts the single popup instance created in setupViews into it,
     * with watermark arguments. An IllegalStateException, from committing after state is saved or
     * from setting arguments on an already active fragment, is printed and leaves the popup
     * closed.
     */
    private void removeWatermark() {
        try {
            mStoreHolder.setVisibility(View.VISIBLE);
            Bundle arguments = new Bundle();
            arguments.putInt("PURCHASE_ID", REMOVE_WATER_MARK_PURCHASE_ID);
            arguments.putString("CATEGORY_NAME", "water_mark");
            arguments.putString("CATEGORY_TYPE", "water_mark");
            arguments.putString("pop_up_source", "Remove Watermark Pop up");
            mStorePopUpFragment.setStoreCallback(this);
            mStorePopUpFragment.setArguments(arguments);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(mStoreHolder.getId(), mStorePopUpFragment);
            transaction.commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Either entitlement, permanent removal or a one-time purchase, hides both watermark views.
     */
    private void refreshStoreItem() {
        if (GateKeepClass.getInstance(this).shouldRemoveWaterMark() || GateKeepClass.getInstance(getContext()).isOneTimeWaterMarkPurchased()) {
            mWaterMarkImage.setVisibility(View.GONE);
            mWaterMarkCloseImage.setVisibility(View.GONE);
        }
    }

    private void sendAnalytics() {
        ArrayList<Integer> videoDuration = new ArrayList<>();
        videoDuration.add((int) GlitchStarUtils.getDurationSeconds(mVideoPath));
        ArrayList<String> tags = new ArrayList<>();

        tags.add("Camera");
    }

    /**
     * Only purchases started from the watermark popup are handled. The one-time product also
     * records the preference and clears the saved output and copy task, so the next share builds a
     * new file through the copy path without a watermark.
     */
    @Override
    public void onPurchase(StoreProduct product) {
        if (product.getInternalIdentifier() == REMOVE_WATER_MARK_PURCHASE_ID) {
            if (product.getProductId().equals(StoreConstants.REMOVE_WATERMARK_ONCE)) {
                GateKeepClass.getInstance(IntermediatePlayer.this).updateStoreInfo();
                GateKeepClass.getInstance(IntermediatePlayer.this).updateOneTimeWaterMarkPreferences(true);
                GateKeepClass.getInstance(IntermediatePlayer.this).consumeOneTimeWaterMark();
                mVizmatoVideoPath = null;
                mCopyMovieTask = null;
            }
            refreshStoreItem();
        }
    }

    @Override
    public void onFailed(StoreProduct product, int reason) {

    }

    @Override
    public void onConsumed(StoreProduct product) {

    }

    @Override
    public void onError(StoreProduct product) {

    }

    /**
     * Repeats the onCreate rule once store info arrives, whatever the success flag says.
     */
    @Override
    public void onStoreInfoFetchComplete(boolean success) {
        if (!GateKeepClass.getInstance(IntermediatePlayer.this).isOneTimeWaterMarkPurchased()) {
            GateKeepClass.getInstance(IntermediatePlayer.this).consumeOneTimeWaterMark();
        }
    }

    @Override
    public void onCardDismiss() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                toolbar.setElevation(4);
                mSeekBar.setElevation(6);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The result depends only on screen density: 25 dp rounded up, for example 25 x 2.625 =
     * 65.625, which gives 66 px.
     */
    private int getStatusBarHeight() {
        Rect rectgle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
        window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int statusHeightDp = (int) Math.ceil(25 * getResources().getDisplayMetrics().density);

        return statusHeightDp;
    }

    /**
     * When validation found clips to convert, it copies the three lists into the converter's
     * bundle before clearing them, because clearing first would send empty arrays, and shows the
     * overlay. Without such clips it either returns result 14 to a caller that asked to update the
     * movie, or opens the editor, with player mode 2 for gif mode.
     */
    private void loadMovies() {
        if (invalidClips.size() > 0) {
            mMediaConverterFragment = new MediaConverterFragment();
            mMediaConverterFragment.setBackgroundColor(GlitchStarUtils.getColorCompat(this, R.color.converter_overlay_color));
            mMediaConverterFragment.setOnCompletionCallback(this);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("message", getString(R.string.preparing_media_message));
            String[] audioInvalid = invalidClips.toArray(new String[invalidClips.size()]);
            bundle.putStringArray("INVALID_CLIPS", audioInvalid);
            boolean[] audio = new boolean[invalidAudio.size()];
            for (int i = 0; i < invalidAudio.size(); i++)
                audio[i] = invalidAudio.get(i);
            bundle.putBooleanArray("INVALID_AUDIO", audio);
            boolean[] video = new boolean[invalidVideo.size()];
            for (int i = 0; i < invalidVideo.size(); i++)
                video[i] = invalidVideo.get(i);
            bundle.putBooleanArray("INVALID_VIDEO", video);
            mMediaConverterFragment.setArguments(bundle);
            if (invalidVideo != null) invalidVideo.clear();
            if (invalidAudio != null) invalidAudio.clear();
            if (invalidClips != null) invalidClips.clear();
            transaction.replace(R.id.converter_progress_layout, mMediaConverterFragment);
            transaction.commit();

            final View layout = findViewById(R.id.converter_progress_layout);
            // Top padding of one status bar height is added only when the window is not
            // fullscreen, so the overlay starts below the bar.
            boolean isFullScreen = (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
            if (!isFullScreen)
                layout.setPadding(0, getStatusBarHeight(), 0, 0);
            layout.setVisibility(View.VISIBLE);
            if (mValidationProgressLayout != null) {
                mValidationProgressLayout.setVisibility(View.GONE);
            }
        } else {
            if (invalidVideo != null) invalidVideo.clear();
            if (invalidAudio != null) invalidAudio.clear();
            if (invalidClips != null) invalidClips.clear();
            if (getIntent().getExtras().getBoolean("update_movie")) {
                setResult(14, getIntent());
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                AADazzleApplication.setmActiveFlavourInfo(GlitchStarUtils.getDefaultFlavour());
                Intent intent = new Intent(this, AAEditActivity.class);
                if (getIntent().getExtras().getBoolean("gif_mode", false)) {
                    intent.putExtra("key_player_mode", 2);
                    intent.putExtra("edit_source", "Record");
                    AADazzleApplication.setmEditSource("Record");
                }
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }

    /**
     * Removes the converter and hides its overlay, then acts on the code: 0 continues to the
     * editor or returns result 14, -1 and -2 show the converter or disk-full toast and reload the
     * original video into the player. Any other code only removes the overlay.
     */
    @Override
    public void onCompletion(int resultCode) {
        if (mMediaConverterFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(mMediaConverterFragment).commit();
            mMediaConverterFragment = null;
        }
        final View layout = findViewById(R.id.converter_progress_layout);
        // Hiding is posted so it runs after the fragment removal is queued on the main thread.
        layout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    layout.setVisibility(View.GONE);
                } catch (Exception ignored) {
                }
            }
        });

        if (resultCode == 0) {
            AADazzleApplication.getMovie();
            if (getIntent().getExtras().getBoolean("update_movie")) {
                setResult(14, getIntent());
                finish();
            } else {
                AADazzleApplication.setLibraryStatus(true);
                AADazzleApplication.setmActiveFlavourInfo(GlitchStarUtils.getDefaultFlavour());
                Intent intent = new Intent(this, AAEditActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        } else if (resultCode == -1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DialogUtils.showToast(IntermediatePlayer.this, R.string.error_converter);
                        Log.d("restart", "run: ");
                        Uri myUri = Uri.parse(mVideoPath); // initialize Uri here
                        video_player_view.setVideoURI(myUri);

                    } catch (Exception ignored) {
                    }
                }
            });
        } else if (resultCode == -2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DialogUtils.showToast(IntermediatePlayer.this, R.string.disk_full_error_msg);
                        Log.d("restart", "run: ");
                        Uri myUri = Uri.parse(mVideoPath); // initialize Uri here
                        video_player_view.setVideoURI(myUri);
                    } catch (Exception ignored) {
                    }

                }
            });
        }

        MediaConverterFragment.getConversionErrorString(resultCode);
    }

    /**
     * After a save it clears the one-time watermark preference and consumes it, so that purchase
     * is not carried over. It then stops the seek loop and shows the thumbnail in place of the
     * video before finishing with a fade.
     */
    public void backToHome() {
        if (isVideoSaved) {
            try {
                GateKeepClass.getInstance(IntermediatePlayer.this).updateOneTimeWaterMarkPreferences(false);
                GateKeepClass.getInstance(IntermediatePlayer.this).consumeOneTimeWaterMark();
            } catch (Exception ignored) {
            }
        }
        mWaterMarkImage.setVisibility(View.GONE);
        mWaterMarkCloseImage.setVisibility(View.GONE);
        myHandler.removeCallbacks(UpdateVideoTime);
        mThumbnailImageView.setVisibility(View.VISIBLE);
        video_player_view.setVisibility(View.INVISIBLE);
        supportFinishAfterTransition();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Missing integer extras default to 0. When no duration text is supplied, it is formatted from
     * the file's duration in microseconds divided by 1000 into milliseconds. With no extras at
     * all, every field keeps its default.
     */
    private void validateIntent() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mVideoPath = bundle.getString("media_path");
            mVidoDuration = bundle.getString("media_duration");
            if (mVidoDuration == null) {
                mVidoDuration = GlitchStarUtils.formatDurationRounded(EffectsPlayer.getVideoDuration(mVideoPath) / 1000L);
            }
            mBitmap = ThumbnailUtils.createVideoThumbnail(mVideoPath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);

            mAppliedThemeCount = bundle.getInt("APPLIED_THEME_COUNT");
            mAppliedFilterCount = bundle.getInt("APPLIED_FILTER_COUNT");
            mAppliedVideoFXCount = bundle.getInt("APPLIED_VIDEO_FX_COUNT");
            mAppliedAudioFXCount = bundle.getInt("APPLIED_AUDIO_FX_COUNT");
            mAppliedMusicCount = bundle.getInt("APPLIED_MUSIC_COUNT");

            mVideoLength = bundle.getInt("RECORDED_VIDEO_LENGTH");
        }
    }

    String mVidoDuration;

    AppCompatSeekBar mSeekBar;

    /**
     * Wires buttons, play state, the seek loop and completion handling. It must run before the
     * store popup or the seek bar is used, since onBackPressed and the click handlers read what it
     * creates.
     */
    private void setupViews() {
        mBottomBar = (FrameLayout) findViewById(R.id.share_panel);
        mBottomBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the panel height is measured
                // once and later layouts do not reset it.
                mBottomBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mBottomBarHeight = mBottomBar.getMeasuredHeight();
            }
        });
        TextView mCamera = (TextView) findViewById(R.id.camera);
        mCamera.setTypeface(AADazzleApplication.getAppTypeface());
        mCamera.setOnClickListener(this);
        ImageButton mEdit = (ImageButton) findViewById(R.id.edit_movie);
        mEdit.setOnClickListener(this);
        ImageButton mDelete = (ImageButton) findViewById(R.id.delete_movie);
        mDelete.setOnClickListener(this);

        mWaterMarkImage = (ImageView) findViewById(R.id.remove_watermark_image_view);
        mWaterMarkImage.setOnClickListener(this);
        mWaterMarkCloseImage = (ImageView) findViewById(R.id.watermark_close_image_view);
        mWaterMarkCloseImage.setOnClickListener(this);

        mPlayPause = (ImageButton) findViewById(R.id.play_pause);
        mDuration = (TextView) findViewById(R.id.duration_text);
        mCurrentDuration = (TextView) findViewById(R.id.current_duration_text);
        mDuration.setTypeface(AADazzleApplication.getAppTypeface());
        mCurrentDuration.setTypeface(AADazzleApplication.getAppTypeface());
        mDuration.setText(mVidoDuration);
        mPlayPause.setImageDrawable(StateDrawables.createStateDrawable(this,
                R.drawable.pause_button, R.drawable.pause_button, R.drawable.play_button));

        // Selected means paused throughout this class: pausing sets it and starting clears it.
        mPlayPause.setSelected(true);
        mPlayPause.setVisibility(View.VISIBLE);

        mSeekBar = (AppCompatSeekBar) findViewById(R.id.seekBar);
        mSeekBar.setVisibility(View.VISIBLE);
        mSeekBar.setPadding(0, 0, 0, 0);
        // The bar runs over 0..100 as a percentage of the duration; UpdateVideoTime fills it and
        // progressToTimer maps it back to milliseconds.
        mSeekBar.setMax(100);
        mSeekBar.setProgress(0);
        mSeekBar.setOnSeekBarChangeListener(this);
        myHandler.postDelayed(UpdateVideoTime, 10);

        // When playback ends the video rewinds to 0 and the view returns to its paused look with
        // the thumbnail showing.
        video_player_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mVideoPlayerStatus = false;
                video_player_view.seekTo(0);
                mPlayPause.setSelected(true);
                mPlayPause.setVisibility(View.VISIBLE);
                mThumbnailImageView.setVisibility(View.VISIBLE);
                video_player_view.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPlayPauseToggle();
            }
        });

        video_player_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onPlayPauseToggle();
                // Returning false leaves the event unconsumed, so the VideoView still gets its own
                // touch handling.
                return false;
            }
        });

        mStoreHolder = findViewById(R.id.camera_preview_store_holder);

        mStorePopUpFragment = new StorePopUpFragment();
    }

    /**
     * Entitled users get hidden watermark views. Otherwise, while no watermark bitmap is loaded,
     * loading and placement are retried once after 100 ms.
     */
    private void setWatermarkPosition() {
        if (GateKeepClass.getInstance(this).shouldRemoveWaterMark() || GateKeepClass.getInstance(this).isOneTimeWaterMarkPurchased()) {
            mWaterMarkImage.setVisibility(View.INVISIBLE);
            mWaterMarkCloseImage.setVisibility(View.INVISIBLE);
        } else {
            if (mWaterMarkBitmap == null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadWaterMark();
                        updateWaterMarkPosition();
                    }
                }, 100L);
            }
        }
    }

    private void loadWaterMark() {
    }

    /**
     * Does nothing unless the views and the watermark bitmap exist. It places the watermark near
     * the right edge of the centered player box, for example with a 1080 display, 1000 player, 200
     * px bitmap and 48 px per 16 dp: 1080 - 40 - 200 = 840, then 840 - 144 + 16 = 712.
     */
    private void updateWaterMarkPosition() {
        if (mWaterMarkImage != null && (mWaterMarkCloseImage != null) && mWaterMarkBitmap != null) {
            float x = (mDisplayWidth - (float) (mDisplayWidth - mPlayerWidth) / 2) - mWaterMarkBitmap.getWidth();
            x = x - 3 * GlitchStarUtils.dpToPixels(16)+16f;
            mWaterMarkImage.setX(x);

            // The two display terms cancel, so this is the player height minus the bitmap height;
            // the smaller of this adjusted value and the spot just above the share panel wins,
            // keeping the watermark clear of the panel.
            float halfHeight = (mDisplayHeight - (mDisplayHeight - mPlayerHeight)) - mWaterMarkBitmap.getHeight();
            float half = halfHeight - 80f;
            half = half - (mBottomBarHeight - mSeekBar.getHeight() / 2 - getResources().getDimension(R.dimen.sharepanel_height));
            float y = mDisplayHeight - mBottomBarHeight - mWaterMarkBitmap.getHeight();
            float finalValueY = (y > half) ? half : y;
            finalValueY = finalValueY + GlitchStarUtils.getDimension(this, R.dimen.watermark_y_offset);
            mWaterMarkImage.setY(finalValueY);

            // The close button is right-aligned with the watermark and sits just above it by its
            // own height plus an offset.
            mWaterMarkCloseImage.setX(mWaterMarkImage.getX() + (mWaterMarkBitmap.getWidth() - mWaterMarkCloseBitmap.getWidth()));
            mWaterMarkCloseImage.setY(mWaterMarkImage.getY() - mWaterMarkCloseBitmap.getHeight() - (int) getResources().getDimension(R.dimen.watermark_close_button_offset));

            // In this case the watermark moves to the left edge, partly off screen by its width
            // less two 16 dp units, or four for landscape video, and the close button follows it.
            if (GlitchStarUtils.isLanguageFirst()) {
                mWaterMarkImage.setX(0 - mWaterMarkBitmap.getWidth() + 2 * GlitchStarUtils.dpToPixels(16));
                if (isLandscapeVideo) {
                    mWaterMarkImage.setX(0 - mWaterMarkBitmap.getWidth() + 4 * GlitchStarUtils.dpToPixels(16));
                }
                mWaterMarkCloseImage.setX(mWaterMarkImage.getX());
            }

            mWaterMarkImage.setImageBitmap(mWaterMarkBitmap);
            mWaterMarkImage.setVisibility(View.VISIBLE);
            mWaterMarkCloseImage.setImageBitmap(mWaterMarkCloseBitmap);
            mWaterMarkCloseImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any configuration change pauses playback and shows the play button, then shows or hides the
     * action bar and fullscreen flag according to the layout resource for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        video_player_view.setVisibility(View.VISIBLE);
        video_player_view.setBackgroundColor(GlitchStarUtils.getColorCompat(this, R.color.transparent));
        super.onConfigurationChanged(newConfig);
        boolean isTabPortrait = getResources().getBoolean(R.bool.isPortLayout);
        video_player_view.pause();
        mVideoPlayerStatus = false;
        mPlayPause.setSelected(true);
        mPlayPause.setVisibility(View.VISIBLE);
        if (isTabPortrait) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            if (getSupportActionBar() != null) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getSupportActionBar().hide();
            }
        }
    }

    /**
     * Pausing only happens when playing and the button is not selected; it pops the button back in
     * from scale 0 over 300 ms. Otherwise playback starts and the button fades and grows to 1.5x,
     * then is set gone and reset to full size and opacity for its next appearance.
     */
    public void onPlayPauseToggle() {
        mThumbnailImageView.setVisibility(View.INVISIBLE);
        video_player_view.setVisibility(View.VISIBLE);
        video_player_view.setBackgroundColor(Color.TRANSPARENT);
        if (mVideoPlayerStatus) {
            if (!mPlayPause.isSelected()) {
                mPlayPause.setSelected(true);
                video_player_view.pause();
                mVideoPlayerStatus = false;
                mPlayPause.setVisibility(View.VISIBLE);

                mPlayPause.setAlpha(0.5f);
                mPlayPause.setScaleX(0f);
                mPlayPause.setScaleY(0f);
                mPlayPause.animate()
                        .alpha(1f)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(300L)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                            }
                        })
                        .start();
            }
        } else {
            mProgressbar.setVisibility(View.VISIBLE);
            mThumbnailImageView.setVisibility(View.INVISIBLE);
            mThumbnailImageView.setVisibility(View.INVISIBLE);
            mProgressbar.setVisibility(View.INVISIBLE);
            video_player_view.start();
            video_player_view.setBackgroundColor(Color.TRANSPARENT);
            video_player_view.setVisibility(View.VISIBLE);
            mVideoPlayerStatus = true;
            mPlayPause.setSelected(false);
            mPlayPause.setVisibility(View.VISIBLE);

            mPlayPause.setAlpha(1f);
            mPlayPause.setScaleX(0f);
            mPlayPause.setScaleY(0f);
            mPlayPause.animate()
                    .alpha(0f)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .scaleX(1.5f)
                    .scaleY(1.5f)
                    .setDuration(300L)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mPlayPause.setVisibility(View.GONE);
                                mPlayPause.setAlpha(1f);
                                mPlayPause.setScaleX(1f);
                                mPlayPause.setScaleY(1f);
                            } catch (Exception ignored) {
                            }
                        }
                    })
                    .start();
        }
    }

    /**
     * Records the position so onResume can seek back to it, and marks the background state that
     * defers share-after-copy.
     */
    @Override
    protected void onPause() {
        mAppInBackground = true;
        video_player_view.pause();
        mResumePosition = video_player_view.getCurrentPosition();
        super.onPause();
    }

    /**
     * The handler callbacks are removed before the handler is nulled so UpdateVideoTime cannot run
     * again. The copy and validation tasks are cancelled, and the thumbnail bitmap is recycled
     * once.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        alertDialogBuilder = null;
        alertDialog = null;
        myHandler.removeCallbacks(UpdateVideoTime);
        myHandler.removeCallbacksAndMessages(null);

        if (mCopyMovieTask != null) {
            mCopyMovieTask.cancelCopy();
            mCopyMovieTask = null;
        }
        if (mMovieValidation != null) {
            mMovieValidation.cancel(true);
            mMovieValidation = null;
        }
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(null);
            mSeekBar = null;
        }
        if (video_player_view != null) {
            video_player_view.setBackgroundResource(0);
            video_player_view = null;
        }

        if (mVideoPath != null) {
            mVideoPath = null;
        }
        if (myHandler != null) {
            myHandler = null;
        }
        if (context != null) {
            context = null;
        }
        if (toolbar != null) {
            toolbar = null;
        }
        if (mPlayPause != null) {
            mPlayPause.setImageResource(android.R.color.transparent);
            mPlayPause = null;
        }
        if (mDuration != null) {
            mDuration = null;
        }
        if (mCurrentDuration != null) {
            mCurrentDuration = null;
        }
        if (mThumbnailImageView != null) {
            mThumbnailImageView.setImageResource(android.R.color.transparent);
            mThumbnailImageView = null;
        }
        if (mBitmap != null) {
            if (!mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            mBitmap = null;
        }
        if (UpdateVideoTime != null) {
            UpdateVideoTime = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // stopPlayback releases the player; onResume's resume() call opens the video again.
        video_player_view.stopPlayback();
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Returns the ID of the last matching row in title order, or 0 when nothing matches or the
     * query gives no cursor.
     */
    public static int getVideoIdFromMediaStore(String videoUri, Context context) {
        ContentResolver mContResolver = context.getContentResolver();
        Uri mUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor c = mContResolver.query(mUri, new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?",
                new String[]{videoUri}, MediaStore.Video.Media.TITLE + " ASC");
        int videoId = 0;
        if (c != null) {
            while (c.moveToNext()) {
                videoId = Integer.parseInt(c.getString(c.getColumnIndex(MediaStore.Video.VideoColumns._ID)));
            }
            c.close();
        }
        return videoId;
    }

    /**
     * Milliseconds, captured in onPause and reset in onCreate.
     */
    int mResumePosition;

    /**
     * First runs any share deferred while a copy finished in the background. It then reopens the
     * video, seeks to the saved position and leaves it paused with the thumbnail showing, and
     * hides the watermark when an entitlement exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mAppInBackground = false;
        if (mValidationProgressLayout != null) {
            mValidationProgressLayout.setVisibility(View.GONE);
        }

        if (mIsSavingComplete) {
            if (mResolveInfo != null) {
                if (mResolveInfo.activityInfo != null) {
                    startSharingVideo(mResolveInfo, mVizmatoVideoPath);
                }
            }
            mIsSavingComplete = false;
        }


        mThumbnailImageView.setVisibility(View.VISIBLE);
        mProgressbar.setVisibility(View.INVISIBLE);
        mThumbnailImageView.invalidate();

        video_player_view.resume();
        video_player_view.seekTo(mResumePosition);
        if (mPlayPause != null) {
            mPlayPause.setSelected(true);
            video_player_view.pause();
            mVideoPlayerStatus = false;
            mPlayPause.setVisibility(View.VISIBLE);

        }

        if (GateKeepClass.getInstance(this).isOneTimeWaterMarkPurchased() || GateKeepClass.getInstance(this).shouldRemoveWaterMark()) {
            mWaterMarkCloseImage.setVisibility(View.GONE);
            mWaterMarkImage.setVisibility(View.GONE);
        }
    }

    /**
     * Handles back in priority order: an open store popup is dismissed, a running converter is
     * stopped, and only then does the discard prompt or return home follow.
     */
    @Override
    public void onBackPressed() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(4);
            mSeekBar.setElevation(6);
        }
        if (mStorePopUpFragment.isAdded()) {
            mStorePopUpFragment.dismissPopUp();
        } else if (mMediaConverterFragment != null && mMediaConverterFragment.isAdded()) {
            mMediaConverterFragment.stop();
        } else {

            if (!isVideoSaved) {
                showVideoDiscardAlert(R.string.discard_recorded_video_text, R.string.yes, R.string.no);
            } else {
                backToHome();
            }
        }
    }

    /**
     * Rebuilds the shared timeline with the current video as its only segment and sorts the
     * validity codes into the invalid-clip lists. onPostExecute either continues to loadMovies or
     * shows an error.
     */
    private class MovieValidation extends AsyncTask<String, Void, Boolean> {
        /**
         * Set only by code 3, and selects the video-specific error toast over the generic movie
         * one.
         */
        private boolean mInvalidVideo = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            try {
                Timeline mTimeline = AADazzleApplication.getMovie();
                mTimeline.reset();
                mTimeline.setVisible(true);
                mTimeline.segmentCount();
                boolean visible = true;
                try {

                    String path = mVideoPath;
                    long duration = EffectsPlayer.getVideoDuration(path);
                    Log.d("invalid", "Validation: " + path);
                    Clip clip = new Clip(path, duration);
                    ArrayList<String> sTags = new ArrayList<String>();
                    sTags.add("My Videos");
                    mTimeline.tags = sTags;
                    mTimeline.insertSegment(clip, 0);
                    List<Integer> results = EffectsPlayer.checkFileValidity(path, AADazzleApplication.getUnSupportedFeatures());
                    Boolean isConversionRequired = false;
                    // 0 and 3 reject the clip, and 3 also marks it as a bad video; 1 marks video
                    // conversion; 5 hides the timeline but keeps it usable; 4 rejects it and stops
                    // the scan. Other codes are ignored. For example, [1] keeps the clip, and the
                    // balancing below then makes audio [false] and video [true], queuing one
                    // conversion.
                    for (int result : results) {
                        if (result == 0) {
                            MediaConverterFragment.getValidationErrorString(result);
                            visible = false;
                        } else if (result == 1) {
                            Log.d("invalid", "Validation:conversion" + path);
                            isConversionRequired = true;
                            invalidVideo.add(true);
                        } else if (result == 5) {
                            mTimeline.setVisible(false);
                            visible = true;
                        } else if (result == 3) {
                            mInvalidVideo = true;
                            MediaConverterFragment.getValidationErrorString(result);
                            visible = false;
                        } else if (result == 4) {
                            MediaConverterFragment.getValidationErrorString(result);
                            visible = false;
                            break;
                        }
                    }
                    // A rejected clip is taken back out of the timeline, and the library count
                    // drops by one.
                    if (!visible) {
                        Log.d("invalid", "validateMovie: " + path);
                        mTimeline.removeSegment(0);
                        AADazzleApplication.setLibraryCount(AADazzleApplication.getLibraryCount() - 1);
                    }
                    // Pads the shorter flag list by one so both stay index-aligned with
                    // invalidClips when the converter reads them.
                    if (invalidAudio.size() > invalidVideo.size())
                        invalidVideo.add(false);
                    else if (invalidAudio.size() < invalidVideo.size())
                        invalidAudio.add(false);
                    if (isConversionRequired)
                        invalidClips.add(path);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                if (mTimeline.getDuration() <= 0) {
                    Toast.makeText(IntermediatePlayer.this, getString(R.string.toast_cant_play_this_file), Toast.LENGTH_SHORT).show();
                }
                return visible;
            } catch (Exception e) {
                return false;
            }


        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // True leads into conversion or editing; false resets the library count and shows a
            // toast chosen by mInvalidVideo.
            if (aBoolean) {
                loadMovies();
            } else {
                AADazzleApplication.setLibraryCount(0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mInvalidVideo) {
                                DialogUtils.showToast(IntermediatePlayer.this, R.string.error_load_video);
                            } else {
                                DialogUtils.showToast(IntermediatePlayer.this, R.string.error_load_movie);
                            }
                        } catch (Exception ignored) {

                        }
                    }
                });
            }

        }
    }

    /**
     * Reads duration and position, updates the bar and the time text, and reposts itself after 10
     * ms. Any exception, for example after onDestroy nulls the views, skips the repost and ends
     * the loop.
     */
    private Runnable UpdateVideoTime = new Runnable() {
        @Override
        public void run() {
            try {
                long totalDuration = video_player_view.getDuration();
                long currentDuration = video_player_view.getCurrentPosition();
                int progressPercentage = getProgressPercentage(currentDuration, totalDuration);
                mSeekBar.setProgress(progressPercentage);
                mSeekBar.setProgress(progressPercentage);
                mCurrentDuration.setText(GlitchStarUtils.formatDurationRounded(currentDuration));
                myHandler.postDelayed(this, 10);
            } catch (Exception exc) {

            }

        }
    };

    /**
     * Stops the loop so it does not fight the user's drag on the thumb.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        myHandler.removeCallbacks(UpdateVideoTime);
    }

    /**
     * Converts the released percentage to a position, seeks there, and restarts the loop; the
     * earlier removal keeps only one loop running.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        myHandler.removeCallbacks(UpdateVideoTime);
        int totalDuration = video_player_view.getDuration();
        int currentPosition = progressToTimer(seekBar.getProgress(), totalDuration);
        video_player_view.seekTo(currentPosition);
        updateProgressBar();
    }

    /**
     * Lets the store helper obtain this activity as its context.
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Truncates to a whole percent, for example 2500 of 10000 ms gives 25. A zero duration with a
     * zero position gives NaN, and intValue turns that into 0.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;

        long currentSeconds = (int) (currentDuration);
        long totalSeconds = (int) (totalDuration);

        percentage = (((double) currentSeconds / totalSeconds) * 100);

        return percentage.intValue();
    }

    /**
     * Schedules one more loop chain, so callers remove pending callbacks first or two loops will
     * run.
     */
    public void updateProgressBar() {
        myHandler.postDelayed(UpdateVideoTime, 10);
    }

    /**
     * Works in whole seconds, so the result is truncated twice: 50% of 9500 ms gives 9 s, then 4.5
     * becomes 4, which returns 4000 ms.
     */
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);
        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    /**
     * Position changes are applied only on release in onStopTrackingTouch, not while dragging.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Interpolates linearly between two numbers as floats, for example from 0 to 10 at fraction
     * 0.3 gives 3.0.
     */
    class TestEvaluator implements TypeEvaluator<Number> {

        @Override
        public Number evaluate(float fraction, Number startValue, Number endValue) {
            float startFloat = startValue.floatValue();
            return startFloat + fraction * (endValue.floatValue() - startFloat);
        }
    }

}
