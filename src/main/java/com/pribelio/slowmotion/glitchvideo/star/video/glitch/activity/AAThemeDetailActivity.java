/*
 * Shows a preview of one slideshow theme passed in through the launching intent and lets the user
 * play it or pick it. onCreate reads the theme, builds the toolbar and views, and starts loading
 * the preview video. Once the video is prepared it starts playing on its own. From then on, taps
 * on the overlay toggle play and pause, and a 30 ms handler loop keeps the seek bar and time label
 * in step with playback. Picking the theme returns it to the caller as the activity result, unless
 * its resources are not on disk and there is no network. A service is bound from onStart to
 * onStop.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.obnevex.cinema.moviesettings.VZTheme;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ThumbnailLoader;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ThumbnailLoader2;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.VZMovieMakerService;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DurationTextUpdater;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.StateDrawables;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.ThemeNames;

import java.io.File;
import java.util.Locale;

public class AAThemeDetailActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, ThumbnailLoader2.OnThumbnailListener {

    private static final String TAG = "DZThemeDetailActivity";
    private static final boolean VERBOSE = false;


    /**
     * Overwritten in validateIntent with the theme's own title when the theme extra is present;
     * the select button stores this value in the application.
     */
    private String mThemeTitle = "";
    private String mVideoPath = null;
    private Context context;

    /**
     * Bound to the main looper, so UpdateVideoTime and its reposts always run on the UI thread.
     * This is why the VideoView can be read from it directly.
     */
    private Handler myHandler = new Handler(Looper.getMainLooper());
    private Toolbar mToolbar;
    private FrameLayout mProgressLayout;
    private VideoView mThemeIntroVideoView;
    private TextView mThemeDescription;
    private ImageView mThemeImageView;
    private FrameLayout mTouchOverlay;
    private TextView mThemeIntroVideoDuration;
    private AppCompatSeekBar mSeekBar;
    private TextView mToolbarThemeName;
    private ImageButton mPlaybackButton;
    private Bitmap mBitmap;
    /**
     * True while this code believes the video is playing. togglePlayback branches on it, and
     * completion, configuration change and onResume reset it to false.
     */
    private boolean mVideoPlayerStatus = false;
    int videoPrepared = 0;
    private DurationTextUpdater mVideoTimeUpdater;

    private VZTheme mSlideshowTheme;
    private ThumbnailLoader mThumbnailManager;
    VZMovieMakerService mService;
    private boolean mBound = false;
    String mVideoDuration;
    private boolean mEntryTransition = false;
    /**
     * Requests one automatic togglePlayback when the video is first prepared. It also keeps the
     * play button hidden until then; onPrepared clears it.
     */
    private boolean mStartOnInit = false;

    /**
     * Playback position in milliseconds, saved in onPause and sought back to in onResume.
     */
    int mResumePosition;
    /**
     * Set true by startPlayer. While it is still false, togglePlayback delays the first start by
     * one second instead of starting at once.
     */
    boolean playerStatus;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Lets startPlayer's one-time setup run exactly once; startPlayer clears it again.
        mEntryTransition = true;
        mResumePosition = 0;


        boolean isPortLayout = getResources().getBoolean(R.bool.isPortLayout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        mStartOnInit = true;
        // Must exist before validateIntent, which uses it to load the thumbnail bitmap.
        mThumbnailManager = new ThumbnailLoader(this);

        // Runs before the layout is inflated, so mBitmap and mSlideshowTheme are already set when
        // the views below are built and the video path is read.
        validateIntent();

        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.toolbar_color_preview));
        }
        setContentView(R.layout.activity_dztheme_detail);

        mProgressLayout = (FrameLayout) findViewById(R.id.progress_bar_layout);


        mThemeImageView = (ImageView) findViewById(R.id.dummyImage);
        mThemeImageView.setVisibility(View.VISIBLE);
        // mBitmap stays null when validateIntent failed or no thumbnail was returned. The image
        // view then keeps whatever the layout gives it.
        if (mBitmap != null) {
            mThemeImageView.setImageBitmap(mBitmap);
        }

        mThemeIntroVideoView = (VideoView) findViewById(R.id.theme_intro_videoview);
        mThemeIntroVideoView.setBackgroundColor(Color.BLACK);
        mThemeIntroVideoView.setVisibility(View.INVISIBLE);

        mThemeIntroVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The positive action of the dialog does nothing, so the dialog only informs.
                // Returning true marks the error as handled, so MediaPlayer will not go on to call
                // the completion listener.
                DialogUtils.showMessageWithAction(AAThemeDetailActivity.this.context, getString(R.string.android_player_error), new DialogUtils.PositiveClickListener() {
                    @Override
                    public void onPositiveClicked() {

                    }
                });
                return true;
            }
        });

        initToolbar();
        // In a layout without the portrait flag, the action bar is hidden from the start;
        // onConfigurationChanged repeats the same switch later.
        if (!isPortLayout) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        }
        setupViews();

        // Read only after setupViews, and must come before startPlayer, which parses this path
        // into the video URI.
        mVideoPath = mSlideshowTheme.getVideoPreviewURL();

        startPlayer();
        updateThemeTitle();
        GlitchStarUtils.countImageFiles(AADazzleApplication.getSelectedMedias());
    }

    /**
     * Gives the toolbar a back arrow with the theme name shown in a custom TextView. The bar's own
     * title is turned off so the two do not overlap; the back arrow finishes via backToHome.
     */
    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.theme_detail_toolbar);

        mToolbarThemeName = (TextView) findViewById(R.id.theme_detail_toolbar_theme_name);
        mToolbarThemeName.setText(R.string.select_theme_text);
        mToolbarThemeName.setTypeface(AADazzleApplication.getLibraryTypeface());
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        mToolbar.setNavigationIcon(R.drawable.back_button);
        if (mToolbar.getNavigationIcon() != null) {
            // Auto-mirroring flips the back arrow in right-to-left locales.
            mToolbar.getNavigationIcon().setAutoMirrored(true);
        }

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToHome();
            }
        });

    }

    private void setupViews() {
        mThemeIntroVideoView = (VideoView) findViewById(R.id.theme_intro_videoview);
        mTouchOverlay = (FrameLayout) findViewById(R.id.touchoverlay_preview);
        // Android only calls a touch listener on an enabled view, so taps do nothing until
        // togglePlayback first enables the overlay.
        mTouchOverlay.setEnabled(false);

        mThemeIntroVideoDuration = (TextView) findViewById(R.id.theme_intro_duration);

        mThemeIntroVideoDuration.setTypeface(AADazzleApplication.getLibraryTypeface());
        // The updater holds the duration TextView; updateCurrentVideoDuration feeds it the current
        // second and then runs it.
        mVideoTimeUpdater = new DurationTextUpdater(mThemeIntroVideoDuration);

        mThemeDescription = (TextView) findViewById(R.id.theme_description);

        mThemeDescription.setTypeface(AADazzleApplication.getLibraryTypeface());
        setThemeDescription();
        mSeekBar = (AppCompatSeekBar) findViewById(R.id.theme_preview_seekbar);
        mSeekBar.setVisibility(View.VISIBLE);
        mSeekBar.setPadding(0, 0, 0, 0);
        mSeekBar.setProgress(0);
        mSeekBar.setOnSeekBarChangeListener(this);


        Button btnSelect = (Button) findViewById(R.id.btnSelectTheme);
        mPlaybackButton = (ImageButton) findViewById(R.id.theme_preview_play_pause);
        mPlaybackButton.setImageDrawable(StateDrawables.createStateDrawable(this, R.drawable.pause_button, R.drawable.pause_button, R.drawable.play_button));
        // In this class a selected button goes with the paused state; every path that pauses or
        // stops playback sets it to true.
        mPlaybackButton.setSelected(true);

        // While auto-start is pending, the button stays hidden so it does not flash before
        // onPrepared starts playback.
        if (mStartOnInit) {
            mPlaybackButton.setVisibility(View.INVISIBLE);
        } else {
            mPlaybackButton.setVisibility(View.VISIBLE);
        }


        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the seek bar loop and drops any delayed start still posted, before the
                // video is stopped and the activity possibly finishes.
                removeUpdateVideoTimeCallback();

                mThemeImageView.setVisibility(View.VISIBLE);
                mThemeIntroVideoView.setVisibility(View.GONE);
                mThemeIntroVideoView.stopPlayback();
                AADazzleApplication.setmSlideshowTheme(mThemeTitle);
                GlitchStarUtils.countImageFiles(AADazzleApplication.getSelectedMedias());
                // A theme counts as usable offline only when its resource folder is present. With
                // neither the folder nor a network, the user gets a dialog offering Wi-Fi settings
                // and the activity stays open.
                if (!isThemeDownloaded(mSlideshowTheme) && !GlitchStarUtils.isNetworkConnected(AAThemeDetailActivity.this)) {

                    DialogUtils.showNetworkAlertDialog(AAThemeDetailActivity.this,
                            R.string.network_error, R.string.slideshow_network_alert,
                            R.string.network_settings, R.string.no_thanks,
                            new DialogUtils.PositiveClickListener() {
                                @Override
                                public void onPositiveClicked() {
                                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                }
                            }, null, null);

                } else {
                    Intent returnIntent = new Intent();
                    // The caller receives the theme twice: its title as the result data Uri, and
                    // the parcelable theme under the "Theme" extra.
                    returnIntent.setData(Uri.parse(mSlideshowTheme.getTitle()));
                    returnIntent.putExtra("Theme", mSlideshowTheme);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                }

            }
        });
        // Starts the 30 ms progress loop. Its first run may come before the video is prepared, and
        // any exception inside the runnable is swallowed.
        myHandler.postDelayed(UpdateVideoTime, 30);
        mThemeIntroVideoView.setBackgroundColor(Color.BLACK);
        mThemeIntroVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mVideoPlayerStatus = false;
                // Rewinds to the start and shows the thumbnail again, so the next tap replays from
                // zero with the button in its paused state.
                mThemeIntroVideoView.seekTo(0);

                mPlaybackButton.setSelected(true);
                mPlaybackButton.setVisibility(View.VISIBLE);

                mThemeImageView.setVisibility(View.VISIBLE);
                mThemeIntroVideoView.setBackgroundColor(Color.TRANSPARENT);
            }
        });


        mTouchOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                togglePlayback();
                // Returning false leaves the touch event unconsumed.
                return false;
            }
        });

    }

    private void setThemeDescription() {
        // A String switch throws NullPointerException if getIdentifier returns null. Any
        // identifier not listed falls back to the default description.
        switch (mSlideshowTheme.getIdentifier()) {
            case "Happy":
                mThemeDescription.setText(R.string.happy_theme_description);
                break;
            case "Basic":
                mThemeDescription.setText(R.string.basic_theme_description);
                break;
            case "Romance":
                mThemeDescription.setText(R.string.romance_theme_description);
                break;
            case "Party":
                mThemeDescription.setText(R.string.party_theme_description);
                break;
            case "Holiday":
                mThemeDescription.setText(R.string.holiday_theme_description);
                break;

            default:
                mThemeDescription.setText(R.string.default_description);
                break;
        }
    }

    private boolean isThemeDownloaded(VZTheme theme) {
        File themeFolder = new File(GlitchStarUtils.slideshowResourcesDir + File.separator + theme.getTitle());
        // More than one entry is required, so a folder holding a single file or subfolder still
        // counts as not downloaded; list() is only called after the directory check.
        if (themeFolder.exists() && themeFolder.isDirectory() && themeFolder.list().length > 1) {
            return true;
        }
        return false;
    }

    /**
     * Flips between play and pause according to mVideoPlayerStatus. It always swaps the thumbnail
     * for the video first, and enables the overlay so later taps reach it.
     */
    private void togglePlayback() {
        mTouchOverlay.setEnabled(true);
        mThemeImageView.setVisibility(View.GONE);
        mThemeIntroVideoView.setVisibility(View.VISIBLE);
        mThemeIntroVideoView.setBackgroundColor(Color.TRANSPARENT);
        if (mVideoPlayerStatus) {
            // When the state says playing but the button is already selected, nothing is paused
            // and only the visibility changes above take effect.
            if (!mPlaybackButton.isSelected()) {
                mPlaybackButton.setSelected(true);
                mThemeIntroVideoView.pause();
                mVideoPlayerStatus = false;
                mPlaybackButton.setVisibility(View.VISIBLE);
                mPlaybackButton.setAlpha(0.5f);
                // The play button grows from scale 0 to 1 and fades from 0.5 to full alpha over
                // 300 ms, and stays visible while paused.
                mPlaybackButton.setScaleX(0.0f);
                mPlaybackButton.setScaleY(0.0f);
                mPlaybackButton.animate()
                        .alpha(1)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setDuration(300)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                            }
                        })
                        .start();
            }
        } else {
            mThemeImageView.setVisibility(View.INVISIBLE);
            // The first start is delayed by 1000 ms on a new Handler, not myHandler, so
            // removeUpdateVideoTimeCallback does not cancel it. The null check guards against
            // onDestroy having cleared the view in the meantime.
            if (!playerStatus) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mThemeIntroVideoView != null) {
                            mThemeIntroVideoView.start();
                            mProgressLayout.setVisibility(View.GONE);
                        }
                        playerStatus = true;
                    }
                }, 1000);
            } else {
                mThemeImageView.setVisibility(View.INVISIBLE);
                mThemeIntroVideoView.start();
                mProgressLayout.setVisibility(View.GONE);
            }
            mThemeIntroVideoView.setBackgroundColor(Color.TRANSPARENT);
            mThemeIntroVideoView.setVisibility(View.VISIBLE);
            // Set at once, before any delayed start actually begins, so a second tap within that
            // second takes the pause branch.
            mVideoPlayerStatus = true;
            mPlaybackButton.setSelected(false);
            mPlaybackButton.setVisibility(View.VISIBLE);
            mPlaybackButton.setAlpha(1.0f);
            mPlaybackButton.setScaleX(0.0f);
            mPlaybackButton.setScaleY(0.0f);
            // On start, the button grows to 1.5 times its size while fading to alpha 0. The end
            // action hides it and resets alpha and scale, so the next pause animation starts from
            // known values.
            mPlaybackButton.animate()
                    .alpha(0)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .scaleX(1.5f)
                    .scaleY(1.5f)
                    .setDuration(300)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            if (mPlaybackButton != null) {
                                mPlaybackButton.setVisibility(View.GONE);
                                mPlaybackButton.setAlpha(1.0f);
                                mPlaybackButton.setScaleX(1.0f);
                                mPlaybackButton.setScaleY(1.0f);
                            }
                        }
                    })
                    .start();
        }

    }

    @Override
    public void onBackPressed() {
        // Same teardown as the select button, but without a result, so the caller gets the default
        // cancelled result.
        removeUpdateVideoTimeCallback();
        mThemeImageView.setVisibility(View.VISIBLE);
        mThemeIntroVideoView.setVisibility(View.GONE);
        mThemeIntroVideoView.stopPlayback();
        finish();
        overridePendingTransition(R.anim.do_not_move, R.anim.activity_slide_out_down);
    }

    /**
     * Does its work only while mEntryTransition is set, which onCreate does once. It loads the URI
     * and registers the prepared listener that fills in the duration and, the first time, starts
     * playback.
     */
    private void startPlayer() {
        if (mEntryTransition) {
            mThemeImageView.setVisibility(View.VISIBLE);
            mThemeIntroVideoView.setVisibility(View.VISIBLE);
            Uri video = Uri.parse(mVideoPath);

            mThemeIntroVideoView.setVideoURI(video);
            mThemeIntroVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // videoPrepared is set to 1 here and is not read elsewhere in this class.
                    videoPrepared = 1;

                    mThemeIntroVideoView.setBackgroundColor(GlitchStarUtils.getColorCompat(context, R.color.transparent));
                    mVideoDuration = duration(mThemeIntroVideoView.getDuration());
                    mThemeIntroVideoDuration.setText(mVideoDuration);

                    // Runs togglePlayback once while mVideoPlayerStatus is false, so it takes the
                    // start branch; clearing the flag afterwards keeps later prepares from
                    // starting playback again.
                    if (mStartOnInit) {
                        togglePlayback();
                        mStartOnInit = false;
                    }
                }
            });
            // Set before the video is prepared, so the later togglePlayback from onPrepared starts
            // at once instead of through the one-second delay.
            playerStatus = true;
            mEntryTransition = false;
        }
    }

    /**
     * Builds mm:ss from milliseconds with integer division, so fractions of a second are dropped.
     * For example, 125430 ms gives 125 s, then 2 minutes and 5 seconds, formatted as "02:05".
     */
    private String duration(int mediaPlayerDuration) {
        int totalSeconds = mediaPlayerDuration / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds - (minutes * 60);
        return String.format(Locale.getDefault(), "%1$02d:%2$02d", minutes, seconds);
    }

    /**
     * Pauses playback and shows the button in its paused state. A portrait layout shows the action
     * bar and leaves fullscreen; otherwise the bar is hidden and the window goes fullscreen. Both
     * branches act only when an action bar exists.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mThemeIntroVideoView.setVisibility(View.VISIBLE);
        mThemeIntroVideoView.setBackgroundColor(GlitchStarUtils.getColorCompat(context, R.color.transparent));
        super.onConfigurationChanged(newConfig);
        boolean isPortLayout = getResources().getBoolean(R.bool.isPortLayout);
        mThemeIntroVideoView.pause();
        mVideoPlayerStatus = false;
        mPlaybackButton.setSelected(true);
        mPlaybackButton.setVisibility(View.VISIBLE);

        if (isPortLayout) {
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
     * Catches NullPointerException so a missing theme extra does not stop here. Fields reached
     * before the failure keep their values; for example, mThemeTitle then holds the "Theme" string
     * extra, which may be null.
     */
    private void validateIntent() {
        try {
            Intent intent = getIntent();
            mThemeTitle = intent.getStringExtra("Theme");
            mSlideshowTheme = intent.getParcelableExtra("key_theme");
            mBitmap = mThumbnailManager.getServerThumbnail(mSlideshowTheme.getThumbnailURL());
            mThemeTitle = mSlideshowTheme.getTitle();
        } catch (NullPointerException nullExcep) {
            nullExcep.printStackTrace();
        }
    }

    /**
     * Any exception is swallowed, leaving the "select theme" text that initToolbar set.
     */
    private void updateThemeTitle() {
        try {
            mToolbarThemeName.setText(ThemeNames.getThemeNameRes(mSlideshowTheme.getIdentifier()));

        } catch (Exception e) {

        }
    }

    private void backToHome() {
        removeUpdateVideoTimeCallback();

        // Re-requests portrait before finishing, the same orientation onCreate requested.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mThemeImageView.setVisibility(View.VISIBLE);
        mThemeIntroVideoView.setVisibility(View.INVISIBLE);
        finish();
        overridePendingTransition(R.anim.do_not_move, R.anim.activity_slide_out_down);
    }

    private void removeUpdateVideoTimeCallback() {
        try {
            // removeCallbacksAndMessages(null) clears every pending runnable and message on
            // myHandler, not only the progress loop; the try block makes the method a no-op on
            // failure.
            myHandler.removeCallbacks(UpdateVideoTime);
            myHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }
    }

    private void updateCurrentVideoDuration() {
        // Integer division of the position in milliseconds, so 4999 ms shows as 4 seconds.
        long timeSeconds = mThemeIntroVideoView.getCurrentPosition() / 1000;
        Log.i(TAG, "updateCurrentVideoDuration: " + timeSeconds);
        mVideoTimeUpdater.updateDuration(timeSeconds);
        // Called from the main-looper loop, so runOnUiThread runs the updater right away on the
        // current thread.
        runOnUiThread(mVideoTimeUpdater);
    }

    @Override
    public void onPause() {
        mThemeIntroVideoView.setBackgroundColor(Color.BLACK);
        mThemeIntroVideoView.pause();
        // Saved after pausing, so onResume can seek back to where the user left off.
        mResumePosition = mThemeIntroVideoView.getCurrentPosition();
        super.onPause();
    }

    @Override
    public void onDestroy() {

        // Tears down in a fixed order: listeners and views are released or cleared to transparent,
        // and the bitmap is recycled only if it was not already. Setting the fields to null means
        // later callbacks reaching them throw, and those exceptions are swallowed where try blocks
        // exist.
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(null);
            mSeekBar = null;
        }
        if (mThemeIntroVideoView != null) {
            mThemeIntroVideoView.setBackgroundResource(0);
            mThemeIntroVideoView = null;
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
        if (mToolbar != null) {
            mToolbar = null;
        }
        if (mPlaybackButton != null) {
            mPlaybackButton.setImageResource(android.R.color.transparent);
            mPlaybackButton = null;
        }
        if (mThemeIntroVideoDuration != null) {
            mThemeIntroVideoDuration = null;
        }
        if (mTouchOverlay != null) {
            mTouchOverlay = null;
        }
        if (mThemeImageView != null) {
            mThemeImageView.setImageResource(android.R.color.transparent);
            mThemeImageView = null;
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
        if (mVideoTimeUpdater != null) {
            mVideoTimeUpdater = null;

        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // resume() reopens the video after onStop called stopPlayback. It then seeks to the saved
        // position and pauses, so the user comes back to a paused frame rather than ongoing
        // playback.
        mThemeIntroVideoView.resume();
        mThemeIntroVideoView.seekTo(mResumePosition);
        if (mPlaybackButton != null) {
            mPlaybackButton.setSelected(true);
            mThemeIntroVideoView.pause();
            mVideoPlayerStatus = false;
        }

        // Matches setupViews: the button stays hidden while the first automatic start is still
        // pending.
        if (mStartOnInit) {
            if (mPlaybackButton != null) {
                mPlaybackButton.setVisibility(View.INVISIBLE);
            }
        } else {
            if (mPlaybackButton != null) {
                mPlaybackButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the loop so it does not overwrite the thumb position while the user is dragging.
        myHandler.removeCallbacks(UpdateVideoTime);
    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        myHandler.removeCallbacks(UpdateVideoTime);
        int totalDuration = mThemeIntroVideoView.getDuration();
        // Treats progress as a percentage of the duration, matching getProgressPercentage's 0 to
        // 100 output. For example, progress 25 of an 8000 ms video seeks to 2000 ms;
        // updateProgressBar then restarts the loop.
        int currentDuration = (int) (((float) seekBar.getProgress() / 100) * totalDuration);
        mThemeIntroVideoView.seekTo(currentDuration);
        updateProgressBar();
    }

    /**
     * Each run copies the playback position into the seek bar and time label, then reposts itself
     * 30 ms later. An exception skips the repost and silently ends the loop until
     * updateProgressBar or setupViews posts it again.
     */
    private Runnable UpdateVideoTime = new Runnable() {
        public void run() {
            try {

                long totalDuration = mThemeIntroVideoView.getDuration();
                long currentDuration = mThemeIntroVideoView.getCurrentPosition();
                int progress = getProgressPercentage(currentDuration, totalDuration);
                mSeekBar.setProgress(progress);
                updateCurrentVideoDuration();
                myHandler.postDelayed(this, 30);
            } catch (Exception e) {

            }
        }
    };

    public void updateProgressBar() {
        myHandler.postDelayed(UpdateVideoTime, 30);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Launches the service first, then binds. mBound is set without checking the bind result,
        // so onStop always tries to unbind after an onStart.
        VZMovieMakerService.launch(this);
        VZMovieMakerService.bind(this, mConnection);
        mBound = true;
    }

    @Override
    protected void onStop() {
        // Unbinds whenever onStart has bound the service.
        if (mBound) {
            mBound = false;
            unbindService(mConnection);
        }
        try {
            // onStop stops playback, which is why onResume calls resume() on the video view before
            // seeking.
            mThemeIntroVideoView.stopPlayback();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            VZMovieMakerService.MovieMakerBinder b = (VZMovieMakerService.MovieMakerBinder) binder;
            // The binder's service is fetched with this activity's TAG. The reference is cleared
            // when the connection drops.
            mService = b.getService(TAG);
        }

        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    /**
     * Puts the received thumbnail into the image view. Exceptions, such as a call arriving after
     * onDestroy has cleared the view, are swallowed.
     */
    @Override
    public void onThumbnailReceived(Bitmap thumbnail, String themeTitle, int positionInGrid) {
        try {
            mThemeImageView.setImageBitmap(thumbnail);

        } catch (Exception e) {

        }
    }

    /**
     * Despite the local names, both values stay in milliseconds, and the result is truncated
     * toward zero. For example, 3000 of 12000 gives 25. A zero total gives NaN for a zero
     * position, which becomes 0, and Infinity otherwise, which becomes Integer.MAX_VALUE.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage;
        long currentSeconds = (int) (currentDuration);
        long totalSeconds = (int) (totalDuration);
        percentage = (((double) currentSeconds) / totalSeconds) * 100;
        return percentage.intValue();
    }
}
