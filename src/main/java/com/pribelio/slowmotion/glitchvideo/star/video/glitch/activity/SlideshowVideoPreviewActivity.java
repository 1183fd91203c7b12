/*
 * Shows a preview of one video named in the launching intent, with a thumbnail, a tap-to-toggle
 * play/pause overlay, a progress seek bar and a duration label. onCreate reads the extras first,
 * then builds the toolbar and background and wires the VideoView. Playback starts right away on
 * older platforms or after recreation, and otherwise when the shared-element enter transition
 * ends. A main-looper Handler reposts UpdateVideoTime every DELAY ms to move the seek bar, and
 * seek-bar touches stop and restart that loop. onPause saves the playback position, onResume seeks
 * back to it, and backToHome leaves through the return transition.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.transition.Transition;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.EffectsPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DisplayUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.StateDrawables;

public class SlideshowVideoPreviewActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "SlideshowVideoPreviewActivity";
    private String mVideoPath = null;
    private Bitmap mBitmap;
    VideoView mVideoPlayer;
    AppCompatSeekBar mVideoSeekBar;
    String mDuration;
    TextView mVideoDuration;
    Toolbar mToolbar;
    /**
     * Playback position in milliseconds, captured in onPause, written to the saved state, read
     * back in onRestoreInstanceState and used as the seek target in onResume.
     */
    private int mResumePosition;
    private Context context;
    /**
     * Starts true so the first end of the enter transition starts playback; cleared after that
     * start and after a state restore, so later transition ends don't start the player again.
     */
    private boolean isEntryTransition;
    /**
     * Set once startPlayer has given the VideoView its URI; while it is false, togglePlayback
     * delays its start by one second.
     */
    boolean playerStatus;
    private static final boolean VERBOSE = true;
    private static final int FPS = 60;
    /**
     * 1000 / 60 is integer division, so the refresh period is 16 ms, slightly more than 60 updates
     * a second.
     */
    private static final long DELAY = (1000 / FPS);

    /**
     * Bound to the main looper so UpdateVideoTime may touch views; onDestroy clears all its
     * callbacks before nulling it.
     */
    private Handler myHandler = new Handler(Looper.getMainLooper());
    private ImageView mThumbnailImageView;
    /**
     * Whether the activity treats the video as playing; togglePlayback branches on it to choose
     * pause or play.
     */
    private boolean mVideoPlayerStatus = false;
    private ImageButton mPlayPause;
    private FrameLayout mTouchOverlay;
    /**
     * True when onCreate receives saved state, so setupViews starts the player at once instead of
     * waiting only for a transition.
     */
    private boolean mBackgroundLaunch = false;
    /**
     * Set by the mere presence of the is_slideshow_preview extra, whatever its value; it selects
     * the black fullscreen look, the close icon and the visible close button.
     */
    private boolean isSlideshowPreview = false;

    public SlideshowVideoPreviewActivity() {
        isEntryTransition = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before the views exist, then used once they do, to hide the action bar in the
        // non-portrait layout.
        boolean isPortLayout = getResources().getBoolean(R.bool.isPortLayout);
        // Extras are parsed before super.onCreate; a missing media_path leaves mVideoPath null and
        // the activity finishes right after setContentView.
        validateIntent();

        // Any non-null bundle marks a recreation; the bundle itself is not passed on, since
        // super.onCreate receives null.
        mBackgroundLaunch = savedInstanceState != null;

        super.onCreate(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);


            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.toolbar_color_preview));
        }
        setContentView(R.layout.activity_slideshow_video_preview);

        if (mVideoPath == null) {
            Toast.makeText(this, getString(R.string.toast_couldnt_read_video), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        context = this;
        mThumbnailImageView = findViewById(R.id.dummy_img);
        if (mBitmap != null)
            mThumbnailImageView.setImageBitmap(mBitmap);
        // Must run after mThumbnailImageView is assigned just above, since it may recolor it; it
        // also installs the toolbar.
        setBackgroundColorForSlideshowPreview();
        // May start the player now, but the prepared callback that touches mPlayPause and the seek
        // bar runs later on the main thread, after getInit below has assigned them.
        setupViews();
        if (!isPortLayout) {
            if (getSupportActionBar() != null)
                getSupportActionBar().hide();
        }

        // Also registers the completion listener and starts the UpdateVideoTime loop.
        getInit();
    }

    private void setupViews() {
        mVideoPlayer = findViewById(R.id.player_view);
        // Returning true marks the error as handled, so VideoView shows no dialog of its own and
        // skips its completion callback; the app dialog's positive button finishes the activity.
        mVideoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                DialogUtils.showPlayerErrorDialog(SlideshowVideoPreviewActivity.this, getString(R.string.android_player_error), new DialogUtils.PositiveClickListener() {
                    @Override
                    public void onPositiveClicked() {
                        finish();
                    }
                });
                return true;
            }
        });
        // Kept hidden until startPlayer, so only the thumbnail shows during the enter transition.
        mVideoPlayer.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // After recreation playback starts here as well as on the transition end;
            // isEntryTransition decides whether the listener adds a second start.
            if (mBackgroundLaunch)
                startPlayer();

            // starts the player once the shared element entry transition ends
            getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
                @Override public void onTransitionStart(Transition transition) {}

                @Override
                public void onTransitionEnd(Transition transition) {
                    try {
                        // The flag lets this listener start playback only once.
                        if (isEntryTransition) {
                            startPlayer();
                            isEntryTransition = false;
                        }
                    } catch (Exception e) {

                    }
                }

                @Override public void onTransitionCancel(Transition transition) {}

                @Override public void onTransitionPause(Transition transition) {}

                @Override public void onTransitionResume(Transition transition) {}
            });
        } else {
            startPlayer();
        }
    }

    private void setBackgroundColorForSlideshowPreview() {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.preview_parent);
        // Runs first so mToolbar exists and carries the back icon, which the slideshow case below
        // replaces with the close icon.
        setupToolBar();
        if (isSlideshowPreview) {
            relativeLayout.setBackgroundColor(getResources().getColor(R.color.color_black));
            mThumbnailImageView.setBackgroundColor(getResources().getColor(R.color.color_black));
            if (getSupportActionBar() != null) {
                // Fullscreen is applied only when an action bar exists, which setupToolBar has
                // just set from mToolbar.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getSupportActionBar().hide();
            }
            mToolbar.setNavigationIcon(R.drawable.close_active);
        }
    }

    private void startPlayer() {
        // mResumePosition is only logged here; the resume seek happens in onResume.
        Log.i(TAG, "startPlayer: " + mResumePosition);
        mVideoPlayer.setVisibility(View.VISIBLE);
        Uri uri = Uri.parse(mVideoPath);
        mVideoPlayer.setVideoURI(uri);
        // Playback begins 500 ms after preparation, posted on the seek bar's queue, hiding the
        // play button and thumbnail and unselecting the button. If onDestroy has already nulled
        // these fields, the NullPointerException is ignored.
        mVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.i(TAG, "onPrepared: ");
                mVideoSeekBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mPlayPause.setVisibility(View.INVISIBLE);
                            mThumbnailImageView.setVisibility(View.GONE);
                            mPlayPause.setSelected(false);
                            mVideoPlayer.start();
                        } catch (NullPointerException e) {

                        }
                    }
                }, 500);
            }
        });
        mVideoPlayer.setVisibility(View.VISIBLE);
        // Both flags are set before preparation finishes, so togglePlayback treats the video as
        // playing from here on.
        playerStatus = true;
        mVideoPlayerStatus = true;


    }

    private void setupToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_slideshow_movie_preview);
        setSupportActionBar(mToolbar);
        try {
            // A missing action bar throws here and is ignored, leaving the title setting
            // unchanged.
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        } catch (NullPointerException ne) {

        }
        mToolbar.setNavigationIcon(R.drawable.back_button);
        if (mToolbar.getNavigationIcon() != null) {
            // Auto-mirroring flips the back arrow in right-to-left layouts.
            mToolbar.getNavigationIcon().setAutoMirrored(true);
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToHome();
            }
        });
    }

    private void backToHome() {
        // Stops the progress loop before leaving so it no longer polls the player.
        myHandler.removeCallbacks(UpdateVideoTime);
        // Portrait is forced only when DisplayUtils.isOreoOrLater() returns false.
        if (!DisplayUtils.isOreoOrLater())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Shows the still frame instead of the video surface while the return transition runs.
        mThumbnailImageView.setVisibility(View.VISIBLE);
        mVideoPlayer.setVisibility(View.GONE);
        supportFinishAfterTransition();
    }

    private void validateIntent() {
        Bundle data = getIntent().getExtras();
        if (data != null) {
            mVideoPath = data.getString("media_path");
            String mId = data.getString("media_id");
            mDuration = data.getString("media_duration");
            // Without media_duration, the length comes from EffectsPlayer.getVideoDuration divided
            // by 1000 and passed to formatDurationRounded.
            if (mDuration == null) {
                mDuration = GlitchStarUtils.formatDurationRounded(EffectsPlayer.getVideoDuration(mVideoPath) / 1000);
            }
            // A stored thumbnail is tried first by id; when that yields null, frame 0 is extracted
            // from the file.
            if (mId != null)
                mBitmap = GlitchStarUtils.loadThumbnail(mId);
            if (mBitmap == null)
                mBitmap = GlitchStarUtils.extractFrame(mVideoPath, 0);
            // movie_duration, when present, wins over both earlier values because it is applied
            // last, and it goes to the formatter without division.
            if (data.containsKey("movie_duration"))
                mDuration = GlitchStarUtils.formatDurationRounded(data.getInt("movie_duration"));
            isSlideshowPreview = data.containsKey("is_slideshow_preview");
        }
    }

    private void getInit() {
        mTouchOverlay = (FrameLayout) findViewById(R.id.touchoverlay_preview);
        mPlayPause = (ImageButton) findViewById(R.id.play_pause);
        ImageButton mClose = (ImageButton) findViewById(R.id.btnClose);
        // The close button shows only in the slideshow preview; elsewhere the toolbar navigation
        // icon exits.
        if (!isSlideshowPreview)
            mClose.setVisibility(View.GONE);
        else
            mClose.setVisibility(View.VISIBLE);

        mVideoDuration = (TextView) findViewById(R.id.video_duration);
        mVideoDuration.setTypeface(AADazzleApplication.getLibraryTypeface());
        mVideoDuration.setText(mDuration);
        // Button to pause/start the video playback.
        mPlayPause.setImageDrawable(
                StateDrawables.createStateDrawable(
                        this,
                        R.drawable.pause_button,
                        R.drawable.pause_button,
                        R.drawable.play_button));
        // Default state of the button is Pause
        mPlayPause.setSelected(true);
        // Hidden at first; pause, completion or a configuration change shows it.
        mPlayPause.setVisibility(View.GONE);
        // Default progress is 0 (at the beginning).
        // Position of the progress bar to 0,0. Needed to handle the touch event.
        mVideoSeekBar = (AppCompatSeekBar) findViewById(R.id.progres_seekbar);
        mVideoSeekBar.setVisibility(View.VISIBLE);
        // Zero padding lines the bar up with the view edges so touch positions map to progress.
        mVideoSeekBar.setPadding(0, 0, 0, 0);
        mVideoSeekBar.setProgress(0);
        // Updating Progressbar
        mVideoSeekBar.setOnSeekBarChangeListener(this);

        // The loop starts 10 ms after setup, even before playback, then reposts itself every DELAY
        // ms.
        myHandler.postDelayed(UpdateVideoTime, 10);
        // On completion the video rewinds to 0, the play button and thumbnail return, and the
        // status is cleared so the next tap plays from the start.
        mVideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (VERBOSE) Log.v(TAG, "onCompletion");
                mVideoPlayerStatus = false;
                mVideoPlayer.seekTo(0);
                mPlayPause.setSelected(true);

                mPlayPause.setVisibility(View.VISIBLE);
                mThumbnailImageView.setVisibility(View.VISIBLE);

            }
        });

        // Every touch event delivered here toggles playback; returning false leaves the event
        // unconsumed.
        mTouchOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                togglePlayback();
                return false;
            }
        });

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToHome();
            }
        });
    }

    private void togglePlayback() {
        mThumbnailImageView.setVisibility(View.INVISIBLE);
        mVideoPlayer.setVisibility(View.VISIBLE);
        // Pauses only when the video is flagged as playing and the button is unselected. After
        // onResume the flag is true with the button selected, so a tap then reaches neither pause
        // nor play.
        if (mVideoPlayerStatus) {
            if (!mPlayPause.isSelected()) {
                if (VERBOSE) Log.v(TAG, "Try Pause");
                mPlayPause.setSelected(true);
                mVideoPlayer.pause();
                mVideoPlayerStatus = false;
                mPlayPause.setVisibility(View.VISIBLE);
                // The button pops in from scale 0 and half alpha to full size over 300 ms and
                // stays visible.
                mPlayPause.setAlpha(0.5f);
                mPlayPause.setScaleX(0);
                mPlayPause.setScaleY(0);
                mPlayPause.animate()
                        .alpha(1.0f)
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
            if (VERBOSE) Log.v(TAG, "Try Play");
            mThumbnailImageView.setVisibility(View.INVISIBLE);
            // Before startPlayer has run, the start is posted one second later on a Handler bound
            // to the calling thread's looper; the runnable checks for a null player.
            if (!playerStatus) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mVideoPlayer != null)
                            mVideoPlayer.start();
                        playerStatus = true;
                    }
                }, 1000);
            } else {
                mThumbnailImageView.setVisibility(View.INVISIBLE);
                mVideoPlayer.start();
            }

            mVideoPlayer.setVisibility(View.VISIBLE);
            mVideoPlayerStatus = true;

            mPlayPause.setSelected(false);
            mPlayPause.setVisibility(View.VISIBLE);
            mPlayPause.setAlpha(1.0f);
            mPlayPause.setScaleX(0);
            mPlayPause.setScaleY(0);
            // The button grows from 0 to 1.5 while fading out, and the end action hides it and
            // resets size and alpha for the next show.
            mPlayPause.animate()
                    .alpha(0.0f)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .scaleX(1.5f)
                    .scaleY(1.5f)
                    .setDuration(300)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            if (mPlayPause != null) {
                                mPlayPause.setVisibility(View.GONE);
                                mPlayPause.setAlpha(1.0f);
                                mPlayPause.setScaleX(1.0f);
                                mPlayPause.setScaleY(1.0f);
                            }
                        }
                    })
                    .start();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged: ");
        mVideoPlayer.setVisibility(View.VISIBLE);
        super.onConfigurationChanged(newConfig);

        // Read after super so the resource reflects the new configuration.
        boolean isPortLayout = getResources().getBoolean(R.bool.isPortLayout);

        // Any configuration change pauses playback and shows the play button and thumbnail, so the
        // user restarts it.
        mVideoPlayer.pause();

        mVideoPlayerStatus = false;
        mPlayPause.setSelected(true);
        mPlayPause.setVisibility(View.VISIBLE);
        mThumbnailImageView.setVisibility(View.VISIBLE);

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


    @Override
    public void onDestroy() {
        // Clears the loop and all other posts on myHandler before the fields it reads are nulled;
        // posts on the seek bar's queue or the Handler in togglePlayback are separate and guard
        // against nulls themselves.
        myHandler.removeCallbacks(UpdateVideoTime);
        myHandler.removeCallbacksAndMessages(null);
        if (mVideoSeekBar != null) {
            mVideoSeekBar.setOnSeekBarChangeListener(null);
            mVideoSeekBar = null;
        }
        if (mVideoPlayer != null) {
            mVideoPlayer.setBackgroundResource(0);
            mVideoPlayer = null;
        }
        if (mThumbnailImageView != null) {
            // The image view drops its reference before the bitmap it shows is recycled below.
            mThumbnailImageView.setImageResource(android.R.color.transparent);
            mThumbnailImageView = null;
        }

        if (mBitmap != null) {
            if (!mBitmap.isRecycled())
                mBitmap.recycle();
            mBitmap = null;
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

        if (mTouchOverlay != null) {
            mTouchOverlay = null;
        }
        if (mPlayPause != null) {
            mPlayPause.setImageResource(android.R.color.transparent);
            mPlayPause = null;
        }
        if (mVideoDuration != null) {
            mVideoDuration = null;
        }
        if (UpdateVideoTime != null) {
            UpdateVideoTime = null;
        }

        Log.i(TAG, "on destroy");
        super.onDestroy();

    }

    @Override
    protected void onStop() {
        // Releases the media player; onResume reopens it through resume().
        mVideoPlayer.stopPlayback();

        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // onCreate treats any non-null bundle as a relaunch; the position saved next is what
        // onRestoreInstanceState reads back.
        outState.putBoolean("background_launch", true);

        outState.putInt("video_start_position", mResumePosition);
        Log.i(TAG, "onSaveInstanceState: " + mResumePosition);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mResumePosition = savedInstanceState.getInt("video_start_position");
        // Hides the thumbnail for the restored session and clears isEntryTransition so a later
        // transition end doesn't restart playback.
        mThumbnailImageView.setVisibility(View.GONE);
        isEntryTransition = false;
        Log.i(TAG, "onRestoreInstanceState: " + mResumePosition);
    }

    @Override
    protected void onPause() {
        mVideoPlayer.pause();
        // The position is read before stopPlayback, which releases the player and its position.
        mResumePosition = mVideoPlayer.getCurrentPosition();
        Log.i(TAG, "onPause: " + mResumePosition);

        mVideoPlayer.stopPlayback();

        super.onPause();

    }

    @Override
    protected void onResume() {
        Log.d("restart", "onFragmentResume: ");
        Log.i(TAG, "onResume: " + mResumePosition);
        super.onResume();
        mThumbnailImageView.setVisibility(View.VISIBLE);
        // seekTo before resume() sets the position to apply once the reopened player is prepared.
        // The prepared listener from startPlayer stays registered, so its delayed start can run
        // again after the reopen.
        mVideoPlayer.seekTo(mResumePosition);
        mVideoPlayer.resume();
        if (mPlayPause != null) {
            mPlayPause.setSelected(true);
            mVideoPlayer.pause();
            mVideoPlayerStatus = true;
            mPlayPause.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onBackPressed() {
        backToHome();
    }

    private Runnable UpdateVideoTime = new Runnable() {
        @Override
        public void run() {

            // Both values are in milliseconds; the loop keeps reposting until removeCallbacks
            // stops it.
            long totalDuration = mVideoPlayer.getDuration();
            long currentDuration = mVideoPlayer.getCurrentPosition();

            // Updating progress bar
            int progress = getProgressPercentage(currentDuration, totalDuration);
            // Progress is a 0–100 percentage, matching the division by 100 in onStopTrackingTouch.
            mVideoSeekBar.setProgress(progress);

            // Running this again after DELAY milliseconds
            myHandler.postDelayed(this, DELAY);
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        myHandler.removeCallbacks(UpdateVideoTime);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Drops any pending post so the one from updateProgressBar below is the only one.
        myHandler.removeCallbacks(UpdateVideoTime);

        mThumbnailImageView.setVisibility(View.INVISIBLE);
        // Maps percentage to milliseconds: progress 25 of an 8000 ms video gives 0.25 × 8000 =
        // 2000.
        int currentPosition = (int) ((seekBar.getProgress() / 100.0f) * mVideoPlayer
                .getDuration());

        mVideoPlayer.seekTo(currentPosition);

        // update timer progress again
        updateProgressBar();
    }

    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
        // Restarts the loop after one DELAY.
        myHandler.postDelayed(UpdateVideoTime, DELAY);

    }

    /**
     * Function to get Progress percentage
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {

        double percentage = (double) 0;

        // Truncating cast to int; the variables hold milliseconds despite their names.
        long currentSeconds = (int) (currentDuration);
        long totalSeconds = (int) (totalDuration);

        // calculating percentage
        percentage = (((double) currentSeconds) / totalSeconds) * 100;

        // return percentage
        return (int) percentage;
    }

}
