/*
 * Shows one saved video with play/pause, a seek bar and elapsed time, and offers delete, share and
 * a done action that hands the clip on for editing. onCreate reads the intent extras, builds the
 * views and sets up the player once the shared-element enter transition ends, while
 * UpdateVideoTime polls the position every 33 ms on the main handler. The done tap runs
 * MovieValidation, which loads the clip into the app's Timeline and fills the invalid-clip lists.
 * loadMovies then either shows MediaConverterFragment, whose onCompletion continues the flow, or
 * goes on directly. Share taps route through onSelectingApp.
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
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.transition.Transition;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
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
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.ShareAppAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.MediaConverterFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.EffectsPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.MediaDeleter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.ShareAppComparator;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.ShareUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.StateDrawables;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own seek bar listener, share-target listener and converter completion callback, so
 * those views and the fragment call back into the methods below.
 */
public class PreviewActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, ShareAppAdapter.OnAppSelectedListener, MediaConverterFragment.CompletionCallback {

    private static final String TAG = "PreviewActivity";
    /**
     * Delay in milliseconds between progress polls; 33 ms gives about 30 seek bar and time-label
     * updates per second.
     */
    public static final int PROGRESS_UPDATE_DURATION = 33;

    private VideoView video_player_view;
    /**
     * Bound to the main looper so UpdateVideoTime touches views on the UI thread; onDestroy
     * removes its callbacks before dropping it.
     */
    private Handler myHandler = new Handler(Looper.getMainLooper());
    private DrawerLayout mParent;
    private TextView mDuration;
    private TextView mCurrentDuration;
    private ImageButton mPlayPause;
    private Toolbar mToolbar;
    private FrameLayout mRootLayout, mTouchOverlay;

    String mVideoDuration;
    private String mSource;
    /**
     * Result of EffectsPlayer.getVideoDuration divided by 1000; UpdateVideoTime uses it as the
     * total when turning the player position into a seek bar percentage.
     */
    private long mMediaDuration;
    private Bitmap mBitmap;
    private String mVideoPath = null;
    ProgressBar mProgressbar;
    /**
     * Player position captured in onPause and restored by seekTo in onResume.
     */
    int mResumePosition;
    /**
     * True while this activity treats the video as playing; togglePlayback, the completion
     * listener, onConfigurationChanged and onResume keep it in step with the button's selected
     * state.
     */
    boolean mVideoPlayerStatus = false;
    private Context context;
    private ImageView mThumbnailImageView;
    FrameLayout mSharepanel;
    View mValidationProgressLayout;
    private boolean mAnimationStatus = true;
    int mDisplayWidth;
    Intent mShare = null;
    ShareAppAdapter mShareadapter = null;
    /**
     * Parallel lists filled by MovieValidation: paths that go to conversion, plus per-clip audio
     * and video flags. loadMovies copies them into the converter fragment's arguments and then
     * clears them.
     */
    private ArrayList<String> invalidClips = new ArrayList<String>();
    private ArrayList<Boolean> invalidAudio = new ArrayList<Boolean>();
    private ArrayList<Boolean> invalidVideo = new ArrayList<Boolean>();
    /**
     * The running validation task, kept so onDestroy can cancel it.
     */
    private MovieValidation mMovieValidation = null;
    private static final boolean VERBOSE = false;
    private MediaConverterFragment mMediaConverterFragment;
    AppCompatSeekBar mSeekBar;
    /**
     * Set true once startPlayer has given the view its URI, or after a delayed start; while false,
     * togglePlayback waits a second before starting.
     */
    boolean playerstatus;

    int videoPrepared = 0;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    ImageButton mGalleryDelete, mGalleryDone;

