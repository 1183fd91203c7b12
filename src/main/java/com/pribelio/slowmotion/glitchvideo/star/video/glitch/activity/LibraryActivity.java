/*
 * Drives the media library screen, where the user picks clips from three pages (My Videos,
 * Gallery, Recommended) and sends them on to editing or back to the caller. The pages live in a
 * ViewPager whose adapter creates and caches the fragments in this activity's fields, so the
 * selection callbacks and lifecycle methods can reach them directly. Selecting items starts a
 * contextual ActionMode, and its Continue button runs MovieValidation, which appends the selected
 * paths as clips to the shared movie timeline held by AADazzleApplication. loadMovies then either
 * opens the converter fragment for clips that need conversion or moves on to editing. A
 * recommended video is first downloaded with a progress fragment and then goes through the same
 * path, while entry and exit can play a circular reveal and first launches show coach-mark
 * overlays.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.animation.Animator;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obnevex.cinema.mediaDescriptor.VZMediaDescriptorBuilder;
import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.GalleryAdapter2;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.ShareAppAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.VideoSelectionListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkOverlay;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkPopup;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkPreferences;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkSkipListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.Keys;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.CustomViewPager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZLibraryVideoFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZPermissionDenyFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZRecommendedFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZVideoDownloadFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.MediaConverterFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.ProgressbarFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.SlideshowProTrialFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.library.LibraryViewHolder;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.download.NetworkMonitor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.EffectsPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaScanner;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.RecommendedVideo;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ThumbnailLoader;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ThumbnailLoader2;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.CustomResultReceiver;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.VZMovieMakerService;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DiskFullDialogs;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.FileDownloadTask;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.PermissionUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.ShareAppComparator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LibraryActivity extends AppCompatActivity implements ActionMode.Callback,
        View.OnClickListener,
        VideoSelectionListener,
        ShareAppAdapter.OnAppSelectedListener,
        GalleryAdapter2.GallerySelectionListener, CoachMarkSkipListener, MediaConverterFragment.CompletionCallback, ProgressbarFragment.DZProgressbarCallback,
        ThumbnailLoader2.OnThumbnailListener, CustomResultReceiver.ResultListener, FileDownloadTask.FileDownloadListener, DialogUtils.NoNetworkListener,
        SlideshowProTrialFragment.IButtonActionListener {
    /**
     * Static, so its value is shared by every instance of this screen; onCreate sets it from the
     * LIBRARY_TYPE extra or the coach-mark preference, and setupView reads it to choose which
     * selection frame is visible.
     */
    public static int mGalleryType;
    public static int LIBRARY_TYPE_VIZMATO = 1;
    public static int LIBRARY_TYPE_GALLERY = 0;
    private static final String TAG = "LibraryActivity";
    private static final boolean VERBOSE = false;
    private static final String MY_VIDEOS = "My Videos";
    private static final String GALLERY = "Gallery";
    private int totalGrid = 0;
    /**
     * Set to true while the delete confirmation is up; while true, onPause keeps the ActionMode
     * and onResume keeps the selected media list; onResume sets it back to false at its end.
     */
    private boolean mPlayerstatus = false;
    /**
     * Page index from the last onPageSelected call, used to clear the recommended selection only
     * when the user leaves page 2.
     */
    private int mViewPagerPreviousPage;
    private ArrayList<String> mList;
    private boolean mToRight = true;
    private boolean mSwipeStat = true;
    private boolean isRecommendedActive = false;

    Intent mShare = null;
    ShareAppAdapter mShareadapter = null;
    /**
     * Set when this screen starts the camera or edit screen; resumeLibraryActivity reads it to
     * jump to page 0 on return and then clears it.
     */
    private boolean mLiveVideoEditing = false;
    private boolean mAnimationStatus = true;
    private Handler mHandler;
    /**
     * invalidClips, invalidAudio and invalidVideo are filled by MovieValidation and passed to the
     * converter by loadMovies; the two Boolean lists are kept the same length per validated clip.
     */
    private ArrayList<String> invalidClips = new ArrayList<>();
    private ArrayList<Boolean> invalidAudio = new ArrayList<>();
    private ArrayList<Boolean> invalidVideo = new ArrayList<>();
    /**
     * Running validation task, kept so cleanUpActivity can cancel it when the screen is destroyed.
     */
    private MovieValidation mMovieValidation = null;
    private ArrayList<MediaItem> mGalleryInfo;
    private ArrayList<MediaItem> mVizmatovideoInfo;
    private ArrayList<MediaItem> mMyvideoInfo;
    private ArrayList<MediaItem> mFirstVideoInfo;
    private FloatingActionButton mFab;
    private ThumbnailLoader mManager;
    private ImageView mMyvideoImg;
    private ImageView mMyGalleryImg;
    private ImageButton mGalleryShare;
    private ImageButton mGalleryinfobutton;
    View mValidationProgressLayout;
    int[] color;
    int[][] states;
    private TextView mMyVideos;
    private TextView mGallery;
    private DZLibraryVideoFragment mMyVideosFragment;
    private DZLibraryVideoFragment mGalleryFragment;
    private DZLibraryVideoFragment dzLibraryVideoFragment;
    private TextView mGalleryTitle;
    private Button mRecommended;
    private ActionMode mActionMode;
    private float mXValue;
    private float mYValue;
    private FrameLayout mVideoSelection;
    private FrameLayout mGallerySelection;
    private ImageButton mGalleryinfoOverlay, mGalleryshareOverlay;
    Boolean mSliderstatus = false;
    private Typeface mTypeface;
    private SharedPreferences sharedPreferences;
    private FrameLayout mVideoDownloadFrameLayout;
    LinearLayout mPlaceHolderImage;
    TextView mplaceholderText;
    private FrameLayout mPermissionDenyView;
    private DZPermissionDenyFragment mPermissionDenyFragment;
    /**
     * Once a permission request has been denied, onResume stops asking again on every resume; only
     * the deny fragment's button asks again.
     */
    private boolean mPermissionDenied = false;
    private int mDisplayWidth;
    /**
     * Onboarding popup; while it is non-null, onResume re-shows or dismisses it and
     * MovieValidation leaves the movie tags unset.
     */
    private CoachMarkPopup coachMarkOverlay;
    private boolean isCoachMarkActive = false;
    private FrameLayout mRecommendedView;
    private RelativeLayout mRecommendedLayout;
    private String defaultVideoUrl;
    /**
     * Set when Continue is pressed so the onPause that follows leaving for the next screen does
     * not finish the ActionMode first.
     */
    private boolean isEditClicked = false;
    private CoordinatorLayout mRootLayout;
    private Toolbar mToolbar;
    private Button mMyvideosNotification;
    private Button mMyGalleryNotification;
    private View mLine1, mLine2, mLine3;
    private String mParentContext;
    private boolean mIsDownloadCancel = false;
    private FrameLayout mParentLayout;
    private ProgressbarFragment mProgressFragment;
    /**
     * Download task for a recommended video; cancelled and dropped when the progress fragment is
     * closed or Back is pressed.
     */
    FileDownloadTask mAsyncTask;
    /**
     * Local file path that onVideoDownloadComplete adds to the selected media once the download
     * finishes.
     */
    private String mVideoPath;
    private Animator circularReveal;
    DZVideoDownloadFragment mVideoDOwnloadFragment;
    private MediaConverterFragment mMediaConverterFragment;

    /**
     * Tab requested by the caller, -1 when absent; only the value 2 changes the starting page in
     * setViewPager.
     */
    private int mDefaultTabId;
    public CustomResultReceiver mReceiver;
    private String mRecommndedVideoUrl;
    private int mAnimaonCount;
    private RecommendedVideo mRecommendedVideo;
    private CustomViewPager mViewPager;
    private LinearLayout mToolbarLibrary;
    ImageButton mGalleryEdit;
    TextView mGalleryEditText;
    private TextView mToolbarSelectVideoText;
    private AppBarLayout mToolbarLayout;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private DZRecommendedFragment mRecommendedFragment;
    private LinearLayout mLibraryToolbar;
    /**
     * Marks that the pending selection came from a download so MovieValidation replaces the
     * movie's source tags with one "Recommended Video" label and then resets this flag.
     */
    boolean mIsRecommendedVideos = false;
    /**
     * Defaults to "Library".
     */
    private String exitPoint = "Library";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        long creationTimeInit = System.currentTimeMillis();

        super.onCreate(savedInstanceState);

        // Fixes the screen to portrait and disables the enter transition because the screen may
        // run its own circular reveal instead.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        overridePendingTransition(0, 0);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.library_activity);

        // The recommended URL, the tab id and LIBRARY_TYPE are read before validateIntent, which
        // clears the extras bundle it obtains.
        if (getIntent().getStringExtra("recommended_video_url") != null) {
            defaultVideoUrl = getIntent().getStringExtra("recommended_video_url");
        }
        mDefaultTabId = getIntent().getIntExtra("key_library_tab_id", -1);

        // Category names from resources; updateGallery compares against the entry at index
        // LIBRARY_TYPE_VIZMATO (1).
        mList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.gallery_category)));
        mSliderstatus = true;
        // Must run before setupView, because setupView attaches click listeners to the tab views
        // that initToolBar looks up.
        initToolBar();
        mPermissionDenyView = (FrameLayout) findViewById(R.id.library_permission_view);
        sharedPreferences = GlitchStarUtils.getPreferences(getApplicationContext());
        mTypeface = AADazzleApplication.getAppTypeface();
        Bundle bundle = getIntent().getExtras();
        // An explicit LIBRARY_TYPE extra wins; otherwise a launch that still shows the coach marks
        // opens on My Videos, and any other launch opens on Gallery.
        if (bundle != null && bundle.containsKey("LIBRARY_TYPE")) {
            mGalleryType = bundle.getInt("LIBRARY_TYPE");
        } else if (CoachMarkPreferences.shouldShowForLaunch(sharedPreferences)) {
            mGalleryType = LIBRARY_TYPE_VIZMATO;
        } else {
            mGalleryType = LIBRARY_TYPE_GALLERY;
        }

        validateIntent();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.setLayoutTransition(null);
        mRootLayout = (CoordinatorLayout) findViewById(R.id.root_layout);

        // When the launch asked for a reveal animation, the screen is built either at once (no
        // reveal origin, or a platform before Lollipop) or only after the reveal, since the
        // reveal's end handler calls setupView, setViewPager and setUpCoachMark itself.
        if (AADazzleApplication.getLibraryAnimationStatus()) {
            copyCoachMarkOverlayFirstVideo();
            // xvalue/yvalue default to 0 when the caller sent none, so a zero on either axis means
            // there is no origin to reveal from.
            if (mXValue == 0 || mYValue == 0) {
                initViews();
                mRootLayout.setBackgroundColor(GlitchStarUtils.getColorCompat(this, R.color.white));

            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (savedInstanceState == null) {
                        // The root stays invisible until the first layout pass, because the reveal
                        // radius is taken from the root's width and height, which are zero before
                        // layout.
                        mRootLayout.setVisibility(View.INVISIBLE);

                        ViewTreeObserver viewTreeObserver = mRootLayout.getViewTreeObserver();
                        if (viewTreeObserver.isAlive()) {
                            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    mRootLayout.setBackgroundColor(GlitchStarUtils.getColorCompat(LibraryActivity.this, R.color.white));
                                    circularRevealActivity(true);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        // The listener removes itself so the reveal starts only
                                        // once, not on every later layout pass.
                                        mRootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    } else {
                                        mRootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    }
                                }
                            });
                        }
                    }

                } else {
                    initViews();
                    mRootLayout.setBackgroundColor(GlitchStarUtils.getColorCompat(this, R.color.white));

                }
            }
        } else {
            // No reveal requested: builds the library views, queries the media lists, then wires
            // the pager and coach marks, in that order, since each step uses fields set by the one
            // before.
            if (PermissionUtils.hasPermissions(getApplicationContext(), new String[]{})) {
                if (mPermissionDenyFragment != null) {
                    mPermissionDenyFragment.release();
                }

                mPermissionDenyView.setVisibility(View.GONE);
                copyCoachMarkOverlayFirstVideo();
                setupLibrary();
                setViewPager();
                setUpCoachMark();
            }
        }
        createRecommendedVideosObjects();
    }

    /**
     * Scans the running services and returns true when one has the same class name as
     * serviceClass, false after the whole list has been checked.
     */
    private boolean isStartUpServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void copyCoachMarkOverlayFirstVideo() {
        // The demo clip is copied only while the coach-mark overlay flag is still unset;
        // copyFirstVideo also checks the launch preference before writing anything.
        if (!sharedPreferences.getBoolean(Keys.coachMarkOverlayIdentifier, false)) {
            copyFirstVideo();
        }
    }

    private void initViews() {
        // setViewPager uses mFab and the tab views found here, and setUpCoachMark uses the pager,
        // so the three calls must stay in this order.
        setupView();
        setViewPager();
        setUpCoachMark();
    }

    private void setupView() {
        // The thumbnail loader is owned by this activity and is destroyed and reset in
        // cleanUpActivity.
        mManager = new ThumbnailLoader(this);
        mPlaceHolderImage = (LinearLayout) findViewById(R.id.lib_placeholder_layout);
        mplaceholderText = (TextView) findViewById(R.id.placeholder_text);
        mPlaceHolderImage.setVisibility(View.INVISIBLE);
        // Width of the gallery slider in pixels, taken from a dimension resource rather than from
        // the screen size.
        mDisplayWidth = (int) getResources().getDimension(R.dimen.gallery_slider_width);
        mToolbarLayout = (AppBarLayout) findViewById(R.id.toolbar_layout);
        mVideoDownloadFrameLayout = (FrameLayout) findViewById(R.id.libraryFrameLayout);
        DisplayMetrics displaySize = GlitchStarUtils.getDisplayMetrics(this);
        mFab = (FloatingActionButton) findViewById(R.id.camera_fab);
        mLibraryToolbar = (LinearLayout) findViewById(R.id.library_toolbar);
        mLibraryToolbar.setBackgroundColor(GlitchStarUtils.getColorCompat(this, R.color.app_accent_pink));

        mMyVideos.setOnClickListener(this);
        mGallery.setOnClickListener(this);
        mRecommended.setOnClickListener(this);
        mRecommendedLayout = (RelativeLayout) findViewById(R.id.recommended_layout);

        mToolbarLibrary = (LinearLayout) findViewById(R.id.toolbar_library);
        mVideoSelection = (FrameLayout) findViewById(R.id.video_selection);
        mGallerySelection = (FrameLayout) findViewById(R.id.gallery_selection);
        mMyvideoImg = (ImageView) findViewById(R.id.my_video_img);
        mMyGalleryImg = (ImageView) findViewById(R.id.my_gallery_img);
        mMyvideosNotification = (Button) findViewById(R.id.my_videos_notification);
        mMyGalleryNotification = (Button) findViewById(R.id.gallery_notification);

        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_pressed},
                new int[]{android.R.attr.state_focused},
                new int[]{-android.R.attr.state_pressed}
        };

        final int[] colors = new int[]{
                ContextCompat.getColor(this, R.color.app_accent_pink),
                ContextCompat.getColor(this, R.color.app_accent_pink),
                ContextCompat.getColor(this, R.color.app_accent_pink),
                ContextCompat.getColor(this, R.color.app_accent_pink)
        };

        // A one-state tint list paints the FAB pink in every state, and the ripple uses the same
        // color.
        mFab.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{GlitchStarUtils.getColorCompat(this, R.color.app_accent_pink)}}, new int[]{GlitchStarUtils.getColorCompat(this, R.color.app_accent_pink)}));
        mFab.setSelected(true);
        mFab.setRippleColor(GlitchStarUtils.getColorCompat(this, R.color.app_accent_pink));

        if (mFab != null)
            mFab.show();
        // Publishes the current screen width in pixels through a static field on the utility
        // class.
        GlitchStarUtils.screenWidth = displaySize.widthPixels;
        mplaceholderText.setTypeface(AADazzleApplication.getLibraryTypeface());
        // The toolbar's back arrow leaves through backToHome, so it plays the same exit reveal as
        // the Back key.
        this.mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToHome();
            }
        });
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLiveVideoEditing = true;
                int[] location = new int[2];
                mFab.getLocationInWindow(location);
                // The FAB center in window coordinates becomes the reveal origin for the next
                // screen; for example, a FAB at (900, 1700) that is 112 pixels wide and high gives
                // (956, 1756); the halves use integer division before the float conversion.
                float x = location[0] + (mFab.getWidth() / 2);
                float y = location[1] + (mFab.getHeight() / 2);
                Intent intent = new Intent(LibraryActivity.this, AAVideoEditingActivity.class);
                intent.putExtra("xvalue", x);
                intent.putExtra("yvalue", y);
                intent.putExtra("parent_context", "library_screen");
                // Clearing the library status tells onResume that the return from the camera
                // screen is a fresh entry, so resumeLibraryActivity does not run on that return.
                AADazzleApplication.setLibraryStatus(false);
                startActivity(intent);


            }
        });
        // LIBRARY_TYPE_VIZMATO shows the video selection frame and hides the gallery one; any
        // other type does the opposite.
        if (mGalleryType == LIBRARY_TYPE_VIZMATO) {
            mVideoSelection.setVisibility(View.VISIBLE);
            mGallerySelection.setVisibility(View.INVISIBLE);
        } else {
            mVideoSelection.setVisibility(View.INVISIBLE);
            mGallerySelection.setVisibility(View.VISIBLE);
        }
        // The left-swipe coach mark is requested on every setupView call and is dismissed by key
        // in cleanUpActivity and onBackPressed.
        CoachMarkManager.getInstance().show("identfierLeftSwipe", LibraryActivity.this);

    }

    private void setViewPager() {
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Set up the ViewPager with the sections adapter.
        mViewPager = (CustomViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // With three pages, an offscreen limit of 2 keeps all pages alive together, so the cached
        // fragment fields stay attached while the user switches tabs.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every tab is dimmed and un-underlined first; the branch below then highlights
                // only the selected one.
                resetLayout();
                if (position == 0) {
                    mFab.show();
                    mMyVideos.setAlpha(1f);
                    mLine1.setVisibility(View.VISIBLE);
                    mMyVideos.setTypeface(AADazzleApplication.getLibraryTypeface());
                    // On My Videos, scrolling left is always allowed, and its list is refreshed on
                    // each visit.
                    mViewPager.setLeftScrolling(true);
                    if (!CoachMarkPreferences.shouldShowForLaunch(sharedPreferences)) {

                    }

                    if (mMyVideosFragment != null)
                        mMyVideosFragment.invalidateAdapterData();
                    // The recommended selection is dropped only when arriving from page 2, which
                    // is the only page that can hold it.
                    if (mViewPagerPreviousPage == 2 && mRecommendedFragment != null)
                        mRecommendedFragment.clearSelection();
                } else if (position == 1) {
                    mFab.show();
                    mGallery.setAlpha(1f);
                    mLine2.setVisibility(View.VISIBLE);
                    mGallery.setTypeface(AADazzleApplication.getLibraryTypeface());
                    if (mGalleryFragment != null)
                        mGalleryFragment.invalidateAdapterData();
                    if (mViewPagerPreviousPage == 2 && mRecommendedFragment != null)
                        mRecommendedFragment.clearSelection();
                    // While any gallery item is selected, swiping left off the Gallery page is
                    // blocked so the selection is not carried onto My Videos.
                    if (AADazzleApplication.getLibraryCount() > 0) {
                        mViewPager.setLeftScrolling(false);
                    } else {
                        mViewPager.setLeftScrolling(true);
                    }
                } else {
                    // The Recommended page hides the FAB, resets the download-cancel flag, and
                    // warns at once when there is no network.
                    mFab.hide();
                    mRecommended.setAlpha(1f);
                    mLine3.setVisibility(View.VISIBLE);
                    mIsDownloadCancel = false;
                    mRecommended.setTypeface(AADazzleApplication.getLibraryTypeface());

                    if (!GlitchStarUtils.isNetworkConnected(LibraryActivity.this)) {
                        DialogUtils.showTitledMessage(LibraryActivity.this, getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.no_internet_connection_des));
                    }
                }
                if (mRecommendedFragment != null)
                    mRecommendedFragment.enableVideoView(position == 2);
                mViewPagerPreviousPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Preset default tab based on intent
        if (defaultVideoUrl == null) {
            // Without a recommended URL, tab id 2 opens Recommended and any other id, including
            // the -1 default, opens Gallery; with a URL the pager opens Recommended and starts
            // that video.
            if (mDefaultTabId == 2) {
                mViewPager.setCurrentItem(2);
            } else {
                mViewPager.setCurrentItem(1);
            }
        } else {
            mViewPager.setCurrentItem(2);
            if (mRecommendedFragment != null) {
                mRecommendedFragment.startMediaPlayer(defaultVideoUrl);
            }
        }
        // Seeds the previous-page value, because setCurrentItem before the first layout may not
        // raise onPageSelected.
        mViewPagerPreviousPage = mViewPager.getCurrentItem();
    }

    private void setUpCoachMark() {
        // Coach marks force the first page; the popup is created only once per screen because of
        // the null check.
        if (CoachMarkPreferences.shouldShowForLaunch(sharedPreferences)) {
            mViewPager.setCurrentItem(0);
            if (coachMarkOverlay == null) {
                // Posting to the pager waits until the adapter has created the My Videos fragment;
                // the further 600 ms delay gives its RecyclerView time to lay out children.
                mViewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mMyVideosFragment == null) {
                            return;
                        }
                        mMyVideosFragment.mRecyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Gives up silently when the list has no children yet; the popup
                                // is then not shown on this launch.
                                if (mMyVideosFragment.mRecyclerView.getChildAt(0) == null) {
                                    return;
                                }
                                View view = null;
                                // The popup is anchored to the second child when the adapter
                                // exists; otherwise the anchor stays null.
                                if (mMyVideosFragment.mAdapter != null) {
                                    view = mMyVideosFragment.mRecyclerView.getChildAt(1);
                                } else {
                                    mMyVideosFragment.mRecyclerView.getChildAt(1);
                                }
                                if (coachMarkOverlay == null) {
                                    coachMarkOverlay = new CoachMarkPopup(LibraryActivity.this, view, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Tapping the overlay performs a click on the item at
                                            // adapter position 0, so the user's first selection
                                            // happens through the coach mark.
                                            mMyVideosFragment.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.callOnClick();
                                            coachMarkOverlay.setOverlayClickListener(null);
                                        }
                                    }, false, getResources().getString(R.string.onboarding_library_video_text));
                                    coachMarkOverlay.setOverlayListener(LibraryActivity.this);
                                    isCoachMarkActive = true;
                                    mParentLayout = (FrameLayout) findViewById(R.id.libraryFrameLayout);
                                    coachMarkOverlay.showAtLocation(mMyVideosFragment.mRecyclerView, Gravity.TOP, 100, 100);
                                }
                            }
                        }, 600);
                    }
                });
            }
        }
    }


    @Override
    public void onProgressUpdate(int updateval) {
        mProgressFragment.setProgress(updateval);
    }

    @Override
    public void onVideoDownloadComplete() {
        mIsRecommendedVideos = true;
        AADazzleApplication.addSelectedMedia(mVideoPath, GALLERY, GALLERY);
        editSelectedItems();
    }

    @Override
    public void onFragmentClosed() {
        if (mAsyncTask != null) {
            mAsyncTask.cancelDownload();
            mAsyncTask = null;
        }
        mIsDownloadCancel = true;
        mVideoDownloadFrameLayout.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().detach(mProgressFragment);
    }

    @Override
    public void onNoNetAvailable() {
        if (mProgressFragment != null) {
            closeProgressFragment();
        }
    }

    /**
     * Reads the reveal origin and the caller tag; absent floats become 0, which turns off the
     * reveal in onCreate and backToHome.
     */
    private void validateIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Log.d("mVideoSelection", "validateIntent: ");
            mXValue = bundle.getFloat("xvalue");
            mYValue = bundle.getFloat("yvalue");
            mParentContext = bundle.getString("parent_context");
            bundle.clear();
        }
    }

    private void resetLayout() {
        // All three tab labels return to the regular typeface at 0.7 alpha with their underlines
        // hidden.
        mMyVideos.setTypeface(AADazzleApplication.getAppTypeface());
        mGallery.setTypeface(AADazzleApplication.getAppTypeface());
        mRecommended.setTypeface(AADazzleApplication.getAppTypeface());
        mMyVideos.setAlpha(0.7f);
        mGallery.setAlpha(0.7f);
        mRecommended.setAlpha(0.7f);
        mLine1.setVisibility(View.GONE);
        mLine2.setVisibility(View.GONE);
        mLine3.setVisibility(View.GONE);
    }

    /**
     * Adds saved videos that are missing from mMyvideoInfo, matched by exact name with a nested
     * scan; for example, three saved files with two already listed leave one new item, which is
     * inserted at index 0, while two or more new items are appended at the end.
     */
    private void isFileInMediastore() {
        ArrayList<MediaItem> mediaItems = new ArrayList<>();
        ArrayList<MediaItem> updateList = new ArrayList<>();
        MediaScanner scanner = new MediaScanner();
        ArrayList<MediaItem> items = scanner.listSavedVideos();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                String name = items.get(i).getName();
                boolean isfileFound = false;
                for (int innerloop = 0; innerloop < mMyvideoInfo.size(); innerloop++) {
                    if (mMyvideoInfo.get(innerloop).getName().equals(name)) {
                        isfileFound = true;
                        break;
                    }
                }
                if (!isfileFound) {
                    updateList.add(items.get(i));
                }
            }
        }
        if (updateList.size() > 0) {

            // Only the missing items go through filterVideos; a null or empty result leaves
            // mMyvideoInfo as it was.
            mediaItems = scanner.filterVideos(updateList);
            if (mediaItems != null && mediaItems.size() > 0) {
                if (mediaItems.size() == 1) {
                    mMyvideoInfo.add(0, mediaItems.get(0));
                } else {
                    mMyvideoInfo.addAll(mediaItems);
                }
            }
        }
        // The three temporary lists are emptied before the method returns.
        if (items.size() > 0) {
            items.clear();
        }
        if (mediaItems.size() > 0) {
            mediaItems.clear();
        }
        if (updateList.size() > 0) {
            updateList.clear();
        }
    }

    private void InitAdapters() {
        // Query type 0 fills My Videos and type 1 fills Gallery; the reconciliation runs only when
        // the saved-file count is larger than the MediaStore result.
        MediaScanner library = new MediaScanner();
        mMyvideoInfo = library.queryVideos(this, 0);
        if (library.countSavedVideos() > mMyvideoInfo.size()) {
            isFileInMediastore();
        }
        mFirstVideoInfo = library.findOnboardingVideo();
        if (mFirstVideoInfo != null && mFirstVideoInfo.size() > 0) {
            // The onboarding clip heads the My Videos list only until the coach-mark overlay flag
            // is set.
            if (!sharedPreferences.getBoolean(Keys.coachMarkOverlayIdentifier, false)) {
                mMyvideoInfo.add(0, mFirstVideoInfo.get(0));
            }
            mFirstVideoInfo.clear();
        }
        mGalleryInfo = library.queryVideos(this, 1);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Keeps the ActionMode so later callbacks can finish it, and recolors both toolbars while
        // selection is active; onDestroyActionMode restores pink.
        mActionMode = mode;
        mToolbar.setBackgroundColor(GlitchStarUtils.getColorCompat(this, R.color.app_color_actionmode));
        mLibraryToolbar.setBackgroundColor(GlitchStarUtils.getColorCompat(this, R.color.app_color_actionmode));
        // The "select video" caption stays only on the Recommended page; other pages replace it
        // with the contextual bar.
        if (mViewPager.getCurrentItem() != 2) {
            mToolbarSelectVideoText.setVisibility(View.GONE);
        }
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        // Returning true starts the mode; its content is a custom view, not menu items, which is
        // why the prepare and item callbacks return false.
        View view = LayoutInflater.from(this).inflate(R.layout.contextual_itemlayout, null);
        mode.setCustomView(view);
        setupContextualView(view);
        return true;
    }

    private void setupContextualView(View view) {
        // Making the navigation icon transparent keeps its space but hides it under the contextual
        // bar; onDestroyActionMode and onResume set alpha back to 255.
        if(mToolbar.getNavigationIcon()!=null) {
            mToolbar.getNavigationIcon().setAlpha(0);
        }
        ImageButton deleteButton = (ImageButton) view.findViewById(R.id.gallery_delete);
        mGalleryEdit = (ImageButton) view.findViewById(R.id.gallery_edit);
        mGalleryEdit.setImageResource(0);
        mGalleryEditText = (TextView) view.findViewById(R.id.edit_text);
        mGalleryEditText.setTypeface(AADazzleApplication.getLibraryTypeface());
        mGalleryinfoOverlay = (ImageButton) view.findViewById(R.id.info_overlay);
        mGalleryshareOverlay = (ImageButton) view.findViewById(R.id.share_overlay);
        mGalleryShare = (ImageButton) view.findViewById(R.id.gallery_share);
        mGalleryinfobutton = (ImageButton) view.findViewById(R.id.gallery_info);
        mGalleryTitle = (TextView) view.findViewById(R.id.gallery_title);
        // When the caller is adding to an existing movie, share and delete are hidden and the
        // button reads "add"; otherwise it reads "continue".
        if (getIntent().getBooleanExtra("update_movie", false)) {
            mGalleryShare.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
            mGalleryEditText.setText(getString(R.string.settings_text_add));
        } else {
            mGalleryEditText.setText(getString(R.string.continue_text));
            mGalleryEdit.setImageResource(0);

        }
        mGalleryTitle.setTypeface(AADazzleApplication.getLibraryTypeface());
        deleteButton.setOnClickListener(this);
        mGalleryShare.setOnClickListener(this);
        mGalleryEdit.setOnClickListener(this);
        mGalleryinfobutton.setOnClickListener(this);

        // During onboarding the next coach mark points at the Continue label; the work is posted
        // so the contextual bar is laid out, and a click on the label performs the edit button's
        // click.
        if (coachMarkOverlay != null) {
            mGalleryEdit.post(new Runnable() {
                @Override
                public void run() {
                    mGalleryEditText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mGalleryEdit != null)
                                mGalleryEdit.callOnClick();
                        }
                    });
                    if (coachMarkOverlay != null)
                        coachMarkOverlay.showOverlay(500, mGalleryEditText, true, getResources().getString(R.string.onboarding_library_select_text), CoachMarkOverlay.ArrowPosition.BOTTOM_STRAIGHT, 4f);
                    mMyVideosFragment.mRecyclerView.invalidate();
                }
            });
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (mRecommendedFragment != null) {
            mRecommendedFragment.clearSelection();
        }
        if (mViewPager != null) {
            mViewPager.setLeftScrolling(true);
        }
        if (mGalleryTitle != null)
            mGalleryTitle.setVisibility(View.VISIBLE);
        // The global selection count goes back to 0 before the fragments clear their own
        // selections.
        AADazzleApplication.setLibraryCount(0);
        if (mMyVideosFragment != null)
            mMyVideosFragment.clearSelection();
        if (mGalleryFragment != null)
            mGalleryFragment.clearSelection();
        if (mRecommendedLayout != null) {
            mRecommendedLayout.setVisibility(View.VISIBLE);
        }
        if (mGalleryEdit != null)
            mGalleryEdit.setEnabled(true);
        if (mGalleryTitle != null)
            mGalleryTitle.setVisibility(View.GONE);
        // Drops the shared selected-media list as well, so Continue on a later visit starts empty.
        AADazzleApplication.clearSelectedMedias(true);
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        if (mViewPager.getCurrentItem() != 2)
            mFab.show();
        mMyGalleryNotification.setVisibility(View.INVISIBLE);
        mMyvideosNotification.setVisibility(View.INVISIBLE);
        mActionMode = null;

        mRecommended.setVisibility(View.VISIBLE);
        isEditClicked = false;
        if(mToolbar.getNavigationIcon()!=null) {
            mToolbar.getNavigationIcon().setAlpha(255);
        }
        mLibraryToolbar.setBackgroundColor(GlitchStarUtils.getColorCompat(this, R.color.app_accent_pink));
        mToolbar.setBackgroundColor(GlitchStarUtils.getColorCompat(this, R.color.app_accent_pink));
        mLibraryToolbar.setVisibility(View.VISIBLE);
        mToolbarSelectVideoText.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onPause() {
        // Clears the animation flag so a later onCreate does not wait for a reveal.
        AADazzleApplication.setLibraryAnimationStatus(false);

        // Leaving the screen ends the selection unless the delete dialog is up or Continue was
        // pressed; isEditClicked is reset either way outside the dialog case.
        if (!mPlayerstatus) {
            if (mActionMode != null && !isEditClicked) {
                mActionMode.finish();
            }
            isEditClicked = false;
        }

        // Detaching the listeners stops an unfinished reveal from building or finishing the screen
        // after it has been paused.
        if (circularReveal != null) {
            circularReveal.removeAllListeners();
            circularReveal = null;
        }

        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        // Paired with the register call in onResume, so connectivity broadcasts reach this screen
        // only while it is in the foreground.
        NetworkMonitor.getInstance().unregister(this, receiver);
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        // Clearing the flag makes the next onResume on a new instance skip resumeLibraryActivity.
        AADazzleApplication.setLibraryStatus(false);
        Log.i("libraryStatus", " on destroy" + AADazzleApplication.getLibraryStatus());
        cleanUpActivity();
        super.onDestroy();
    }

    private void cleanUpActivity() {
        // Releases the screen's references and background work; the validation task is cancelled
        // before its invalid-clip lists are emptied and dropped.
        CoachMarkManager.getInstance().dismissMark("identfierLeftSwipe");

        if (mRecommendedFragment != null) {
            mRecommendedFragment = null;
        }

        if (mGalleryFragment != null) {
            mGalleryFragment = null;
        }

        if (mMyVideosFragment != null) {
            mMyVideosFragment = null;
        }


        if (mMovieValidation != null) {
            mMovieValidation.cancel(true);
            mMovieValidation = null;
        }

        if (invalidVideo != null) {
            invalidVideo.clear();
            invalidVideo = null;
        }

        if (invalidAudio != null) {
            invalidAudio.clear();
            invalidAudio = null;
        }

        if (invalidClips != null) {
            invalidClips.clear();
            invalidClips = null;
        }

        if (circularReveal != null) {
            circularReveal.removeAllListeners();
            circularReveal = null;
        }

        if (mManager != null) {
            // The thumbnail loader is destroyed, then reset, then released.
            mManager.destroy();
            mManager.reset();
            mManager = null;
        }


        if (mMyvideoInfo != null) {
            mMyvideoInfo = null;
        }

        if (mGalleryInfo != null) {
            mGalleryInfo = null;
        }

        if (mFirstVideoInfo != null) {
            mFirstVideoInfo = null;
        }


        if (mMyvideoImg != null) {
            // Header images are set to transparent before the references are dropped, so they no
            // longer show their bitmaps.
            mMyvideoImg.setImageResource(android.R.color.transparent);
            mMyvideoImg = null;
        }

        if (mMyGalleryImg != null) {
            mMyGalleryImg.setImageResource(android.R.color.transparent);
            mMyGalleryImg = null;
        }


        if (mGalleryinfoOverlay != null) {
            mGalleryinfoOverlay = null;
        }
        if (mGalleryshareOverlay != null) {
            mGalleryshareOverlay = null;
        }

        if (mMyvideosNotification != null) {
            mMyvideosNotification = null;
        }
        if (mMyGalleryNotification != null) {
            mMyGalleryNotification = null;
        }

        if (mGalleryShare != null) {
            mGalleryShare = null;
        }
        if (mGalleryinfobutton != null) {
            mGalleryinfobutton = null;
        }

        if (mGalleryTitle != null) {
            mGalleryTitle = null;
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mToolbar != null) {
            mToolbar = null;
        }

        if (mList != null) {
            mList = null;
        }

        if (mGalleryEdit != null) {
            mGalleryEdit = null;
        }
        if (mGalleryEditText != null) {
            mGalleryEditText = null;
        }
        if (mLine1 != null) {
            mLine1 = null;
        }
        if (mLine2 != null) {
            mLine2 = null;
        }
        if (mLine3 != null) {
            mLine3 = null;
        }
        if (mRecommended != null) {
            mRecommended = null;
        }

        // Detaches this activity from the result receiver before the reference is dropped.
        if (mReceiver != null) {
            mReceiver.clearListener();
            mReceiver = null;
        }

        if (mRootLayout != null) {
            mRootLayout = null;
        }

        if (mVideoSelection != null) {
            mVideoSelection = null;
        }

        if (mGallerySelection != null) {
            mGallerySelection = null;
        }
        if (mValidationProgressLayout != null) {
            mValidationProgressLayout = null;
        }

        if (mShare != null) {
            mShare = null;
        }

        if (mGalleryTitle != null) {
            mGalleryTitle = null;
        }

        if (mFab != null) {
            mFab = null;
        }

        if (mPlaceHolderImage != null) {
            mPlaceHolderImage = null;
        }

        if (mplaceholderText != null) {
            mplaceholderText = null;
        }
        if (sharedPreferences != null) {
            sharedPreferences = null;
        }

        if (mPermissionDenyView != null) {
            mPermissionDenyView = null;
        }
        if (mPermissionDenyFragment != null) {
            // The deny fragment's onDestroy is called directly here, then the reference is dropped
            // whether or not it existed.
            mPermissionDenyFragment.onDestroy();
        }

        mPermissionDenyFragment = null;

        if (mViewPager != null) {
            mViewPager = null;
        }

        if (mVideoDownloadFrameLayout != null) {
            mVideoDownloadFrameLayout = null;
        }

        if (mToolbarSelectVideoText != null) {
            mToolbarSelectVideoText = null;
        }
        if (mSectionsPagerAdapter != null) {
            mSectionsPagerAdapter = null;
        }

        if (mMyVideos != null) {
            mMyVideos = null;
        }

        if (mGallery != null) {
            mGallery = null;
        }
        if (mLibraryToolbar != null) {
            mLibraryToolbar = null;
        }
        if (mToolbarLibrary != null) {
            mToolbarLibrary = null;
        }

        if (receiver != null) {
            receiver = null;
        }
    }

    @Override
    protected void onResume() {
        isEditClicked = false;
        if (mRecommendedLayout != null) {
            mRecommendedLayout.setVisibility(View.VISIBLE);
        }
        if(mToolbar!=null && mToolbar.getNavigationIcon() != null) {
            mToolbar.getNavigationIcon().setAlpha(255);
        }
        if (mRecommendedFragment != null) {
            mRecommendedFragment.enableExplanatoryText();
        }

        NetworkMonitor.getInstance().register(this, receiver);
        final View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;

        decorView.setSystemUiVisibility(uiOptions);
        // A coach-mark popup left from earlier is pointed at the first grid item again while
        // onboarding is unfinished, and is dismissed once the overlay flag is set.
        if (coachMarkOverlay != null) {
            if (!sharedPreferences.getBoolean(Keys.coachMarkOverlayIdentifier, false)) {
                mMyVideosFragment.mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        coachMarkOverlay.showOverlay(500, mMyVideosFragment.mRecyclerView.getChildAt(0), false, getResources().getString(R.string.onboarding_library_video_text), CoachMarkOverlay.ArrowPosition.BOTTOM_TEXT_LEFT, 1f);
                    }
                });
            } else {
                coachMarkOverlay.dismiss();
            }
        }
        if (mValidationProgressLayout != null) {
            mValidationProgressLayout.setVisibility(View.GONE);
        }

        if (mViewPager != null) {
            mViewPager.setLeftScrolling(true);
        }
        if (!getIntent().getBooleanExtra("update_movie", false)) {
            mRecommended.setVisibility(View.VISIBLE);
        }
        // When access was missing before (deny view visible) and is now available, the deny
        // fragment is released and the library is built here.
        if (PermissionUtils.hasPermissions(this, new String[]{})) {
            if (mPermissionDenyView.getVisibility() == View.VISIBLE) {
                if (mPermissionDenyFragment != null) {
                    mPermissionDenyFragment.release();
                }
                mPermissionDenyView.setVisibility(View.GONE);

                setupLibrary();
            }

            // The selected list is kept only while the delete dialog is up or when the caller
            // asked to keep selections.
            if (!mPlayerstatus && !getIntent().getBooleanExtra("save_selections", false)) {
                AADazzleApplication.clearSelectedMedias(true);
            }
            mAnimationStatus = true;
            // A true library status means this is a return to a live screen, so lists are
            // refreshed and the page may change; it is then set true for later resumes.
            if (AADazzleApplication.getLibraryStatus()) {
                resumeLibraryActivity();
            }
            AADazzleApplication.setLibraryStatus(true);
            if (!getIntent().getBooleanExtra("save_selections", false))
                AADazzleApplication.setLibraryCount(0);
        } else if (!mPermissionDenied) {
            // Asks only while the user has not denied yet, with request code 10.
            PermissionUtils.requestPermissionsIfNeeded(this, new String[]{}, 10);
        }
        // Any remaining ActionMode is finished and the edit button is shown again.
        clearSelection();
        mPlayerstatus = false;

        super.onResume();
    }

    private void resumeLibraryActivity() {
        // Refreshes both library grids, then picks a page: a pending recommended request (flag
        // read from and cleared on AADazzleApplication) opens page 2, otherwise a return from
        // camera or editing opens page 0.
        mSwipeStat = true;
        if (mMyVideosFragment != null) {
            mMyVideosFragment.refreshAdapter();
        }
        if (mGalleryFragment != null) {
            mGalleryFragment.refreshAdapter();
        }
        if (mViewPager != null) {
            if (AADazzleApplication.getmRecommended()) {
                mViewPager.setCurrentItem(2);
                AADazzleApplication.setmRecommended(false);
            } else if (mLiveVideoEditing) {
                mViewPager.setCurrentItem(0);
            }
        }
        mLiveVideoEditing = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Counts granted results; every result granted, including the case of an empty results
        // array, builds the screen; any refusal shows the deny fragment. The request code is not
        // checked.
        int granResult = 0;

        for (int i : grantResults) {
            if (i == PackageManager.PERMISSION_GRANTED) {
                granResult++;
            }
        }

        if (granResult == grantResults.length) {
            Context context = getBaseContext();
            copyCoachMarkOverlayFirstVideo();
            setupLibrary();
            setViewPager();
            setUpCoachMark();

        } else {
            // The deny fragment is created and added once; later denials only make its container
            // visible again.
            if (mPermissionDenyFragment == null) {
                mPermissionDenyFragment = new DZPermissionDenyFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("CAMERA_MODE", false);
                mPermissionDenyFragment.setArguments(bundle);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.library_permission_view, mPermissionDenyFragment);
                // Commits with state loss allowed, since this callback can arrive after the
                // activity has saved its state.
                transaction.commitAllowingStateLoss();
            }
            Context context = getBaseContext();
            mPermissionDenyView.setVisibility(View.VISIBLE);

            // Stops onResume from asking again after this refusal.
            mPermissionDenied = true;
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // Each attached deny fragment gets a button action that asks again with the same request
        // code 10.
        if (fragment instanceof DZPermissionDenyFragment) {
            DZPermissionDenyFragment deniedFragment = (DZPermissionDenyFragment) fragment;
            deniedFragment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtils.requestPermissionsIfNeeded(LibraryActivity.this, new String[]{}, 10);
                }
            });
        }
    }

    @Override
    public void updateMediaCount() {

    }


    @Override
    public void onSingleClick(int totalSelectedCount) {
        if (mActionMode == null) {
            mActionMode = startActionMode(this);
            if (mFab != null)
                mFab.hide();
            mRecommendedLayout.setVisibility(View.GONE);

        }
        int total = AADazzleApplication.getLibraryCount();
        if (total == 0) {
            mActionMode.finish();
            mRecommendedLayout.setVisibility(View.VISIBLE);
            if (mViewPager.getCurrentItem() == 1) {
                mViewPager.setLeftScrolling(true);
            }
        } else {
            // The title joins the count, two spaces and the localized word, for example "3
            // selected".
            String selectedcount = total + "  " + getString(R.string.selected);
            mGalleryTitle.setText(selectedcount);
            // On the Gallery page, left swiping is locked while items are selected and unlocked
            // when the count drops to zero.
            if (mViewPager.getCurrentItem() == 1) {
                mViewPager.setLeftScrolling(false);
            }
        }
        // Share and info act on one item only, so both are disabled and their overlays tinted when
        // more than one item is selected.
        if (total > 1) {
            mGalleryShare.setEnabled(false);
            mGalleryshareOverlay.setBackgroundColor(0x972D2D2D);
            mGalleryinfobutton.setEnabled(false);
            mGalleryinfoOverlay.setBackgroundColor(0x972D2D2D);
        } else {

            mGalleryShare.setEnabled(true);
            mGalleryinfobutton.setEnabled(true);
            mGalleryshareOverlay.setBackgroundColor(0x24195D);
            mGalleryinfoOverlay.setBackgroundColor(0x24195D);
        }
    }

    @Override
    public void onSelectingDeselectingMedia() {
        if (mGalleryEdit != null) {
            // More than ten selected items shows the limit toast; the same limit of ten is checked
            // again when Continue is pressed.
            if (AADazzleApplication.getLibraryCount() > 10) {
                Toast.makeText(this, getString(R.string.maximum_media_selection_alert), Toast.LENGTH_SHORT).show();
            } else {
                mGalleryEdit.setEnabled(true);
            }
        }
    }

    @Override
    public void onSelectingMedia(String tag, String path, String category, MediaItem.MediaType mediaType, final ImageView thmbnailView, final Bitmap placeholderBitmap) {

    }

    @Override
    public void onSelectingMediaWithMediaType(boolean isSelected, MediaItem mediaType) {
        // Images map to the PHOTO descriptor type and every other media type to VIDEO.
        VZMediaDescriptorBuilder.MediaType type = mediaType.getType() == MediaItem.MediaType.IMAGE ? VZMediaDescriptorBuilder.MediaType.PHOTO : VZMediaDescriptorBuilder.MediaType.VIDEO;
        VZMediaDescriptorBuilder.MediaItem item = VZMediaDescriptorBuilder.createMediaItem(mediaType.getName(), type, mediaType.getIndex());
        // Items reach the movie-maker service only while it is bound (slideshow launches); each
        // added item is remembered by name so it can be removed later.
        if (mService != null) {
            mService.addMediaItem(item);
            mProcessingMediaList.put(mediaType.getName(), item);
        }
    }

    /**
     * Items sent to the service, keyed by media name, so deselection removes the same descriptor
     * instance that was added.
     */
    private HashMap<String, VZMediaDescriptorBuilder.MediaItem> mProcessingMediaList = new HashMap<>();

    @Override
    public void onDeselectingMedia(MediaItem item, String prefix, MediaItem.MediaType mediaType) {
        // Lookup uses prefix as the key, so it must equal the name used when the item was added;
        // unknown keys remove nothing.
        VZMediaDescriptorBuilder.MediaItem added = mProcessingMediaList.remove(prefix);
        if (added != null && mService != null)
            mService.removeMediaItem(added);
    }

    @Override
    public void onCompletion(int status) {

        if (mMediaConverterFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mMediaConverterFragment).commit();
            mMediaConverterFragment = null;
        }

        final View progressLayout = findViewById(R.id.converter_progress_layout);
        progressLayout.post(new Runnable() {
            @Override
            public void run() {
                progressLayout.setVisibility(View.GONE);
            }
        });
        switch (status) {

            // not enough disk space
            case -2:
                // On both failure codes the selection is ended and the count reset, and the
                // message is shown on the UI thread.
                clearSelection();

                LibraryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            DiskFullDialogs.showDiskFullError(LibraryActivity.this);
                    }
                });
                AADazzleApplication.setLibraryCount(0);
                break;
            // conversion failed
            case -1:
                clearSelection();

                LibraryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showToast(LibraryActivity.this, R.string.error_converter);
                    }
                });
                AADazzleApplication.setLibraryCount(0);
                break;
            // conversion finished
            case 0:
                Timeline movieList = AADazzleApplication.getMovie();
                for (int i = 0; i < movieList.segmentCount(); i++) {
                }
                // Success when adding to an existing movie returns result code 14 to the caller;
                // otherwise the default flavour is set and the edit screen opens, and the download
                // progress fragment is closed 500 ms later.
                if (getIntent().getBooleanExtra("update_movie", false)) {
                    Intent intent = getIntent();
                    setResult(14, intent);
                    finish();
                } else {
                    AADazzleApplication.setmActiveFlavourInfo(GlitchStarUtils.getDefaultFlavour());
                    Intent intent = new Intent(LibraryActivity.this, AAEditActivity.class);
                    mLiveVideoEditing = true;
                    AADazzleApplication.setLibraryStatus(false);
                    startActivity(intent);
                    overridePendingTransition(0, 0);

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressFragment();
                        }
                    }, 500);
                }
                break;
            default:
                AADazzleApplication.setLibraryCount(0);
                break;
        }
        // Set for every status, including the default case.
        mAnimationStatus = true;
    }

    @Override
    public void onVideoSelection(RecommendedVideo recommendedVideo, Bitmap thumbnail, int position) {
        // Keeps the picked video and its URL; Continue starts downloading this URL when no library
        // items are selected.
        mRecommendedVideo = recommendedVideo;
        mToolbarLibrary.setBackgroundColor(GlitchStarUtils.getColorCompat(this, R.color.app_color_actionmode));

        mRecommndedVideoUrl = mRecommendedVideo.getUrl();
        if (mActionMode == null) {
            mActionMode = startActionMode(this);
        }


    }

    @Override
    public void onVideoDeselection() {
        mToolbarLibrary.setBackgroundColor(GlitchStarUtils.getColorCompat(this, R.color.app_accent_pink));
        if (mActionMode != null)
            mActionMode.finish();
    }


    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        Log.e("notification", "onReceiveResult: ");
        if (resultCode == 105 && resultData.getBoolean("serverupdate_videos") && mRecommendedFragment != null) {
            Log.e("notification", "onReceiveResult: result code is rewuest code ");
            mRecommendedFragment.refreshAdapter();
        }
        mReceiver.clearListener();
        mReceiver = null;
    }


    public void initToolBar() {
        // Finds the toolbar and the tab labels, and pre-highlights My Videos for coach-mark
        // launches or Gallery otherwise, matching the style onPageSelected applies later.
        long toolbarInit = System.currentTimeMillis();
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setBackgroundColor(GlitchStarUtils.getColorCompat(this, R.color.app_accent_pink));

        mToolbar.setNavigationIcon(R.drawable.back_icon);
        mToolbarSelectVideoText = (TextView) findViewById(R.id.select_video);
        mToolbarSelectVideoText.setTypeface(AADazzleApplication.getLibraryTypeface());
        mMyVideos = (TextView) findViewById(R.id.my_videos_button);
        mGallery = (TextView) findViewById(R.id.gallery_button);
        mRecommended = (Button) findViewById(R.id.recommended_button);
        mLine1 = findViewById(R.id.view1);
        mLine2 = findViewById(R.id.view2);
        mLine3 = findViewById(R.id.view3);
        mRecommended.setTypeface(AADazzleApplication.getAppTypeface());
        mRecommended.setAlpha(0.7f);
        // Preferences are loaded here as well, because initToolBar runs before onCreate assigns
        // sharedPreferences.
        sharedPreferences = GlitchStarUtils.getPreferences(this);
        if (CoachMarkPreferences.shouldShowForLaunch(sharedPreferences)) {
            mLine1.setVisibility(View.VISIBLE);
            mMyVideos.setTypeface(AADazzleApplication.getLibraryTypeface());
            mGallery.setTypeface(AADazzleApplication.getAppTypeface());
            mMyVideos.setAlpha(1f);
            mGallery.setAlpha(0.7f);
        } else {
            mLine2.setVisibility(View.VISIBLE);
            mMyVideos.setTypeface(AADazzleApplication.getAppTypeface());
            mGallery.setTypeface(AADazzleApplication.getLibraryTypeface());
            mMyVideos.setAlpha(0.7f);
            mGallery.setAlpha(1f);
        }
    }

    @Override
    public void onBackPressed() {
        if (mProgressFragment != null) {
            if (mAsyncTask != null) {
                mAsyncTask.cancelDownload();
                mAsyncTask = null;
            }
            mVideoDownloadFrameLayout.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().detach(mProgressFragment);
            mProgressFragment = null;
        } else if (sharedPreferences.getBoolean(Keys.coachMarkOverlayIdentifier, false)) {
            if (mMediaConverterFragment != null && mMediaConverterFragment.isAdded()) {
                mMediaConverterFragment.stop();
            } else {
                CoachMarkManager.getInstance().dismissMark("identfierLeftSwipe");
                backToHome();
            }
        }

    }

    public void backToHome() {
        // Leaves at once with no transition when the platform is before Lollipop or no origin was
        // given; otherwise the root shrinks back into the origin and finish is called when the
        // animation ends.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || mXValue == 0 || mYValue == 0) {
            if (mHandler != null)
                mHandler.removeCallbacksAndMessages(null);
            finish();
            overridePendingTransition(0, 0);
        } else {
            circularRevealActivity(false);
        }
    }

    private void updateGallery(String text) {
        // Compares against the category at index 1; that name switches to the video type, any
        // other text to the gallery type.
        if (text.equals(mList.get(LIBRARY_TYPE_VIZMATO))) {
            setupVideoSlider();
        } else {
            setupGallerySlider();
        }
    }

    @Override
    public void onClick(View view) {

        // The tab labels map to pages 0, 1 and 2; the remaining ids belong to the contextual bar
        // built in setupContextualView.
        switch (view.getId()) {

            case R.id.my_videos_button:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.gallery_button:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.recommended_button:
                mViewPager.setCurrentItem(2);
                break;
            case R.id.gallery_delete:
                deleteSelectedItems();
                break;
            case R.id.gallery_edit:
                isCoachMarkActive = false;
                isEditClicked = true;
                // A count of zero means the pick came from the Recommended page, so the stored URL
                // is downloaded and the preview paused; otherwise a slideshow caller gets result
                // 14 at once, more than ten items shows the limit toast, and anything else is
                // validated.
                if (AADazzleApplication.getLibraryCount() <= 0) {
                    Log.e("LibraryActivity", "onClick: " + mRecommndedVideoUrl);
                    startDownloadingRecommendedVideo(mRecommndedVideoUrl);
                    if (mActionMode != null)
                        mActionMode.finish();
                    mRecommendedFragment.pauseVideo();
                } else {
                    if (getIntent().getBooleanExtra("is_slideshow", false)) {
                        setResult(14, getIntent());
                        finish();
                    } else if (AADazzleApplication.getLibraryCount() > 10) {
                        Toast.makeText(this, getString(R.string.maximum_media_selection_alert), Toast.LENGTH_SHORT).show();
                    } else {
                        editSelectedItems();
                    }
                    if (coachMarkOverlay != null) {
                        coachMarkOverlay.dismiss();
                    }
                }
                break;
            case R.id.gallery_share:
                shareVideo();
                break;
            case R.id.gallery_info:
                displayItemInfo();
                break;
            default:
                break;
        }
    }

    private void startDownloadingRecommendedVideo(String url) {
        // Shows the progress fragment in the download frame and starts the task; both the source
        // and the local path are taken from mRecommndedVideoUrl, with the URL text appended as the
        // file name under recommendedVideosDir.
        mProgressFragment = new ProgressbarFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("message", getString(R.string.downloading_video));
        bundle.putString("OWNER_ACTIVITY", "library_screen");
        mProgressFragment.setArguments(bundle);
        transaction.replace(R.id.libraryFrameLayout, mProgressFragment);
        transaction.commit();
        mVideoDownloadFrameLayout.setVisibility(View.VISIBLE);
        mProgressFragment.setMaxProgress(100);
        mAsyncTask = new FileDownloadTask(this);
        String path = mRecommndedVideoUrl;
        mVideoPath = GlitchStarUtils.recommendedVideosDir + File.separator + mRecommndedVideoUrl;
        mAsyncTask.execute(mRecommndedVideoUrl);
    }

    public Uri getContentUri(Context context, String path) {
        ContentResolver resolve = context.getContentResolver();
        Cursor cursor = resolve.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID}, MediaStore.MediaColumns.DATA + "=? ", new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            Uri baseuri = Uri.parse("content://media/external/video/media");
            cursor.close();
            return Uri.withAppendedPath(baseuri, "" + id);
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    public void shareVideo() {
        // Shares the first selected item through the custom chooser.
        String path = AADazzleApplication.getFirstSelectedVideo();
        if (path.contains("GlitchStar")) {
        }
        long durationInMs = EffectsPlayer.getVideoDuration(path);
        durationInMs = durationInMs / 1000000;
        if (path != null) {
            showCustomChooser(path);
        }


    }

    public void setupVideoSlider() {
        // Switches the static gallery type to the video library; the setter below does the same
        // for the gallery type.
        if (mGalleryType != LIBRARY_TYPE_VIZMATO) {
            mGalleryType = LIBRARY_TYPE_VIZMATO;
        }
    }

    public void setupGallerySlider() {
        if (mGalleryType != LIBRARY_TYPE_GALLERY) {
            mGalleryType = LIBRARY_TYPE_GALLERY;
        }
    }

    public void displayItemInfo() {
        // Shows a fixed info toast.
        Toast.makeText(this, getString(R.string.toast_info), Toast.LENGTH_SHORT).show();

    }

    private void clearSelection() {
        // Finishing is posted to the UI thread because this is also reached from task and
        // converter callbacks; the edit button is made visible in every case.
        if (mActionMode != null) {
            LibraryActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActionMode.finish();
                }
            });
        }
        updateActionModeButtons(true);
    }

    public void editSelectedItems() {
        // A new selection starts from an empty movie unless the caller is adding to one, and the
        // clips already in the movie count toward the ten-item limit; for example, seven selected
        // plus four existing is eleven, which shows the toast.
        try {
            if (!getIntent().getBooleanExtra("update_movie", false)) {
                AADazzleApplication.setMovie(null);

            }
            int existingClips = AADazzleApplication.getMovie().segmentCount();
            if (AADazzleApplication.getLibraryCount() + existingClips > 10) {
                Toast.makeText(this, getString(R.string.maximum_media_selection_alert), Toast.LENGTH_SHORT).show();
                mGalleryEdit.setEnabled(true);
            } else {
                // Validation runs on the shared thread pool so it is not queued behind other
                // AsyncTasks.
                mMovieValidation = new MovieValidation();
                mMovieValidation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void skipCoachMarkOverlay() {

    }

    private void updateActionModeButtons(boolean short_video) {
        if (mGalleryEdit != null) {
            if (short_video) {
                mGalleryEdit.setVisibility(View.VISIBLE);
            } else {
                mGalleryEdit.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }


    private void loadMovies() {
        // With any clip marked for conversion, the selection is ended and the converter fragment
        // is shown with the paths and two flag arrays in the same order; the result comes back
        // through onCompletion.
        FragmentTransaction transaction;
        if (invalidClips.size() > 0) {
            clearSelection();
            mMediaConverterFragment = new MediaConverterFragment();
            mMediaConverterFragment.setBackgroundColor(GlitchStarUtils.getColorCompat(this,R.color.converter_overlay_color));
            mMediaConverterFragment.setOnCompletionCallback(this);
            transaction = getSupportFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("message", getString(R.string.preparing_media_message));
            bundle.putStringArray("INVALID_CLIPS", invalidClips.toArray(new String[invalidClips.size()]));
            boolean[] invalidAudioArray = new boolean[invalidAudio.size()];
            for (int i = 0; i < invalidAudio.size(); i++) {
                invalidAudioArray[i] = invalidAudio.get(i);
            }
            bundle.putBooleanArray("INVALID_AUDIO", invalidAudioArray);
            boolean[] invalidVideoArray = new boolean[invalidVideo.size()];
            for (int i = 0; i < invalidVideo.size(); i++) {
                invalidVideoArray[i] = invalidVideo.get(i);
            }
            bundle.putBooleanArray("INVALID_VIDEO", invalidVideoArray);
            mMediaConverterFragment.setArguments(bundle);
            // The lists are emptied only after their contents are copied into the bundle, leaving
            // them ready for the next validation.
            if (invalidVideo != null)
                invalidVideo.clear();
            if (invalidAudio != null)
                invalidAudio.clear();
            if (invalidClips != null)
                invalidClips.clear();
            transaction.replace(R.id.converter_progress_layout, mMediaConverterFragment);
            transaction.commit();
            final View progressLayout = findViewById(R.id.converter_progress_layout);
            boolean FULL_SCREEN = (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;

            // The overlay is pushed below the status bar only when the window is not fullscreen.
            if (!FULL_SCREEN) {
                progressLayout.setPadding(0, getStatusBarHeight(), 0, 0);
            }
            progressLayout.setVisibility(View.VISIBLE);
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

            // Nothing to convert: adding to an existing movie returns result 14 with a fade;
            // otherwise the count is reset, the edit screen opens, and the progress fragment is
            // closed 500 ms later.
            if (getIntent().getBooleanExtra("update_movie", false)) {
                Intent intent = getIntent();
                setResult(14, intent);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                AADazzleApplication.setmActiveFlavourInfo(GlitchStarUtils.getDefaultFlavour());
                Intent intent = new Intent(this, AAEditActivity.class);
                mLiveVideoEditing = true;
                AADazzleApplication.setLibraryStatus(false);
                AADazzleApplication.setLibraryCount(0);
                startActivity(intent);
                overridePendingTransition(0, R.anim.fade_out);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressFragment();
                    }
                }, 500);
            }
        }
    }

    private void closeProgressFragment() {
        // Hides the download frame and drops the fragment reference, so a later onBackPressed
        // treats the screen as having no download.
        if (mProgressFragment != null) {
            mVideoDownloadFrameLayout.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().detach(mProgressFragment);
            mProgressFragment = null;
        }
    }

    private int getStatusBarHeight() {
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int contentViewTop =
                window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        // The height comes from a fixed 25 dp converted to pixels and rounded up; for example,
        // density 2.0 gives 50 and density 1.5 gives 37.5, rounded up to 38.
        int result = (int) Math.ceil(25 * getResources().getDisplayMetrics().density);
        return result;
    }

    public void deleteSelectedItems() {
        // Flags the dialog state before it opens so onPause and onResume leave the selection
        // alone; the items are deleted only when the user confirms.
        mPlayerstatus = true;
        DialogUtils.showConfirmDialog(this, R.string.delete_confirm_text, R.string.yes, R.string.no, new DialogUtils.PositiveClickListener() {
            @Override
            public void onPositiveClicked() {
                deleteItems();
            }
        });
    }

    private void deleteItems() {
        // Each selected path is mapped to its MediaStore id and that row is deleted, working from
        // the end of the list; afterwards the selection is ended and both lists are queried again.
        List values = AADazzleApplication.getSelectedMedias();
        Context context = getBaseContext();
        if (values.size() > 0) {
            for (int index = values.size() - 1; index >= 0; index--) {
                int video_id = getVideoIdFromMediaStore((String) values.get(index), this);
                Uri video_uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video_id);
                ContentResolver cr = LibraryActivity.this.getContentResolver();
                cr.delete(video_uri, null, null);
            }
        }
        AADazzleApplication.clearSelectedMedias(true);
        mActionMode.finish();
        InitAdapters();

    }

    public int getVideoIdFromMediaStore(String path, Context context) {
        // Returns the id of the matching row, taking the last row when there are several; 0 when
        // nothing matches or the cursor is null.
        ContentResolver cr = context.getContentResolver();

        String selection = MediaStore.Video.Media.DATA + "=?";
        String[] selectionArgs = new String[]{path};
        String[] projection = {MediaStore.Video.Media._ID};

        String sortOrder = MediaStore.Video.Media.TITLE + " ASC";

        Cursor cur = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
        int selVideoId = 0;
        if (cur != null) {
            while (cur.moveToNext()) {
                int videoId = Integer.parseInt(cur.getString(cur.getColumnIndex(MediaStore.Video.Media._ID)));
                selVideoId = videoId;
            }
        }

        if (cur != null) {
            cur.close();
        }

        return selVideoId;
    }

    @Override
    public synchronized void onThumbnailReceived(Bitmap thumbnail, String name, int position) {
        if (mMyvideoInfo.size() > 0 && mMyvideoInfo.get(0).getName().equals(name)) {
            mMyvideoImg.setImageBitmap(thumbnail);
        }
        if (mGalleryInfo.size() > 0 && mGalleryInfo.get(0).getName().equals(name)) {
            mMyGalleryImg.setImageBitmap(thumbnail);
        }
    }

    private void setupLibrary() {
        // Views first, then the media queries.
        setupView();
        InitAdapters();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void circularRevealActivity(boolean isEnter) {
        int cy = (int) mYValue;

        float finalRadius = Math.max(mRootLayout.getWidth(), mRootLayout.getHeight()) * 1.15f;

        if (isEnter)
            circularReveal = ViewAnimationUtils.createCircularReveal(mRootLayout, (int) mXValue, cy, 0, finalRadius);
        else
            circularReveal = ViewAnimationUtils.createCircularReveal(mRootLayout, (int) mXValue, cy, finalRadius, 0);

        mRootLayout.setVisibility(View.VISIBLE);
        circularReveal.setDuration(200);
        circularReveal.setInterpolator(new AccelerateDecelerateInterpolator());
        circularReveal.start();

        // The listener is added after start, which still works because the animation cannot end
        // before this code returns on the UI thread.
        circularReveal.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation1) {
                mRootLayout.setClickable(false);

            }

            @Override
            public void onAnimationEnd(Animator animation1) {
                if (circularReveal != null) {
                    circularReveal.removeAllListeners();
                    circularReveal = null;
                }

                if (isEnter) {
                    mRootLayout.setBackgroundColor(GlitchStarUtils.getColorCompat(LibraryActivity.this, R.color.white));
                    AADazzleApplication.setLibraryAnimationStatus(false);
                    setupView();
                    if (PermissionUtils.hasPermissions(getApplicationContext(), new String[]{})) {
                        setViewPager();
                        setUpCoachMark();
                    }

                } else {

                    mRootLayout.setVisibility(View.INVISIBLE);
                    LibraryActivity.this.finish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation1) {
                // A cancelled reveal only drops its references, so neither the setup nor the
                // finish runs.
                if (circularReveal != null) {
                    circularReveal.removeAllListeners();
                    circularReveal = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation1) {
            }
        });
    }

    private void showVideoResolutionError() {
        Toast.makeText(this, getString(R.string.toast_cant_play_this_file), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only slideshow launches bind to the movie-maker service; mBound pairs that bind with the
        // unbind in onStop.
        if (getIntent().getBooleanExtra("is_slideshow", false)) {
            VZMovieMakerService.bind(this, mConnection);
            mBound = true;
        }
    }

    @Override
    protected void onStop() {
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
        super.onStop();
    }

    /**
     * Null until the connection is made and again after a disconnect, so media selections made
     * meanwhile are not sent to it.
     */
    private VZMovieMakerService mService;
    private boolean mBound;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((VZMovieMakerService.MovieMakerBinder) service).getService(TAG);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    /**
     * Appends the selected files to the shared movie on a worker thread and records which files
     * need conversion; onPostExecute either continues to loadMovies or reports the failure.
     */
    private class MovieValidation extends AsyncTask<Void, Void, Boolean> {
        private boolean mInvalidVideo = false;

        @Override
        protected void onPreExecute() {
            // Shows the validation overlay, padded below the status bar when the window is not
            // fullscreen; it is hidden again on failure, in loadMovies, or on the next onResume.
            LibraryActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mValidationProgressLayout = findViewById(R.id.validation_progress_layout);
                    boolean FULL_SCREEN = (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
                    if (!FULL_SCREEN) {
                        mValidationProgressLayout.setPadding(0, getStatusBarHeight(), 0, 0);
                    }
                    mValidationProgressLayout.setVisibility(View.VISIBLE);
                }

            });
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                boolean isSuccess = true;

                Timeline tempMovie = AADazzleApplication.getMovie();
                tempMovie.setVisible(true);
                // New clips go after the segments already in the movie; for example, two existing
                // clips and three selections insert at indexes 2, 3 and 4 from list positions 0, 1
                // and 2.
                int alreadySelected = tempMovie.segmentCount();

                try {
                    List crunch = AADazzleApplication.getSelectedMedias();
                    ArrayList movieTagList = new ArrayList<>();
                    ArrayList movieSourceList = new ArrayList<>();
                    int crunchSize = crunch.size();
                    if (crunchSize > 0) {
                        for (int index = alreadySelected; index < crunchSize + alreadySelected; index++) {
                            String mediaFile = (String) crunch.get(index - alreadySelected);
                            long videoDuration = EffectsPlayer.getVideoDuration(mediaFile);
                            Clip videoClip = new Clip(mediaFile, videoDuration);
                            tempMovie.insertSegment(videoClip, index);
                            boolean needsConversion = false;
                            // Codes are handled in the order returned, so a later code can
                            // override an earlier one: 0 marks failure but keeps scanning, 1 marks
                            // the clip for conversion, 5 hides the movie and sets success back to
                            // true, 3 marks failure with the invalid-video message, and any other
                            // code marks failure and stops the scan.
                            for (int errorCode : EffectsPlayer.checkFileValidity(mediaFile, AADazzleApplication.getUnSupportedFeatures())) {
                                if (errorCode == 0) {
                                    isSuccess = false;
                                } else if (errorCode == 1) {
                                    // the clip has to be converted before it can be used
                                    invalidVideo.add(true);
                                    needsConversion = true;
                                } else if (errorCode == 5) {
                                    tempMovie.setVisible(false);
                                    isSuccess = true;
                                } else if (errorCode == 3) {
                                    mInvalidVideo = true;
                                    isSuccess = false;
                                } else {
                                    isSuccess = false;
                                    break;
                                }
                            }


                            // A failed clip is removed from the movie, the global count drops by
                            // one, and the remaining selections are not processed.
                            if (!isSuccess) {
                                tempMovie.removeSegment(index);
                                AADazzleApplication.setLibraryCount(AADazzleApplication.getLibraryCount() - 1);
                                break;
                            }

                            // Dividing by one million and truncating gives the tag value; for
                            // example, 4,500,000 gives 4.
                            int duration_seconds = (int) (videoDuration / 1000000);
                            movieTagList.add(duration_seconds);


                            // Files whose path contains the fixed marker text are tagged as My
                            // Videos, all others as Gallery.
                            if ((mediaFile).contains("GlitchStar")) {
                                movieSourceList.add(MY_VIDEOS);
                            } else {
                                movieSourceList.add(GALLERY);
                            }
                            Log.e("LibraryActivity", "music source " + videoDuration);
                            // Pads the shorter flag list with false so both stay the same length;
                            // for example, code 1 adds true to invalidVideo and this step adds
                            // false to invalidAudio.
                            if ((invalidAudio.size() > invalidVideo.size())) {
                                invalidVideo.add(false);
                            } else if (invalidAudio.size() < invalidVideo.size()) {
                                invalidAudio.add(false);
                            }

                            if (needsConversion) {
                                invalidClips.add(mediaFile);
                            }
                        }
                    }
                    // For a new movie, tags are set only when no coach-mark popup exists, and a
                    // downloaded recommended video replaces them with one label; when adding to a
                    // movie, any non-empty source list becomes the tags.
                    if (!getIntent().getBooleanExtra("update_movie", false)) {
                        if (movieSourceList.size() > 0) {
                            if (coachMarkOverlay == null) {
                                if (mIsRecommendedVideos) {
                                    movieSourceList.clear();
                                    movieSourceList.add("Recommended Video");
                                    tempMovie.tags = movieSourceList;
                                    Log.e(TAG, "doInBackground: " + tempMovie.tags + movieSourceList.size());
                                    mIsRecommendedVideos = false;
                                } else {
                                    tempMovie.tags = movieSourceList;
                                    Log.e(TAG, "doInBackground: " + tempMovie.tags + movieSourceList.size());
                                }
                            }
                        }
                    } else {
                        if (movieSourceList.size() > 0) {
                            tempMovie.tags = movieSourceList;
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                if (tempMovie.getDuration() <= 0) {
                    Toast.makeText(LibraryActivity.this, LibraryActivity.this.getString(R.string.toast_cant_play_this_file), Toast.LENGTH_SHORT).show();
                }
                // The selection has been copied into the movie, so the shared list is emptied
                // whatever the outcome.
                AADazzleApplication.clearSelectedMedias(true);


                return isSuccess;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // The edit button is enabled again for both outcomes; on failure the selection and
            // count are reset and a message is chosen by whether code 3 was seen.
            mGalleryEdit.setEnabled(true);
            if (isSuccess) {
                loadMovies();
            } else {
                clearSelection();
                AADazzleApplication.setLibraryCount(0);
                LibraryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mInvalidVideo) {
                            DialogUtils.showToast(LibraryActivity.this, R.string.error_load_video);
                        } else {
                            DialogUtils.showToast(LibraryActivity.this, R.string.error_load_movie);
                        }
                    }
                });
                mAnimationStatus = true;
                if (mValidationProgressLayout != null) {
                    mValidationProgressLayout.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    private class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * getItem is called only for positions that have no fragment yet, and the fragments are
         * cached in the activity's fields so the selection callbacks and lifecycle code can reach
         * them.
         */
        private static final String TAG = "SectionsPagerAdapter";

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            // My Videos and Gallery use the same fragment class with multi-selection and differ in
            // gallery_type, 1 for My Videos and 0 for Gallery; the remaining flags are copied from
            // the launch intent.
            if (position == 0) {
                if (mMyVideosFragment == null) {
                    mMyVideosFragment = new DZLibraryVideoFragment();
                    mMyVideosFragment.setSelectionCallback(LibraryActivity.this);
                    mMyVideosFragment.enableMultipleSelection(true);
                    mMyVideosFragment.setThumbnailColumnCounts(getResources().getInteger(R.integer.gallery_grid_num_of_column));
                    Bundle bundle = new Bundle();
                    bundle.putString("parent_context", getIntent().getStringExtra("parent_context"));
                    bundle.putInt("gallery_type", 1);
                    bundle.putBoolean("isSlideshow", getIntent().getBooleanExtra("is_slideshow", false));
                    bundle.putBoolean("is_pro", getIntent().getBooleanExtra("slideshow_pro", false));
                    bundle.putBoolean("save_selections", getIntent().getBooleanExtra("save_selections", false));
                    mMyVideosFragment.setArguments(bundle);
                }
                return mMyVideosFragment;
            } else if (position == 1) {
                if (mGalleryFragment == null) {
                    mGalleryFragment = new DZLibraryVideoFragment();
                    mGalleryFragment.setSelectionCallback(LibraryActivity.this);
                    mGalleryFragment.enableMultipleSelection(true);
                    mGalleryFragment.setThumbnailColumnCounts(getResources().getInteger(R.integer.gallery_grid_num_of_column));
                    Bundle bundle = new Bundle();
                    bundle.putString("parent_context", getIntent().getStringExtra("parent_context"));
                    bundle.putInt("gallery_type", 0);
                    bundle.putBoolean("isSlideshow", getIntent().getBooleanExtra("is_slideshow", false));
                    bundle.putBoolean("is_pro", getIntent().getBooleanExtra("slideshow_pro", false));
                    bundle.putBoolean("save_selections", getIntent().getBooleanExtra("save_selections", false));
                    mGalleryFragment.setArguments(bundle);
                }
                return mGalleryFragment;

            } else {
                if (mRecommendedFragment == null) {
                    mRecommendedFragment = new DZRecommendedFragment();
                    mRecommendedFragment.setSelectionCallback(LibraryActivity.this);
                    mRecommendedFragment.setRecommendedVideoLayout(getRecommendedVideoLayout());
                    // A pending recommended URL is handed over once and then cleared, so a
                    // recreated fragment does not autoplay it again.
                    if (defaultVideoUrl != null) {
                        mRecommendedFragment.setDefaultVideoUrl(defaultVideoUrl);
                        defaultVideoUrl = null;
                    }
                }
                return mRecommendedFragment;
            }
        }

        @Override
        public int getCount() {
            // The pager always has three pages, which the position checks in getItem and
            // onPageSelected rely on.
            return 3;
        }
    }

    /**
     * The recommended tab's preview player lives in this screen's layout; DZRecommendedFragment
     * drives it through these views.
     */
    private LibraryViewHolder getRecommendedVideoLayout() {
        // Holder fields are filled exactly as the ids are written, including timeText from the
        // explanation view, durationText from the name view and infoText from the time view.
        LibraryViewHolder holder = new LibraryViewHolder();
        holder.layout = (LinearLayout) findViewById(R.id.recommended_video_layout);
        holder.textureView = (TextureView) findViewById(R.id.recommended_video_texture);
        holder.imageView = (ImageView) findViewById(R.id.recommended_video_thumbnail);
        holder.progressBar = (ProgressBar) findViewById(R.id.recommended_video_progress);
        holder.seekBar = (SeekBar) findViewById(R.id.recommended_video_seekbar);
        holder.timeText = (TextView) findViewById(R.id.recommended_video_explanation);
        holder.durationText = (TextView) findViewById(R.id.recommended_video_name);
        holder.infoText = (TextView) findViewById(R.id.recommended_video_time);
        holder.playButton = (ImageButton) findViewById(R.id.recommended_video_play);
        return holder;
    }

    @Override
    public void showTrialPopup() {
    }

    @Override
    public void showPurchasePopup() {
    }

    @Override
    public void onStartTrial() {
        if (mMyVideosFragment != null)
            mMyVideosFragment.trialStarted();
        if (mGalleryFragment != null)
            mGalleryFragment.trialStarted();
    }

    @Override
    public void onTrialCancel() {
    }

    public void showCustomChooser(String path) {
        // Builds a bottom sheet listing apps that accept a video SEND intent, sorted by
        // ShareAppComparator; the stream is the MediaStore URI, which is null when the file is not
        // indexed.
        Uri url = getContentUri(this, path);
        dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(wmlp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.library_share);
        dialog.setCancelable(true);
        RecyclerView listview = (RecyclerView) dialog.findViewById(R.id.listView1);

        PackageManager pm = getPackageManager();

        mShare = new Intent("android.intent.action.SEND");
        mShare.setType("video/*");
        mShare.putExtra(Intent.EXTRA_SUBJECT, "share");
        mShare.putExtra(Intent.EXTRA_TITLE, "share");
        mShare.putExtra(Intent.EXTRA_STREAM, url);
        // mShare is kept as a field so onSelectingApp can aim the same intent at the chosen app.
        mShare.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        List<ResolveInfo> launchables = pm.queryIntentActivities(mShare, 0);
        Log.d("customshare", "showCustomShareChooser: " + launchables.size());
        Collections.sort(launchables, new ShareAppComparator(pm));
        mShareadapter = new ShareAppAdapter(pm, launchables, path, this);
        listview.setAdapter(mShareadapter);
        LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(LinearLayoutManager.HORIZONTAL);
        listview.setHasFixedSize(true);
        listview.setLayoutManager(layout);
        listview.setItemAnimator(new DefaultItemAnimator());

        // The touch listener intercepts nothing, so all touches go to the list items.
        listview.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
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
        dialog.show();
    }

    /**
     * Shared with onSelectingApp, which hides this dialog before starting the chosen app.
     */
    private Dialog dialog;

    @Override
    public void onSelectingApp(ResolveInfo resolveInfo, String path) {
        dialog.hide();
        ActivityInfo activity = resolveInfo.activityInfo;

        PackageManager packageManager = getPackageManager();
        ComponentName name = new ComponentName(
                activity.applicationInfo.packageName, activity.name);
        mShare.setComponent(name);

        PackageManager pm = getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(name.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        // Falls back to "(unknown)" when the package cannot be found.
        final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");

        startActivity(mShare);
    }

    private void copyFirstVideo() {

        // Writes the onboarding clip to On-boarding/demo.mp4 under the app directory only on
        // coach-mark launches and only when the file is missing; ids 0, 1 and 2 all copy the same
        // raw resource, and any other id copies nothing.
        if (CoachMarkPreferences.shouldShowForLaunch(sharedPreferences)) {
            File copyDirectory = new File(GlitchStarUtils.getGlitchstarDirPath() + File.separator + "On-boarding");
            if (!copyDirectory.exists()) {
                copyDirectory.mkdirs();
            }
            File file = new File(copyDirectory.getAbsolutePath() + File.separator + "demo.mp4");
            if (!file.exists()) {
                try {
                    if (AADazzleApplication.getOnboardingVideoId() == 0) {
                        copyRAWtoSDCard(R.raw.skate_board, copyDirectory.getAbsolutePath() + File.separator + "demo.mp4");
                    } else if (AADazzleApplication.getOnboardingVideoId() == 1) {
                        copyRAWtoSDCard(R.raw.skate_board, copyDirectory.getAbsolutePath() + File.separator + "demo.mp4");
                    } else if (AADazzleApplication.getOnboardingVideoId() == 2) {
                        copyRAWtoSDCard(R.raw.skate_board, copyDirectory.getAbsolutePath() + File.separator + "demo.mp4");
                    }
                } catch (IOException e) {
                    // A failed copy is logged and the screen goes on without the demo file.
                    e.printStackTrace();
                }
            }
        }
    }

    private void copyRAWtoSDCard(int id, String path) throws IOException {
        // Copies the raw resource in 1024-byte chunks until read stops returning a positive count;
        // both streams are closed in finally even when a write fails.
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


    private void createRecommendedVideosObjects() {
    }

    /**
     * Registered through NetworkMonitor in onResume and removed in onPause; a broadcast that does
     * not report lost connectivity refreshes recommendations, and a loss still confirmed by a
     * direct check shows the no-network dialog, whose callback is onNoNetAvailable.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false))
                updateRecommendedVideos();
            else {
                if (!GlitchStarUtils.isNetworkConnected(LibraryActivity.this)) {
                    DialogUtils.showNoNetworkDialog(LibraryActivity.this, getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.no_internet_connection_des), LibraryActivity.this);
                }
            }

        }
    };

    @Override
    public void downloadError(String error) {

    }

    private void updateRecommendedVideos() {
        createRecommendedVideosObjects();

    }

}
