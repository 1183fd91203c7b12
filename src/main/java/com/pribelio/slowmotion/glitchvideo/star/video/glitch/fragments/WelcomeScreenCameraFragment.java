/*
 * Runs the welcome-screen media panel, which shows either a live front-camera preview or a looping
 * bundled demo video in the same child container, cameraViewContainer. Four theme buttons feed
 * applyTheme. It sends the chosen ThemeType to the camera when one exists, or else to the movie
 * player, and plays a matching raw audio clip through a MediaPlayer. mActiveTheme is shared by the
 * buttons, the playback loop and the lifecycle methods, and it decides whether a tap selects,
 * switches or clears a theme. The camera path needs permission. The host activity opens and closes
 * it through WelcomeScreenCameraCallback, and each path auto-selects the SciFi theme once its
 * first frame or playback is ready.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.WelcomeScreen;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.display.OrientationUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AssetExtractor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.PermissionUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.common.AppEngine;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.camera.CameraBase;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.features.PlaybackSizes;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.ThemeType;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.ErrorCode;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.RecordingPreset;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.PlaybackEffect;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.CameraPosition;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.AspectMode;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.exceptions.AssetException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.capture.CaptureController;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.capture.PlaybackFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.CameraHost;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.MoviePlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.MediaFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Acts as the click listener for the permission turn-on button, and as the transition helper the
 * welcome screen drives for alpha, positioning and the active-screen flag.
 */