    AlertDialog.Builder alertDialogBuilder;
    AlertDialog alertDialog;
    /**
     * One-shot guard so startPlayer sets the URI only once, even when both the background-launch
     * path and the transition listener call it.
     */
    private boolean mEntryTransition = false;
    /**
     * Set from the presence of the PREVIEW_START_PLAY_ON_LAUNCH extra; the prepared listener
     * starts playback once and clears it.
     */
    private boolean mStartOnInit = false;
    /**
     * True when onCreate receives saved state; the player is then set up at once instead of only
     * after the enter transition.
     */
    private boolean mBackgroundLaunch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mEntryTransition = true;
        mResumePosition = 0;
        boolean isPortLayout = getResources().getBoolean(R.bool.isPortLayout);
        // Orientation is pinned to portrait while the entry animates, then handed back to the
        // sensor 1500 ms later by the posted runnable.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                handler.removeCallbacks(this);

            }
        }, 1500);


        // Extras are read before setContentView so mBitmap and mVideoDuration are ready when the
        // thumbnail and duration label are filled in.
        validateIntent();
        if (savedInstanceState != null) {
            mBackgroundLaunch = true;
        } else {
            mBackgroundLaunch = false;
        }

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);


        // Null is passed instead of savedInstanceState, so the framework restores no saved view or
        // fragment state; only mBackgroundLaunch records that state existed.
        super.onCreate(null);
        // On API 21 and up the translucent status bar flag is dropped and the bar is painted with
        // the preview toolbar color.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.toolbar_color_preview));
        }
        setContentView(R.layout.activity_saved_preview);
        mThumbnailImageView = (ImageView) findViewById(R.id.dummy_img);
        // The thumbnail from validateIntent fills the image view while the video view is hidden,
        // giving the shared-element transition a still image.
        if (mBitmap != null) {

            mThumbnailImageView.setImageBitmap(mBitmap);
        }
        video_player_view = (VideoView) findViewById(R.id.video_player_view);
        mProgressbar = (ProgressBar) findViewById(R.id.save_progress_bar);
        mSharepanel = (FrameLayout) findViewById(R.id.share_pannel);
        mDisplayWidth = (int) getResources().getDimension(R.dimen.sharepanel_height);
        video_player_view.setBackgroundColor(Color.TRANSPARENT);
        // Any player error shows a message and finishes the activity once it is confirmed;
        // returning true tells MediaPlayer the error is handled, so its completion listener is not
        // called.
        video_player_view.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                DialogUtils.showMessageWithCallback(PreviewActivity.this, getString(R.string.android_player_error), new DialogUtils.PositiveClickListener() {
                    @Override
                    public void onPositiveClicked() {
                        finish();
                    }
                });
                return true;
            }
        });
        mParent = (DrawerLayout) findViewById(R.id.parent_layout);
        mRootLayout = (FrameLayout) findViewById(R.id.root_layout);
        context = this;
        initToolBar();
        // Layouts where isPortLayout is false hide the action bar.
        if (!isPortLayout && getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        getInit();
        // The view stays invisible until startPlayer runs, so only the thumbnail shows during the
        // transition.
        video_player_view.setVisibility(View.INVISIBLE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            // After a recreation the player is set up at once as well as on transition end; the
            // mEntryTransition guard keeps the second call from setting the URI again.
            if (mBackgroundLaunch)
                startPlayer();

            getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    startPlayer();
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                }

                @Override
                public void onTransitionPause(Transition transition) {
                }

                @Override
                public void onTransitionResume(Transition transition) {
                }
            });
        } else {
            // Older platforms have no shared-element enter transition, so the player is set up
            // right away.
            startPlayer();
        }

        // The share strip is built on every launch from the current path.
        showCustomChooser(mVideoPath);
    }

    /**
     * Makes the view visible and gives it the video URI once per activity instance. When the
     * player reports prepared it sets videoPrepared and, if the launch extra asked for it, starts
     * playback through togglePlayback so the button and flags stay consistent.
     */
    private void startPlayer() {
        if (mEntryTransition) {
            video_player_view.setVisibility(View.VISIBLE);

            Uri path = Uri.parse(mVideoPath);
            video_player_view.setVideoURI(path);
            video_player_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoPrepared = 1;
                    video_player_view.setBackgroundColor(GlitchStarUtils.getColorCompat(PreviewActivity.this, R.color.transparent));

                    if (mStartOnInit) {
                        togglePlayback();
                        mStartOnInit = false;
                    }
                }
            });
            // Marks the player as set up so togglePlayback starts it without the one-second delay.
            playerstatus = true;

            mEntryTransition = false;
        }
    }

    /**
     * Wires the toolbar and its delete, done and back actions; it must run after setContentView
     * because every view here is looked up by id.
     */
    public void initToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.preview_toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.back_icon);
        if (mToolbar.getNavigationIcon() != null) {
            mToolbar.getNavigationIcon().setAutoMirrored(true);
        }
        TextView title = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        title.setTypeface(AADazzleApplication.getAppTypeface());

        mGalleryDelete = (ImageButton) findViewById(R.id.gallery_delete);
        mGalleryDone = (ImageButton) findViewById(R.id.gallery_edit);

        createAlertDialog();

        mGalleryDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A playing video is paused through togglePlayback so the button and state flag
                // change along with the player.
                if (mVideoPlayerStatus) {
                    togglePlayback();
                }

                DialogUtils.showConfirmDialog(PreviewActivity.this, R.string.delete_confirm_text, R.string.yes, R.string.no, new DialogUtils.YesNoCallback() {
                    @Override
                    public void onYesClicked() {
                        // On yes the file is removed via MediaDeleter and the activity leaves
                        // through the same exit path as the back arrow.
                        MediaDeleter.deleteMedia(mVideoPath, PreviewActivity.this);
                        backToHome();
                    }
                });
            }
        });
        mGalleryDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays disabled until MovieValidation.onPostExecute re-enables it, so repeated
                // taps cannot start a second validation task.
                mGalleryDone.setEnabled(false);
                // Playback is stopped before validation; the failure paths in onCompletion and
                // onPostExecute set the URI again to reload the clip.
                video_player_view.stopPlayback();
                mMovieValidation = new MovieValidation();
                mMovieValidation.execute();
            }
        });
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToHome();


            }
        });
        // 178 of 255 alpha, about 70 percent opacity.
        mToolbar.getNavigationIcon().setAlpha(178);
    }

    /**
     * Returns a fixed 25 dp converted to pixels and rounded up, e.g. density 2.75 gives
     * ceil(68.75) = 69 px.
     */
    private int getStatusBarHeight() {
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        float density = getResources().getDisplayMetrics().density;
        int pixels = (int) Math.ceil(25 * density);
        return pixels;
    }

    /**
     * Continues after a successful validation. With clips queued for conversion it shows
     * MediaConverterFragment over the preview and waits for onCompletion; without them it goes
     * straight on, returning result 14 when the update_movie extra is true or opening
     * AAEditActivity with the default flavour.
     */
    private void loadMovies() {

        if (invalidClips.size() > 0) {
            mMediaConverterFragment = new MediaConverterFragment();
            int color = GlitchStarUtils.getColorCompat(this, R.color.converter_overlay_color);
            mMediaConverterFragment.setBackgroundColor(color);
            mMediaConverterFragment.setOnCompletionCallback(this);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Bundle args = new Bundle();
            args.putString("message", getString(R.string.preparing_media_message));
            // The lists are copied into arrays here, before they are cleared below; clearing first
            // would hand the fragment empty arrays.
            String[] array = invalidClips.toArray(new String[invalidClips.size()]);
            args.putStringArray("INVALID_CLIPS", array);
            // Bundles take primitive boolean arrays, so each Boolean list is unboxed element by
            // element, keeping the list order.
            boolean[] invalidAudioArray = new boolean[invalidAudio.size()];
            for (int i = 0; i < invalidAudio.size(); i++) {
                invalidAudioArray[i] = invalidAudio.get(i);
            }
            args.putBooleanArray("INVALID_AUDIO", invalidAudioArray);

            boolean[] invalidVideoArray = new boolean[invalidVideo.size()];
            for (int i = 0; i < invalidVideo.size(); i++) {
                invalidVideoArray[i] = invalidVideo.get(i);
            }
            args.putBooleanArray("INVALID_VIDEO", invalidVideoArray);
            mMediaConverterFragment.setArguments(args);
            if (invalidVideo != null)
                invalidVideo.clear();
            if (invalidAudio != null)
                invalidAudio.clear();
            if (invalidClips != null)
                invalidClips.clear();
            // replace swaps out any fragment already in converter_progress_layout.
            transaction.replace(R.id.converter_progress_layout, mMediaConverterFragment);
            transaction.commit();


            View layout = findViewById(R.id.converter_progress_layout);
            // When the window is not fullscreen the overlay is pushed down by the status bar
            // height so its content sits below the bar.
            boolean isFullscreen = (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
            if (!isFullscreen) {
                layout.setPadding(0, getStatusBarHeight(), 0, 0);
            }
            layout.setVisibility(View.VISIBLE);
            // The validation overlay is hidden once the converter overlay is up, so only one
            // progress view shows.
            if (mValidationProgressLayout != null) {
                mValidationProgressLayout.setVisibility(View.GONE);
            }
        } else {
            if (invalidVideo != null)
                invalidVideo.clear();
            if (invalidAudio != null)
                invalidAudio.clear();
            if (invalidClips != null)
                invalidClips.clear();
            // update_movie marks a launch that expects a result; 14 is the result code returned to
            // the caller along with the original intent.
            boolean isUpdate = getIntent().getExtras().getBoolean("update_movie");
            if (isUpdate) {
                setResult(14, getIntent());
                finish();
            } else {
                AADazzleApplication.setmActiveFlavourInfo(GlitchStarUtils.getDefaultFlavour());
                startActivity(new Intent(PreviewActivity.this, AAEditActivity.class));
                finish();
            }

        }
    }

    /**
     * Called by MediaConverterFragment when conversion ends. The fragment is removed and its
     * layout hidden, then status picks the next step: 0 continues as loadMovies does without
     * conversion and also sets the library status, -1 and -2 show a converter or disk-full toast
     * and reload the video, and any other value only resets mAnimationStatus.
     */
    @Override
    public void onCompletion(int status) {
        try {
            if (mMediaConverterFragment != null) {
                // Removal errors are swallowed, e.g. the IllegalStateException a commit throws
                // after the state has been saved.
                getSupportFragmentManager().beginTransaction().remove(mMediaConverterFragment).commit();
                mMediaConverterFragment = null;
            }
        } catch (Exception e) {
        }

        final View layout = findViewById(R.id.converter_progress_layout);

        // Hiding is posted to the view's message queue, so it runs on the UI thread whichever
        // thread delivers the callback.
        layout.post(new Runnable() {
            @Override
            public void run() {

                try {
                    layout.setVisibility(View.GONE);
                } catch (Exception ignored) {
                }
            }
        });

        if (status == 0) {
            AADazzleApplication.getMovie();
            boolean isUpdate = getIntent().getExtras().getBoolean("update_movie");
            if (isUpdate) {
                setResult(14, getIntent());
                finish();
            } else {
                AADazzleApplication.setLibraryStatus(true);
                AADazzleApplication.setmActiveFlavourInfo(GlitchStarUtils.getDefaultFlavour());
                startActivity(new Intent(PreviewActivity.this, AAEditActivity.class));
                finish();
                overridePendingTransition(0, 0);
            }

        } else if (status == -1) {
            // runOnUiThread lets this branch be reached from any thread; the URI is set again
            // because the done tap called stopPlayback.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        DialogUtils.showToast(PreviewActivity.this, R.string.error_converter);
                        Uri path = Uri.parse(mVideoPath);
                        video_player_view.setVideoURI(path);
                    } catch (Exception exception) {
                    }
                }
            });

        } else if (status == -2) {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        DialogUtils.showToast(PreviewActivity.this, R.string.disk_full_error_msg);
                        Uri path = Uri.parse(mVideoPath);
                        video_player_view.setVideoURI(path);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
        String errorMessage = MediaConverterFragment.getConversionErrorString(status);
        if (errorMessage != null) {
        }
        mAnimationStatus = true;

    }

    /**
     * Leaves the preview with the shared-element return transition. Progress polling stops first,
     * orientation goes back to portrait, and the thumbnail replaces the video so the returning
     * element shows a still frame.
     */
    public void backToHome() {
        myHandler.removeCallbacks(UpdateVideoTime);

        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }


        mThumbnailImageView.setVisibility(View.VISIBLE);
        video_player_view.setVisibility(View.INVISIBLE);
        supportFinishAfterTransition();

    }

    /**
     * Reads Source, media_path, media_duration and media_id from the extras. The duration label
     * falls back to the formatted mMediaDuration when media_duration is missing, and the thumbnail
     * comes from the media id when one is given, otherwise from a full-screen frame taken from the
     * file. Nothing is set when the intent has no extras.
     */
    private void validateIntent() {
        final Bundle bundle = getIntent().getExtras();
        String mediaId;
        if (bundle != null) {
            if (bundle.containsKey("Source")) {
                mSource = bundle.getString("Source");
            }
            Log.d(TAG, "validateIntent: " + mSource);
            mVideoPath = bundle.getString("media_path");
            mVideoDuration = bundle.getString("media_duration");
            mediaId = bundle.getString("media_id");
            mMediaDuration = EffectsPlayer.getVideoDuration(mVideoPath) / 1000;
            Log.e(TAG, "validateIntent: " + mVideoPath);

            if (mVideoDuration == null) {
                mVideoDuration = GlitchStarUtils.formatDurationRounded(mMediaDuration);
            }
            if (mediaId != null) {
                mBitmap = GlitchStarUtils.loadThumbnail(mediaId);
            }

            if (mBitmap == null) {
                mBitmap = ThumbnailUtils.createVideoThumbnail(mVideoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
            }

            // Only the key's presence matters; its value is not read.
            mStartOnInit = bundle.containsKey("PREVIEW_START_PLAY_ON_LAUNCH");
        }
    }

    /**
     * Looks up the playback controls, shows the total duration and starts progress polling 10 ms
     * later. The play/pause button is selected while paused, and togglePlayback flips it.
     */
    private void getInit() {
        mTouchOverlay = (FrameLayout) findViewById(R.id.touchoverlay_preview);

        mPlayPause = (ImageButton) findViewById(R.id.play_pause);
        mDuration = (TextView) findViewById(R.id.duration_text);
        mCurrentDuration = (TextView) findViewById(R.id.current_duration_text);
        mDuration.setTypeface(AADazzleApplication.getAppTypeface());
        mCurrentDuration.setTypeface(AADazzleApplication.getAppTypeface());
        mDuration.setText(mVideoDuration);
        mPlayPause.setImageDrawable(StateDrawables.createStateDrawable(this, R.drawable.pause_button, R.drawable.pause_button, R.drawable.play_button));
        mPlayPause.setSelected(true);
        mPlayPause.setVisibility(View.VISIBLE);
        mSeekBar = (AppCompatSeekBar) findViewById(R.id.seekBar);
        mSeekBar.setVisibility(View.VISIBLE);
        mSeekBar.setPadding(0, 0, 0, 0);

        // The initial 30 is overwritten by the first UpdateVideoTime run.
        mSeekBar.setProgress(30);
        mSeekBar.setOnSeekBarChangeListener(this);

        myHandler.postDelayed(UpdateVideoTime, 10);
        // At the end of the clip the player rewinds to 0, the paused button returns and the
        // thumbnail covers the view again.
        video_player_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mVideoPlayerStatus = false;
                video_player_view.seekTo(0);
                mPlayPause.setSelected(true);
                mPlayPause.setVisibility(View.VISIBLE);

                mThumbnailImageView.setVisibility(View.VISIBLE);
                video_player_view.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        // Each touch event delivered to the overlay toggles playback; returning false leaves the
        // event unconsumed.
        mTouchOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                togglePlayback();
                return false;
            }
        });
    }

    /**
     * Flips between playing and paused, keeping mVideoPlayerStatus and the button's selected state
     * in step. Pausing pops the button in from scale 0 to 1; playing fades it out while growing it
     * to 1.5x, then hides it and restores alpha and scale so the next pause animation starts from
     * a known state.
     */
    final void togglePlayback() {
        mThumbnailImageView.setVisibility(View.INVISIBLE);
        video_player_view.setVisibility(View.VISIBLE);
        video_player_view.setBackgroundColor(Color.TRANSPARENT);

        if (mVideoPlayerStatus) {
            // The pause branch runs only while the button is unselected, i.e. shown as playing; a
            // playing status with a selected button does nothing.
            if (!mPlayPause.isSelected()) {
                mPlayPause.setSelected(true);
                video_player_view.pause();
                mVideoPlayerStatus = false;
                mPlayPause.setVisibility(View.VISIBLE);
                mPlayPause.setAlpha(0.5f);
                mPlayPause.setScaleX(0);
                mPlayPause.setScaleY(0);
                mPlayPause.animate().alpha(1)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(300)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {

                            }
                        })
                        .start();
            }
        } else {
            // The spinner covers the one-second wait used when the player has not yet been set up.
            mProgressbar.setVisibility(View.VISIBLE);
            mThumbnailImageView.setVisibility(View.INVISIBLE);

            // playerstatus is false only when this runs before startPlayer, e.g. a tap during the
            // enter transition; the start is then delayed 1000 ms.
            if (!playerstatus) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProgressbar.setVisibility(View.INVISIBLE);

                        if (video_player_view != null) {
                            video_player_view.start();
                        }
                        playerstatus = true;
                    }
                }, 1000);
            } else {
                mThumbnailImageView.setVisibility(View.INVISIBLE);
                mProgressbar.setVisibility(View.INVISIBLE);
                video_player_view.start();
            }
            video_player_view.setBackgroundColor(Color.TRANSPARENT);
            video_player_view.setVisibility(View.VISIBLE);
            // The status flips to playing at once, even while the actual start is still delayed.
            mVideoPlayerStatus = true;
            mPlayPause.setSelected(false);
            mPlayPause.setVisibility(View.VISIBLE);
            mPlayPause.setAlpha(1f);
            mPlayPause.setScaleX(0);
            mPlayPause.setScaleY(0);
            mPlayPause.animate().alpha(0)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .scaleX(1.5f)
                    .scaleY(1.5f)
                    .setDuration(300)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // The end action can fire after onDestroy has nulled the button, hence
                            // the check.
                            if (mPlayPause != null) {

                                mPlayPause.setVisibility(View.GONE);
                                mPlayPause.setAlpha(1f);
                                mPlayPause.setScaleX(1f);
                                mPlayPause.setScaleY(1f);
                            }
                        }
                    })
                    .start();
        }
    }

    /**
     * Called for configuration changes the activity handles itself. Playback is paused with the
     * button shown as paused, and the window switches between portrait with action bar and
     * fullscreen without it according to isPortLayout for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        video_player_view.setVisibility(VideoView.VISIBLE);
        video_player_view.setBackgroundColor(GlitchStarUtils.getColorCompat(PreviewActivity.this, R.color.transparent));
        super.onConfigurationChanged(newConfig);

        boolean isPortLayout = getResources().getBoolean(R.bool.isPortLayout);

        video_player_view.pause();
        mVideoPlayerStatus = false;
        mPlayPause.setSelected(true);
        mPlayPause.setVisibility(View.VISIBLE);
        if (isPortLayout && getSupportActionBar() != null) {
            getSupportActionBar().show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (getSupportActionBar() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().hide();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        video_player_view.pause();
        // The position is read after pausing so onResume can seek back to it.
        mResumePosition = video_player_view.getCurrentPosition();
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        alertDialogBuilder = null;
        alertDialog = null;
        // Callbacks are removed before myHandler is nulled, so no queued UpdateVideoTime runs
        // against the cleared views.
        myHandler.removeCallbacks(UpdateVideoTime);
        myHandler.removeCallbacksAndMessages(null);
        if (mMovieValidation != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a pending result
            // does not touch the torn-down views.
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
        if (mToolbar != null) {
            mToolbar = null;
        }
        if (mParent != null) {
            mParent = null;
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
        if (mRootLayout != null) {
            mRootLayout = null;
        }
        if (mTouchOverlay != null) {
            mTouchOverlay = null;
        }
        if (mThumbnailImageView != null) {
            // The image view is cleared before the bitmap is recycled, so it never draws a
            // recycled bitmap.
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

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {
        // stopPlayback releases the player; onResume calls resume on the view to reopen the same
        // URI.
        video_player_view.stopPlayback();
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Looks up the MediaStore _ID of the video whose DATA column equals filePath. Rows are sorted
     * by title and each one overwrites id, so with several matches the last by title wins; no
     * match or a null cursor returns 0.
     */
    public static int getVideoIdFromMediaStore(String filePath, Context context) {

        ContentResolver crThumb = context.getContentResolver();
        int id = 0;
        String where = MediaStore.Video.Media.DATA + "=?";
        String temp = "title";
        String sortOrder = temp + " ASC";
        String[] projection = {MediaStore.Video.Media._ID};
        Cursor cursor = crThumb.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, where, new String[]{filePath}, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String _id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                id = Integer.parseInt(_id);
            }
            cursor.close();
        }
        return id;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Bundle extras = getIntent().getExtras();
        // onCreate checks only that saved state is non-null, not this key.
        outState.putBoolean("background_launch", true);
        super.onSaveInstanceState(outState);
    }

    /**
     * Linear interpolation between two numbers as a float: start 10, end 20 and fraction 0.25 give
     * 10 + 0.25 * 10 = 12.5.
     */
    class TestEvaluator implements TypeEvaluator<Number> {


        @Override
        public Number evaluate(float fraction, Number startValue, Number endValue) {

            float startInt = startValue.floatValue();

            float currentInt = startInt + fraction * (endValue.floatValue() - startInt);
            endValue.floatValue();
            endValue.floatValue();
            return currentInt;
        }
    }


    /**
     * Reopens the player after onStop, seeks to the position saved in onPause and pauses, so
     * returning to the screen never starts playback by itself; the validation overlay is hidden as
     * well.
     */
    @Override
    protected void onResume() {

        super.onResume();

        if (mValidationProgressLayout != null)
            mValidationProgressLayout.setVisibility(View.GONE);
        mAnimationStatus = true;
        video_player_view.resume();
        video_player_view.seekTo(mResumePosition);
        if (mPlayPause != null) {
            mPlayPause.setSelected(true);
            video_player_view.pause();
            mVideoPlayerStatus = false;
            mPlayPause.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Polling loop on myHandler: reads the player position, sets the seek bar to its percentage of
     * mMediaDuration and updates the elapsed label, then reposts itself after
     * PROGRESS_UPDATE_DURATION. It stops only when its callbacks are removed.
     */
    private Runnable UpdateVideoTime = new Runnable() {
        public void run() {
            long currentDuration = video_player_view.getCurrentPosition();
            int progress = getProgressPercentage(currentDuration, mMediaDuration);
            mSeekBar.setProgress(progress);
            mCurrentDuration.setText(GlitchStarUtils.formatDurationRounded(currentDuration));
            myHandler.postDelayed(this, PROGRESS_UPDATE_DURATION);
        }
    };

    @Override
    public void onBackPressed() {
        // While the converter fragment is attached, back asks it to stop instead of leaving the
        // screen.
        if (mMediaConverterFragment != null && mMediaConverterFragment.isAdded()) {
            mMediaConverterFragment.stop();
        } else {
            backToHome();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results to the Facebook CallbackManager so the callback registered in
        // startSharingVideoOnFacebook can receive them.
        if (callbackManager != null && shareDialog != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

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
        myHandler.removeCallbacks(UpdateVideoTime);
        // Maps the 0-100 progress onto the player duration: progress 25 of an 8000 ms clip gives
        // 0.25 * 8000 = 2000 ms.
        int currentPosition = (int) (seekBar.getProgress() / 100.0f * video_player_view.getDuration());

        // forward or backward to certain seconds
        video_player_view.seekTo(currentPosition);

        // update timer progress again
        updateProgressBar();

    }


    public void updateProgressBar() {
        // Paired with the removeCallbacks calls above, so only one polling loop is queued at a
        // time.
        myHandler.postDelayed(UpdateVideoTime, 10);

    }


    /**
     * Returns current / total * 100 truncated toward zero, e.g. 1500 and 6000 give 25. The int
     * casts wrap values beyond the int range. With a total of 0, a current of 0 gives NaN, which
     * intValue turns into 0, and a positive current gives Infinity, which becomes
     * Integer.MAX_VALUE.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;

        long currentSeconds = (long) (int) (currentDuration);
        long totalSeconds = (long) (int) (totalDuration);

        // calculating percentage
        percentage = (((double) currentSeconds) / totalSeconds) * 100;

        // return percentage
        return percentage.intValue();
    }


    /**
     * Turns 0-100 progress into milliseconds at whole-second precision: progress 50 of 7500 ms
     * gives 7500 / 1000 = 7 s, then 50 / 100 * 7 = 3.5, truncated to 3, returned as 3000.
     */
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((double) progress / 100 * totalDuration);

        return currentDuration * 1000;
    }

    /**
     * Background check run from the done button. It loads the clip into the shared Timeline,
     * decides whether the clip can be used, records clips for conversion in the activity's lists,
     * and on the UI thread either continues through loadMovies or reports the failure.
     */
    class MovieValidation extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // onPreExecute already runs on the UI thread; the overlay gets zero padding when the
            // window is not fullscreen.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mValidationProgressLayout = findViewById(R.id.validation_progress_layout);
                    boolean isFullscreen = (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
                    if (!isFullscreen) {
                        mValidationProgressLayout.setPadding(0, 0, 0, 0);
                    }
                    mValidationProgressLayout.setVisibility(View.VISIBLE);
                }
            });

            super.onPreExecute();
        }

        /**
         * Set when a validity code of 3 is seen; picks the video-specific failure toast.
         */
        private boolean mInvalidVideo = false;

        @Override
        protected Boolean doInBackground(String... inmedia) {

            try {
                // The app-wide Timeline is reset and then holds only this clip, at index 0.
                Timeline movie = AADazzleApplication.getMovie();
                movie.reset();
                movie.setVisible(true);

                boolean valid = true;
                String path;

                try {
                    path = mVideoPath;

                    long duration = EffectsPlayer.getVideoDuration(path);
                    Clip mediaclip = new Clip(path, duration);
                    // When a Source extra was given it becomes the timeline's only tag.
                    if (mSource != null) {
                        movie.tags = new ArrayList<>();
                        movie.tags.add(mSource);
                    }
                    movie.insertSegment(mediaclip, 0);
                    // Codes are handled in order and a later code can overturn an earlier one: [0,
                    // 5] ends valid, [5, 0] ends invalid. 1 queues the clip for conversion, 0 and
                    // 3 fail it, 4 fails it and stops the scan, and 5 passes it with the timeline
                    // hidden.
                    List<Integer> validation = EffectsPlayer.checkFileValidity(path, AADazzleApplication.getUnSupportedFeatures());

                    boolean hasInvalidVideo = false;
                    Iterator v = validation.iterator();
                    while (v.hasNext()) {
                        int valids = (int) v.next();

                        if (valids == 0) {
                            valid = false;
                            MediaConverterFragment.getValidationErrorString(valids);
                            continue;
                        }
                        if (valids == 1) {
                            hasInvalidVideo = true;
                            invalidVideo.add(true);
                            continue;
                        }
                        if (valids == 3) {
                            mInvalidVideo = true;
                            valid = false;
                            MediaConverterFragment.getValidationErrorString(valids);
                            continue;
                        }

                        if (valids == 4) {
                            valid = false;
                            MediaConverterFragment.getValidationErrorString(valids);
                            break;
                        }
                        if (valids == 5) {
                            valid = true;
                            movie.setVisible(false);
                        }
                    }
                    // A rejected clip is taken back out of the timeline and the library count is
                    // lowered by one.
                    if (!valid) {
                        movie.removeSegment(0);
                        AADazzleApplication.setLibraryCount(AADazzleApplication.getLibraryCount() - 1);
                    }

                    // keep the audio and video flag lists the same length
                    if (invalidAudio.size() > invalidVideo.size())
                        invalidVideo.add(false);
                    else if (invalidAudio.size() < invalidVideo.size()) {
                        // E.g. after a single code 1, invalidVideo holds [true] and invalidAudio
                        // gets false to match; at most one padding entry is added per run.
                        invalidAudio.add(false);
                    }
                    // The path is queued only when a code 1 was seen.
                    if (hasInvalidVideo)
                        invalidClips.add(path);

                } catch (NullPointerException exception) {
                    // A NullPointerException inside the check is logged and the current value of
                    // valid is returned.
                    exception.printStackTrace();
                }
                long durations = movie.getDuration();
                return valid;
            } catch (Exception e) {
                // Any other exception, such as one from the timeline reset, reports failure.
                return false;

            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread after doInBackground; the done button is usable again whatever
            // the result.
            mGalleryDone.setEnabled(true);
            if (result) {
                loadMovies();
            } else {
                // On failure the library count is reset to 0 and the toast names either the video
                // or the movie as unloadable.
                AADazzleApplication.setLibraryCount(0);
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (mInvalidVideo) {
                            DialogUtils.showToast(PreviewActivity.this, R.string.error_load_video);
                        } else {
                            DialogUtils.showToast(PreviewActivity.this, R.string.error_load_movie);
                        }

                    }
                });
                mAnimationStatus = true;

                if (mValidationProgressLayout != null)
                    mValidationProgressLayout.setVisibility(View.GONE);
                // Reloads the clip that the done tap stopped. onDestroy clears the view and path,
                // so a result arriving after it is ignored.
                try {
                    video_player_view.setVideoURI(Uri.parse(mVideoPath));
                } catch (Exception ignored) {
                }

            }

        }
    }

    // show Share Bar
    public class GalleryRecyclerAdapter extends RecyclerView.Adapter<GalleryRecyclerAdapter.ViewHolder> {
        /**
         * Holds the resolved share targets; each row shows a target's label and icon loaded
         * through pm, and a null list gives zero rows.
         */
        List<ResolveInfo> mApps;
        private PackageManager pm = null;
        Context mContext = null;

        public GalleryRecyclerAdapter(PackageManager pm, List<ResolveInfo> apps) {
            this.mApps = apps;
            // mContext is taken from the activity's context field, which onCreate sets and
            // onDestroy clears.
            mContext = context;
            this.pm = pm;
        }

        @Override
        public GalleryRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.share_list, parent, false);

            // Rows are inflated from share_list without attaching to the parent, as RecyclerView
            // requires.
            GalleryRecyclerAdapter.ViewHolder vh = new GalleryRecyclerAdapter.ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(GalleryRecyclerAdapter.ViewHolder holder, int position) {

            CharSequence label = mApps.get(position).loadLabel(pm);
            holder.label.setText(label);
            holder.icon.setImageDrawable(mApps.get(position).loadIcon(pm));
        }


        @Override
        public int getItemCount() {
            if (mApps != null) {
                return mApps.size();
            } else {
                return 0;
            }
        }

        /**
         * Caches the label and icon views of one row.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView label;
            ImageView icon;

            ViewHolder(View v) {
                super(v);
                label = (TextView) v.findViewById(R.id.share_label);
                icon = (ImageView) v.findViewById(R.id.share_icon);
            }
        }
    }

    /**
     * Builds a content URI for the video stored at videoPath by finding its MediaStore _ID and
     * appending it to the external video media base. The first matching row is used; no match or a
     * null cursor returns null.
     */
    public static Uri getContentUri(Context context, String videoPath) {
        Uri uri = null;
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{BaseColumns._ID}, MediaStore.Video.Media.DATA + "=? ", new String[]{videoPath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
            uri = Uri.parse("content://media/external/video/media");
            cursor.close();
            return Uri.withAppendedPath(uri, "" + id);
        } else {
            if (cursor != null) cursor.close();
            return null;
        }
    }

    /**
     * Shares the current video. Above API 21 the file is first scanned so MediaStore has an entry,
     * and the system chooser opens with the URI the scan reports; API 21 and below use the in-app
     * share strip instead. Nothing happens when no path is set.
     */
    public void shareOnSocialMedia() {
        if (mVideoPath != null) {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                MediaScannerConnection.scanFile(context, new String[]{mVideoPath},
                        null, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("video/*");
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "share");
                                shareIntent.putExtra(Intent.EXTRA_TITLE, "share");
                                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                context.startActivity(Intent.createChooser(shareIntent, "share"));
                            }
                        });
            } else {
                showCustomChooser(mVideoPath);
            }
        }
    }

    /**
     * Fills the horizontal share strip with every activity that accepts a video ACTION_SEND,
     * ordered by ShareAppComparator. The stream URI comes from getContentUri and is null when the
     * file has no MediaStore row. ShareAppAdapter receives this activity, which implements its
     * OnAppSelectedListener.
     */
    public void showCustomChooser(String path) {

        Uri shareUri = getContentUri(this, path);

        RecyclerView mShareList = (RecyclerView) findViewById(R.id.listView1);
        PackageManager pm = getPackageManager();

        mShare = new Intent(Intent.ACTION_SEND);
        mShare.setType("video/*");
        mShare.putExtra(Intent.EXTRA_SUBJECT, "share");
        mShare.putExtra(Intent.EXTRA_TITLE, "share");

        mShare.putExtra(android.content.Intent.EXTRA_STREAM, shareUri);
        mShare.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // Flag 0 applies no extra filtering to the resolved activities.
        List<ResolveInfo> activityList = pm.queryIntentActivities(mShare, 0);
        Collections.sort(activityList, new ShareAppComparator(pm));
        mShareadapter = new ShareAppAdapter(pm, activityList, path, this);
        mShareList.setAdapter(mShareadapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Fixed size lets RecyclerView skip re-measuring the strip when its items change.
        mShareList.setHasFixedSize(true);
        mShareList.setLayoutManager(layoutManager);
        mShareList.setItemAnimator(new DefaultItemAnimator());
        // The listener intercepts nothing, so touches pass through to the items.
        RecyclerView.OnItemTouchListener itemTouch = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return false;
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }
        };
        mShareList.addOnItemTouchListener(itemTouch);
    }

    /**
     * Sends the video to the tapped target. Facebook targets go through the Facebook ShareDialog
     * when ShareUtils allows it; every other target gets an explicit ACTION_SEND aimed at its
     * component, so no chooser appears. YouTube gets its own title and the share text as subject,
     * other apps get the share text as EXTRA_TEXT.
     */
    @Override
    public void onSelectingApp(ResolveInfo resolveInfo, final String path) {

        ActivityInfo mActivityInfo = resolveInfo.activityInfo;
        final PackageManager packageManager = this.getPackageManager();
        ComponentName name = new ComponentName(mActivityInfo.applicationInfo.packageName, mActivityInfo.name);
        ApplicationInfo mAppInfo = null;
        try {
            // A missing package leaves mAppInfo null, which falls back to the label (unknown).
            mAppInfo = packageManager.getApplicationInfo(name.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException nnfe) {
        }


        long videoDuration = EffectsPlayer.getVideoDuration(path) / 1000000L;
        String mAppName = (String) ((mAppInfo != null) ? packageManager.getApplicationLabel(mAppInfo) : "(unknown)");
        Context context = getBaseContext();


        if (ShareUtils.canShowShareDialog() && ShareUtils.isFacebookPackage(resolveInfo.activityInfo.packageName)) {
            startSharingVideoOnFacebook(path);
        } else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "share");
            shareIntent.putExtra(Intent.EXTRA_TITLE, ShareUtils.getShareText(PreviewActivity.this, resolveInfo.activityInfo.packageName));
            if (!ShareUtils.isYoutubePackage(resolveInfo.activityInfo.packageName)) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, ShareUtils.getShareText(PreviewActivity.this, resolveInfo.activityInfo.packageName));
            } else {
                shareIntent.putExtra(Intent.EXTRA_TITLE, ShareUtils.getYoutubeShareTitle(PreviewActivity.this));
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, ShareUtils.getShareText(PreviewActivity.this, resolveInfo.activityInfo.packageName));
            }
            // The stream is the MediaStore content URI, null when the file has no MediaStore row.
            shareIntent.putExtra(Intent.EXTRA_STREAM, getContentUri(PreviewActivity.this, path));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            } else {
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            }
            // Setting the component sends the intent only to the tapped app.
            shareIntent.setComponent(name);
            startActivity(shareIntent);
        }

    }

    /**
     * Shares the file through the Facebook ShareDialog using a file URI and a fixed title,
     * description and hashtag. A fresh dialog is registered with callbackManager on each call, and
     * its results are only logged; they arrive through onActivityResult.
     */
    private void startSharingVideoOnFacebook(String path) {
        Uri uri = Uri.fromFile(new File(path));
        // create video object and set local url to it
        ShareVideo video = new ShareVideo.Builder()
                .setLocalUrl(uri)
                .build();
        // set video object to content
        ShareVideoContent content = new ShareVideoContent.Builder()
                .setContentTitle("Made with GlitchStar")
                .setContentDescription("Desc :Made with GlitchStar")
                .setShareHashtag(new ShareHashtag.Builder()
                        .setHashtag("#GlitchStar")
                        .build())
                .setVideo(video)
                .build();

        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d(TAG, "onSuccess: " + result.getPostId() + "," + result);
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "onCancel: ");
            }

            @Override
            public void onError(FacebookException e) {
                Log.d(TAG, "onError: " + e);

            }
        });
        ShareDialog.show(this, content);

    }

    private void createAlertDialog() {
    }

}
