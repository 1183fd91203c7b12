/*
 * Runs the summary screen where a slideshow movie is set up and then started. onStart launches and
 * binds VZMovieMakerService, and onServiceConnected restores state, picks shuffle or add mode,
 * reads the theme and music, and calls prepareMovie. prepareMovie starts a MoviePrepareTask, whose
 * progress drives a staged reveal (startPrepareAnimation stages 0 to 4) of the media, aspect,
 * length, theme and soundtrack rows; each stage stays on screen at least MINIMUM_TIME, and theme
 * and music downloads can hold back stages 3 and 4. The aspect and length dialogs push the choice
 * to the service and prepare again. Make Movie applies title, ratio and duration, resets the
 * movie, launches UpdateTask and opens the progress screen; summaryScreenFlags plus
 * mUpdatedUIValue, mProgressUpdate and mEndTime hold the shared state.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.media.ExifInterface;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obnevex.cinema.mediaDescriptor.VZMediaDescription;
import com.obnevex.cinema.moviesettings.VZThemeMusic;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads.AdManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads.AdListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads.RegionManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.display.AspectRatios;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.display.SummaryScreenFlags;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.DotsSeekbar;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.RippleAnimation;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZMediaPreviewFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.SlideshowProTrialFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ThumbnailLoader;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ThumbnailLoader2;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.VZMovieMakerService;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.store.popup.StorePopUpFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks.ApplyTask;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks.MediaSetTask;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks.UpdateTask;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks.MoviePrepareTask;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks.ResourceDownloader;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks.ServiceConfigurer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks.ShuffleTask;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DiskFullDialogs;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DisplayUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.MemoryMonitor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.TrialTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.ZipDownloadTask;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.common.AppEngine;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Tasks and store helpers report back through the implemented listener interfaces, so most UI
 * updates start from those callbacks and not from direct calls made here.
 */