public class WelcomeScreenCameraFragment extends Fragment implements
        View.OnClickListener, WelcomeScreenTransitionHelper {

    private static final String TAG = "WelcomeScreenCameraFragment";
    private static final boolean VERBOSE = false;
    private static final boolean EXTREME_VERBOSE = false;
    /**
     * Length in milliseconds of each theme-button scale animation and of the try-them hint slide.
     */
    private static final int ANIM_DURATION = 300;
    /**
     * Delay in milliseconds before the programmatic SciFi click in loadDefaultThemeForMoviePlayer
     * and before replay after a loop restart.
     */
    private static final int POST_DELAY = 100;

    /**
     * Its alpha is set directly by updateAlpha during screen transitions.
     */
    private View mFadeOverlay;
    private View mRootView;
    /**
     * Stays null until setUpCamera runs. While it is non-null, applyTheme sends themes to the
     * camera and never to the player.
     */
    private CameraHost mCamera;
    /**
     * Null means the original, unthemed look. applyTheme compares a tapped theme with this to
     * choose between selecting, toggling off and switching.
     */
    private ThemeType mActiveTheme = null;
    /**
     * Camera-side readiness flag. It is set on the first rendered camera frame and cleared in
     * setUpCamera, onDestroyView and onDestroy. onResume reopens the camera only while it is true.
     */
    private boolean mIsInitialized = false;
    private WelcomeScreenCameraCallback mCameraCallback;
    private int mSelectedBackgroundColor;
    private int mUnselectedBackgroundColor;

    private View mSciFi, mEightMm, mChaplin, mHaunted;
    private TextView mDescription;

    private RelativeLayout mPermissionLayout;
    private Button mTurnOnButton;
    private View mProgress;

    private View mTryThemLayout;
    private TextView mChaplinText, mSciFiText, m8mmText, mHauntedText;


    /**
     * Float.MAX_VALUE is a sentinel meaning the hint's resting Y has not been read from layout
     * yet. updateInitTry replaces it once.
     */
    private float mInitTryThemY = Float.MAX_VALUE;

    private MoviePlayer mMoviePlayer;
    /**
     * Set through setActiveScreen. permissionGranted opens the camera right away only while this
     * is true.
     */
    private boolean mActive = false;

    /**
     * Player-side readiness flag, set in moviePlayerReadyToPlay. It is one of the three conditions
     * in isPlayerValid.
     */
    private boolean mIsInitialised = false;
    /**
     * When true, the next setActiveBackground keeps the try-them hint visible and flips this to
     * false. The automatic default selection therefore leaves the hint showing, and the next
     * selection hides it.
     */
    private boolean mTryLayoutStatus = true;
    /**
     * Set true only for the duration of a programmatic SciFi click.
     */
    private boolean mDefaultClick = false;

    /**
     * Gates startMediaPlayer, so theme audio only starts while the owner has marked this fragment
     * active.
     */
    private boolean mIsFragmentActive = false;


    /**
     * Kept so onPause can dismiss the indefinite camera-error snackbar.
     */
    private Snackbar mCameraErrorSnackbar = null;

    public void setCameraCallback(WelcomeScreenCameraCallback callback) {
        mCameraCallback = callback;
    }

    /**
     * True only when a player exists, its PlaybackFragment is not released, and it has reported
     * ready to play.
     */
    private boolean isPlayerValid() {
        return mMoviePlayer != null && !((PlaybackFragment) mMoviePlayer).isReleased() && mIsInitialised;
    }

    /**
     * Plays the audio clip for the current theme. restartMediaPlayer replaces it on each
     * selection.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Builds the fragment with an empty arguments bundle. No arguments are read anywhere in this
     * class.
     */
    public static WelcomeScreenCameraFragment newInstance() {
        Bundle args = new Bundle();
        WelcomeScreenCameraFragment fragment = new WelcomeScreenCameraFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(
                R.layout.fragment_welcome_screen_camera, container, false);
        // Rotates the whole panel about its Y axis by the angle OrientationUtils supplies.
        mRootView.setRotationY(OrientationUtils.getRotationDegrees());

        AppEngine.setEnabled(true);
        TextView welcomeTextView = (TextView) mRootView.findViewById(R.id.welcome_to_vizmato);
        welcomeTextView.setTypeface(AADazzleApplication.getAppTypeface());

        mDescription = (TextView) mRootView.findViewById(R.id.textView3);
        mDescription.setTypeface(AADazzleApplication.getAppTypeface());

        setButtonOnClickListener();

        mPermissionLayout = (RelativeLayout) mRootView.findViewById(R.id.onboarding_permission_layout);
        mTurnOnButton = (Button) mRootView.findViewById(R.id.permission_button);
        mTurnOnButton.setTypeface(AADazzleApplication.getLibraryTypeface());
        // The permission prompt and its turn-on listener are wired only when PermissionUtils
        // reports missing permissions. Otherwise the prompt keeps its layout-defined visibility.
        if (!PermissionUtils.hasPermissions(getActivity(), new String[]{})) {
            mPermissionLayout.setVisibility(View.VISIBLE);
            mTurnOnButton.setOnClickListener(this);
        }

        mFadeOverlay = mRootView.findViewById(R.id.welcome_fade_overlay_camera);
        mProgress = mRootView.findViewById(R.id.welcome_camera_progress);

        // Themes Stuff
        mUnselectedBackgroundColor = GlitchStarUtils.getColorCompat(getContext(),R.color.theme_filter_post_background_unselected);
        // The selected colour marks the chosen theme's label. clearBackground resets all four
        // labels to the unselected colour.
        mSelectedBackgroundColor = GlitchStarUtils.getColorCompat(getContext(),R.color.app_accent_pink);

        mChaplinText = (TextView) mRootView.findViewById(R.id.welcome_chaplin_text);
        mChaplinText.setTypeface(AADazzleApplication.getLibraryTypeface());
        mSciFiText = (TextView) mRootView.findViewById(R.id.welcome_scifi_text);
        mSciFiText.setTypeface(AADazzleApplication.getLibraryTypeface());
        m8mmText = (TextView) mRootView.findViewById(R.id.welcome_8mm_text);
        m8mmText.setTypeface(AADazzleApplication.getLibraryTypeface());
        mHauntedText = (TextView) mRootView.findViewById(R.id.welcome_haunted_text);
        mHauntedText.setTypeface(AADazzleApplication.getLibraryTypeface());


        Button denyPermissionButton = (Button) mRootView.findViewById(R.id.deny_permission_button);
        denyPermissionButton.setTypeface(AADazzleApplication.getLibraryTypeface());
        // Declining tells a WelcomeScreen host to update its camera-permission state, then falls
        // back to the demo video instead of the camera.
        denyPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof WelcomeScreen) {
                    ((WelcomeScreen) getActivity()).updateCameraPermission();
                }
                setUpPlayer();
            }
        });

        mTryThemLayout = mRootView.findViewById(R.id.welcome_camera_try_them_layout);
        TextView tryThemeTextView = (TextView) mRootView.findViewById(R.id.welcome_camera_try_them_text);
        tryThemeTextView.setTypeface(AADazzleApplication.getLibraryTypeface());

        // Builds the camera only if permissions are already held. Otherwise setup waits for the
        // turn-on button or permissionGranted.
        initCamera();
        return mRootView;
    }

    public void initCamera()
    {
        if (PermissionUtils.hasPermissions(getActivity(), new String[]{})) {
            setUpCamera();
        }
    }

    /**
     * Ready means a camera object exists and its CaptureController reports isReady.
     */
    private boolean isValidCamera() {
        return mCamera != null && ((CaptureController) mCamera).isReady();
    }

    /**
     * Wires each of the four theme buttons to applyTheme with its ThemeType, the raw audio clip
     * that goes with it, and the label to highlight.
     */
    private void setButtonOnClickListener() {
        mChaplin = mRootView.findViewById(R.id.chaplinButton);
        mChaplin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyTheme(ThemeType.VZChaplinTheme, R.raw.charlie_chaplin_filter, mChaplinText);
            }
        });

        mSciFi = mRootView.findViewById(R.id.ScifiButton);
        mSciFi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyTheme(ThemeType.VZSciFiTheme, R.raw.scifi, mSciFiText);
            }
        });

        mEightMm = mRootView.findViewById(R.id.eight_mmButton);
        mEightMm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyTheme(ThemeType.VZ8MMTheme, R.raw.eight_mm, m8mmText);
            }
        });

        mHaunted = mRootView.findViewById(R.id.hauntedButton);
        mHaunted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyTheme(ThemeType.VZHauntedTheme, R.raw.dazzle_haunted_track,
                        mHauntedText);
            }
        });
    }

    /**
     * Three-way toggle on mActiveTheme. With none active, tapping SciFi selects it. Tapping SciFi
     * again clears it back to VZOriginalTheme and stops the audio. Tapping Chaplin while SciFi is
     * active switches straight to Chaplin. Any exception is printed and the tap is ignored.
     */
    private void applyTheme(ThemeType theme, int resId, TextView desc) {
        try {
            // Taps are dropped until either the camera is ready or the player has become valid.
            if (!isValidCamera() && !isPlayerValid()) return;

            if (mActiveTheme == null) {
                mActiveTheme = theme;

                // The camera takes priority whenever it has been created, even if it is not ready
                // yet. The player gets the theme only when no camera object exists.
                if (mCamera != null) {
                    mCamera.setResolution(theme);
                } else if (isPlayerValid()) {
                    mMoviePlayer.setThemeType(theme);
                }

                restartMediaPlayer(resId);
                setActiveBackground(desc);

            } else if (mActiveTheme == theme) {
                // Toggling the same theme off returns to the original look. For the player, the
                // timeline is also reset to its start.
                mActiveTheme = null;

                clearBackground();
                releaseMediaPlayer();

                if (mCamera != null) {
                    mCamera.setResolution(ThemeType.VZOriginalTheme);
                } else if (isPlayerValid()) {
                    mMoviePlayer.setThemeType(ThemeType.VZOriginalTheme);
                    ((PlaybackFragment) mMoviePlayer).resetTimeline();
                }
            } else {
                // Switching themes updates the highlight first, then the render theme, then the
                // audio.
                mActiveTheme = theme;
                setActiveBackground(desc);

                if (mCamera != null) {
                    mCamera.setResolution(theme);
                } else if ((isPlayerValid())) {
                    mMoviePlayer.setThemeType(theme);
                }
                restartMediaPlayer(resId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the previous clip before creating the new one so two theme tracks never overlap.
     * MediaPlayer.create returns null on failure, and startMediaPlayer checks for that.
     */
    private void restartMediaPlayer(int resId) {
        releaseMediaPlayer();
        mMediaPlayer = MediaPlayer.create(getActivity(), resId);
        startMediaPlayer();
    }

    /**
     * Resets the player to normal playback and clears mActiveTheme first. The delayed SciFi click
     * then lands in applyTheme's "none active" branch and selects SciFi instead of toggling it
     * off.
     */
    public void loadDefaultThemeForMoviePlayer() {
        if (mMoviePlayer != null && mSciFi != null) {
            ((PlaybackFragment) mMoviePlayer).resetTimeline();
            mMoviePlayer.setPlaybackEffect(PlaybackEffect.VZNormalPlayback);
            clearBackground();
            mActiveTheme = null;
            // The click is posted POST_DELAY ms later on the button's view queue. Any exception
            // from it is swallowed.
            mSciFi.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        mDefaultClick = true;
                        mSciFi.callOnClick();
                        mDefaultClick = false;
                    } catch (Exception ex) {
                    }
                }
            }, POST_DELAY);
        }
    }

    /**
     * Restarts the hint rule and auto-selects SciFi. The player goes through the reset-and-delay
     * route, and the camera is clicked at once. onFirstFrameRendered clears mActiveTheme
     * beforehand, so that click selects rather than toggles.
     */
    private void loadDefaultTheme()
    {
        if (mSciFi != null) {

            mTryLayoutStatus = true;

            if (mMoviePlayer != null) loadDefaultThemeForMoviePlayer();
            else {
                mDefaultClick = true;
                mSciFi.callOnClick();
                mDefaultClick = false;
            }
        }
    }


    /**
     * Trace: the default selection arrives with mTryLayoutStatus true, so it only sets the flag
     * false. A later selection finds the hint visible and the flag false, so it hides the hint.
     */
    private void setActiveBackground(TextView desc) {
        if (mTryThemLayout.getVisibility() == View.VISIBLE && !mTryLayoutStatus) {
            mTryThemLayout.setVisibility(View.GONE);
        } else {
            mTryLayoutStatus = false;
        }

        clearBackground();
        desc.setBackgroundColor(mSelectedBackgroundColor);
    }

    public void clearBackground() {
        mChaplinText.setBackgroundColor(mUnselectedBackgroundColor);
        mSciFiText.setBackgroundColor(mUnselectedBackgroundColor);
        m8mmText.setBackgroundColor(mUnselectedBackgroundColor);
        mHauntedText.setBackgroundColor(mUnselectedBackgroundColor);
    }

    /**
     * On grant, the buttons animate in, the camera is built, and it is opened on a later UI pass
     * if this screen is active. The permission prompt is then hidden and its listener detached. On
     * denial, the demo video is used.
     */
    public void permissionGranted(boolean granted) {
        if (granted) {
            animateThemes(true);
            setUpCamera();
            if (mActive) {
                mProgress.post(new Runnable() {
                    @Override
                    public void run() {
                        openCamera();
                    }
                });
            }
            mPermissionLayout.setVisibility(View.GONE);
            mTurnOnButton.setOnClickListener(null);
        } else {
            setUpPlayer();
        }
    }

    /**
     * Streams a raw resource to a file path in 1 KB chunks. The loop ends when read returns -1,
     * and both streams are closed in finally even if a write fails.
     */
    private void copyRAWtoSDCard(int id, String path) throws IOException {
        InputStream in = getResources().openRawResource(id);
        FileOutputStream out = new FileOutputStream(path);
        byte[] buff = new byte[1024];
        int read = 0;

        try {
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Builds the demo player only once. Later calls, once mMoviePlayer exists, just hide the
     * progress spinner and permission prompt.
     */
    private void setUpPlayer() {
        if (mMoviePlayer == null) {
            mProgress.setVisibility(View.GONE);
            mPermissionLayout.setVisibility(View.GONE);
            mTurnOnButton.setOnClickListener(null);

            // mkdir creates only the last directory level, so this relies on the base path already
            // existing.
            File dir = new File(AssetExtractor.getBasePath() + File.separator + "Temp");
            if (!dir.exists()) {
                dir.mkdir();
            }

            File temp2 = new File(dir.getAbsolutePath() + File.separator + "temp2.mp4");
            // The demo clip is copied out of resources only if the file is absent, so later setups
            // reuse it. A copy failure is printed and setup continues.
            if (!temp2.exists()) {
                try {
                    copyRAWtoSDCard(R.raw.home_screen_02,
                            dir.getAbsolutePath() + File.separator + "temp2.mp4");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            mMoviePlayer = MediaFactory.createPlayer();
            mMoviePlayer.setPlayerListener(new MoviePlayer.MoviePlayerListener() {

                // Separates the seek this listener issues at end of playback from any other seek,
                // so only that one restarts the loop.
                private boolean mHasReachedEnd = false;

                @Override
                public void moviePlayerLoadFailedWithError(ErrorCode code) {
                    // Load failures show a short toast with the error code appended.
                    Toast.makeText(getContext(), getString(R.string.toast_failed) + code,
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void moviePlayerWillStartLoading() {
                }

                // Marking the player initialised makes isPlayerValid true. Playback starts, and
                // the default SciFi theme is applied.
                @Override
                public void moviePlayerReadyToPlay() {

                    ((PlaybackFragment) mMoviePlayer).resetTimeline();
                    mIsInitialised = true;

                    mMoviePlayer.play();
                    loadDefaultTheme();
                }

                @Override
                public void moviePlayerDidStartPlayback() {
                }

                @Override
                public void moviePlayerDidPausePlayback() {
                }

                @Override
                public void moviePlayerSeekDidStart() {
                }

                @Override
                public void moviePlayerSeekDidFinish() {

                    // Other seeks are ignored. Only the end-of-playback seek continues into the
                    // replay logic.
                    if (!mHasReachedEnd) return;

                    ((PlaybackFragment) mMoviePlayer).resetTimeline();

                    mHasReachedEnd = false;

                    // After the delay, the active theme is reapplied and its label highlighted
                    // before playback resumes, or the original theme is restored if none is
                    // active. mTryLayoutStatus is false by now, so this also hides the hint if it
                    // is still showing.
                    mRootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mActiveTheme != null) {

                                    mMoviePlayer.setThemeType(mActiveTheme);
                                    mMoviePlayer.play();

                                    TextView desc = null;
                                    // Maps each of the four button themes back to its label. Other
                                    // themes leave desc null.
                                    switch (mActiveTheme) {
                                        case VZChaplinTheme:
                                            desc = mChaplinText;
                                            break;
                                        case VZSciFiTheme:
                                            desc = mSciFiText;
                                            break;
                                        case VZ8MMTheme:
                                            desc = m8mmText;
                                            break;
                                        case VZHauntedTheme:
                                            desc = mHauntedText;
                                            break;
                                    }

                                    setActiveBackground(desc);
                                } else {
                                    mMoviePlayer.setThemeType(ThemeType.VZOriginalTheme);
                                    mMoviePlayer.play();
                                }
                            } catch (Exception ex) {

                            }
                        }
                    }, POST_DELAY);
                }

                // Looping works by flagging the end and seeking to zero. moviePlayerSeekDidFinish
                // then resets the timeline and resumes playback.
                @Override
                public void moviePlaybackDidReachEnd() {
                    mHasReachedEnd = true;
                    mMoviePlayer.seekTo(0L);
                }
            });

            try {
                // This path must match the file the copy step above writes.
                mMoviePlayer
                        .setInputPath(dir.getPath() + File.separator + "temp2" + ".mp4");

            } catch (AssetException e) {
                e.printStackTrace();
            }

            // Swaps the player's fragment into the shared container, replacing any camera
            // fragment. commitAllowingStateLoss lets this run even after the activity saved its
            // state.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.cameraViewContainer, mMoviePlayer.getFragment());
            transaction.commitAllowingStateLoss();
        } else {
            mPermissionLayout.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (PermissionUtils.requestPermissionsIfNeeded(getActivity(),
                new String[]{}, 12)) {
            setUpCamera();
            mProgress.post(new Runnable() {
                @Override
                public void run() {
                    openCamera();
                }
            });
        }
    }

    /**
     * Maps a preview height to a recording preset, for example 720 to VZRecordingPreset1280X720.
     * Heights other than 1080, 720 and 480 yield null.
     */
    private RecordingPreset getPreset(int height) {
        switch (height) {
            case 1080:
                return RecordingPreset.VZRecordingPreset1920X1080;
            case 720:
                return RecordingPreset.VZRecordingPreset1280X720;
            case 480:
                return RecordingPreset.VZRecordingPreset640X480;
            default:
                return null;
        }
    }

    /**
     * Creates a fresh CaptureController on every call and replaces whatever the container held. It
     * is configured for 640x480, the front camera and aspect-fill. An AssetException while
     * configuring is swallowed.
     */
    private void setUpCamera() {
        mIsInitialized = false;
        mProgress.setVisibility(View.VISIBLE);
        mCamera = new CaptureController();
        try {
            mCamera.setCameraMode(RecordingPreset.VZRecordingPreset640X480);
            mCamera.setRecordingOptions(CameraPosition.VZFrontCamera);
            mCamera.setStateListener(AspectMode.VZAspectFill);
        } catch (AssetException e) {
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.cameraViewContainer, mCamera.getFragment());
        transaction.commitAllowingStateLoss();
        mCamera.setCameraEventListener(new CameraHost.CameraEventListener() {
            @Override
            public void onCameraInitialized() {
            }

            @Override
            public void onCameraOpened() {
                if (getActivity() != null) {
                    // Progress is hidden through runOnUiThread rather than touched directly from
                    // the callback.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgress.setVisibility(View.GONE);
                        }
                    });
                }

                // Finds the tallest playback height the camera supports. For heights 480, 720 and
                // 1080 where only 480 and 720 are supported, 720 is stored.
                ArrayList<CameraBase.PreviewSize> sizes = PlaybackSizes.getPlaybackSizes();
                int supportedPreviewSize = 0;
                for (CameraBase.PreviewSize size : sizes) {
                    RecordingPreset preset = getPreset(size.height);
                    if (mCamera.supportsMode(preset)) {
                        if (supportedPreviewSize < size.height) {
                            supportedPreviewSize = size.height;
                        }
                    }
                }
                // Nothing is written when no listed height is supported, so any earlier stored
                // value stays.
                if (supportedPreviewSize != 0) {

                    SharedPreferences prefs = GlitchStarUtils.getPreferences(getContext());
                    prefs.edit().putInt("vizmato_front_camera_max_preset", supportedPreviewSize).apply();
                }
            }

            @Override
            public void onFirstFrameAfterFlip() {
            }

            @Override
            public void onFirstFrameRendered() {
                // The first frame marks the camera ready for onResume reopening. The theme is
                // forced back to original with mActiveTheme cleared, so the default SciFi click
                // then selects it.
                mIsInitialized = true;
                if (mSciFi != null && mCamera != null) {
                    mSciFi.setSelected(false);
                    mCamera.setResolution(ThemeType.VZOriginalTheme);
                    mActiveTheme = null;
                }

                // Posted so the relayout and default theme happen after the current frame callback
                // returns.
                mRootView.post(new Runnable() {
                    @Override
                    public void run() {
                        mRootView.invalidate();
                        mRootView.requestLayout();

                        loadDefaultTheme();
                    }
                });
            }

            @Override
            public void onCameraFlipped() {
            }

            @Override
            public void onCameraFlashToggled() {
            }

            @Override
            public void didStartRecording() {
            }

            @Override
            public void didStopRecording() {
            }

            @Override
            public void onFocusFinished(boolean successful) {
            }

            @Override
            public void didSwitchCameraToMode(RecordingPreset preset) {
            }

            @Override
            public void onCameraClosed() {
            }

            @Override
            public void onCameraError() {
                Activity activity = getActivity();
                if (activity == null) return;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View view = getView();
                        if (view == null) return;

                        mCameraErrorSnackbar = Snackbar.make(view, R.string.camera_error,
                                Snackbar.LENGTH_INDEFINITE).setAction(R.string.Ok,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            getActivity().finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });


                        mCameraErrorSnackbar.show();
                    }
                });
            }
        });
        ((CaptureController) mCamera).setPreviewEnabled(true);
    }

    /**
     * The owner sets this to allow or block theme audio playback.
     */
    public void setIsFragmentActive(boolean isFragmentActive) {
        mIsFragmentActive = isFragmentActive;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mMoviePlayer != null) {
            mProgress.setVisibility(View.GONE);
            if (isPlayerValid()) mMoviePlayer.play();
            loadDefaultTheme();
        } else {
            if (mIsInitialized) {
                openCamera();
            }
        }
    }

    @Override
    public void onPause() {
        closeCamera();

        if (mMoviePlayer != null) {
            clearEffects();
            if (isPlayerValid()) mMoviePlayer.pause();
        }

        if (mCameraErrorSnackbar != null) {
            mCameraErrorSnackbar.dismiss();
            mCameraErrorSnackbar = null;
        }
        super.onPause();
    }

    /**
     * Clears player effects and the timeline only when the player is valid. The theme selection
     * and label highlights are always cleared.
     */
    public void clearEffects() {
        if (isPlayerValid()) {
            ((PlaybackFragment) mMoviePlayer).resetTimeline();

            if (((PlaybackFragment) mMoviePlayer).hasPlaybackEffect()) {
                mMoviePlayer.setPlaybackEffect(PlaybackEffect.VZNormalPlayback);
            }
        }

        mActiveTheme = null;
        clearBackground();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Which media mode requestCameraPermission should set up. NONE does nothing.
     */
    public enum LayoutType {
        CAMERA,
        PLAYER,
        NONE
    }

    /**
     * Despite its name, this requests no permission. CAMERA opens the camera, PLAYER builds the
     * demo video, and NONE is ignored.
     */
    public void requestCameraPermission(LayoutType type) {
        if (type == LayoutType.CAMERA) {
            openCamera();
        } else if (type == LayoutType.PLAYER) {
            setUpPlayer();
        }
    }

    /**
     * Does nothing without permissions. It builds the camera lazily and falls back to casting the
     * activity as the callback, which throws ClassCastException if the activity doesn't implement
     * it. The open itself is posted to a later UI pass, with the spinner shown until the camera is
     * ready.
     */
    public void openCamera() {

        if (!PermissionUtils.hasPermissions(getActivity(), new String[]{})) {
            return;
        }

        if (mCamera == null) {
            setUpCamera();
            mPermissionLayout.setVisibility(View.GONE);
            mTurnOnButton.setOnClickListener(null);
        }

        if (mCameraCallback == null) {
            if (getActivity() == null) return;
            mCameraCallback = (WelcomeScreenCameraCallback) getActivity();
        }

        if (mCamera == null) return;

        mRootView.post(new Runnable() {
            @Override
            public void run() {
                CaptureController camera = (CaptureController) mCamera;
                if (!camera.isReady()) {
                    mProgress.setVisibility(View.VISIBLE);
                }

                mCameraCallback.openCamera(camera);
            }
        });

        mRootView.requestLayout();
    }

    /**
     * Resolves the callback the same way openCamera does. It stops the theme audio and highlights,
     * shows the spinner ready for the next open, and resets the player timeline if the player is
     * valid.
     */
    public void closeCamera() {

        if (mCameraCallback == null) {
            if (getActivity() == null) return;
            mCameraCallback = (WelcomeScreenCameraCallback) getActivity();
        }

        clearBackground();
        releaseMediaPlayer();

        mProgress.setVisibility(View.VISIBLE);

        mCameraCallback.closeCamera((CaptureController) mCamera);

        try {
            if (isPlayerValid()) ((PlaybackFragment) mMoviePlayer).resetTimeline();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Releases the theme audio clip if one was ever created.
     */
    public void releaseMediaPlayer() {
        if (mMediaPlayer != null) mMediaPlayer.release();
    }

    /**
     * Clears the player's media source and resets its theme. When mMoviePlayer is null, as it is
     * after onDestroyView, the resulting NullPointerException is caught and printed.
     */
    public void releaseMoviePlayer() {
        try {
            if (mMoviePlayer.getMediaSource() != null) mMoviePlayer.clear();
            mMoviePlayer.setThemeType(ThemeType.VZOriginalTheme);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts the clip only if the fragment is active, a clip exists, and it is not already
     * playing.
     */
    public void startMediaPlayer() {
        if (mIsFragmentActive && mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }

    /**
     * The listener is detached before release so player callbacks cannot touch views being
     * destroyed. Nulling the field lets setUpPlayer build a new player next time.
     */
    @Override
    public void onDestroyView() {
        mIsInitialized = false;
        if (mMoviePlayer != null) {
            mMoviePlayer.setPlayerListener(null);
            try {
                mMoviePlayer.release();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
        mMoviePlayer = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mIsInitialized = false;
        super.onDestroy();
        releaseMediaPlayer();
        releaseMoviePlayer();
    }

    private void scaleView(View view, float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    @Override
    public void setActiveScreen(boolean active) {
        mActive = active;
    }

    @Override
    public void updateAlpha(float alpha, boolean isLeft) {
        mFadeOverlay.setAlpha(alpha);
    }

    /**
     * With isLeft, the hint is hidden and moved deltaY below its resting Y, and the four buttons
     * are shrunk to zero. They then grow back staggered at 0, 80, 160 and 240 ms in the order
     * Chaplin, SciFi, 8mm, Haunted. Without isLeft, only that hidden start state is applied.
     */
    private void animateThemesInternal(final boolean isLeft) {
        if (isLeft) {
            // The offset is the theme row height plus the label height plus the hint's bottom
            // margin, so the hint starts just below its resting place.
            int deltaY = getResources().getDimensionPixelSize(R.dimen.onboarding_theme_layout_height)
                    + getResources().getDimensionPixelSize(R.dimen.onboarding_label_height)
                    + ((ViewGroup.MarginLayoutParams) mTryThemLayout.getLayoutParams()).bottomMargin;

            mTryThemLayout.setAlpha(0); //Should be not visible
            scaleView(mSciFi, 0);
            scaleView(mEightMm, 0);
            scaleView(mChaplin, 0);
            scaleView(mHaunted, 0);
            mTryThemLayout.setY(mInitTryThemY + deltaY);
            mTryThemLayout.setVisibility(View.VISIBLE);

            int deltaDelay = 80;
            float finalScale = 1;

            mChaplin.animate().setDuration(ANIM_DURATION)
                    .scaleX(finalScale).scaleY(finalScale).setStartDelay(0).start();

            mSciFi.animate().setDuration(ANIM_DURATION).scaleX(finalScale).scaleY(finalScale)
                    .setStartDelay(deltaDelay).start();

            mEightMm.animate().setDuration(ANIM_DURATION).scaleX(finalScale).scaleY(finalScale)
                    .setStartDelay(2 * deltaDelay).start();

            // Only after the last button finishes does the hint slide up to its resting Y and fade
            // in with an overshoot.
            mHaunted.animate().setDuration(ANIM_DURATION).scaleX(finalScale).scaleY(finalScale)
                    .setStartDelay(3 * deltaDelay).withEndAction(new Runnable() {
                @Override
                public void run() {
                    mTryThemLayout.animate().y(
                            mInitTryThemY).alpha(1).setDuration(ANIM_DURATION).setInterpolator(new OvershootInterpolator()).start();

                    // Centres the hint over the SciFi button. With SciFi at x 200 and width 100,
                    // and a hint 160 wide, the hint's x is 200 + 50 - 80 = 170.
                    mTryThemLayout.setX(mSciFi.getX() + mSciFi.getWidth() / 2
                            - mTryThemLayout.getWidth() / 2);
                }
            }).start();
        } else {
            int deltaY = getResources().getDimensionPixelSize(R.dimen.onboarding_theme_layout_height)
                    + getResources().getDimensionPixelSize(R.dimen.onboarding_label_height)
                    + ((ViewGroup.MarginLayoutParams) mTryThemLayout.getLayoutParams()).bottomMargin;

            mTryThemLayout.setAlpha(0); //Should be not visible
            scaleView(mSciFi, 0);
            scaleView(mEightMm, 0);
            scaleView(mChaplin, 0);
            scaleView(mHaunted, 0);
            mTryThemLayout.setY(mInitTryThemY + deltaY);
        }
    }

    /**
     * On the first call the resting Y is unknown, so measuring and animating are posted until
     * after layout. Later calls animate at once.
     */
    public void animateThemes(final boolean isLeft) {
        if (mInitTryThemY == Float.MAX_VALUE) {
            mTryThemLayout.post(new Runnable() {
                @Override
                public void run() {
                    updateInitTry();
                    animateThemesInternal(isLeft);
                }
            });
        } else animateThemesInternal(isLeft);
    }

    @Override
    public void updatePositioning(final float offset, final boolean closing) {

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        float width = (float) displayMetrics.widthPixels;
        float dist = offset * width;

        float delta;
        if (closing) {
            delta = 0.25f * dist;
        } else {
            delta = (0.25f * dist - width * 0.25f);
        }
        mDescription.setX(-delta);

    }

    /**
     * Records the hint's laid-out Y only once, the first time it is still the sentinel, and keeps
     * the hint hidden.
     */
    private void updateInitTry() {
        if (mInitTryThemY == Float.MAX_VALUE) {
            mInitTryThemY = mTryThemLayout.getY();
            mTryThemLayout.setAlpha(0); //Should be not visible
        }
    }

    /**
     * Implemented by the host activity, which openCamera and closeCamera use as a fallback when no
     * callback was set.
     */
    public interface WelcomeScreenCameraCallback {
        void openCamera(CaptureController camera);

        void closeCamera(CaptureController camera);
    }
}
