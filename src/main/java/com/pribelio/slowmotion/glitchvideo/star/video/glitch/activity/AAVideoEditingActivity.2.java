package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.PurchaseUpdateListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkPreferences;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.Keys;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkDismissListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.CustomFrameLayout;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.GifRecordButton;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.InstantActionSelectionView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.RecordModeSwitch;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.SeekArc;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.FilterAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.filter.FilterSelectionListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.LibraryFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.LivePreviewFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.ProgressbarFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.library.LibraryCallbacks;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.camera.CameraScreenType;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.camera.RecordMode;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ThumbnailLoader2;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.TaskQueue;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.MemoryMonitor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.StateDrawables;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.capture.CaptureController;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.features.PlaybackSizes;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.RecordingPreset;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.size.CameraSizes;
import java.util.HashMap;

/* Camera recording screen with live preview, filters and the library. */


@SuppressWarnings("deprecation")
public class AAVideoEditingActivity extends AppCompatActivity implements View.OnClickListener, StoreHelper.IUIStoreCallback,
        FilterListener, CoachMarkDismissListener,
        CustomFrameLayout.PaneListener, InstantActionSelectionView.SelectionModeCallback, ProgressbarFragment.DZProgressbarCallback, LibraryCallbacks, ThumbnailLoader2.OnThumbnailListener, TaskQueue.TaskQueueListener, FilterSelectionListener {
    private static String TAG = "DZVideoEditingActivity";
    public static AAVideoEditingActivity INSTANCE;
    private FrameLayout mPermissionDenyView;

    /**
     * UI
     **/
    private ImageButton mFlipCam, mFlashPortrait;
    private View mDrawerIcon, mDrawerIconLandscape;
    private View mNobActiveLandscape, mNobHiddenLandscape;
    private FrameLayout mAnimLayout, mProgressLayout;
    private FrameLayout mFilterPortraitParent, coachMarkOverlaylayout;
    private ImageButton mFocusOutline, mFocusOutlineGreen, mFocusInnerOutline;
    private FrameLayout mFocusLayout;

    private RecordModeSwitch mRecordModeSwitch;
    private GifRecordButton mGifRecordButton;
    private FilterAdapter mIAAdapter;
    private LivePreviewFragment mThemeFilterGrid;
    private String mInitialTime;
    private LibraryFragment mLibraryFragment;
    float initialY;
    private MemoryMonitor mMemoryAnalyser;

    float mMaxScaleProperty, mMaxScaleYProperty, mPurchaseY;

    private SharedPreferences mSharedPreferences;
    private com.pribelio.slowmotion.glitchvideo.star.video.glitch.library.LibraryOptions mLibraryConfig;

    private TaskQueue mDownloadHandler;
    private CallbackManager callbackManager;
    private RelativeLayout mRecordLayout;
    private DrawerLayout parent;
    private CaptureController mLiveVideoCaptureFragment;
    private boolean mInstantActionOpen, isRecording, mHasLibraryOverlay, mIsLibraryInBackStack;
    private View nobActive, nobHidden;
    private CustomFrameLayout mRootView;
    /**
     * Integer.MAX_VALUE matches no real device angle, so it acts as the "no orientation yet"
     * marker.
     */
    private int mCurrentOrientation = Integer.MAX_VALUE;
    private PurchaseUpdateListener mRecevier;
    private SeekArc mExposureArc;
    private boolean mUsingExposure = false;
    private java.util.Timer mFocusTimer = null;
    private boolean mBlockTouch = false;
    /**
     * This map is handed to mDownloadHandler in onCreate through setProgressList.
     */
    private HashMap<Integer, Integer> mProgressList = new HashMap<>();
    private boolean mIsGIFMode = false;

    @SuppressLint({"SourceLockedOrientationActivity", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            //Restore the active flavour and filters saved in the bundle
            getIntent().putExtra("MUSIC_OPENED", savedInstanceState.getBoolean("MUSIC_OPENED"));
            // getSerializable returns null when a key is absent, so each of these maps may be null
            // and is passed on as null.
            HashMap<String, Object> flavourHash = (HashMap<String, Object>) savedInstanceState.getSerializable("default_flavour");
            HashMap<String, Object> videoHash = (HashMap<String, Object>) savedInstanceState.getSerializable("default_video_filter");
            HashMap<String, Object> audioHash = (HashMap<String, Object>) savedInstanceState.getSerializable("default_audio_filter");
            AADazzleApplication.setmActiveFlavourInfo(flavourHash);
            AADazzleApplication.setActiveVideoFilter(videoHash);
            AADazzleApplication.setActiveAudioFilter(audioHash);
        } else {
            //Start with the default flavour
            HashMap<String, Object> defaultFlavour = GlitchStarUtils.getDefaultFlavour();
            AADazzleApplication.setmActiveFlavourInfo(defaultFlavour);
        }
        // Passing null to super.onCreate stops the framework from restoring saved fragments and
        // view state. The active flavour and filters are instead read from the bundle above,
        // before this point.
        savedInstanceState = null;
        super.onCreate(savedInstanceState);
        validateIntent();

        //Create a library configuration object to be based around intent data
        mLibraryConfig = com.pribelio.slowmotion.glitchvideo.star.video.glitch.library.LibraryOptions.fromBundle(getIntent().getExtras());

        callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(this);
        // Defaults to false when the intent carries no "gif_mode" extra.
        mIsGIFMode = getIntent().getBooleanExtra("gif_mode", false);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("facebook test", "onSuccess: " + result.getPostId());
                // A successful share stores "hiphopstatus" and then refreshes the flavour purchase
                // state and both filter lists. This relies on mIAAdapter and mThemeFilterGrid
                // being set by then.
                GlitchStarUtils.getPreferences(AAVideoEditingActivity.this).edit()
                        .putBoolean("hiphopstatus", true).apply();
                updateActiveFlavourPurchase();
                mIAAdapter.notifyDataSetChanged();
                mThemeFilterGrid.update();
            }

            @Override
            public void onCancel() {
                Log.d("facebook test", "onCancel: ");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("facebook test", "onError: ");
            }
        });
        //Listens for in-app purchase updates
        mRecevier = new PurchaseUpdateListener(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        setContentView(R.layout.activity_camera_live_editing);
        // The static reference points at the newest created instance of this activity.
        INSTANCE = this;
        mSharedPreferences = GlitchStarUtils.getPreferences(getApplicationContext());

        mDownloadHandler = new TaskQueue(this);
        mDownloadHandler.setProgress(mProgressList);

        mFlipCam = (ImageButton) findViewById(R.id.flip_cam);
        mFlipCam.setOnClickListener(this);

        mFlashPortrait = (ImageButton) findViewById(R.id.camera_flash);
        mFlashPortrait.setOnClickListener(this);
        // The flash icon shows icon_flashoff in the first two states and icon_flashon in the
        // third.
        mFlashPortrait.setImageDrawable(StateDrawables.createStateDrawable(this, R.drawable.icon_flashoff, R.drawable.icon_flashoff, R.drawable.icon_flashon));

        mGifRecordButton = (GifRecordButton) findViewById(R.id.gif_record_button);
        mGifRecordButton.setRecordingStateChangeListener(new GifRecordButton.RecordingStateChangeListener() {
            @Override
            public void onRecordStateChanged(boolean recording) {
                Log.d(TAG, "onRecordStateChanged: " + recording);
                clearCoachMarkHandler();
                // Record tips are dismissed only when no library is shown.
                if (!mLibraryConfig.isShowLibrary()) {
                    CoachMarkManager.getInstance().dismiss(Keys.RECORD_BUTTON_TIP);
                    CoachMarkManager.getInstance().dismiss(Keys.RECORD_STATE_TIP);
                }
                startResumeRecording();
            }
        });

        mRecordModeSwitch = (RecordModeSwitch) findViewById(R.id.record_mode_switch);

        mRecordModeSwitch.setRecordModeListener(new RecordModeSwitch.RecordModeListener() {
            @Override
            public void onRecordModeChanged(RecordMode recordMode) {
                // Resets to the same Integer.MAX_VALUE sentinel the field starts with, so no
                // earlier orientation value carries into the new mode.
                mCurrentOrientation = Integer.MAX_VALUE;
                changeRecordType(recordMode, false);

                if (recordMode == RecordMode.RECORD_MODE_GIF && !mLibraryConfig.isShowLibrary()) {
                }
            }
        });

        mMemoryAnalyser = new MemoryMonitor();
        mInstantActionOpen = true;

        mFocusLayout = (FrameLayout) findViewById(R.id.focus);
        mFocusOutline = (ImageButton) findViewById(R.id.focus_outline);
        mFocusOutlineGreen = (ImageButton) findViewById(R.id.focus_outline_green);
        mFocusInnerOutline = (ImageButton) findViewById(R.id.focus_inner_outline);
        findViewById(R.id.video_preview).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // A set flag swallows exactly one release and clears itself, so that tap
                    // neither moves the ring nor focuses.
                    if (mBlockTouch) {
                        mBlockTouch = false;
                        return true;
                    }

                    final int x = (int) event.getX();
                    final int y = (int) event.getY();
                    // Centres the ring on the tap. With a 100 px wide layout and a tap at x = 300,
                    // the left edge goes to 250 (the width is halved by integer division).
                    mFocusLayout.setX(x - mFocusLayout.getWidth() / 2);
                    mFocusLayout.setY(y - mFocusLayout.getHeight() / 2);

                    // Cancels a pending hide from an earlier tap or exposure drag, so the old
                    // timer cannot hide the ring just placed.
                    if (mFocusTimer != null) {
                        mFocusTimer.cancel();
                        mFocusTimer = null;
                    }

                    mFocusLayout.setVisibility(View.VISIBLE);

                    mFocusOutline.setAlpha(1.f);
                    mFocusOutlineGreen.setAlpha(0.f);
                    mFocusInnerOutline.setAlpha(1.f);
                    mExposureArc.setAlpha(0.f);
                    mExposureArc.setVisibility(View.INVISIBLE);

                    mFocusOutline.animate().cancel();
                    mFocusOutlineGreen.animate().cancel();
                    mFocusInnerOutline.animate().cancel();
                    mExposureArc.animate().cancel();

                    // Pop effect: the ring starts at 0.8, grows to 1.2 over 250 ms, then settles
                    // to 1.0 over another 250 ms.
                    mFocusLayout.setScaleX(0.8f);
                    mFocusLayout.setScaleY(0.8f);
                    mFocusLayout.animate().scaleX(1.2f).scaleY(1.2f).setDuration(250).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mFocusLayout.animate().scaleX(1.0f).scaleY(1.0f).setDuration(250).start();
                            } catch (Exception exception) {

                            }

                        }
                    }).start();
                    mRootView.invalidate();

                    // Without tap-to-focus support, focusFinished(true) is called straight away,
                    // so the UI ends the same way a successful focus would.
                    if (mLiveVideoCaptureFragment.isAntiShakeSupported()) {
                        mLiveVideoCaptureFragment.requestFocus((float) x, (float) y);
                    } else {
                        focusFinished(true);
                    }
                }

                // Every event on the preview is consumed, not only ACTION_UP.
                return true;
            }
        });

        mExposureArc = (SeekArc) findViewById(R.id.exposure_arc);
        mExposureArc.setOnSeekArcChangeListener(new SeekArc.SeekArcChangeListener() {
            @Override
            public void onSeekChanged(int progress) {
                if (mLiveVideoCaptureFragment != null) {
                    mLiveVideoCaptureFragment.requestZoom(progress);
                    // The arc is set from the value the capture controller reports back, not from
                    // the raw touch progress.
                    float exposure = mLiveVideoCaptureFragment.getZoomRatio();
                    mExposureArc.setProgress(exposure);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
                // This flag and the timer cancel keep the arc and focus ring visible for as long
                // as the finger stays on the arc.
                mUsingExposure = true;
                if (mFocusTimer != null) {
                    mFocusTimer.cancel();
                    mFocusTimer = null;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {

                mUsingExposure = false;

                // The hide runs 2000 ms after the finger lifts. It runs on a Timer thread, so the
                // view work is posted back with runOnUiThread.
                mFocusTimer = new java.util.Timer();
                mFocusTimer.schedule(new java.util.TimerTask() {
                    @Override
                    public void run() {
                        try {
                            // This is checked again when the timer fires, so a drag that started
                            // within the 2 s keeps the arc on screen.
                            if (!mUsingExposure) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {
                                            mExposureArc.animate().alpha(0.f).setDuration(150).withEndAction(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The null checks guard the end action, which can
                                                    // run after the views are gone.
                                                    if (mFocusLayout != null && mExposureArc != null) {
                                                        mExposureArc.setVisibility(View.INVISIBLE);
                                                        mFocusLayout.setVisibility(View.GONE);
                                                    }
                                                }
                                            });
                                        } catch (Exception exception) {

                                        }
                                    }
                                });
                            }
                        } catch (Exception exception) {

                        }
                    }
                }, 2000);
            }

            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
            }
        });
        mAnimLayout = (FrameLayout) findViewById(R.id.anim_layout);
        mProgressLayout = (FrameLayout) findViewById(R.id.progress_recording_layout);
        mAnimLayout.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.VISIBLE);
        // Passing 0, 0 suppresses the default window transition for this activity.
        overridePendingTransition(0, 0);

        mDrawerIcon = findViewById(R.id.toggleIcon);
        mDrawerIconLandscape = findViewById(R.id.toggle_icon_landscape);
        findViewById(R.id.toggle_parent).setOnClickListener(this);

        AADazzleApplication.setActiveAudioFilter(null);
        AADazzleApplication.setActiveVideoFilter(null);
        setupViews();

        mPermissionDenyView = (FrameLayout) findViewById(R.id.recording_permission_view);
        mInitialTime = getResources().getString(R.string.initial_record_time);
        parent = (DrawerLayout) findViewById(R.id.drawer_layout);
        parent.setLayoutTransition(null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewTreeObserver viewTreeObserver = mRootView.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        circularRevealActivity(true);
                        // The listener removes itself on its first call, so the reveal runs once,
                        // after the root view has been laid out.
                        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }

        }


        isRecording = false;

        setThemeGridLayout();

        nobActive = findViewById(R.id.nob_active);
        nobHidden = findViewById(R.id.nob_hidden);
        mNobHiddenLandscape = findViewById(R.id.nob_hidden_landscape);
        mNobActiveLandscape = findViewById(R.id.nob_active_landscape);

        mPurchaseY = metrics.heightPixels;
        // The screen height minus the action bar, twice its border, the record layout, the store
        // margin and the purchase CTA height. For example, 1920 px minus a total of 600 px gives
        // 1320.
        mPurchaseY = mPurchaseY - (getResources().getDimension(R.dimen.instant_action_bar_height) +
                getResources().getDimension(R.dimen.instant_action_bar_border_height) * 2
                + getResources().getDimension(R.dimen.record_layout_height) + getResources().getDimension(R.dimen.store_menu_item_margin_video_record) + getResources().getDimension(R.dimen.store_purchase_cta_height));
        initialY = mFilterPortraitParent.getY();
        changeViewConfigToLandscape(AADazzleApplication.getDeviceAngle());
        // The ratio of screen width to drawer width. A 1080 px screen with a 360 px drawer gives
        // 3.0, and setupDrawerInitialProperty then scales the icon by that plus one, 4.0.
        mMaxScaleProperty = width / getResources().getDimension(R.dimen.drawer_width);
        // The spare height between the full and minimum drawer.
        mMaxScaleYProperty = (getResources().getDimension(R.dimen.drawer_height) - getResources().getDimension(R.dimen.drawer_height_min));
        setonTouchlistenerForRecordlayout();
        setupDrawerInitialProperty();
        decideInstantActionVisibility();
        createLibraryFragment();


        // The GIF screen type hides the mode switch and forces GIF recording, so the user cannot
        // leave GIF mode here.
        if (mLibraryConfig.getScreenType() == CameraScreenType.CAMERA_SCREEN_TYPE_GIF) {
            mRecordLayout.setBackgroundColor(GlitchStarUtils.getColorCompat(this, R.color.transparent));
            mRecordModeSwitch.setVisibility(View.GONE);
            mRecordModeSwitch.switchToGif();

        }

        // Adds a clickable full-screen layer on top of the drawer so touches are absorbed while
        // coach marks show. It stays until removeCoachMarkOverlay is called.
        if (CoachMarkPreferences.shouldShowForLaunch(mSharedPreferences)) {
            coachMarkOverlaylayout = new FrameLayout(getApplicationContext());
            coachMarkOverlaylayout.setClickable(true);
            coachMarkOverlaylayout.setVisibility(View.VISIBLE);
            parent.addView(coachMarkOverlaylayout, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

    }

    /**
     * Removes the clickable overlay that blocks touches while coach marks are shown
     */
    public void removeCoachMarkOverlay() {
        // Safe to call repeatedly: the field is nulled after removal, so later calls do nothing.
        if (parent != null) {
            if (coachMarkOverlaylayout != null) {
                parent.removeView(coachMarkOverlaylayout);
                coachMarkOverlaylayout = null;
            }
        }
    }


    /**
     * Creates the library fragment and, when the library is shown, attaches it after a short delay
     */
    private void createLibraryFragment() {

        mLibraryFragment = new LibraryFragment();
        mLibraryFragment.setLibraryActionListener(this);
        mLibraryFragment.setConfig(mLibraryConfig);
        mIsLibraryInBackStack = false;
        if (mLibraryConfig.isShowLibrary()) {

            // This Handler is created on the thread running onCreate, so the fragment transaction
            // is posted back to that same thread after 500 ms.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {
                        FragmentManager manager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = manager.beginTransaction();
                        // commit() throws IllegalStateException if the activity has already saved
                        // its state, which can happen during the 500 ms delay. The catch keeps
                        // that from crashing.
                        fragmentTransaction.replace(R.id.library_holder, mLibraryFragment);
                        fragmentTransaction.commit();

                        // The overlay flag is set before updateOrientation(0), so that call
                        // already sees the library as attached.
                        mHasLibraryOverlay = true;
                        updateOrientation(0);
                    } catch (Exception exp) {

                        exp.printStackTrace();
                    }

                }
            }, 500);
        } else {
            // With no library shown, its holder is removed from layout and no fragment is ever
            // attached.
            findViewById(R.id.library_holder).setVisibility(View.GONE);
            mHasLibraryOverlay = false;

        }
    }


    @Override
    protected void onStart() {
        super.onStart();

    }


    private void setupDrawerInitialProperty() {

        mDrawerIcon.setScaleY(0.5f);
        mDrawerIcon.setScaleX(mMaxScaleProperty + 1f);
        mDrawerIconLandscape.setScaleX(0.5f);
        mDrawerIconLandscape.setScaleX(mMaxScaleProperty + 1f);
    }


    /**
     * Only heights 480, 720 and 1080 map to a preset. Any other height returns null, and that null
     * is what supportsResolution receives.
     */
    private RecordingPreset getPreset(int recordingHeight) {

        switch (recordingHeight) {
            case 480:
                return RecordingPreset.VZRecordingPreset640X480;
            case 720:
                return RecordingPreset.VZRecordingPreset1280X720;

            case 1080:
                return RecordingPreset.VZRecordingPreset1920X1080;
        }

        return null;
    }


    /**
     * Stores the tallest supported playback height under a key chosen by the camera's current
     * facing. If none is supported, max stays 0 and any earlier stored value is left as it was.
     */
    private void getCameraMaxPreset() {
        int max = 0;

        for (CameraSizes.PreviewSize size : PlaybackSizes.getPlaybackSizes()) {
            if (mLiveVideoCaptureFragment.supportsMode(getPreset(size.height))) {
                if (max < size.height) {
                    max = size.height;
                }
            }
        }
        if (max != 0) {
            SharedPreferences preferences = GlitchStarUtils.getPreferences(this);
            if (mLiveVideoCaptureFragment.isMirrored()) {
                preferences.edit().putInt("vizmato_front_camera_max_preset", max).apply();
            } else {
                preferences.edit().putInt("vizmato_back_camera_max_preset", max).apply();
            }
        }


    }

}