public class AAMakeMovieActivity extends AppCompatActivity implements View.OnClickListener,
        StoreHelper.IUIStoreCallback,
        SlideshowProTrialFragment.IButtonActionListener,
        ThumbnailLoader2.OnThumbnailListener,
        MoviePrepareTask.PrepareListener,
        ShuffleTask.ShuffleListener {
    /**
     * Minimum time in milliseconds that a preparation stage stays shown. startPrepareAnimation
     * sets mEndTime to now plus this, and onProgress and checkNextUpdate hold the next stage until
     * mEndTime has passed.
     */
    private static final long MINIMUM_TIME = 1500;
    /**
     * Duration in milliseconds of each row label sliding down to its image in
     * startPrepareAnimation.
     */
    private static final long ANIMATION_TIME = 500;
    private static final String TAG = "DZMakeMovieActivity";
    private static final boolean VERBOSE = false;
    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult to
     * decide what to refresh.
     */
    private static final int REQUEST_CODE_THEME_SELECTOR = 20;
    private static final int REQUEST_CODE_MUSIC_ELECTOR = 21;
    private static final int REQUEST_CODE_LIBRARY = 22;
    private static final int REQUEST_SLIDESHOW_PRO = 23;
    /**
     * Static, so a value set anywhere stays for later instances; onResume reads it to pick the
     * pending transition pair.
     */
    public static SlideStyle slideStyle = SlideStyle.RIGHT_TO_LEFT;

    private ImageView mMediaCheck;
    private ImageView mAspectRatioCheck;
    private ImageView mMovieLengthCheck;
    private TextView mMediaText;
    private TextView mAspectRatioText;
    private TextView mAspectRatio;

    private TextView mMovieLengthText;
    private TextView mMovieLengthValue;
    private TextView mMovieDuration;
    private Bitmap mThemeBitmap;

    private TextView mThemeText;
    private TextView mSoundtrackText;
    private ImageView mThemeCheck;
    private ImageView mSoundtrackCheck;
    private TextView mTrialDaysText;
    private TextView mTrialDays;
    private EditText mMovieTitle;
    private ImageView mMarker;
    private FrameLayout mPreparationBlockLayout;
    private ConstraintLayout mMediaLayout;
    private ConstraintLayout mThemeLayout;
    // Music layout
    private ConstraintLayout mMusicLayout;
    private ConstraintLayout mAspectRatioLayout;
    private ConstraintLayout mMovieLengthLayout;
    private ConstraintLayout mAdvancedSlideshowLayout;
    private LinearLayout mDurationLayout;
    private RippleAnimation mRippleAnimator;
    private TextView mMediaCount;
    private TextView mThemeTitle;
    private TextView mSoundtrackTitle;
    private ImageView mMediaImageView;
    private ImageView mAddTitleBackgroundImage;

    private View mMovieLengthImage;
    private TextView mSoundtrackInitials;
    private ImageView mThemeImageView;
    private ImageView mThemeMusicImage;
    private ProgressBar mMediaProgressBar;
    private ProgressBar mAspectRatioProgressBar;
    private ProgressBar mMovieLengthProgressBar;
    private ProgressBar mThemeProgressBar;
    private ProgressBar mSoundtrackProgressBar;
    private RelativeLayout mProgressLayout;
    private String mSelectedAspectString;
    private Button mMakeMovieButton;
    private TextView mAdvancedSlideshowBadge;
    private ImageView mAdvancedSlideshowCheck;

    /**
     * Wall-clock time in milliseconds before which the next stage must wait. Zero until
     * setUpPreparationAnimation sets it.
     */
    private long mEndTime = 0;
    /**
     * Highest stage the UI may show: set from onProgress, or raised to 3 or 4 by checkNextUpdate
     * when the theme folder or music is already present.
     */
    private int mProgressUpdate = 0;
    /**
     * Index of the next stage the UI is waiting for. startPrepareAnimation(v) sets it to v + 1,
     * and resetAnimationLayout puts it back to 0.
     */
    private int mUpdatedUIValue = 0;
    /**
     * Y of the media label captured after first layout. resetAnimationLayout moves every row label
     * back to it so the slide-down can play again.
     */
    private int mCenterY = 0;

    /**
     * Delayed stage start posted from onProgress; cleanActivity removes it when leaving the
     * screen.
     */
    private Handler mAnimationHandler;
    private Runnable mAnimationRunnable;
    private ObjectAnimator mediaTextAnimator;
    private ObjectAnimator movieLengthAnimator;
    private ObjectAnimator themeTextAnimator;
    private ObjectAnimator soundTrackAnimator;
    /**
     * Holds only the most recent fade from startAlphaAnimation, so cleanActivity can cancel just
     * that one.
     */
    private ObjectAnimator animator;
    /**
     * Music attached to the service theme, or null when the service gives none or is not bound. It
     * decides whether a music download runs and which image a thumbnail fills.
     */
    private VZThemeMusic mThemeSoundtrack;
    private FrameLayout mAddTitleLayout;
    private FrameLayout mKeyboardOverlay;
    /**
     * Seekbar width in pixels, read after the length popup is laid out. The marker position and
     * the drag-to-progress mapping both divide by it.
     */
    private int mDialogWidth;
    private int mDragMinX;
    private int mDragMaxX;
    private String mSelectedMovieLengthString;
    private DotsSeekbar mMovieLengthSeekbar;
    /**
     * Duration titles from the prepared task, indexed by seekbar progress 0, 1 and 2.
     */
    private String[] mMovieDurationArray;
    private RadioGroup mAspectRatioGroup;
    private SharedPreferences mSharedPreferences;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected. Many calls below catch
     * NullPointerException to cover that gap.
     */
    private VZMovieMakerService mService;
    private boolean mIsBound;
    private RelativeLayout mRootLayout;
    /**
     * Preparation task for the current settings, replaced on each preparation run. Its dimension
     * and duration arrays feed the aspect and length popups and updateParameters.
     */
    private MoviePrepareTask mPrepareMovieTask;
    /**
     * Theme identifier from the service. It also names a folder under slideshowResourcesDir whose
     * existence means the theme is already downloaded.
     */
    private String mTheme;
    private ShuffleTask mShuffleMovieTask;
    /**
     * Shared by the aspect and length popups; opening one replaces the reference to the other.
     */
    private Dialog mDialog;
    /**
     * Running music zip download, or null. It is cleared on completion, on cancel and when the
     * failure dialog is shown.
     */
    private ZipDownloadTask mDownloadTask;

    private ResourceDownloader mResourcesDownload;
    /**
     * Delayed unblock posted by onMovieShuffled; onDestroy removes it so it cannot run after the
     * activity is gone.
     */
    private Runnable mRunnable;
    private Handler mShuffleHandler;
    private SharedPreferences.Editor mEditor;
    private Handler mNextCheckHandler;
    private Runnable mNextCheckRunnable;
    private Handler mThemeHandler;
    private Runnable mThemeRunnable;
    private SlideshowProTrialFragment mTrialFragment;
    /**
     * Flags shared by the lifecycle, click, popup, keyboard and download paths (back pressed,
     * popup shown, title alert shown, download failed and others).
     */
    private SummaryScreenFlags summaryScreenFlags;

    /**
     * Loads server thumbnails for the theme and soundtrack images.
     */
    private ThumbnailLoader mThumbnailManager;

    private StorePopUpFragment mStorePopUpFragment;

    /**
     * Closing the trial popup acts like Back. isPopupShown is still set from
     * addTrialPopupFragment, so handleBackButton removes the popup and does not leave the screen.
     */
    @Override
    public void onTrialCancel() {
        summaryScreenFlags.isProClickEnabled = true;
        handleBackButton();
    }

    /**
     * The popup is removed without its slide animation because the pro editor opens right away
     * with its own transition.
     */
    @Override
    public void onStartTrial() {
        summaryScreenFlags.isProClickEnabled = true;
        if (mService.getThemeMusic() != null) {
        }
        removePopUpFragmentWithAnimation(false);
        openAdvancedEditing();
    }

    public enum SlideStyle {TOP_TO_BOTTOM, LEFT_TO_RIGHT, RIGHT_TO_LEFT, PUSH_DOWN}

    /**
     * super gets null, so the framework does not restore fragments itself; only the selected media
     * list is restored, from the bundle key written in onSaveInstanceState.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        summaryScreenFlags = new SummaryScreenFlags();
        summaryScreenFlags.isBackPressed = false;
        // Set so the first prepareMovie call, from onServiceConnected, actually starts a task;
        // prepareMovie clears it again.
        summaryScreenFlags.shouldPrepareMovie = true;

        summaryScreenFlags.shouldRestoreState = false;
        // A saved bundle means the process or activity was recreated, so onServiceConnected asks
        // the service to restore its state.
        if (savedInstanceState != null) {
            summaryScreenFlags.shouldRestoreState = true;
        }
        setContentView(R.layout.activity_summary_screen);
        if (savedInstanceState != null) {
            Log.d(TAG, "onCreate: " + AADazzleApplication.getLibraryCount());
            AADazzleApplication.setSelectedMedia(savedInstanceState.getStringArrayList("key_selected_media"));
        }

        // Created before setupViews because setupViews may need theme thumbnails.
        mThumbnailManager = new ThumbnailLoader(this);

        // fetchStoreInfo registers this activity with the store helper before any view exists, so
        // store callbacks can arrive at any point after this.
        fetchStoreInfo();
        setupViews();
        // Must follow setupViews because it reads mMediaText and the ripple view.
        setUpPreparationAnimation();
        // After five seconds an interstitial is loaded if the region's unlock interval has been
        // reached; any exception there is ignored so ad setup cannot stop the screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    RegionManager mRegionManager = RegionManager.getInstance(AAMakeMovieActivity.this);
                    if (mRegionManager.isUnlockIntervalReached(AAMakeMovieActivity.this))
                        loadAd();
                } catch (Exception ignored) {
                }
            }
        }, 5000);
        TrialTimer.getInstance().refreshTrial(getApplicationContext(), false);
        GateKeepClass.getInstance(this).updateStoreDataIfRequired();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Frees service-side memory before the state is saved; when the service is not bound the
        // NullPointerException is caught and saving goes on.
        try {
            mService.releaseMemory();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        outState.putStringArrayList("key_selected_media", AADazzleApplication.getSelectedMedias());
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns the text after the last dot: "clip.jpeg" gives "jpeg". With no dot lastIndexOf is
     * -1, so the whole string comes back, and an empty string gives an empty result.
     */
    public static String getFileExt(String url) {
        return url.substring((url.lastIndexOf(".") + 1), url.length());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the activity itself hides the keyboard. Returning false leaves the
        // event unconsumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View focus = getWindow().getCurrentFocus();
            if (focus != null)
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.media_layout:
                showLibrary();
                break;

            case R.id.theme_layout:
                showThemes();
                break;

            case R.id.soundtrack_layout:
                showMusic();
                break;

            case R.id.aspect_ratio_layout:
                showAspectRatioPopup();
                break;

            case R.id.movie_length_layout:
                showMovieLengthPopup();
                break;

            case R.id.btnMakeMovie:
                // The first press with an empty title asks for one. After the alert has been shown
                // (or the keyboard closed) the movie is made even with no title.
                if (!summaryScreenFlags.isTitleAlertShown && mMovieTitle.getText().toString().equals("")) {
                    showAddTitleAlert();
                } else
                    makeMovie();
                break;

            // Tapping the overlay shown with the keyboard dismisses it.
            case R.id.keyboard_overlay:
                GlitchStarUtils.hideKeyboard(this);
                break;

            case R.id.slideshow_pro_layout:
                // Debounce: the flag is cleared here and set again by openAdvancedEditing,
                // onTrialCancel, onStartTrial, handleBackButton and showPurchaseFragment, so a
                // second tap before then does nothing.
                if (!summaryScreenFlags.isProClickEnabled)
                    break;

                summaryScreenFlags.isProClickEnabled = false;
                String categoryType = "";

                if (mService.getThemeMusic() != null) {
                    categoryType = "Viztunes";
                } else {
                    categoryType = "My Music";
                }

                // Trial running opens the editor. Trial not started opens it only when pro is
                // owned, otherwise shows the trial popup. Trial expired opens it when pro is
                // owned, otherwise shows the popup.
                if (!TrialTimer.isExpired(getApplicationContext())) {
                    if (TrialTimer.hasStarted(getApplicationContext())) {
                        openAdvancedEditing();
                    } else if (!isSlideshowProOwned()) { // show pop up fragment
                        sendSlideshowProTrialAnalytics(categoryType, "Trial Pending");
                        addTrialPopupFragment();
                    } else {
                        openAdvancedEditing();
                    }
                } else {
                    if (isSlideshowProOwned()) {
                        openAdvancedEditing();
                    } else {
                        sendSlideshowProTrialAnalytics(categoryType, "Trial Completed");
                        addTrialPopupFragment();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive while the service is unbound are dropped here, including those
        // GateKeepClass would handle below.
        if (mService == null) {
            return;
        }

        // The library screen may have changed the selection, so the screen refreshes for any
        // result code from it.
        if (requestCode == REQUEST_CODE_LIBRARY) {
            refresh();
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_THEME_SELECTOR:
                case REQUEST_CODE_MUSIC_ELECTOR:
                    refresh();
                    break;

                // After the pro editor the title is restored from preferences only when an intro
                // was added, and the selected media list is rebuilt from the service output.
                case REQUEST_SLIDESHOW_PRO:
                    summaryScreenFlags.isProUsed = true;
                    String movieTitle = mSharedPreferences.getString(GlitchStarUtils.introTitleKey, mMovieTitle.getText().toString());
                    boolean is_intro_show = mSharedPreferences.getBoolean(DZMediaPreviewFragment.KEY_INTRO_ADDED, false);
                    if (is_intro_show) {
                        mMovieTitle.setText(movieTitle);
                    }
                    refresh();
                    refreshLibraryItems();
                    break;
            }
        } else if (requestCode != REQUEST_CODE_LIBRARY) {
            mPreparationBlockLayout.setOnClickListener(null);
            mPreparationBlockLayout.setVisibility(View.GONE);
        }

        // The store helper gets first chance at the result; super runs only when it reports the
        // result as not handled.
        if (!GateKeepClass.getInstance(this).handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        VZMovieMakerService.launch(this);
        VZMovieMakerService.bind(this, mConnection);
        mIsBound = true;
    }

    @Override
    protected void onStop() {
        // mIsBound is set when onStart binds, so this unbinds every binding made there.
        if (mIsBound) {
            unbindService(mConnection);
            mIsBound = false;
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        GateKeepClass.getInstance(this).setHelperCallback(this);
        updateRemainingTrialDays();
        mMovieTitle.setCursorVisible(true);
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras.getBoolean("editMode")) {
                setShuffleMode();
            }
        }
        // Each resume writes this preference back to false.
        mSharedPreferences.edit().putBoolean("change_actionmode_color", false).apply();
        switch (slideStyle) {
            case TOP_TO_BOTTOM:
                overridePendingTransition(R.anim.do_not_move, R.anim.activity_slide_out_down);
                break;
            case LEFT_TO_RIGHT:
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                break;
            case RIGHT_TO_LEFT:
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
            case PUSH_DOWN:
                overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "Make movie : onDestroy: ");
        summaryScreenFlags.isTitleAlertShown = false;
        if (mDownloadTask != null) {
            mDownloadTask.cancelDownload();
            mDownloadTask = null;
        }
        if (mShuffleHandler != null) {
            mShuffleHandler.removeCallbacks(mRunnable);
            mShuffleHandler = null;
        }
        if (mRunnable != null) {
            mRunnable = null;
        }
        if (mResourcesDownload != null) {
            mResourcesDownload.setDownloadListener(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        summaryScreenFlags.isTitleAlertShown = false;
        mMovieTitle.setCursorVisible(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mMovieTitle.setCursorVisible(true);
        mMovieTitle.setHint(R.string.add_title_text);
    }

    // Image download for theme and sound track
    @Override
    public void onThumbnailReceived(Bitmap bitmap, String path, int identifier) {
        // The thumbnail whose path equals the soundtrack thumbnail URL goes to the music image;
        // any other path, or any path when there is no soundtrack, goes to the theme image.
        if (mThemeSoundtrack != null) {
            if (path.equals(mThemeSoundtrack.getThumbnailUrl())) {
                mThemeMusicImage.setImageBitmap(bitmap);
            } else {
                mThemeImageView.setImageBitmap(bitmap);
            }
        } else {
            mThemeImageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onMoviePrepared() {
        // Fills the rows from the prepared task. The selected aspect comes from the dimension
        // whose identifier equals getAspectRatio. For length, an unset selection takes the
        // duration whose identifier equals getDuration. A set selection keeps its title and only
        // refreshes the shown time.
        mThemeTitle.setText(mPrepareMovieTask.getTheme().getTitle());
        // A null thumbnail falls back to a plain colour resource.
        mThemeBitmap = getThemeImageBitmapForTheme(mPrepareMovieTask.getTheme().getThumbnailURL());
        if (mThemeBitmap == null) {
            mThemeImageView.setImageResource(R.color.no_theme_color);
        } else {
            mThemeImageView.setImageBitmap(mThemeBitmap);
        }

        mSoundtrackTitle.setText(String.format(getResources().getString(R.string.title_and_artist), mPrepareMovieTask.getMediaInfo().getMusicTitle(), mPrepareMovieTask.getMediaInfo().getMusicArtist()));
        // The loop does not break, so if several dimensions share the identifier the last one sets
        // the label.
        int length = mPrepareMovieTask.getMovieDimensions().length;
        for (int i = 0; i < length; i++) {
            if (mPrepareMovieTask.getMovieDimensions()[i].mIdentifier.equals(mPrepareMovieTask.getAspectRatio())) {
                mSelectedAspectString = mPrepareMovieTask.getMovieDimensions()[i].mTitle;
                mSelectedAspectString = AspectRatios.getAspectRatioForLabel(mSelectedAspectString);
                mAspectRatio.setText(mSelectedAspectString);
            }
        }
        // Resizes the aspect box to match the selected ratio before the aspect stage reveals it.
        changeAspect();

        int durationCount = mPrepareMovieTask.getMovieDurations().length;
        for (int i = 0; i < durationCount; i++) {
            if (mSelectedMovieLengthString == null) {
                if (mPrepareMovieTask.getMovieDurations()[i].mIdentifier.equals(mPrepareMovieTask.getDuration())) {
                    mSelectedMovieLengthString = mPrepareMovieTask.getMovieDurations()[i].mTitle;
                    double duration = mPrepareMovieTask.getMovieDurations()[i].mDuration;
                    mMovieLengthValue.setText(movieDuration(duration));
                }
            } else if (mPrepareMovieTask.getMovieDurations()[i].mTitle.equals(mSelectedMovieLengthString)) {
                mSelectedMovieLengthString = mPrepareMovieTask.getMovieDurations()[i].mTitle;
                double duration = mPrepareMovieTask.getMovieDurations()[i].mDuration;
                mMovieLengthValue.setText(movieDuration(duration));
            }
        }
        // Shown text comes from getMediaCount, for example "3 photos" or a video count with total
        // length.
        mMediaCount.setText(getMediaCount());
        // Reuses mThemeBitmap for the soundtrack art; a null result gives the circle background
        // colour.
        if (mThemeSoundtrack != null) {
            mThemeBitmap = getThemeImageBitmapForTheme(mThemeSoundtrack.getThumbnailUrl());
            if (mThemeBitmap == null) {
                mThemeMusicImage.setImageResource(R.color.slideshow_make_movie_circle_bg);
            } else {
                mThemeMusicImage.setImageBitmap(mThemeBitmap);
            }
        }
    }

    @Override
    public void onPrepareCanceled() {
        try {
            mService.stopMovie();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        try {
            mProgressLayout.setVisibility(View.GONE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        finish();
        if (!GlitchStarUtils.isLanguageFirst())
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        else
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    @Override
    public void onPrepareFailed(String msg) {
        DialogUtils.showNoNetworkDialog(this, getString(R.string.prepare_movie_failed_title), getString(R.string.prepare_movie_failed), new DialogUtils.PositiveClickListener() {
            @Override
            public void onPositiveClicked() {
                AAMakeMovieActivity.this.finish();
            }
        });

    }

    @Override
    public void onProgress(int progress) {
        Log.d(TAG, "onProgress: " + progress);
        mProgressUpdate = progress;
        if (mUpdatedUIValue == progress) {
            if (mEndTime < System.currentTimeMillis()) {
                startPrepareAnimation(progress);
            } else {
                mAnimationHandler = new Handler();
                mAnimationRunnable = new Runnable() {
                    @Override
                    public void run() {
                        startPrepareAnimation(progress);
                        mAnimationHandler = null;
                    }
                };
                mAnimationHandler.postDelayed(mAnimationRunnable, mEndTime - System.currentTimeMillis());
            }
        }
    }

    @Override
    public void onMovieShuffled() {
        Log.d(TAG, "onMovieShuffled: ");
        mRippleAnimator = (RippleAnimation) findViewById(R.id.media_layout_ripple_animation);
        mPreparationBlockLayout.setOnClickListener(this);
        mPreparationBlockLayout.setVisibility(View.VISIBLE);
        mRippleAnimator.startAnimation();

        mRunnable = new Runnable() {
            @Override
            public void run() {
                mPreparationBlockLayout.setOnClickListener(null);
                mPreparationBlockLayout.setVisibility(View.GONE);
                mRippleAnimator.stopAnimation();
                mMakeMovieButton.setEnabled(true);
                Toast.makeText(AAMakeMovieActivity.this, R.string.toast_shuffled, Toast.LENGTH_SHORT).show();
            }
        };
        mShuffleHandler = new Handler();
        mShuffleHandler.postDelayed(mRunnable, 2000);
    }

    @Override
    public void onShuffleFailed(String msg) {
        Toast.makeText(this, R.string.failed_to_shuffle, Toast.LENGTH_SHORT).show();
        mMakeMovieButton.setEnabled(true);
    }

    /**
     * Order: an open popup is closed first. Otherwise a second Back is ignored while isBackPressed
     * is set. Edit type 1 opens the movie player and allows Back again. Otherwise the title is
     * cleared, preparation is cancelled and the screen is cleaned.
     */
    private void handleBackButton() {
        summaryScreenFlags.isProClickEnabled = true;
        if (summaryScreenFlags.isPopupShown) {
            removePopUpFragmentWithAnimation(true);
        } else {
            if (summaryScreenFlags.isBackPressed) {
                return;
            } else {
                summaryScreenFlags.isBackPressed = true;
            }

            try {
                if (mService.getEditType() == 1) {
                    showMovie();
                    summaryScreenFlags.isBackPressed = false;
                    return;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            if (mService != null) {
                mService.setMovieTitle("");
            }
            try {
                // No task, or a cancel that returns true, finishes at once through
                // onPrepareCanceled; a false result shows the progress layout instead.
                if (mPrepareMovieTask == null || mPrepareMovieTask.cancel(mService)) {
                    onPrepareCanceled();
                } else {
                    mProgressLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception ignored) {
            }
            cleanActivity();
        }
    }

    /**
     * Removes whichever popups exist in one transaction; the slide-down animation is used only
     * when asked, and any exception from the transaction is ignored.
     */
    private void removePopUpFragmentWithAnimation(boolean animate) {
        try {
            summaryScreenFlags.isPopupShown = false;
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (animate)
                ft.setCustomAnimations(R.anim.slide_bottom_to_top, R.anim.slide_top_to_bottom, 0, 0);
            if (mTrialFragment != null) {
                ft.remove(mTrialFragment);
            }
            if (mStorePopUpFragment != null) {
                ft.remove(mStorePopUpFragment);
            }
            ft.commit();
        } catch (Exception ignored) {
        }
    }

    /**
     * The path is null when the service is unbound, and the player is still started with that null
     * extra.
     */
    private void showMovie() {
        String outputFilePath = null;
        try {
            outputFilePath = mService.getOutputFilePath();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(AAMakeMovieActivity.this, AASlideshowMovieActivity.class);
        intent.putExtra("key_movie_path", outputFilePath);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    /**
     * Sets the media thumbnail and title at once, then posts the preparation so it runs after the
     * button's pending layout pass. isRebuild is passed as reuse-existing and resetFocusPoint as
     * reset-focus.
     */
    private void prepareMovie(final boolean isRebuild, final boolean resetFocusPoint) {
        setMediaThumbnail();
        try {
            // The saved intro title, defaulting to an empty string, replaces the service title
            // just set, so the preference is what the field ends up showing.
            mMovieTitle.setText(mService.getMovieTitle());
            String title = mSharedPreferences.getString(GlitchStarUtils.introTitleKey, "");
            mMovieTitle.setText(title);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        mMakeMovieButton.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run:mService.getMovieState() " + mService.getExportState());

                if (!summaryScreenFlags.shouldPrepareMovie) {
                    return;
                }
                // Cleared before launch, so repeated prepareMovie calls do nothing until refresh,
                // an aspect change or an exporting service sets the flag again.
                summaryScreenFlags.shouldPrepareMovie = false;
                try {
                    mPrepareMovieTask = new MoviePrepareTask();
                    mPrepareMovieTask.setReuseExisting(isRebuild);
                    mPrepareMovieTask.setResetFocus(resetFocusPoint);
                    mPrepareMovieTask.setMediaFolder(GlitchStarUtils.slideshowResourcesDir);
                    mPrepareMovieTask.launch(mService);
                    // The listener is attached after launch; failures to create or launch are
                    // caught and leave mPrepareMovieTask as created.
                    mPrepareMovieTask.setListener(AAMakeMovieActivity.this);
                } catch (NullPointerException | IllegalStateException e) {
                    e.printStackTrace();
                }

                // Music handling and the theme resource download run after each preparation start,
                // whether or not the task launched.
                if (mThemeSoundtrack != null) {
                    downloadVizMusicIfNeeded();
                }
                startResourcesDownloadIfNeeded();
            }
        });
    }

    /**
     * Music not yet on the device starts the zip download; music already present is handed to the
     * service at once through MediaSetTask with its local path.
     */
    private void downloadVizMusicIfNeeded() {
        if (!mThemeSoundtrack.isDownloaded()) {
            startDownloadMusic();
        } else {
            Log.d(TAG, "downloadVizMusicIfNeeded: " + mThemeSoundtrack.getLocationInDevice());
            try {
                new MediaSetTask(mThemeSoundtrack.getIdentifier(), mThemeSoundtrack.getLocationInDevice()).launch(mService);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Disables Make Movie, replays the staged reveal from stage 0, re-reads theme and music, stops
     * the current movie and prepares from scratch without reuse.
     */
    private void refresh() {
        mMakeMovieButton.setEnabled(false);
        resetAnimationLayout();
        summaryScreenFlags.shouldPrepareMovie = true;
        setUpData();

        try {
            mService.stopMovie();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        prepareMovie(false, false);
    }

    /**
     * Runs only when the preference says the library was opened from the pro editor. Processed
     * item i is paired with ids[i] and trims[i], and the head of each app list is removed once per
     * item. Example: three outputs consume three entries from each list. A shorter list throws,
     * the exception is caught and the selection stays partly rebuilt.
     */
    private void refreshLibraryItems() {
        try {
            boolean flag = mSharedPreferences.getBoolean("show_library_from_pro", false);
            if (flag) {
                mPrepareMovieTask.requestCancel();
                new ApplyTask()
                        .launch(mService);

                AADazzleApplication.clearSelectedMedias(false);
                ArrayList<String> ids = new ArrayList<>(AADazzleApplication.getmMediaSource());
                ArrayList<String> trims = new ArrayList<>(AADazzleApplication.getmMediaProperty());

                ArrayList<VZMediaDescription> outputsources = mService.getSlideshowInfo().getProcessedMedia();
                for (int i = 0; i < outputsources.size(); i++) {
                    AADazzleApplication.addSelectedMedia(outputsources.get(i).identifier, ids.get(i), trims.get(i));
                    AADazzleApplication.getmMediaSource().remove(0);
                    AADazzleApplication.getmMediaProperty().remove(0);
                }
                // The library count becomes the number of processed media items.
                AADazzleApplication.setLibraryCount(outputsources.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses replace, so anything in the purchase container is swapped out; the click debounce is
     * lifted so the pro row can be tapped again later.
     */
    private void showPurchaseFragment() {
        summaryScreenFlags.isPopupShown = true;
        summaryScreenFlags.isProClickEnabled = true;
        Bundle bundle = new Bundle();
        bundle.putString("CATEGORY_TYPE", "slideshow_pro");
        bundle.putString("pop_up_source", "Slideshow Pop up");
        mStorePopUpFragment = new StorePopUpFragment();
        mStorePopUpFragment.setArguments(bundle);
        mStorePopUpFragment.setStoreCallback(this);
        findViewById(R.id.purchase_container).bringToFront();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_bottom_to_top, R.anim.slide_top_to_bottom, 0, 0);
        ft.replace(R.id.purchase_container, mStorePopUpFragment);
        ft.commit();
    }

    /**
     * Uses add on the same container; bringToFront keeps the popup above the summary rows.
     */
    private void addTrialPopupFragment() {
        summaryScreenFlags.isPopupShown = true;
        mTrialFragment = new SlideshowProTrialFragment();
        findViewById(R.id.purchase_container).bringToFront();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_bottom_to_top, R.anim.slide_top_to_bottom, 0, 0);
        ft.add(R.id.purchase_container, mTrialFragment);
        ft.commit();
    }

    /**
     * Passes the current title so the pro editor starts from it; the result comes back under
     * REQUEST_SLIDESHOW_PRO.
     */
    private void openAdvancedEditing() {
        summaryScreenFlags.isProClickEnabled = true;
        Intent intent = new Intent(this, SlideshowProActivity.class);
        intent.putExtra(GlitchStarUtils.introTitleKey, mMovieTitle.getText().toString());
        startActivityForResult(intent, REQUEST_SLIDESHOW_PRO);
        overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
    }

    /**
     * A disk space check comes first and stops everything when it fails. The default outro is set
     * unless the user changed it, settings are applied, the movie is reset and UpdateTask is
     * launched. The progress screen opens even if those service calls threw.
     */
    private void makeMovie() {
        MemoryMonitor mm = new MemoryMonitor();
        if (!mm.hasEnoughSpace()) {
            DiskFullDialogs.showDiskFullError(this);
            return;
        }
        if (!mSharedPreferences.getBoolean(GlitchStarUtils.outroModifiedKey, false)) {
            mService.setOutro(DisplayUtils.getDefaultOutroName(this), DisplayUtils.getDefaultOutroPath());
        }

        try {
            if (mService.getThemeMusic() != null) {
            }
        } catch (NullPointerException ignored) {
        }
        updateParameters();
        try {
            mService.resetMovie();
            new UpdateTask().launch(mService);
        } catch (NullPointerException | IllegalStateException e) {
            e.printStackTrace();
        }
        showProgress();
    }

    /**
     * Slide direction is chosen from isLanguageFirst, the reverse of the pair used in
     * onPrepareCanceled.
     */
    private void showProgress() {
        Intent progressActivity = new Intent(AAMakeMovieActivity.this, SlideshowProgressActivity.class);
        startActivity(progressActivity);
        if (!GlitchStarUtils.isLanguageFirst())
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        else
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    /**
     * Blocks the screen, cancels preparation and applies the current edits before opening the
     * library. The library count is the service's photo count plus video count, for example 4
     * photos and 2 videos give 6.
     */
    private void showLibrary() {
        mPreparationBlockLayout.setOnClickListener(this);
        mPreparationBlockLayout.setVisibility(View.VISIBLE);
        mPrepareMovieTask.requestCancel();
        new ApplyTask()
                .launch(mService);
        AADazzleApplication.setLibraryCount(mService.getSlideshowStats().photoCount + mService.getSlideshowStats().videoCount);
        Intent intent = new Intent(AAMakeMovieActivity.this,
                LibraryActivity.class);
        intent.putExtra("update_movie", true);
        intent.putExtra("parent_context", "main_screen");
        intent.putExtra("is_slideshow", true);
        intent.putExtra("save_selections", true);

        AADazzleApplication.setLibraryStatus(false);

        startActivityForResult(intent, REQUEST_CODE_LIBRARY, ActivityOptionsCompat.makeCustomAnimation(this,
                R.anim.activity_bottom_up,
                R.anim.activity_bottom_down).toBundle());
    }

    /**
     * Cancels preparation before opening the theme picker; failures, including a missing task, are
     * caught and the picker is not opened.
     */
    private void showThemes() {
        try {
            mPrepareMovieTask.requestCancel();
            Intent themesActivity = new Intent(AAMakeMovieActivity.this,
                    AAThemesActivity.class);
            themesActivity.putExtra("key_is_selector", true);
            startActivityForResult(themesActivity,
                    REQUEST_CODE_THEME_SELECTOR);
            overridePendingTransition(R.anim.activity_bottom_up, R.anim.do_not_move);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same flow as showThemes but for music, with the "slide" extra set to false.
     */
    private void showMusic() {
        try {
            mPrepareMovieTask.requestCancel();
            Intent musicActivity = new Intent(AAMakeMovieActivity.this, AASlideshowMusicSelectionActivity.class);
            musicActivity.putExtra("key_is_selector", true);
            musicActivity.putExtra("slide", false);
            startActivityForResult(musicActivity,
                    REQUEST_CODE_MUSIC_ELECTOR);
            overridePendingTransition(R.anim.activity_bottom_up, R.anim.do_not_move);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a ServiceConfigurer from the title, the aspect identifier and the duration identifier
     * whose title matches the selection, then applies it. With no matching title setDuration is
     * never called; a missing task or service aborts silently.
     */
    private void updateParameters() {
        try {
            ServiceConfigurer values = new ServiceConfigurer();
            String title = mMovieTitle.getText().toString();

            try {
                values.setTitle(title);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            String ratio = getAspectRatioId();
            values.setAspectRatio(ratio);

            String durationId = null;
            int length = mPrepareMovieTask.getMovieDurations().length;
            for (int i = 0; i < length; i++) {
                if (mPrepareMovieTask.getMovieDurations()[i].mTitle.equals(mSelectedMovieLengthString)) {
                    durationId = mPrepareMovieTask.getMovieDurations()[i].mIdentifier;
                    values.setDuration(durationId);
                }
            }
            values.applyValues(mService);
        } catch (NullPointerException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Returns the identifier of the first dimension whose converted label equals the selected
     * string, or null when none matches or nothing is selected yet.
     */
    private String getAspectRatioId() {
        String aspectRatioIdentifier = null;
        int length = mPrepareMovieTask.getMovieDimensions().length;
        for (int i = 0; i < length; i++) {
            String mRatio = AspectRatios.getAspectRatioForLabel(mPrepareMovieTask.getMovieDimensions()[i].mTitle);
            if (mRatio.equals(mSelectedAspectString)) {
                aspectRatioIdentifier = mPrepareMovieTask.getMovieDimensions()[i].mIdentifier;
                break;
            }
        }
        return aspectRatioIdentifier;
    }

    //Show add title dialog
    private void showAddTitleAlert() {
        // Shows the alert on the first call; once the flag is set, calls go straight to makeMovie.
        // "Yes" forces the keyboard open and marks it open, and "No thanks" makes the movie
        // without a title.
        if (!summaryScreenFlags.isTitleAlertShown) {
            AlertDialog.Builder add_title_alert = new AlertDialog.Builder(this, R.style.SlideshowDialog);

            TextView title = new TextView(this);
            title.setText(R.string.add_a_title);
            title.setTypeface(AADazzleApplication.getLibraryTypeface());
            title.setTextSize(20);
            title.setTextColor(getResources().getColor(R.color.color_black));
            title.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins and padding are raw pixel values, so the title spacing differs with screen
            // density.
            lp.setMargins(40, 40, 0, 20);
            title.setPadding(40, 30, 0, 30);
            title.setGravity(Gravity.START);
            title.setLayoutParams(lp);
            add_title_alert.setCustomTitle(title);

            add_title_alert.setMessage(R.string.title_alert_text);
            add_title_alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    onKeyboardOpened();
                }
            });

            add_title_alert.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    makeMovie();
                }
            });

            AlertDialog alert = add_title_alert.create();
            alert.show();
            // Message and button styling can only be applied after show(), when the dialog views
            // exist.
            TextView msg = (TextView) alert.findViewById(android.R.id.message);
            if (msg != null)
                msg.setTypeface(AADazzleApplication.getLibraryTypeface());
            Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            b.setTextColor(ContextCompat.getColor(this, R.color.save_changes_dialog_button_text_color));
            b.setTypeface(AADazzleApplication.getLibraryTypeface());
            b = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            b.setTextColor(ContextCompat.getColor(this, R.color.save_changes_dialog_button_text_color));
            b.setTypeface(AADazzleApplication.getLibraryTypeface());
            summaryScreenFlags.isTitleAlertShown = true;
        } else {
            makeMovie();
        }
    }

    /**
     * Builds a centred, cancellable dialog and labels radio child i with dimension i's converted
     * label. Choosing a ratio pushes it to the service and restarts preparation.
     */
    private void showAspectRatioPopup() {
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wlp = mDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        mDialog.getWindow().setAttributes(wlp);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(R.layout.aspect_ratio_popup);
        mDialog.setCancelable(true);
        int length = mPrepareMovieTask.getMovieDimensions().length;
        CharSequence[] aspectRatios = new CharSequence[length];
        for (int i = 0; i < length; i++) {
            // The raw title is replaced on the next line by its converted label, which is what the
            // buttons and the selection compare against.
            aspectRatios[i] = mPrepareMovieTask.getMovieDimensions()[i].mTitle;
            aspectRatios[i] = AspectRatios.getAspectRatioForLabel(mPrepareMovieTask.getMovieDimensions()[i].mTitle);
        }
        mAspectRatioGroup = (RadioGroup) mDialog.findViewById(R.id.aspect_ratio_group);
        int rbCount = mAspectRatioGroup.getChildCount();
        for (int i = 0; i < rbCount; i++) {
            View view = mAspectRatioGroup.getChildAt(i);
            if (view instanceof RadioButton) {
                RadioButton aspectRatio = (RadioButton) view;
                aspectRatio.setText(aspectRatios[i]);
                aspectRatio.setTypeface(AADazzleApplication.getLibraryTypeface());
                aspectRatio.setTextColor(ResourcesCompat.getColor(getResources(), R.color.app_color_gray, null));
            }
        }

        // Checks and highlights the button whose text equals the current selection before the
        // listener is attached, so this initial check does not trigger a rebuild.
        loadSelectedAspectRatio();

        mAspectRatioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedRadioButtonId) {
                // Saves and dismisses, resizes the aspect box, sends the new identifier to the
                // service and restarts the staged preparation with reuse and focus reset on.
                saveSelectedAspectRatio(checkedRadioButtonId);
                mDialog.dismiss();
                try {
                    changeAspect();
                    mService.setAspectRatio(getAspectRatioId());
                    // The label text is read back through the saved radio id, not taken from the
                    // button directly.
                    mAspectRatio.setText(aspectRatio());
                    mMakeMovieButton.setEnabled(false);
                    summaryScreenFlags.shouldPrepareMovie = true;
                    resetAnimationLayout();
                    prepareMovie(true, true);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        TextView header = (TextView) mDialog.findViewById(R.id.header);
        header.setTypeface(AADazzleApplication.getLibraryTypeface());
        mDialog.show();

    }

    /**
     * Finds the duration whose title equals the given one ignoring case and shows its formatted
     * time in both the popup and the summary row. A null title or a popup not yet built throws,
     * and the exception is ignored.
     */
    private void setMovieDuration(String newTitle) {
        try {
            int durationArrayCount = mPrepareMovieTask.getMovieDurations().length;
            for (int i = 0; i < durationArrayCount; i++) {
                if (newTitle.equalsIgnoreCase(mMovieDurationArray[i])) {
                    String length = movieDuration(mPrepareMovieTask.getMovieDurations()[i].mDuration);
                    mMovieDuration.setText(length);
                    mMovieLengthValue.setText(length);
                }
            }
        } catch (Exception e) {
        }
    }

    private void updateMovieLengthValue(int value) {
        // Places the marker at stop 0, 1 or 2 across the seekbar width. Example: width 600, marker
        // 40, value 1 gives 600*1/2 - 20 = 280. The marker moves only when strictly between
        // mDragMinX and mDragMaxX.
        float newX = (mDialogWidth * value / 2f) - (mMarker.getWidth() / 2f);
        if (newX > mDragMinX && newX < mDragMaxX)
            mMarker.setX(newX);
    }

    private String movieDuration(double value) {
        // Minutes are whole minutes; seconds are rounded up to a multiple of five with a carry at
        // 60. Example: 119.2 gives 1 min and 59 s, rounded to 60, so "02:00"; 73.0 gives "01:15".
        long min = (int) value / 60;
        long sec = roundUp((int) (value - (min * 60)));
        if (sec == 60) {
            min++;
            sec = 0;
        }
        return String.format(Locale.getDefault(), "%1$02d:%2$02d", min, sec);
    }

    private long roundUp(int number) {
        // Integer rounding up to the next multiple of five: 11 gives 15, 10 stays 10, 0 stays 0.
        return ((number + 4) / 5) * 5L;
    }

    private void showMovieLengthPopup() {
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wlp = mDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        mDialog.getWindow().setAttributes(wlp);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(R.layout.movie_length_popup2);
        mDialog.setCancelable(true);
        // Closing the popup in any way writes the last selection to the summary row.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                setMovieDuration(mSelectedMovieLengthString);
            }
        });
        mMovieDuration = (TextView) mDialog.findViewById(R.id.duration);
        mMovieDuration.setTypeface(AADazzleApplication.getLibraryTypeface());
        mMarker = (ImageView) mDialog.findViewById(R.id.marker);
        mMovieLengthSeekbar = (DotsSeekbar) mDialog.findViewById(R.id.movie_length_seekbar);
        mMovieLengthSeekbar.setOnSeekBarChangeListener(seekBarListener);

        // Width and drag bounds are only known after the seekbar is laid out, so they are read in
        // a posted runnable, which then positions the marker.
        mMovieLengthSeekbar.post(new Runnable() {
            @Override
            public void run() {
                mDialogWidth = mMovieLengthSeekbar.getWidth();
                // Drag bounds come from the seekbar X, its width and twice its start padding; the
                // marker is clamped to them.
                mDragMinX = (int) mMovieLengthSeekbar.getX() - 13;
                mDragMaxX = (int) (mMovieLengthSeekbar.getX() + mDialogWidth - (mMovieLengthSeekbar.getPaddingStart() * 2));
                loadSelectedMovieLength();
            }
        });

        // Dragging snaps the marker to three stops and sets the seekbar progress. The touch is
        // always consumed.
        mMarker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float x = event.getRawX();
                        if (x > mDragMinX && x < mDragMaxX) {
                            // Maps finger X to a stop: (x + markerWidth/2) / width * 2, truncated.
                            // Example: width 600, marker 40: x=100 gives 0, x=300 gives 1, x=590
                            // gives 2. Any value above 1 snaps to the right end.
                            int progress = (int) ((x + (mMarker.getWidth() / 2d)) / mDialogWidth * 2);
                            if (progress == 0) {
                                mMarker.setX(mDragMinX);
                            } else if (progress == 1) {
                                mMarker.setX((mMovieLengthSeekbar.getWidth() / 2) - 20);
                            } else {
                                mMarker.setX(mDragMaxX);
                            }
                            mMovieLengthSeekbar.setProgress(progress);
                        }
                }
                return true;
            }
        });

        // Fills the title array indexed by seekbar stop; an unprepared task leaves it unset and
        // the error is ignored.
        try {
            int durationCount = mPrepareMovieTask.getMovieDurations().length;
            mMovieDurationArray = new String[durationCount];
            for (int i = 0; i < durationCount; i++) {
                mMovieDurationArray[i] = mPrepareMovieTask.getMovieDurations()[i].mTitle;
            }
        } catch (Exception ignored) {
        }
        // Resolves the current selection before the dialog shows, defaulting to the duration that
        // matches getDuration.
        mSelectedMovieLengthString = movieLengthString();
        setMovieDuration(mSelectedMovieLengthString);
        TextView header = (TextView) mDialog.findViewById(R.id.header);
        header.setTypeface(AADazzleApplication.getLibraryTypeface());
        mDialog.show();
    }

    private void changeAspect() {
        // A 4:3 label, or the label at index 0, gives the wide shape; every other ratio swaps
        // width and height to get the tall shape.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mAspectRatio.getLayoutParams();
        if (mSelectedAspectString != null && (mSelectedAspectString.equalsIgnoreCase("4:3")
                || mSelectedAspectString.equalsIgnoreCase(AspectRatios.getAspectRatioByIndex(0)))) {
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.slideshow_aspect_bg_wd);
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.slideshow_aspect_bg_ht);
        } else {
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.slideshow_aspect_bg_ht);
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.slideshow_aspect_bg_wd);
        }
        mAspectRatio.setLayoutParams(layoutParams);
    }

    /**
     * Save the Aspect ratio selected from the aspect ratio pop up menu to shared preference
     *
     * @param checkedRadioButtonId id of the checked radio button
     */
    private void saveSelectedAspectRatio(int checkedRadioButtonId) {
        // Highlights the chosen button and makes its text the selection. apply() writes the
        // preference without waiting for the disk.
        RadioButton radioButton = (RadioButton) mAspectRatioGroup.findViewById(checkedRadioButtonId);
        radioButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.app_accent_pink, null));
        mSelectedAspectString = radioButton.getText().toString();
        mEditor.putInt("checked_aspect_ratio", checkedRadioButtonId);
        mEditor.apply();
    }

    /**
     * Checks and highlights every button whose text equals the current selection; buttons
     * highlighted before keep their colour.
     */
    private void loadSelectedAspectRatio() {
        String selectedAspectRatio = mSelectedAspectString;
        for (int i = 0; i < mAspectRatioGroup.getChildCount(); i++) {
            View v = mAspectRatioGroup.getChildAt(i);
            if (v instanceof RadioButton) {
                RadioButton aspectRatio = (RadioButton) v;
                if (aspectRatio.getText().equals(selectedAspectRatio)) {
                    mAspectRatioGroup.check(v.getId());
                    aspectRatio.setTextColor(ResourcesCompat.getColor(getResources(), R.color.app_accent_pink, null));
                }
            }
        }
    }

    private String aspectRatio() {
        // Defaults to the first child's id when nothing has been saved, then returns that button's
        // text.
        int pos = mSharedPreferences.getInt("checked_aspect_ratio", mAspectRatioGroup.getChildAt(0).getId());
        RadioButton button = (RadioButton) mAspectRatioGroup.findViewById(pos);
        return button.getText().toString();
    }

    private void saveSelectedMovieLength(int pos) {
        // Stops 0, 1 and 2 map to the short, medium and long resource strings; any other position
        // leaves the selection unchanged.
        switch (pos) {
            case 0:
                mSelectedMovieLengthString = getString(R.string.movie_length_short);
                break;

            case 1:
                mSelectedMovieLengthString = getString(R.string.movie_length_medium);
                break;

            case 2:
                mSelectedMovieLengthString = getString(R.string.movie_length_long);
                break;
        }
    }

    private void loadSelectedMovieLength() {
        // A null selection leaves the seekbar and marker as they are. Short goes to stop 0, medium
        // to stop 1, and any other title to stop 2 at the right end.
        if (mSelectedMovieLengthString != null) {
            if (mSelectedMovieLengthString.equalsIgnoreCase(getString(R.string.movie_length_short))) {
                mMovieLengthSeekbar.setProgress(0);
                mMarker.setX(mDragMinX);
            } else if (mSelectedMovieLengthString.equalsIgnoreCase(getString(R.string.movie_length_medium))) {
                mMovieLengthSeekbar.setProgress(1);
                mMarker.setX((mMovieLengthSeekbar.getWidth() / 2f) - 20);
            } else {
                mMovieLengthSeekbar.setProgress(2);
                mMarker.setX(mDragMaxX);
            }
        }
    }

    private String movieLengthString() {
        // Same choice as in onMoviePrepared without touching the UI: with no selection it takes
        // the duration matching getDuration, otherwise it keeps a matching title. No match leaves
        // the value null.
        int durationCount = mPrepareMovieTask.getMovieDurations().length;
        for (int i = 0; i < durationCount; i++) {
            if (mSelectedMovieLengthString == null) {
                if (mPrepareMovieTask.getMovieDurations()[i].mIdentifier.equals(mPrepareMovieTask.getDuration())) {
                    mSelectedMovieLengthString = mPrepareMovieTask.getMovieDurations()[i].mTitle;
                }
            } else if (mPrepareMovieTask.getMovieDurations()[i].mTitle.equals(mSelectedMovieLengthString)) {
                mSelectedMovieLengthString = mPrepareMovieTask.getMovieDurations()[i].mTitle;
            }
        }
        return mSelectedMovieLengthString;
    }

    private void onKeyboardOpened() {
        // Brings the title area to the front and shows the overlay, so a tap outside the field
        // hits the overlay and closes the keyboard.
        summaryScreenFlags.isKeyboardOpen = true;
        mAddTitleLayout.bringToFront();
        mKeyboardOverlay.setVisibility(View.VISIBLE);
        mMovieTitle.setCursorVisible(true);
    }

    private void onKeyboardClosed() {
        // Saves a non-empty title to preferences each time the keyboard closes. Closing the
        // keyboard also marks the title alert as shown, so
        // Make Movie stops asking.
        summaryScreenFlags.isKeyboardOpen = false;
        summaryScreenFlags.isTitleAlertShown = true;
        mKeyboardOverlay.setVisibility(View.INVISIBLE);
        mMovieTitle.setCursorVisible(false);
        if (!mMovieTitle.getText().toString().equals("")) {
            summaryScreenFlags.isTitleSaved = true;
            mSharedPreferences.edit().putString(GlitchStarUtils.introTitleKey, mMovieTitle.getText().toString()).apply();
            try {
                if (mService.getThemeMusic() != null) {
                }
            } catch (NullPointerException ignored) {
            }
        }
    }

    /**
     * Both callbacks map the progress to a duration title and update the shown time and marker.
     * onProgressChanged runs for user and programmatic changes alike because the from-user flag is
     * not checked.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Last progress seen by this listener.
        int mProgress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            mProgress = progress;
            mSelectedMovieLengthString = mMovieDurationArray[mProgress];
            setMovieDuration(mSelectedMovieLengthString);
            updateMovieLengthValue(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Only the end of a drag also stores the selection as one of the three resource
            // strings.
            mProgress = seekBar.getProgress();
            mSelectedMovieLengthString = mMovieDurationArray[mProgress];
            setMovieDuration(mSelectedMovieLengthString);
            updateMovieLengthValue(mProgress);
            saveSelectedMovieLength(mProgress);
        }
    };

    private void setShuffleMode() {
        // In shuffle mode a tap on the media row runs ShuffleTask instead of opening the library.
        // Looping is turned off and Make Movie is disabled until onMovieShuffled or
        // onShuffleFailed.
        mMediaText.setText(R.string.shuffle_text);
        mMediaText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.shuffle_text_color, null));
        mMovieTitle.setCursorVisible(true);
        mMediaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mService.setLooping(false);
                mMakeMovieButton.setEnabled(false);
                mShuffleMovieTask = new ShuffleTask();
                mShuffleMovieTask.setListener(AAMakeMovieActivity.this);
                mShuffleMovieTask.launch(mService);
            }
        });
    }

    private void setAddMode() {
        // Restores the activity as the media row listener, so a tap goes back to showLibrary.
        mMediaText.setText(R.string.media_text);
        mMediaText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_black, null));
        mMovieTitle.setCursorVisible(true);
        mMediaLayout.setOnClickListener(this);
    }

    private Bitmap getImageBitmap(String path) {
        // Decodes at reduced size; the platform decoder may round a sample size of 3 down to 2.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 3;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        String orientation = null;
        try {
            ExifInterface exif = new ExifInterface(path);
            orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        } catch (IOException ignored) {
        }
        // A missing orientation tag counts as code 1, no rotation.
        int orientationCode = 1;
        if (orientation != null) {
            orientationCode = Integer.parseInt(orientation);
        }
        try {
            int angle = 0;
            // Only the three rotate codes change the angle; any other code, flips included, keeps
            // 0.
            if (orientationCode == ExifInterface.ORIENTATION_ROTATE_90) {
                angle = 90;
            } else if (orientationCode == ExifInterface.ORIENTATION_ROTATE_180) {
                angle = 180;
            } else if (orientationCode == ExifInterface.ORIENTATION_ROTATE_270) {
                angle = 270;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            // A failed decode leaves the bitmap null; the NullPointerException is caught and the
            // method returns null.
            Bitmap rotatedImageBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            return rotatedImageBitmap;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean isSlideshowProOwned() {
        // Asks the store helper about ownership with index 0 each time; nothing is cached here.
        return GateKeepClass.getInstance(AAMakeMovieActivity.this)
                .isSlideshowProOwned(0);
    }

    private Bitmap getThemeImageBitmapForTheme(String imageURL) {
        return mThumbnailManager.getServerThumbnail(imageURL);
    }

    private void setMediaThumbnail() {
        // Uses the first selected item; an empty selection or a null thumbnail keeps the current
        // images.
        if (AADazzleApplication.getSelectedMedias().size() > 0) {
            Bitmap theBitmap = getMediaThumbnail(AADazzleApplication.getSelectedMedias().get(0));
            if (theBitmap != null) {
                mMediaImageView.setImageBitmap(theBitmap);
                mAddTitleBackgroundImage.setImageBitmap(theBitmap);
            }
        }
    }

    private Bitmap getMediaThumbnail(String filePath) {
        // Extensions jpg, png and jpeg in any case decode as images. Everything else is treated as
        // video, read from the first selected item, which is the path the only caller passes in.
        String extension = getFileExt(filePath);
        if ((extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpeg"))) {
            return getImageBitmap(filePath);
        }
        return ThumbnailUtils.createVideoThumbnail(AADazzleApplication.getSelectedMedias().get(0), MediaStore.Video.Thumbnails.MINI_KIND);
    }

    private void loadAd() {
        // The listener here only logs load success or failure.
        AdManager adManager = AdManager.getInstance();
        adManager.setAdNetwork(AdManager.AdNetwork.ADMOB);
        adManager.setListener(mInterstitialAdListener);
        adManager.loadAd(this, AdManager.AdFormat.INTERSTITIAL);
    }

    private void setUpPreparationAnimation() {
        // Sets mEndTime so stage 0 also waits at least MINIMUM_TIME after the screen appears. The
        // posted runnable reads the label Y after layout and starts the media ripple.
        mEndTime = System.currentTimeMillis() + MINIMUM_TIME;
        mMediaText.post(new Runnable() {
            @Override
            public void run() {
                mCenterY = ((int) mMediaText.getY());
                mRippleAnimator = (RippleAnimation) findViewById(R.id.media_layout_ripple_animation);
                mRippleAnimator.startAnimation();
            }
        });
    }

    private void startThemeLayoutAnimation(long time) {
        // Starts stage 3 at once. When the soundtrack is already downloaded, another stage-3 start
        // is posted for the given delay plus 1500 ms.
        startPrepareAnimation(3);
        if (mThemeSoundtrack != null && mThemeSoundtrack.isDownloaded()) {
            mThemeHandler = new Handler();
            mThemeRunnable = new Runnable() {
                @Override
                public void run() {
                    startPrepareAnimation(3);
                    mThemeHandler = null;
                }
            };
            mThemeHandler.postDelayed(mThemeRunnable, time + 1500);
        }
    }

    private void showThemeResourceDownloadFailed() {
        // No dialog once the activity is finishing. Retry restarts the shared downloader and
        // reattaches the listener only when a network is connected; otherwise a toast is shown and
        // the failed flag stays set.
        if (isFinishing()) {
            return;
        }
        DialogUtils.showConfirmDialog(this,
                getString(R.string.slideshow_theme_download_failure),
                getString(R.string.retry),
                getString(R.string.cancel),
                new DialogUtils.PositiveClickListener() {
                    @Override
                    public void onPositiveClicked() {
                        if (GlitchStarUtils.isNetworkConnected(AAMakeMovieActivity.this)) {
                            ResourceDownloader.getInstance().restartDownload();
                            ResourceDownloader.getInstance().setDownloadListener(themeDownloadProgress);
                            summaryScreenFlags.themeDownloadFailed = false;
                        } else
                            Toast.makeText(AAMakeMovieActivity.this, getString(R.string.toast_not_connected_to_internet), Toast.LENGTH_SHORT).show();
                    }
                },
                null,
                false);
    }

    private void showMusicDownloadFailed() {
        // The failed task is dropped first so a retry creates a new one; retry restarts the
        // download and clears the failed flag only when online.
        mDownloadTask = null;
        if (isFinishing()) {
            return;
        }
        DialogUtils.showConfirmDialog(this,
                getString(R.string.download_failure),
                getString(R.string.retry),
                getString(R.string.cancel),
                new DialogUtils.PositiveClickListener() {
                    @Override
                    public void onPositiveClicked() {
                        if (GlitchStarUtils.isNetworkConnected(AAMakeMovieActivity.this)) {
                            startDownloadMusic();
                            mDownloadTask.setListener(musicDownloadProgress);
                            summaryScreenFlags.musicDownloadFailed = false;
                        } else
                            Toast.makeText(AAMakeMovieActivity.this, getString(R.string.toast_not_connected_to_internet), Toast.LENGTH_SHORT).show();
                    }
                },
                null,
                false);
    }

    private void startResourcesDownloadIfNeeded() {
        // Resumes the shared downloader and attaches this screen's listener; onDestroy and
        // cleanActivity detach it again.
        mResourcesDownload = ResourceDownloader.getInstance();
        mResourcesDownload.resumeDownload();
        mResourcesDownload.setDownloadListener(themeDownloadProgress);
    }

    private void startDownloadMusic() {
        // Marks music as not downloaded so checkNextUpdate holds stage 4 until the download
        // listener sets it again.
        try {
            GlitchStarUtils.countImageFiles(AADazzleApplication.getSelectedMedias());
            summaryScreenFlags.isMusicDownloaded = false;
            mDownloadTask = new ZipDownloadTask(musicDownloadProgress);
            // Runs on the thread pool executor, so the download runs in parallel with other
            // AsyncTasks instead of queueing behind them.
            mDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "vizmato-recommended-videos", mThemeSoundtrack.getRemoteMusicUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupViews() {
        // Preferences and the editor are fetched here, so every later use of mSharedPreferences
        // depends on setupViews having run.
        setupCheckedImages();
        mSharedPreferences = GlitchStarUtils.getPreferences(getApplicationContext());
        mEditor = mSharedPreferences.edit();

        // The overlay takes this activity as click listener; onClick has no case for it, so taps
        // are swallowed while it blocks the rows.
        mPreparationBlockLayout = (FrameLayout) findViewById(R.id.preparation_layout_overlay);
        mPreparationBlockLayout.setOnClickListener(this);

        mMediaProgressBar = (ProgressBar) findViewById(R.id.media_layout_progress_bar);
        mAspectRatioProgressBar = (ProgressBar) findViewById(R.id.aspect_ratio_layout_progress_bar);
        mMovieLengthProgressBar = (ProgressBar) findViewById(R.id.movie_length_layout_progress_bar);
        mThemeProgressBar = (ProgressBar) findViewById(R.id.theme_layout_progress_bar);
        mSoundtrackProgressBar = (ProgressBar) findViewById(R.id.soundtrack_layout_progress_bar);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_slideshow_movie);
        TextView toolbar_text = (TextView) findViewById(R.id.toolbar_movie_text);
        mRootLayout = (RelativeLayout) findViewById(R.id.my_movie_rootlayout);
        mProgressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        mProgressLayout.setOnClickListener(this);

        mAspectRatio = (TextView) findViewById(R.id.aspect_ratio_value);
        mAspectRatio.setTypeface(AADazzleApplication.getLibraryTypeface());

        mMovieLengthValue = (TextView) findViewById(R.id.movie_length_description);
        mMovieLengthValue.setTypeface(AADazzleApplication.getLibraryTypeface());

        mMakeMovieButton = (Button) findViewById(R.id.btnMakeMovie);
        mThemeImageView = (ImageView) findViewById(R.id.theme_imageview);
        // At this point in onCreate mThemeBitmap has not been loaded, so the colour placeholders
        // are shown.
        if (mThemeBitmap == null) {
            mThemeImageView.setImageResource(R.color.no_theme_color);
        } else {
            mThemeImageView.setImageBitmap(mThemeBitmap);
        }
        mThemeTitle = (TextView) findViewById(R.id.theme_title);
        mThemeTitle.setTypeface(AADazzleApplication.getLibraryTypeface());

        mMediaText = (TextView) findViewById(R.id.media_text);
        mMediaText.setTypeface(AADazzleApplication.getLibraryTypeface());

        mAspectRatioText = (TextView) findViewById(R.id.aspect_ratio);
        mAspectRatioText.setTypeface(AADazzleApplication.getLibraryTypeface());

        mMovieLengthText = (TextView) findViewById(R.id.movie_length);
        mMovieLengthText.setTypeface(AADazzleApplication.getLibraryTypeface());

        mThemeText = (TextView) findViewById(R.id.theme_text);
        mThemeText.setTypeface(AADazzleApplication.getLibraryTypeface());

        mSoundtrackText = (TextView) findViewById(R.id.soundtrack_text);
        mSoundtrackText.setTypeface(AADazzleApplication.getLibraryTypeface());

        ((TextView) findViewById(R.id.approx)).setTypeface(AADazzleApplication.getLibraryTypeface());

        mMediaCount = (TextView) findViewById(R.id.media_count);
        mMediaCount.setTypeface(AADazzleApplication.getLibraryTypeface());

        mSoundtrackTitle = (TextView) findViewById(R.id.soundtrack_title);
        mSoundtrackTitle.setTypeface(AADazzleApplication.getLibraryTypeface());
        // TextView applies this filter when text is set, so soundtrack titles longer than 50
        // characters are cut.
        mSoundtrackTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});

        mThemeMusicImage = (ImageView) findViewById(R.id.soundtrack_album_art);
        if (mThemeBitmap == null) {
            mThemeMusicImage.setImageResource(R.color.slideshow_make_movie_circle_bg);
        } else {
            mThemeMusicImage.setImageBitmap(mThemeBitmap);
        }

        mAdvancedSlideshowBadge = (TextView) findViewById(R.id.pro_text);
        mMediaImageView = (ImageView) findViewById(R.id.media_imageview);
        mAddTitleBackgroundImage = (ImageView) findViewById(R.id.add_title_imageview);
        mSoundtrackInitials = (TextView) findViewById(R.id.soundtrack_title_initials);

        // Shows the first selected item at once, before the service connects.
        setMediaThumbnail();

        mMovieTitle = (EditText) findViewById(R.id.editText);
        mMovieTitle.setCursorVisible(true);

        mKeyboardOverlay = (FrameLayout) findViewById(R.id.keyboard_overlay);
        mKeyboardOverlay.setOnClickListener(this);
        mAddTitleLayout = (FrameLayout) findViewById(R.id.add_title_layout);

        mMediaLayout = (ConstraintLayout) findViewById(R.id.media_layout);
        mMediaLayout.setOnClickListener(this);

        mThemeLayout = (ConstraintLayout) findViewById(R.id.theme_layout);
        mThemeLayout.setOnClickListener(this);

        mMusicLayout = (ConstraintLayout) findViewById(R.id.soundtrack_layout);
        mMusicLayout.setOnClickListener(this);

        mAspectRatioLayout = (ConstraintLayout) findViewById(R.id.aspect_ratio_layout);
        mAspectRatioLayout.setOnClickListener(this);

        mMovieLengthLayout = (ConstraintLayout) findViewById(R.id.movie_length_layout);
        mMovieLengthLayout.setOnClickListener(this);

        mMovieLengthImage = findViewById(R.id.movie_length_image);

        mAdvancedSlideshowLayout = (ConstraintLayout) findViewById(R.id.slideshow_pro_layout);
        mAdvancedSlideshowLayout.setOnClickListener(this);

        mDurationLayout = (LinearLayout) findViewById(R.id.duration_holder);
        // Hidden until stage 2 fades it in.
        mDurationLayout.setVisibility(View.GONE);
        mMovieTitle.setTypeface(AADazzleApplication.getAppTypeface());

        mMakeMovieButton.setOnClickListener(this);

        toolbar.setNavigationIcon(R.drawable.back_button);
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setAutoMirrored(true);
        }
        toolbar_text.setText(R.string.my_movie_text);
        toolbar_text.setTypeface(AADazzleApplication.getLibraryTypeface());
        // Toolbar back goes through the same handleBackButton as the hardware back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBackButton();
            }
        });

        // Enter hides the keyboard and the overlay. Back on key-down first closes the keyboard
        // state; only when the keyboard is not open does it leave through handleBackButton.
        mMovieTitle.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    mKeyboardOverlay.setVisibility(View.INVISIBLE);
                    mMovieTitle.setCursorVisible(false);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (summaryScreenFlags.isKeyboardOpen) {
                            onKeyboardClosed();
                        } else {
                            handleBackButton();
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        mMovieTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Every edit passes the whole title to mService.setMovieTitle. handleBackButton
                    // resets it to an empty string.
                    mService.setMovieTitle(mMovieTitle.getText().toString());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Detects the keyboard from layout changes: the part of the root not in the visible frame
        // counts as keyboard height.
        mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            private Rect rect = new Rect();

            @Override
            public void onGlobalLayout() {
                mRootLayout.getWindowVisibleDisplayFrame(rect);
                int screenHeight = mRootLayout.getRootView().getHeight();
                int keypadHeight = screenHeight - rect.bottom;

                // More than 15% of the screen hidden means open. Example: height 2000 with visible
                // bottom 1200 hides 800, more than 300, so open; bottom 1950 hides 50, so closed.
                if (keypadHeight > screenHeight * 0.15) {

                    if (!summaryScreenFlags.isKeyboardOpen) {
                        summaryScreenFlags.isKeyboardOpen = true;
                        onKeyboardOpened();
                    }
                } else {

                    if (summaryScreenFlags.isKeyboardOpen) {
                        onKeyboardClosed();
                    }
                }
            }
        });
    }

    private void setupCheckedImages() {
        // Looks up the checkmarks and the trial-days labels; setupViews calls it first so these
        // exist before the preferences are read.
        mMediaCheck = (ImageView) findViewById(R.id.media_checkmark);
        mAspectRatioCheck = (ImageView) findViewById(R.id.aspect_ratio_checkmark);
        mMovieLengthCheck = (ImageView) findViewById(R.id.movie_length_checkmark);
        mThemeCheck = (ImageView) findViewById(R.id.theme_checkmark);
        mSoundtrackCheck = (ImageView) findViewById(R.id.soundtrack_checkmark);
        mAdvancedSlideshowCheck = (ImageView) findViewById(R.id.slideshow_pro_checkmark);
        mTrialDaysText = (TextView) findViewById(R.id.days_left);
        mTrialDaysText.setTypeface(AADazzleApplication.getLibraryTypeface());
        mTrialDays = (TextView) findViewById(R.id.number);
        mTrialDays.setTypeface(AADazzleApplication.getLibraryTypeface());
    }

    private void setUpData() {
        // An unbound service leaves mTheme at its previous value and the soundtrack null.
        try {
            mTheme = mService.getMovieTheme().getIdentifier();
            mThemeSoundtrack = mService.getThemeMusic();
        } catch (NullPointerException e) {
            mThemeSoundtrack = null;
        }
        // Without a theme identifier the screen cannot prepare, so it closes.
        if (mTheme == null) {
            Log.e(TAG, "setUpData: something went wrong");
            finish();
        }
    }

    // 3 photos ,3:45 videos
    private String getMediaCount() {
        // Uses the singular word when a count is 1. Video length in seconds becomes mm:ss: 225
        // gives "03:45". No videos gives the photos-only format, no photos the videos-only format,
        // otherwise the combined one.
        String photo = getString(R.string.photos);
        String video = getString(R.string.videos);
        int videoCount = mPrepareMovieTask.getMediaInfo().getVideoCount();
        int photoCount = mPrepareMovieTask.getMediaInfo().getPhotoCount();
        if (videoCount == 1) {
            video = getString(R.string.video);
        }
        if (photoCount == 1) {
            photo = getString(R.string.photo);
        }
        long videoLength = mPrepareMovieTask.getMediaInfo().getVideoDuration();
        long min = videoLength / 60;
        long sec = videoLength - (min * 60);
        String videoDuration = String.format(Locale.getDefault(), "%1$02d:%2$02d", min, sec);

        if (videoCount == 0) {
            return String.format(getResources().getString(R.string.photos_string), photoCount, photo);
        } else if (photoCount == 0) {
            return String.format(getResources().getString(R.string.videos_string), videoCount, video, videoDuration);
        } else {
            return String.format(getResources().getString(R.string.photos_videos_string), videoCount, video, videoDuration, photoCount, photo);
        }
    }

    private void sendSlideshowProTrialAnalytics(String musicType, String label) {
    }

    private void startAlphaAnimation(View view, Animator.AnimatorListener listener) {
        // Fades the view from transparent to opaque over 100 ms and hands over to the next step of
        // the stage chain through the listener.
        view.setAlpha(0);
        view.setVisibility(View.VISIBLE);
        animator = ObjectAnimator.ofFloat(view, "alpha", 1f);
        animator.addListener(listener);
        animator.setDuration(100);
        animator.start();
    }

    private void startPrepareAnimation(final int value) {
        // Each stage restarts the minimum-time window. Stages: 0 media, 1 aspect, 2 length, 3
        // theme, 4 soundtrack; each hides its spinner, reveals its row and moves the ripple to the
        // next row.
        mEndTime = System.currentTimeMillis() + MINIMUM_TIME;
        switch (value) {
            case 0:
                mMediaProgressBar.setVisibility(View.GONE);
                mAspectRatioProgressBar.setVisibility(View.VISIBLE);

                Log.i(TAG, "Media Image Y: " + mMediaImageView.getTop() + " " + mMediaImageView.getY());
                // The label slides to the image's Y; the count fades in after that, and only then
                // do the checkmark, the next row and the next ripple appear.
                mediaTextAnimator = ObjectAnimator.ofFloat(mMediaText, "y", mMediaImageView.getY());
                mediaTextAnimator.setDuration(ANIMATION_TIME);
                mediaTextAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        startAlphaAnimation(mMediaCount, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                                mMediaCheck.setVisibility(View.VISIBLE);
                                mAspectRatioLayout.setVisibility(View.VISIBLE);
                                mMediaImageView.setVisibility(View.VISIBLE);
                                if (mRippleAnimator != null) {
                                    mRippleAnimator.stopAnimation();
                                }
                                mRippleAnimator = (RippleAnimation) findViewById(R.id.aspect_ratio_layout_ripple_animation);
                                mRippleAnimator.startAnimation();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                mediaTextAnimator.start();
                break;
            // The aspect stage has no slide; it resizes and shows the aspect box at once.
            case 1:
                mAspectRatioProgressBar.setVisibility(View.GONE);
                mMovieLengthProgressBar.setVisibility(View.VISIBLE);
                mAspectRatioCheck.setVisibility(View.VISIBLE);
                mMovieLengthLayout.setVisibility(View.VISIBLE);
                if (mRippleAnimator != null) {
                    mRippleAnimator.stopAnimation();
                }
                changeAspect();
                mAspectRatio.setVisibility(View.VISIBLE);
                mRippleAnimator = (RippleAnimation) findViewById(R.id.movie_length_layout_ripple_animation);
                mRippleAnimator.startAnimation();
                break;

            case 2:
                mMovieLengthProgressBar.setVisibility(View.GONE);
                mThemeProgressBar.setVisibility(View.VISIBLE);
                // A missing theme folder means the theme is still downloading, which the row text
                // shows.
                if (!new File(GlitchStarUtils.slideshowResourcesDir + File.separator + mTheme).exists())
                    mThemeText.setText(R.string.downloading_theme);
                Log.i(TAG, "Media Image Y: " + mMovieLengthImage.getTop() + " " + mMovieLengthImage.getY());

                movieLengthAnimator = ObjectAnimator.ofFloat(mMovieLengthText, "y", mMovieLengthImage.getY());
                movieLengthAnimator.setDuration(ANIMATION_TIME);
                movieLengthAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        startAlphaAnimation(mDurationLayout, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mMovieLengthCheck.setVisibility(View.VISIBLE);
                                mThemeLayout.setVisibility(View.VISIBLE);
                                mMovieLengthImage.setVisibility(View.VISIBLE);
                                findViewById(R.id.imageView).setVisibility(View.VISIBLE);
                                // A theme download error that came in before this stage ended is
                                // reported here.
                                if (summaryScreenFlags.themeDownloadFailed && !isFinishing()) {
                                    showThemeResourceDownloadFailed();
                                }
                                if (mRippleAnimator != null) {
                                    mRippleAnimator.stopAnimation();
                                }
                                mRippleAnimator = (RippleAnimation) findViewById(R.id.theme_layout_ripple_animation);
                                mRippleAnimator.startAnimation();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                movieLengthAnimator.start();
                break;

            // Theme stage; after the title fades in the row shows the default theme text and
            // reports music still downloading or failed.
            case 3:
                Log.i(TAG, "Theme Image Y: " + mThemeImageView.getTop() + " " + mThemeImageView.getY());
                mThemeProgressBar.setVisibility(View.GONE);
                mSoundtrackProgressBar.setVisibility(View.VISIBLE);
                themeTextAnimator = ObjectAnimator.ofFloat(mThemeText, "y", mThemeImageView.getY());
                themeTextAnimator.setDuration(ANIMATION_TIME);
                themeTextAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        startAlphaAnimation(mThemeTitle, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mThemeCheck.setVisibility(View.VISIBLE);
                                mMusicLayout.setVisibility(View.VISIBLE);
                                mThemeImageView.setVisibility(View.VISIBLE);
                                mThemeText.setText(R.string.default_theme_text);
                                if (!summaryScreenFlags.isMusicDownloaded) {
                                    mSoundtrackText.setText(R.string.downloading_music);
                                }
                                if (summaryScreenFlags.musicDownloadFailed && !isFinishing()) {
                                    showMusicDownloadFailed();
                                }
                                if (mRippleAnimator != null) {
                                    mRippleAnimator.stopAnimation();
                                }
                                mRippleAnimator = (RippleAnimation) findViewById(R.id.soundtrack_layout_ripple_animation);
                                mRippleAnimator.startAnimation();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                themeTextAnimator.start();
                break;

            // Final stage: it sets the soundtrack image, enables Make Movie, removes the overlay,
            // shows the pro row and updates the trial state.
            case 4:
                mSoundtrackProgressBar.setVisibility(View.GONE);
                Log.i(TAG, "Media Image Y: " + mThemeMusicImage.getTop() + " " + mThemeMusicImage.getY());
                soundTrackAnimator = ObjectAnimator.ofFloat(mSoundtrackText, "y", mThemeMusicImage.getY());
                soundTrackAnimator.setDuration(ANIMATION_TIME);
                soundTrackAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        startAlphaAnimation(mSoundtrackTitle, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mSoundtrackCheck.setVisibility(View.VISIBLE);
                                mThemeMusicImage.setVisibility(View.VISIBLE);
                                // Without theme music the initials show over the plain circle
                                // colour.
                                if (mThemeSoundtrack == null) {
                                    mSoundtrackInitials.setVisibility(View.VISIBLE);
                                    mThemeMusicImage.setImageResource(R.color.slideshow_make_movie_circle_bg);
                                } else {
                                    mSoundtrackInitials.setVisibility(View.INVISIBLE);
                                }
                                mMakeMovieButton.setEnabled(true);
                                mPreparationBlockLayout.setOnClickListener(null);
                                mPreparationBlockLayout.setVisibility(View.GONE);
                                mSoundtrackText.setText(getString(R.string.slideshow_makemovie_soundtrack));
                                mAdvancedSlideshowLayout.setVisibility(View.VISIBLE);

                                updateRemainingTrialDays();

                                // Cleared so the pro row shows the trial or ownership state
                                // instead of the colour check.
                                summaryScreenFlags.isProUsed = false;
                                mAdvancedSlideshowBadge.setVisibility(View.VISIBLE);
                                if (mRippleAnimator != null) {
                                    mRippleAnimator.stopAnimation();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                soundTrackAnimator.start();
                break;
        }
        // Moves the wait target to the next stage and checks at once whether it can already start.
        // This runs right after the animation starts, not after it ends.
        mUpdatedUIValue = value + 1;
        checkNextUpdate(mUpdatedUIValue);
    }

    // show days left if started
    private void updateRemainingTrialDays() {
        // A started trial shows the days left in place of the pro check. Owned pro then overrides:
        // used pro shows the coloured check, unused pro shows the pro icon.
        if (TrialTimer.hasStarted(getApplicationContext())) {
            mAdvancedSlideshowCheck.setVisibility(View.GONE);
            mTrialDaysText.setVisibility(View.VISIBLE);
            mTrialDays.setVisibility(View.VISIBLE);

            int days = TrialTimer.getDaysLeft(getApplicationContext());

            mTrialDaysText.setText(getDaysLeftStringFor(days));
            mTrialDays.setText(String.valueOf(days));
            if (isSlideshowProOwned() && summaryScreenFlags.isProUsed) {
                updateUiIfProUsed();
            }
        } else {
            mAdvancedSlideshowCheck.setVisibility(View.VISIBLE);
            mTrialDaysText.setVisibility(View.GONE);
            mTrialDays.setVisibility(View.GONE);
        }
        if (isSlideshowProOwned()) {
            if (summaryScreenFlags.isProUsed) {
                updateUiIfProUsed();
            } else {
                mAdvancedSlideshowCheck.setVisibility(View.VISIBLE);
                mAdvancedSlideshowCheck.setImageResource(R.drawable.ic_spro);
                mAdvancedSlideshowCheck.clearColorFilter();
                mTrialDaysText.setVisibility(View.GONE);
                mTrialDays.setVisibility(View.GONE);
            }
        }
    }

    private void updateUiIfProUsed() {
        // Hides the day count and shows the check icon tinted by MULTIPLY with the check colour.
        mTrialDaysText.setVisibility(View.GONE);
        mTrialDays.setVisibility(View.GONE);
        mAdvancedSlideshowCheck.setVisibility(View.VISIBLE);
        mAdvancedSlideshowCheck.setImageResource(R.drawable.icon_colorcheck);
        mAdvancedSlideshowCheck.setColorFilter(ContextCompat.getColor(AAMakeMovieActivity.this, R.color.check_color), PorterDuff.Mode.MULTIPLY);
    }

    private void checkNextUpdate(final int value) {
        // Stage 3 is allowed as soon as the theme folder exists and stage 4 once music is
        // downloaded, without waiting for the task to report them. Example: after stage 2 with the
        // theme present, the value 3 makes mProgressUpdate 3 and stage 3 is scheduled at mEndTime.
        if (value == 3 && (new File(GlitchStarUtils.slideshowResourcesDir + File.separator + mTheme).exists()))
            mProgressUpdate = 3;
        if (value == 4 && summaryScreenFlags.isMusicDownloaded)
            mProgressUpdate = 4;
        // If the stage is allowed it starts now or when the window closes; otherwise onProgress or
        // a download callback starts it later.
        if (mUpdatedUIValue <= mProgressUpdate) {
            if (mEndTime < System.currentTimeMillis()) {
                startPrepareAnimation(value);
            } else {
                mNextCheckHandler = new Handler();
                mNextCheckRunnable = new Runnable() {
                    @Override
                    public void run() {
                        startPrepareAnimation(value);
                        mNextCheckHandler = null;
                    }
                };
                mNextCheckHandler.postDelayed(mNextCheckRunnable, mEndTime - System.currentTimeMillis());
            }
        }
    }

    private void resetAnimationLayout() {
        // Both counters go back to 0 so only stage 0 can start, and the overlay blocks taps until
        // stage 4 ends.
        mUpdatedUIValue = 0;
        mProgressUpdate = 0;
        mPreparationBlockLayout.setVisibility(View.VISIBLE);
        mPreparationBlockLayout.setOnClickListener(this);

        // Row labels go back to the Y captured after layout so each slide can play again.
        mMediaText.setY(mCenterY);
        mAspectRatioText.setY(mCenterY);
        mMovieLengthText.setY(mCenterY);
        mThemeText.setY(mCenterY);
        mSoundtrackText.setY(mCenterY);

        mThemeLayout.setVisibility(View.INVISIBLE);
        mAspectRatioLayout.setVisibility(View.INVISIBLE);
        mMovieLengthLayout.setVisibility(View.INVISIBLE);
        mMusicLayout.setVisibility(View.INVISIBLE);

        mMediaCount.setVisibility(View.INVISIBLE);
        mDurationLayout.setVisibility(View.INVISIBLE);
        mThemeTitle.setVisibility(View.INVISIBLE);
        mSoundtrackTitle.setVisibility(View.INVISIBLE);

        mMediaImageView.setVisibility(View.INVISIBLE);
        mAspectRatio.setVisibility(View.INVISIBLE);
        mMovieLengthImage.setVisibility(View.INVISIBLE);
        findViewById(R.id.imageView).setVisibility(View.INVISIBLE);
        mThemeImageView.setVisibility(View.INVISIBLE);
        mSoundtrackInitials.setVisibility(View.INVISIBLE);
        mThemeMusicImage.setVisibility(View.INVISIBLE);

        mMediaProgressBar.setVisibility(View.VISIBLE);

        mMediaCheck.setVisibility(View.INVISIBLE);
        mAspectRatioCheck.setVisibility(View.INVISIBLE);
        mMovieLengthCheck.setVisibility(View.INVISIBLE);
        mThemeCheck.setVisibility(View.INVISIBLE);
        mSoundtrackCheck.setVisibility(View.INVISIBLE);
        mAdvancedSlideshowLayout.setVisibility(View.INVISIBLE);

        // The ripple starts on the media row, as at first launch.
        mRippleAnimator = (RippleAnimation) findViewById(R.id.media_layout_ripple_animation);
        mRippleAnimator.startAnimation();
    }

    private String getDaysLeftStringFor(int days) {
        // Plural for 0 and above 1, singular for 1 and for negative values.
        if (days > 1 || days == 0) {
            return getResources().getString(R.string.days_text);
        } else
            return getResources().getString(R.string.day_text);
    }

    private void fetchStoreInfo() {
        // The helper is set up, this activity registered as callback, then product info fetched;
        // the callback must be in place before the fetch so its result can be delivered.
        GateKeepClass.getInstance(this)
                .setUpStoreHelper(this);
        GateKeepClass.getInstance(this)
                .setHelperCallback(this);
        GateKeepClass.getInstance(this)
                .fetchProductInfo();
    }

    // Stops pending downloads, animations and delayed callbacks
    private void cleanActivity() {
        // Detaches the shared downloader, cancels every stage animator and clears its listeners,
        // then removes each pending delayed stage start.
        if (mResourcesDownload != null) {
            mResourcesDownload.setDownloadListener(null);
        }
        if (movieLengthAnimator != null) {
            movieLengthAnimator.cancel();
            movieLengthAnimator.removeAllListeners();
        }
        if (themeTextAnimator != null) {
            themeTextAnimator.cancel();
            themeTextAnimator.removeAllListeners();
        }
        if (mediaTextAnimator != null) {
            mediaTextAnimator.cancel();
            mediaTextAnimator.removeAllListeners();
        }
        if (soundTrackAnimator != null) {
            soundTrackAnimator.cancel();
            soundTrackAnimator.removeAllListeners();
        }
        if (animator != null) {
            animator.cancel();
            animator.removeAllListeners();
        }
        // A handler and its runnable are removed only when both references are set; the fields are
        // cleared after.
        if (mAnimationHandler != null && mAnimationRunnable != null) {
            mAnimationHandler.removeCallbacks(mAnimationRunnable);
            mAnimationHandler = null;
            mAnimationRunnable = null;
        }
        if (mThemeHandler != null && mThemeRunnable != null) {
            mThemeHandler.removeCallbacks(mThemeRunnable);
            mThemeHandler = null;
            mThemeRunnable = null;
        }
        if (mNextCheckHandler != null && mNextCheckRunnable != null) {
            mNextCheckHandler.removeCallbacks(mNextCheckRunnable);
            mNextCheckHandler = null;
            mNextCheckRunnable = null;
        }
    }

    /**
     * Listener for the shared theme resource download; it records the result and starts stage 3
     * when the UI is waiting there.
     */
    private ZipDownloadTask.ZipDownloadListener themeDownloadProgress = new ZipDownloadTask.ZipDownloadListener() {
        @Override
        public void onProgressUpdate(int progress) {

        }

        @Override
        public void onDownloadComplete(String path) {
            // Marks the theme downloaded in AppEngine; the mark is written again after the image
            // count below.
            AppEngine.setThemeDownloaded(mTheme, true);
            // If stage 3 is the stage being waited for it starts now or after the rest of the
            // minimum window; otherwise checkNextUpdate finds the theme folder later.
            if (mUpdatedUIValue == 3) {
                if (mEndTime < System.currentTimeMillis()) {
                    startThemeLayoutAnimation(0);
                } else {
                    startThemeLayoutAnimation(mEndTime - System.currentTimeMillis());
                }
            }
            GlitchStarUtils.countImageFiles(AADazzleApplication.getSelectedMedias());
            AppEngine.setThemeDownloaded(mTheme, true);
        }

        @Override
        public void onDownloadCancelled() {

        }

        @Override
        public void onDownloadError() {
            // The failure is recorded and the shared download cancelled. The dialog shows now only
            // if the UI waits at stage 3; otherwise stage 2's end shows it.
            summaryScreenFlags.themeDownloadFailed = true;
            ResourceDownloader.getInstance().cancelDownload();
            if (mUpdatedUIValue == 3) {
                showThemeResourceDownloadFailed();
            }
        }
    };

    /**
     * Listener for the music zip download started by startDownloadMusic.
     */
    private ZipDownloadTask.ZipDownloadListener musicDownloadProgress = new ZipDownloadTask.ZipDownloadListener() {
        @Override
        public void onProgressUpdate(int progress) {

        }

        @Override
        public void onDownloadComplete(String path) {
            // Marks music ready, hands the downloaded path to the service through MediaSetTask,
            // updates the soundtrack object and sets it on the service, then refreshes the theme.
            mDownloadTask = null;
            summaryScreenFlags.isMusicDownloaded = true;
            try {
                new MediaSetTask(mThemeSoundtrack.getIdentifier(), path).launch(mService);
                mThemeSoundtrack.setDownloaded(true);
                mThemeSoundtrack.setLocationInDevice(path);
                mService.setThemeMusic(mThemeSoundtrack);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            if (mTheme != null) {
                AppEngine.refreshTheme(mTheme);
            }

            // Stage 4 starts here only when the UI is already waiting for it; otherwise
            // checkNextUpdate sees the flag.
            if (mUpdatedUIValue == 4) {
                startPrepareAnimation(4);
            }

            GlitchStarUtils.countImageFiles(AADazzleApplication.getSelectedMedias());
        }

        @Override
        public void onDownloadCancelled() {
            mDownloadTask = null;
        }

        @Override
        public void onDownloadError() {
            // The dialog shows now when the UI waits at stage 4; otherwise the theme stage shows
            // it when it ends.
            summaryScreenFlags.musicDownloadFailed = true;
            if (mUpdatedUIValue == 4) {
                showMusicDownloadFailed();
            }
        }
    };


    /**
     * Load results are only logged; the other ad events are not acted on here.
     */
    private AdListener mInterstitialAdListener = new AdListener() {

        @Override
        public void onAdLoadFailed(String error) {
            Log.i(TAG, "onAdLoadFailed: " + error);
        }

        @Override
        public void onAdLoadSuccess() {
            Log.i(TAG, "onAdLoadSuccess: ");
        }

        @Override
        public void onAdCompleted() {

        }

        @Override
        public void onAdStarted() {

        }

        @Override
        public void onAdImpression() {


        }

        @Override
        public void onAdClick() {


        }

        @Override
        public void onAdClosed() {

        }

        @Override
        public void onRewarded(int reward) {

        }

    };


    /**
     * Runs on every bind from onStart. It takes the service, forces a fresh preparation and state
     * restore when the service is exporting, restores once, chooses shuffle or add mode, reads
     * data and starts preparation.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected: called " + summaryScreenFlags.shouldPrepareMovie);
            VZMovieMakerService.MovieMakerBinder binder = (VZMovieMakerService.MovieMakerBinder) service;
            // The binder is asked for the service with this activity's tag.
            mService = binder.getService(TAG);

            // An exporting service always gets a restore and a new preparation, even without saved
            // state.
            if (mService.isExporting()) {
                summaryScreenFlags.shouldPrepareMovie = true;
                summaryScreenFlags.shouldRestoreState = true;
            }

            // Restore runs once; the flag is cleared only when restoreState returns without
            // throwing.
            if (summaryScreenFlags.shouldRestoreState) {
                try {
                    mService.restoreState(AAMakeMovieActivity.this);
                    summaryScreenFlags.shouldRestoreState = false;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            try {
                // An edit already in progress turns the media row into a shuffle button.
                if (mService.isEditInProgress()) {
                    setShuffleMode();
                } else {
                    setAddMode();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // Must come before prepareMovie so mTheme and mThemeSoundtrack are current for the
            // stage checks and music download.
            setUpData();

            prepareMovie(false, false);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected: ");
            // Clearing the reference makes later service calls throw NullPointerException, which
            // most call sites catch.
            mService = null;
        }
    };

    /**
     * Gives the store helper this activity as its context.
     */
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onPurchase(StoreProduct product) {
    }

    @Override
    public void onFailed(StoreProduct product, int error) {
    }

    @Override
    public void onConsumed(StoreProduct product) {
    }

    @Override
    public void onStoreInfoFetchComplete(boolean success) {
    }

    @Override
    public void onError(StoreProduct product) {

    }
}
