package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.animation.Animator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.facebook.CallbackManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.PurchaseUpdateListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkDismissListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.Keys;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.camera.CameraScreenType;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.camera.RecordMode;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.CustomFrameLayout;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.FilterAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.InstantActionRecyclerView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.InstantActionSelectionView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.RecordModeSwitch;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZPermissionDenyFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.LibraryFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.LivePreviewFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.ProgressbarFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.library.LibraryCallbacks;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.library.LibraryOptions;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.TaskQueue;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ThumbnailLoader2;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.notificationcentre.NotificationCenter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.store.popup.StorePopUpFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AssetExtractor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.MediaSource;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.PermissionUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.capture.CaptureController;
import java.util.HashMap;

public class AAVideoEditingActivity extends AppCompatActivity implements View.OnClickListener,
        StoreHelper.IUIStoreCallback, FilterListener, CoachMarkDismissListener,
        CustomFrameLayout.PaneListener,
        InstantActionSelectionView.SelectionModeCallback,
        ProgressbarFragment.DZProgressbarCallback,
        LibraryCallbacks, ThumbnailLoader2.OnThumbnailListener, TaskQueue.TaskQueueListener,
        com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters.FilterListener {
    private InstantActionRecyclerView mRecyclerView;
    private CaptureController mLiveVideoCaptureFragment;
    private int mCurrentVolume = 100;
    private int mCurrentMusicResourceId = -1;
    private String mCurrentMusicPath = null;
    private int mCurrentMusicVolumeValue = -1;
    private int mCurrentMusicStartPosition = -1;
    private LivePreviewFragment mThemeFilterGrid;
    private boolean isRecording;
    private ImageButton mThemeFilterIcon;
    private ImageButton mMusicButton, mFlashPortrait, mFlipCam;
    private View mMusicHistoryMark;
    private LibraryOptions mLibraryConfig;
    private Animator circularReveal;
    private MediaPlayer mThemeAudioPlayer;
    private FilterAdapter mIAAdapter;
    private DZPermissionDenyFragment mPermissionDenyFragment;
    private FrameLayout mPermissionDenyView;
    private boolean mHasLibraryOverlay;
    private Snackbar mCameraErrorSnackbar = null;
    private LibraryFragment mLibraryFragment;
    private RecordModeSwitch mRecordModeSwitch;
    private boolean mIsRecordingPaused;
    private ImageButton mPauseResumeRecording;
    private FrameLayout mProgressLayout;
    private boolean mIsActivityVisible;


    private CallbackManager callbackManager;

    private CustomFrameLayout mRootView;

    private SharedPreferences mSharedPreferences;

    private StorePopUpFragment mStorePopUpFragment;

    private boolean mFirstOnResume = true;
    private boolean mOnBackPressed = false;
    private boolean mPermissionDenied = false;

    private boolean mLibraryFragmentReceivedPermission = true;


    private PurchaseUpdateListener mRecevier;
    String mCameraMode;

    boolean mUpdateInstantAdapter;

    @Override
    public void onBackPressed() {
        if (mSharedPreferences.getBoolean(Keys.coachMarkOverlayIdentifier, false)) {
            if (mStorePopUpFragment.isAdded()) {
                mStorePopUpFragment.dismissPopUp();
            } else if (mLibraryFragment.handleBackPressed()) {
                mLibraryFragment.onBackPressed();
            } else {
                CoachMarkManager.getInstance().setListener(null);
                clearCoachMark();
                if (isRecording) {
                    mOnBackPressed = true;
                    stopRecording();
                } else {
                    if (mLibraryConfig.getScreenType() == CameraScreenType.CAMERA_SCREEN_TYPE_VIDEO_GIF) {
                        mProgressLayout.setBackgroundColor(Color.WHITE);

                    }
                    mProgressLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                handleBackPressed();
                            } catch (Exception c) {
                            }
                        }
                    });

                }
            }
        }
    }

    @Override
    protected void onPause() {

        // write all the store objects
        GateKeepClass.getInstance(this).writeStoreObjects();

        releaseThemeAudioPlayer();
        clearCoachMarkHandler();
        mIsActivityVisible = false;
        mRootView.setKeepScreenOn(false);
        if (!getIntent().getBooleanExtra("MUSIC_OPENED", false)) {
            mProgressLayout.setVisibility(View.VISIBLE);
        }

        mLiveVideoCaptureFragment.hidePreview();
        NotificationCenter.getInstance().removeObserverForKey("orientation", this);
        if (!isRecording) {
            NotificationCenter.getInstance().removeObserverForKey("saving complete", this);
        }
        if (isRecording) {
            pauseResumeRecording();
            stopRecording();
            mPauseResumeRecording.setImageResource(R.drawable.record_pause);
        }
        mLiveVideoCaptureFragment.shutdown();
        if (circularReveal != null) {
            circularReveal.removeAllListeners();
            circularReveal = null;
        }
        AADazzleApplication.unregisterOrientationListener();

        CoachMarkManager.getInstance().setListener(null);
        mRecevier.unregister();

        if (mCameraErrorSnackbar != null) {
            mCameraErrorSnackbar.dismiss();
            mCameraErrorSnackbar = null;
        }

        super.onPause();
    }

    private void releaseThemeAudioPlayer() {
        if (mThemeAudioPlayer != null) {
            mThemeAudioPlayer.stop();
            mThemeAudioPlayer.release();
            mThemeAudioPlayer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsActivityVisible = true;
        MediaSource mediaSourceInstance = MediaSource.getInstance();
        mediaSourceInstance.clear();

        GlitchStarUtils.requestAudioFocus2(this);

        mRootView.setKeepScreenOn(true);

        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mIAAdapter.notifyDataSetChanged();
                } catch (Exception c) {
                }
            }
        });

        if (((int) AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID")) == 0) {
            mThemeFilterIcon.setSelected(false);
            supportInvalidateOptionsMenu();
            if (mThemeFilterGrid != null) {
                mThemeFilterGrid.reset(AADazzleApplication.getmActiveFlavourInfo());
            }
            mUpdateInstantAdapter = true;
            mIAAdapter.applyFlavour(AADazzleApplication.getmActiveFlavourInfo());
        }

        if (mThemeFilterGrid != null) {
            mThemeFilterGrid.reset(AADazzleApplication.getmActiveFlavourInfo());
        }

        updateMusicHistoryMark();
        if (!mLiveVideoCaptureFragment.isReady()) {
            DialogUtils.dismissProgress();
        }


        if (PermissionUtils.hasPermissions(this, new String[]{})) {
            if (mPermissionDenyFragment != null) {
                mPermissionDenyFragment.release();
            }
            mPermissionDenyView.setVisibility(View.GONE);
            mLiveVideoCaptureFragment.initialize();
            mLiveVideoCaptureFragment.showPreview();
        } else if (!getIntent().getBooleanExtra("MUSIC_OPENED", false) && !mPermissionDenied) {
            if (mSharedPreferences.getBoolean("Permission", false)) {
                if (checkNeverAskAgainPermission(new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"})) {
                    PermissionUtils.requestPermissionsIfNeeded(this, new String[]{}, 12);
                } else {
                    onRequestPermissionsResult(12,
                            new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"},
                            new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
                }
            } else {
                PermissionUtils.requestPermissionsIfNeeded(this, new String[]{}, 12);
            }
        }

        NotificationCenter.getInstance().addObserverForKey("orientation", this, "changeViewConfigToLandscape");
        NotificationCenter.getInstance().addObserverForKey("saving complete", this, "onCompletionOfVideoSaving");

        AADazzleApplication.registerOrientationListener();
        supportInvalidateOptionsMenu();


        changeViewConfigToLandscape(AADazzleApplication.getDeviceAngle());

        if (mFirstOnResume) {
            mFirstOnResume = false;
        } else {
            mRootView.requestLayout();
            mRootView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mRootView.restoreLayout();
                        mRootView.refreshPanes();
                    } catch (Exception c) {
                    }
                }
            });
        }

        mRecevier.register();

        supportInvalidateOptionsMenu();

        mFlashPortrait.setSelected(mLiveVideoCaptureFragment.isFlashOn());

        try {
            changeRecordType(mRecordModeSwitch.getCurrentRecordMode(), true);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        if (mHasLibraryOverlay) {
            updateOrientation(0);
        }
    }

    /**
     * init the camera mode
     */
    private void initCameraMode() {
        try {
            if (mLiveVideoCaptureFragment != null && (!mLiveVideoCaptureFragment.isMirrored())) {
                mCameraMode = "Regular";
            } else {
                mCameraMode = "Selfie";
            }
        } catch (Exception c) {
            c.printStackTrace();
        }
    }

    public void setLibraryFragmentPermissionStatus(boolean isPermissionGranted) {
        mLibraryFragmentReceivedPermission = isPermissionGranted;
        if (mLibraryFragmentReceivedPermission && mPermissionDenyFragment != null) {
            boolean neverasked = checkNeverAskAgainPermission(new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"});
            mPermissionDenyFragment.updateViewListener(neverasked);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case 11:
                checkPermissionLayoutVisibilty();
                mLibraryFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case 12:
                mSharedPreferences.edit().putBoolean("Permission", true).apply();
                int result = 0;
                for (int i : grantResults) {
                    if (i == PackageManager.PERMISSION_GRANTED) {
                        result++;
                    }
                }
                if (result == grantResults.length) {
                    getBaseContext();
                    mLiveVideoCaptureFragment.initialize();
                    mLiveVideoCaptureFragment.showPreview();
                } else {
                    loadPermissionDeniedLayout(permissions);
                }
                break;
        }
    }

    private void loadPermissionDeniedLayout(String[] permissions) {
        if (mPermissionDenyFragment == null) {
            mPermissionDenyFragment = new DZPermissionDenyFragment();
            Bundle mBundle = new Bundle();
            mBundle.putBoolean("CAMERA_MODE", true);
            mPermissionDenyFragment.setArguments(mBundle);

            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.replace(R.id.recording_permission_view, mPermissionDenyFragment);
            mFragmentTransaction.commitAllowingStateLoss();
        }

        boolean neverasked = checkNeverAskAgainPermission(permissions);
        mPermissionDenyFragment.updateViewListener(neverasked);
        getBaseContext();
        checkPermissionLayoutVisibilty();
        mPermissionDenied = true;
    }

    private void checkPermissionLayoutVisibilty() {
        if (mLibraryConfig.isShowLibrary()) {
            if (PermissionUtils.hasPermissions(this, new String[]{})) {
                mPermissionDenyView.setVisibility(View.VISIBLE);
            } else {
                mPermissionDenyView.setVisibility(View.GONE);
            }
        } else {
            mPermissionDenyView.setVisibility(View.VISIBLE);
        }
    }

    private boolean checkNeverAskAgainPermission(String[] permissions) {
        for (String permission : permissions) {
            boolean granted = PermissionUtils.hasPermissions(this, new String[]{});
            if (!granted && !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 12) {
            mMusicButton.setEnabled(true);
            getIntent().putExtra("MUSIC_OPENED", false);
            mProgressLayout.setVisibility(View.VISIBLE);
            if (data != null) {
                Bundle bundle = data.getExtras();
                HashMap<String, Object> activeFlavourInfo = AADazzleApplication.getmActiveFlavourInfo();

                if (bundle != null) {
                    mCurrentVolume = bundle.getInt("SEEK_VALUE");
                    String audioName = bundle.getString("FLAVOUR_AUDIO_PATH");
                    boolean resolutionChanged = data.getExtras().getBoolean("music_old");
                    if (!mLibraryConfig.isShowLibrary() && mRecordModeSwitch.getCurrentRecordMode() != RecordMode.RECORD_MODE_GIF) {
                        CoachMarkManager.getInstance().show(Keys.startRecordingIdentifier, this);
                    }

                    if (!resolutionChanged) {
                        if (audioName != null) {

                            if (audioName.startsWith("android.resource://")) {
                                int audioID = Integer.parseInt(audioName.substring(audioName.lastIndexOf("/") + 1));

                                activeFlavourInfo.put("FLAVOUR_AUDIO_PATH", audioID);
                                mCurrentMusicResourceId = audioID;
                                mCurrentMusicPath = null;
                            } else {
                                activeFlavourInfo.put("FLAVOUR_AUDIO_PATH", audioName);
                                mCurrentMusicPath = audioName;
                                mCurrentMusicResourceId = -1;

                            }
                            mCurrentMusicVolumeValue = mCurrentVolume;
                            activeFlavourInfo.put("SEEK_VALUE", mCurrentVolume);

                            mCurrentMusicStartPosition = bundle.getInt("track_start_position");
                            activeFlavourInfo.put("track_start_position", bundle.getInt("track_start_position"));
                        } else {
                            activeFlavourInfo.put("FLAVOUR_AUDIO_PATH", -1);
                            activeFlavourInfo.put("SEEK_VALUE", 50);

                            mCurrentMusicPath = null;
                            mCurrentMusicResourceId = -1;
                            mCurrentMusicVolumeValue = -1;
                            mCurrentMusicStartPosition = -1;
                        }
                    }
                }


                mIAAdapter.clearSelection();


                AADazzleApplication.setmActiveFlavourInfo(activeFlavourInfo);
                mLiveVideoCaptureFragment.requestFilter(AADazzleApplication.getmActiveFlavourInfo());
            }
            updateMusicHistoryMark();
        }

        //update store configs

        GateKeepClass.getInstance(this).handleActivityResult(requestCode, resultCode, data);

        GateKeepClass.getInstance(this).setUpStoreHelper(this);
    }


    private void updateMusicHistoryMark() {
        Object current = AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH");
        if (current instanceof Integer || current.toString().contains(AssetExtractor.themesDir)) {
            mMusicHistoryMark.setVisibility(View.GONE);
        } else {
            mMusicHistoryMark.setVisibility(View.VISIBLE);
        }
    }

    private void updateActiveFlavourAudio() {
        HashMap<String, Object> activeFlavourInfo = AADazzleApplication.getmActiveFlavourInfo();
        try {
            if (((int) activeFlavourInfo.get("FLAVOUR_ID")) == 400 || ((int) activeFlavourInfo.get("FLAVOUR_ID")) == 0) {
                if (mCurrentMusicPath != null || mCurrentMusicResourceId != -1) {
                    if (mCurrentMusicPath != null) {
                        activeFlavourInfo.put("FLAVOUR_AUDIO_PATH", mCurrentMusicPath);
                    } else {
                        activeFlavourInfo.put("FLAVOUR_AUDIO_PATH", mCurrentMusicResourceId);
                    }
                    activeFlavourInfo.put("SEEK_VALUE", mCurrentMusicVolumeValue);
                    activeFlavourInfo.put("track_start_position", mCurrentMusicStartPosition);
                } else {
                    resetAudioActiveFlavour();
                }
            } else {
                mCurrentMusicPath = null;
                mCurrentMusicResourceId = -1;
                mCurrentMusicVolumeValue = -1;
                mCurrentMusicStartPosition = -1;
                resetAudioActiveFlavour();
            }
        } catch (NullPointerException e) {

        }

        AADazzleApplication.setmActiveFlavourInfo(activeFlavourInfo);
        updateMusicHistoryMark();
    }

    private void resetAudioActiveFlavour() {
        HashMap<String, Object> activeFlavourInfo = AADazzleApplication.getmActiveFlavourInfo();
        if (((int) activeFlavourInfo.get("FLAVOUR_ID")) == 400 || ((int) activeFlavourInfo.get("FLAVOUR_ID")) == 0) {
            activeFlavourInfo.put("FLAVOUR_AUDIO_PATH", -1);
            activeFlavourInfo.put("SEEK_VALUE", 50);
            AADazzleApplication.setmActiveFlavourInfo(activeFlavourInfo);
        }
    }


    /**
     * stop the video recording
     */
    private boolean stopRecordingVideo() {

        // resume a paused recording first
        if (mIsRecordingPaused) {
            mLiveVideoCaptureFragment.resumeRecording();
            mIsRecordingPaused = false;
        }

        boolean isStopded = false;
        if (mLiveVideoCaptureFragment.isRecording() && mLiveVideoCaptureFragment.isReady()) {
            isStopded = true;
        }

        if (isStopded) {
            mLiveVideoCaptureFragment.stopRecordingChecked();
        }

        mFlipCam.setVisibility(View.VISIBLE);
        return isStopded;
    }

    private void showMusicFragment(float x, float y) {
        if (mLiveVideoCaptureFragment != null) {
            mLiveVideoCaptureFragment.hideSurface();
        }
        Intent intent = new Intent(AAVideoEditingActivity.this, AAMusicSelectionActivity.class);
        intent.putExtra("xvalue", x);
        intent.putExtra("yvalue", y);
        intent.putExtra("parentx", x);
        intent.putExtra("parenty", y);
        intent.putExtra("key_show_volume_controller", false);
        intent.putExtra("SEEK_VALUE", mCurrentVolume);
        intent.putExtra("OWNER_ACTIVITY", "record");
        startActivityForResult(intent, 12);
        getIntent().putExtra("MUSIC_OPENED", true);
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mLiveVideoCaptureFragment != null) {
                        handler.removeCallbacks(this);
                    }
                } catch (Exception e) {
                }
            }
        };

        handler.postDelayed(runnable, 100);
    }

}
