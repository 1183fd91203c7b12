/*
 * Runs the home screen. After an expiry check that forwards to the expiry screen, it builds a
 * fullscreen layout whose buttons open the editing, recording, GIF, slideshow, explore and studio
 * screens, usually passing the tapped button's window center as "xvalue"/"yvalue" extras. It
 * registers itself with the shared GateKeepClass store helper, and each onStoreInfoFetchComplete
 * callback reports restores, checks the one-time watermark, retries referral credit and, until a
 * saved flag is set, totals past purchases through PriceConverter to drive loyalty offers. The
 * mEditButtonStatus guard blocks repeated launches until onResume resets it. A side drawer holds
 * share, settings, rating and community links.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.obnevex.multimedia.utils.HardwareAccelStatus;
import com.obnevex.multimedia.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.video.star.config.UtilsConfig;
import com.video.star.init.ConfigFlurry;
import com.video.star.utilss.OptimalAction;
import com.pribelio.logging.LGDefault;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.iam.IamManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.iam.SubscriptionOffers;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreConstants;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.NavListAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads.AdManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads.RegionManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.analytics.PriceConverter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkOverlay;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkSkipListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.Keys;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.RateUsDialog;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.referrals.ReferralManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.threads.BackgroundWorkerThread;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EmptyDialogs;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.FeatureFlags;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.TrialTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.common.AppEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * Implements the store, price-conversion, drawer-item and coach-mark callbacks so each helper
 * reports straight back to this activity; getContext at the bottom satisfies one of these
 * interfaces.
 */
public class AAMainActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        StoreHelper.IUIStoreCallback, PriceConverter.PriceConversionListener, NavListAdapter.OnSelectingItemListener, CoachMarkSkipListener {


    private static final boolean VERBOSE = false;
    /**
     * Launch guard shared by startEditActivity and openRecordScreen: the first launch sets it
     * false so taps on either button do nothing, and only onResume sets it true again.
     */
    boolean mEditButtonStatus = true;
    static final String TAG = "DZMainActivity";
    private static final String APP_SOURCE = "HomePage";
    private TextView mSlideshowText;
    private static final String exitPoint = "HomeScreen";
    /**
     * Static, so it survives new instances of this activity and the referral restore check in
     * onStoreInfoFetchComplete runs once per process.
     */
    private static boolean sCheckedBranch;
    /**
     * Taken from the application at construction time, because the mDrawerItems initializer below
     * needs resources before onCreate; it must stay declared above that field, since field
     * initializers run in textual order.
     */
    private Context context = AADazzleApplication.getAppContext();
    private ImageButton mImageEdit;
    private ImageButton mImageExplore;
    private ImageButton mImageRecord;
    private ImageButton mImageGif;
    private ImageButton mImageMyStudio;
    private DrawerLayout mDrawer;
    private TextView editText;
    private ImageButton mImageSlideshow;
    /**
     * Delay for the next initializeTimer check; it starts at 0 and is raised to mMaxTimeDuration
     * after the first check.
     */
    private long mTimeDuration;
    /**
     * Longest wait, in milliseconds, before initializeTimer dismisses the progress dialog.
     */
    private long mMaxTimeDuration = 3000;
    /**
     * Filled by restorePurchaseValue and read by onPriceConverted, so the conversion must be
     * started only after this list is set.
     */
    private ArrayList<StoreProduct> purchasedProduct;
    private CoachMarkOverlay coachMarkOverlay;
    private SharedPreferences sharedPreferences;
    /**
     * Set by onStoreInfoFetchComplete; initializeTimer dismisses the progress dialog early once it
     * is true.
     */
    private boolean mStoreFetchComplete = false;
    /**
     * Per-instance guard that keeps repeated fetch callbacks from starting a second price
     * conversion.
     */
    private boolean isPurchaseValueRestoreStarted = false;
    private FrameLayout mParentLayout;
    /**
     * Order matters: onSelectingItem maps index 0 to share, 1 to settings and 2 to rating,
     * matching by text.
     */
    private final String[] mDrawerItems = {context.getResources().getString(R.string.navigation_sharevizmato),
            context.getResources().getString(R.string.navigation_settings),
            context.getResources().getString(R.string.navigation_ratevizmato)};
    /**
     * A value of -1 means no restore is being counted; see onStoreInfoFetchComplete for how it
     * counts two callbacks.
     */
    private int mRestoreCount = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The logging debug flag is switched off first, before any of the setup below can log.
        LGDefault.DBG = false;
        String flurryKey = "YOUR_FLURRY_API_KEY";
        ConfigFlurry.setupFlurry(this, flurryKey);
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        sendUniqueIdToMixPanel();
        super.onCreate(savedInstanceState);
        AppEngine.setEnabled(false);
        // An expired build goes straight to the expiry screen; returning right after finish skips
        // every view, store and ad step below, so fields such as mImageEdit stay null.
        if(new Utils().isExpired()) {
            Intent intent = new Intent(this, AAExpiryActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        // Hides the status bar for this window; onResume also sets the fullscreen system UI flag
        // again each time the screen returns.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Clears the application-wide movie whenever the home screen is created.
        AADazzleApplication.setMovie(null);

        // Phones are locked to portrait; tablets keep whatever orientation the system gives them.
        if (!GlitchStarUtils.isTablet(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_dzmain2);
        adjustStatusBarHeight();
        // The preferences are loaded before setupViews wires listeners that read them and before
        // the coach-mark write further down.
        sharedPreferences = GlitchStarUtils.getPreferences(getApplicationContext());

        setupViews();

        // Starts the product fetch; its result comes back asynchronously through
        // onStoreInfoFetchComplete.
        fetchStoreInfo();
        EmptyDialogs.noop(this);

        // The store button opens the store screen; it is hidden further down when
        // FeatureFlags.enabledFlagA is false.
        findViewById(R.id.mainscreen_store_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AAMainActivity.this, AAStoreActivity.class));
            }
        });


        // Test controls: a tap consumes every purchase through consumeProducts while showing
        // progress, and a long press resets trial data through TrialTimer.init.
        final View testProgress = findViewById(R.id.test_consume_progress_store);
        final TextView testCount = (TextView) findViewById(R.id.test_consume_store_count);
        Button consumestore = (Button) findViewById(R.id.test_consume_store);
        consumestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consumeProducts(testProgress, testCount);
            }
        });
        consumestore.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                TrialTimer.init(AAMainActivity.this);
                Toast.makeText(AAMainActivity.this, "Clean trail data", Toast.LENGTH_SHORT).show();
                // Returning true marks the long press as handled, so no click is delivered after
                // it.
                return true;
            }
        });

        // Resets the shared onboarding video id to 0 each time this screen is created.
        AADazzleApplication.setOnboardingVideoId(0);

        // Written on every creation; the onboarding dialog's OK button later sets it back to
        // false.
        sharedPreferences.edit().putBoolean(Keys.coachMarkOverlayIdentifier, true).apply();

        // mParentLayout hosts the coach-mark overlay and schedules the delayed banner check, so it
        // must be assigned before the post below.
        mParentLayout = (FrameLayout) findViewById(R.id.home_screen_layout);


        // With flag B off, the hiphop status is stored as enabled; with it on, the stored value is
        // left as it is.
        if (!FeatureFlags.enabledFlagB) {
            enableHiphop();
        }

        if (!FeatureFlags.enabledFlagA) {
            findViewById(R.id.mainscreen_store_button).setVisibility(View.GONE);
        }


        BackgroundWorkerThread.runInBackground();


        if (true) {

                // The region check is posted 1000 ms later on the layout's message queue instead
                // of running inside onCreate; any exception from RegionManager is swallowed, so a
                // failed lookup never stops the home screen.
                mParentLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (RegionManager.getInstance(getApplicationContext()).isFreeForCountry()) {
                                showBannerAds();
                            }
                        } catch (Exception e) {
                        }
                    }
                }, 1000);

        } else {
            Log.e(TAG, "onCreate: Play services not available or not updated!");
        }

        int count = HardwareAccelStatus.getHardwareAccStatusFallback(this);
        if (count % 3 == 0) {
        }
        // Sets up this screen's banner ad through UtilsConfig with the given placement names.
        UtilsConfig.initBannerAdMob(this,"ln_banner_ads_main","Banner@fan");
        OptimalAction.actionButtonAds(this);
    }

    /**
     * Runs GateKeepClass.consumeAll on a new thread so the UI thread is not held while it works.
     * Hiding the progress and count views is posted back through runOnUiThread, because views may
     * only be changed on the UI thread. Each tap starts its own thread, as nothing here prevents
     * overlapping runs.
     */
    private void consumeProducts(final View testProgress, final TextView testCount) {
        testProgress.setVisibility(View.VISIBLE);
        final GateKeepClass gateKeep = GateKeepClass.getInstance(this);

        testCount.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                gateKeep.consumeAll();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        testProgress.setVisibility(View.GONE);
                        testCount.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }


    /**
     * Runs before super.onCreate, so it touches only the app preferences, reading the saved
     * "google_advertising_id" entry.
     */
    private void sendUniqueIdToMixPanel() {

        GlitchStarUtils.getPreferences(this).getString("google_advertising_id", "");

    }


    /**
     * From KitKat on, FLAG_LAYOUT_NO_LIMITS lets the window extend beyond the screen bounds, so
     * the layout draws under the status bar; older versions keep the default layout.
     */
    private void adjustStatusBarHeight() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

    }

    /**
     * The comparison is strictly greater than KitKat, so API 19 itself returns false and API 20
     * and up return true.
     */
    private boolean isSlideShowSupported() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT;
    }


    /**
     * The helper is set up first, then this activity is registered as its callback, and only then
     * is the fetch started, so the callback is in place before the fetch can report.
     */
    private void fetchStoreInfo() {
        GateKeepClass.getInstance(this).setUpStoreHelper(this);
        GateKeepClass.getInstance(this).setHelperCallback(this);
        GateKeepClass.getInstance(this).fetchProductInfo();
    }


    /**
     * Stores "hiphopstatus" as true in the app preferences; apply writes it to disk
     * asynchronously.
     */
    private void enableHiphop() {

        SharedPreferences preferences = GlitchStarUtils.getPreferences(this);
        preferences.edit().putBoolean("hiphopstatus", true).apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // The store helper gets the first look at every result, such as a purchase flow returning;
        // only results it does not claim reach the default handling.
        if (GateKeepClass.getInstance(this).handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The edit launch is gated by mEditButtonStatus, which openRecordScreen shares, so after one
     * launch neither button works until onResume sets it true again; the button also stays
     * unclickable until onPause. Any coach-mark overlay is removed 500 ms later, with the drawer
     * unlocked, through a Handler on the calling main thread.
     */
    private void startEditActivity() {
        if (mEditButtonStatus) {
            mEditButtonStatus = false;
            mImageEdit.setSelected(false);
            mImageEdit.setClickable(false);

            startLibraryActivity(false);
        }


        if (coachMarkOverlay != null) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    mParentLayout.removeView(coachMarkOverlay);
                    coachMarkOverlay = null;

                }
            }, 500);


        }

    }


    /**
     * Builds the home layout in a fixed order: label fonts, the drawer and its item list,
     * community links, then every button listener, ending with the colour, icon and label-position
     * passes that onResume partly repeats.
     */
    private void setupViews() {


        setUpButton();


        mSlideshowText = (TextView) findViewById(R.id.slideshow_text);

        mDrawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
        setDrawerNavigationListener();

        ListView navList = (ListView) findViewById(R.id.nav_list);
        // The adapter receives this activity both as its context and as its item listener, so
        // drawer taps arrive in onSelectingItem.
        navList.setAdapter(new NavListAdapter(this, this, mDrawerItems));

        setUpCommunity();
        // Dropping the layout transition stops the drawer from animating its own child layout
        // changes.
        mDrawer.setLayoutTransition(null);


        final ImageView drawerImage = (ImageView) findViewById(R.id.drawer_image);

        mImageEdit = (ImageButton) findViewById(R.id.img_edit);
        mImageExplore = (ImageButton) findViewById(R.id.img_explore);
        mImageRecord = (ImageButton) findViewById(R.id.img_record);
        mImageGif = (ImageButton) findViewById(R.id.img_gif);

        mImageGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLibraryActivity(true);
            }
        });
        drawerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawer.openDrawer(Gravity.START);
            }
        });


        drawerImage.setVisibility(View.VISIBLE);


        mImageEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // An unset Keys.coachMarkOverlay reads as false, so the first tap shows the
                // onboarding dialog, which stores true; later taps go straight to
                // startEditActivity unless the dialog was cancelled with back, which stores false
                // again.
                if (!sharedPreferences.getBoolean(Keys.coachMarkOverlay, false)) {
                    showOnBoardingPopupWindow();
                } else {
                    startEditActivity();
                }
            }

        });

        mImageMyStudio = (ImageButton) findViewById(R.id.homescreen_my_studio);

        mImageMyStudio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The studio screen gets the button's center only from Lollipop on. For example, a
                // button at window position (100, 200) sized 80x60 sends xvalue 140 and yvalue
                // 230; older versions send only the parent context.
                Intent intent = new Intent(AAMainActivity.this, AAMyVideosActivity.class);
                int[] location = new int[2];
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Rect r = new Rect();
                    AAMainActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                    mImageMyStudio.getLocationInWindow(location);
                    float mstudioXValue = location[0] + mImageMyStudio.getWidth() / 2.0f;
                    float mstudioYValue = location[1] + mImageMyStudio.getHeight() / 2.0f;
                    intent.putExtra("xvalue", mstudioXValue);
                    intent.putExtra("yvalue", mstudioYValue);
                    intent.putExtra("parent_context", "main_screen");
                } else {

                    intent.putExtra("parent_context", "main_screen");
                }

                startActivity(intent);

                // Zero animations replace the default transition, on the same versions that sent
                // the center point.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    overridePendingTransition(0, 0);
                }

            }
        });


        // Recording shares the edit launch guard; see openRecordScreen.
        mImageRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecordScreen();
            }
        });


        // Unlike the studio button, explore always sends the center point, whatever the Android
        // version, and sets the app-wide explore animation status before starting.
        mImageExplore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = AAMainActivity.this;
                final Rect r = new Rect();

                AAMainActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                int[] location = new int[2];

                float exploreXValue;
                float exploreYValue;
                mImageExplore.getLocationInWindow(location);
                exploreXValue = location[0] + mImageExplore.getWidth() / 2.0f;
                exploreYValue = location[1] + mImageExplore.getHeight() / 2.0f;


                Intent exploreIntent = new Intent(context, ExploreActivity.class);
                exploreIntent.putExtra("xvalue", exploreXValue);
                exploreIntent.putExtra("yvalue", exploreYValue);
                exploreIntent.putExtra("parent_context", "main_screen");
                AADazzleApplication.setExploreAnimationStatus(true);

                overridePendingTransition(0, 0);

                startActivity(exploreIntent);
            }
        });


        mImageSlideshow = (ImageButton) findViewById(R.id.img_slideshow);

        mImageSlideshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disabled before the launch so a quick second tap cannot open a second slideshow;
                // onResume enables it again.
                mImageSlideshow.setEnabled(false);
                presentActivity(v);

            }


        });

        backgroundColorsForButtons();
        iconsForButtons();
        updateButtonUi();
    }

    /**
     * Both position corrections are posted so they run after layout, when getX and getWidth hold
     * real values.
     */
    private void updateButtonUi() {

        // Keeps the slideshow label from sliding off the left edge
        mSlideshowText.post(new Runnable() {
            @Override
            public void run() {
                // Only a negative X is changed; a label already on screen keeps its position.
                if (mSlideshowText != null && mSlideshowText.getX() < 0) {
                    mSlideshowText.setX(0);
                }
            }
        });


        // Only for the second language, the edit label is pulled back inside the screen's right
        // edge. With a width of 1080 pixels, a label at x 1000 and 120 wide ends at 1120, so it
        // moves to x 960. Any exception in the check is swallowed.
        if (GlitchStarUtils.isLanguageSecond()) {


            editText = (TextView) findViewById(R.id.edit_text);
            final float w = GlitchStarUtils.getDisplayMetrics(this).widthPixels;

            editText.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (editText.getX() + editText.getWidth() > w) {
                            editText.setX(w - editText.getWidth());
                        }


                    } catch (Exception e) {
                    }
                }


            });


        }


    }

    /**
     * Clears the "vssrwmo" flag, then opens the slideshow screen with the library shown, the
     * recommended tab and outro logo off, and selections saved.
     */
    private void presentActivity(View view) {

        if (sharedPreferences != null) {
            sharedPreferences.edit().putBoolean("vssrwmo", false).apply();
        }
        Intent slideShow = new Intent(this,
                AASlideshowActivity.class);
        slideShow.putExtra("parent_context", "main_screen");
        slideShow.putExtra("key_show_recommended_tab", false);
        slideShow.putExtra("key_show_library", true);
        slideShow.putExtra("is_slideshow", true);
        slideShow.putExtra("outro_logo", false);
        slideShow.putExtra("save_selections", true);


        // The tapped view's center is added only from Lollipop on; older versions start the
        // slideshow screen without "xvalue"/"yvalue".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Rect r = new Rect();
            this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int[] location = new int[2];

            float globalXValue;
            float globalYValue;
            view.getLocationInWindow(location);
            globalXValue = location[0] + view.getWidth() / 2.0f;
            globalYValue = location[1] + view.getHeight() / 2.0f;


            slideShow.putExtra("xvalue", globalXValue);
            slideShow.putExtra("yvalue", globalYValue);

        }

        startActivity(slideShow);
        // Called right after startActivity, on every version, so the default transition is
        // replaced by none.
        overridePendingTransition(0, 0);


    }

    /**
     * Opens the editing screen in record mode: no library, not GIF, not slideshow, selections not
     * saved. The launch is skipped when mEditButtonStatus is false, but the "vssrwmo" reset at the
     * end runs on every call.
     */
    private void openRecordScreen() {
        if (mEditButtonStatus) {
            mEditButtonStatus = false;
            mImageRecord.setClickable(false);
            mImageRecord.setSelected(false);
            Intent recordIntent;
            // Both branches send the same flags; only Lollipop and later add the button center.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Rect r = new Rect();
                Window window = getWindow();
                mImageRecord.setClickable(false);
                View decorview = window.getDecorView();
                decorview.getWindowVisibleDisplayFrame(r);
                int[] location = new int[2];

                float edXValue;
                float edYValue;
                mImageRecord.getLocationInWindow(location);
                edXValue = location[0] + mImageRecord.getWidth() / 2.0f;
                edYValue = location[1] + mImageRecord.getHeight() / 2.0f;

                recordIntent = new Intent(this, AAVideoEditingActivity.class);
                recordIntent.putExtra("xvalue", edXValue);
                recordIntent.putExtra("yvalue", edYValue);
                recordIntent.putExtra("parent_context", "main_screen");

                recordIntent.putExtra("gif_mode", false);
                recordIntent.putExtra("key_show_library", false);
                recordIntent.putExtra("is_slideshow", false);
                recordIntent.putExtra("save_selections", false);

                startActivity(recordIntent);
            } else {
                recordIntent = new Intent(
                        this,
                        AAVideoEditingActivity.class);
                recordIntent.putExtra("parent_context", "main_screen");
                recordIntent.putExtra("gif_mode", false);
                recordIntent.putExtra("key_show_library", false);
                recordIntent.putExtra("is_slideshow", false);
                recordIntent.putExtra("save_selections", false);

                startActivity(recordIntent);
            }
        }

        if (sharedPreferences != null) {
            sharedPreferences.edit().putBoolean("vssrwmo", false).apply();
        }
    }


    /**
     * Applies the library typeface to all six home labels; each id must exist in the layout, or
     * findViewById returns null and setTypeface throws.
     */
    private void setUpButton() {

        TextView edit_text_home_screen = (TextView) this.findViewById(R.id.edit_text);
        TextView explore_text_home_screen = (TextView) this.findViewById(R.id.explore_text);
        TextView record_text_home_screen = (TextView) this.findViewById(R.id.record_text);
        TextView my_studio_home_screen = (TextView) this.findViewById(R.id.my_studio_text);
        TextView Dazzleshow_home_screen = (TextView) this.findViewById(R.id.gif_text);
        TextView slideshow_text_home_screen = (TextView) this.findViewById(R.id.slideshow_text);
        Typeface light_font = AADazzleApplication.getLibraryTypeface();
        edit_text_home_screen.setTypeface(light_font);
        explore_text_home_screen.setTypeface(light_font);
        record_text_home_screen.setTypeface(light_font);
        my_studio_home_screen.setTypeface(light_font);
        Dazzleshow_home_screen.setTypeface(light_font);
        slideshow_text_home_screen.setTypeface(light_font);


    }


    private void setDrawerNavigationListener() {
        // The toggle is built without a toolbar and its overrides only call super, so adding it as
        // a drawer listener keeps the default open and close handling.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, null, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);


            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        mDrawer.addDrawerListener(mDrawerToggle);
    }

    /**
     * Each community icon first tries the service's own app and falls back to CommunityActivity
     * with a "key_url" page when starting that app throws.
     */
    private void setUpCommunity() {

        final ImageView youtube_community = (ImageView) findViewById(R.id.youtube);
        final ImageView twiter_community = (ImageView) findViewById(R.id.twiter);
        final ImageView facebook_community = (ImageView) findViewById(R.id.facebook);
        final ImageView instagram_community = (ImageView) findViewById(R.id.instagram);
        final ImageView tumblr_community = (ImageView) findViewById(R.id.tumbler);

        TextView community_text_light_nav = (TextView) findViewById(R.id.community_text);
        community_text_light_nav.setTypeface(AADazzleApplication.getAppTypeface());

        // With the package set, an absent app makes startActivity throw ActivityNotFoundException,
        // which the catch turns into the fallback page.
        youtube_community.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent ytReq = new Intent(Intent.ACTION_VIEW);
                    ytReq.setPackage("com.google.android.youtube");
                    ytReq.setData(Uri.parse("https://www.youtube.com/user/ExampleChannel"));
                    startActivity(ytReq);


                } catch (Exception e) {


                    Intent community = new Intent(AAMainActivity.this, CommunityActivity.class);
                    community.putExtra("key_url", "https://www.youtube.com/channel/UC0000000000000000000000");
                    startActivity(community);
                }

            }
        });

        facebook_community.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    getPackageManager()
                            .getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
                    // The new-task flag starts the target activity in its own task.
                    Intent fb = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
                    fb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(fb);
                } catch (Exception e) {
                    Intent facebook_page = new Intent(AAMainActivity.this, CommunityActivity.class);
                    facebook_page.putExtra("key_url", "http://www.facebook.com/");
                    startActivity(facebook_page);
                }

            }
        });

        twiter_community.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                try {
                    // No package is set here, so any installed app that handles this URI scheme
                    // may open it; with none, the throw leads to the fallback page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=example_studio")));
                } catch (Exception e) {
                    Intent twitter_page = new Intent(AAMainActivity.this, CommunityActivity.class); // Can't find twitter installed,opening page
                    twitter_page.putExtra("key_url", "https://twitter.com/example_studio");
                    startActivity(twitter_page);
                }

            }
        });

        instagram_community.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                try {
                    // An ordinary web URI restricted to one package: the package limit makes an
                    // absent app throw instead of opening a browser.
                    Uri uri = Uri.parse("http://instagram.com/_u/example_app");
                    Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
                    instagramIntent.setPackage("com.instagram.android");
                    startActivity(instagramIntent);
                } catch (Exception e) {

                    Intent intent = new Intent(AAMainActivity.this,
                            CommunityActivity.class);
                    intent.putExtra("key_url", "https://www.instagram.com/example_app/");

                    startActivity(intent);

                }

            }
        });

        tumblr_community.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                try {

                    // As with the other links, any exception from startActivity, not only an
                    // absent app, leads to the fallback page.
                    Uri uri = Uri.parse("tumblr://x-callback-url/blog?blogName=example_studio");
                    Intent tumblrIntent = new Intent(Intent.ACTION_VIEW, uri);
                    tumblrIntent.setPackage("com.tumblr");
                    tumblrIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(tumblrIntent);
                } catch (Exception e) {

                    Intent intent = new Intent(AAMainActivity.this,
                            CommunityActivity.class);
                    intent.putExtra("key_url", " http://blog.studio.example/");

                    startActivity(intent);

                }

            }
        });


    }


    /**
     * Opens the editing screen with the media library, in GIF mode or plain edit mode; gifmode
     * also picks which button's center becomes "xvalue"/"yvalue". Before starting, it clears
     * "vssrwmo", sets the app-wide library animation status and resets the library count to 0.
     */
    private void startLibraryActivity(boolean gifmode) {

        if (sharedPreferences != null) {
            sharedPreferences.edit().putBoolean("vssrwmo", false).apply();
        }


        float libraryXval;
        float libraryYval;
        int location[] = new int[2];


        if (gifmode) {
            mImageGif.getLocationInWindow(location);
            libraryXval = location[0] + mImageGif.getWidth() / 2.0f;
            libraryYval = location[1] + mImageGif.getHeight() / 2.0f;
        } else {
            mImageEdit.getLocationInWindow(location);
            libraryXval = location[0] + mImageEdit.getWidth() / 2.0f;
            libraryYval = location[1] + mImageEdit.getHeight() / 2.0f;
        }


        Intent intent = new Intent(this,
                AAVideoEditingActivity.class);
        intent.putExtra("xvalue", libraryXval);
        intent.putExtra("yvalue", libraryYval);
        intent.putExtra("parent_context", "main_screen");
        intent.putExtra("gif_mode", gifmode);
        intent.putExtra("key_show_library", true);
        intent.putExtra("is_slideshow", false);
        intent.putExtra("save_selections", false);

        AADazzleApplication.setLibraryAnimationStatus(true);
        overridePendingTransition(0, 0);
        AADazzleApplication.setLibraryCount(0);
        startActivity(intent);
    }

    /**
     * Refreshes the referral state; since onStart calls it, it repeats each time the screen
     * becomes visible.
     */
    private void initializeReferral() {
        com.pribelio.slowmotion.glitchvideo.star.video.glitch.referrals.ReferralManager.getInstance().refreshState();
    }


    @Override
    protected void onStart() {
        super.onStart();

        initializeReferral();

        if (GateKeepClass.getInstance(this).isSubscribedToTrial()) {
        }
    }

    @Override
    protected void onPause() {
        // Edit and record buttons become clickable again on leaving; the shared launch guard
        // itself is reset only in onResume.
        mImageEdit.setClickable(true);
        mImageRecord.setClickable(true);

        super.onPause();
    }


    /**
     * Releases the view fields, disposes the shared store helper and clears the app-wide media
     * selections and library count before the activity is gone.
     */
    @Override
    public void onDestroy() {
        mImageEdit = null;
        mImageRecord = null;
        mDrawer = null;
        GateKeepClass.getInstance(this).disposeHelper();
        AADazzleApplication.clearSelectedMedias(true);
        AADazzleApplication.clearDropboxSelection();
        AADazzleApplication.setLibraryCount(0);

        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Fullscreen is set again on every resume, because the system can clear these UI flags
        // while other screens are shown.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);


        // Checked first, so a pending exit request finishes the screen; the lines after it still
        // run in this call.
        checkAppExitStatus();
        mImageSlideshow.setEnabled(true);
        mEditButtonStatus = true;

        // Resets the app-wide flavour to the default each time the home screen returns.
        AADazzleApplication.setmActiveFlavourInfo(GlitchStarUtils.getDefaultFlavour());


        CoachMarkManager coachMarkManager = CoachMarkManager.getInstance();
        coachMarkManager.setListener(null);


        backgroundColorsForButtons();

        iconsForButtons();


        AdManager.getInstance().canShowAds(this);


        // Registers this activity again as the store callback, so store results reach it after
        // returning from other screens that use the same GateKeepClass.
        GateKeepClass.getInstance(this).setHelperCallback(this);

        // Asks IamManager to check for an in-app message on every resume.
        IamManager.getInstance().checkForIam(this);


    }

    /**
     * The exit flag is cleared before finish, so the next launch of the home screen does not close
     * at once.
     */
    private void checkAppExitStatus() {
        boolean closeApp = AADazzleApplication.getExitStatus();
        if (closeApp) {
            AADazzleApplication.setExitStatus(false);
            finish();
        }
    }


    @Override
    public void onBackPressed() {
        // A back press with the drawer open only closes it, animated; the default back handling
        // runs only when the drawer is already closed.
        if (mDrawer.isDrawerOpen(Gravity.START)) {

            mDrawer.closeDrawer(Gravity.START, true);


        } else {
            super.onBackPressed();
        }
    }

    private void showBannerAds() {
    }


    public void onConnected(@Nullable Bundle bundle) {


    }

    public void onConnectionSuspended(int i) {

    }

    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Removes the overlay and unlocks the drawer only when both the overlay and its parent layout
     * exist; the field is cleared in every case, so a second call does nothing.
     */
    @Override
    public void skipCoachMarkOverlay() {

        if (coachMarkOverlay != null) {
            if (mParentLayout != null) {
                mParentLayout.removeView(coachMarkOverlay);
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            }

        }
        coachMarkOverlay = null;

    }

    /**
     * Stores the coach-mark identifier as true, the same state onCreate writes.
     */
    private void cancelOnBoarding() {

        sharedPreferences.edit().putBoolean(Keys.coachMarkOverlayIdentifier, true).apply();


    }


    /**
     * Shows the onboarding choice as a centred dialog with a transparent background; both buttons
     * dismiss it and open the editor, while back cancels it without opening the editor.
     */
    private void showOnBoardingPopupWindow() {

        final Dialog dialog = new Dialog(AAMainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.onboarding_popup_screen);
        dialog.setCancelable(true);
        // This later call wins over the earlier true, so taps outside do nothing and only back,
        // allowed by setCancelable(true), cancels the dialog.
        dialog.setCanceledOnTouchOutside(false);
        Button ok_Button = (Button) dialog.findViewById(R.id.btnok);
        ok_Button.setTypeface(AADazzleApplication.getLibraryTypeface());
        ok_Button.setEnabled(true);
        Button cancel_Button = (Button) dialog.findViewById(R.id.btncncel);
        cancel_Button.setTypeface(AADazzleApplication.getLibraryTypeface());
        TextView OnboardingpopUPTextView = (TextView) dialog.findViewById(R.id.onboarding_text);
        OnboardingpopUPTextView.setTypeface(AADazzleApplication.getAppTypeface());
        TextView TopBarView = (TextView) dialog.findViewById(R.id.topbar_text);
        TopBarView.setTypeface(AADazzleApplication.getAppTypeface());

        ok_Button.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {


                // Accepting clears the identifier; since show does not block, this write comes
                // after the defaults stored at the end of the method.
                sharedPreferences.edit().putBoolean(Keys.coachMarkOverlayIdentifier, false).apply();

                dialog.dismiss();
                startEditActivity();

            }
        });


        cancel_Button.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {


                // Declining stores the identifier as true through cancelOnBoarding, then opens the
                // editor the same way.
                cancelOnBoarding();
                dialog.dismiss();
                startEditActivity();

            }


        });


        dialog.show();

        // Registered after show, but still before any input is handled, since show returns at once
        // on the UI thread.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {


            @Override
            public void onCancel(DialogInterface dialog) {

                dialog.dismiss();
                // Cancelling with back stores Keys.coachMarkOverlay as false, so the next edit tap
                // shows this dialog again.
                sharedPreferences.edit().putBoolean(Keys.coachMarkOverlay, false).apply();
                sharedPreferences.edit().putBoolean(Keys.coachMarkOverlayIdentifier, true).apply();
            }

        });

        // set value to true,so popup doesnt repeat

        sharedPreferences.edit().putBoolean(Keys.coachMarkOverlay, true).apply();


        // These defaults run right after show returns, before any button is pressed, so a button's
        // own write later replaces them.
        sharedPreferences.edit().putBoolean(Keys.coachMarkOverlayIdentifier, false).apply();


    }


    final void animateAdView(final int visibility) {

    }


    /**
     * Shares the app by the name given. Each name is compared case-insensitively, and since the
     * names differ, at most one branch runs. Messaging apps get a text ACTION_SEND aimed at their
     * package, and an absent app shows the not-installed toast.
     */
    public void onSelectingApp(String AppName) {


        Intent shareintent = new Intent(android.content.Intent.ACTION_SEND);
        String shareBody = getResources().getString(R.string.share_others_description) + " " + getResources().getString(R.string.vizmato_store_link);
        if (AppName.equalsIgnoreCase("facebook")) {

            try {
                // This path uses the imported invite dialog instead of a share intent; any
                // exception it raises shows the same toast.
                AppInviteContent content = new AppInviteContent.Builder()
                        .setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
                        .setPreviewImageUrl("http://cdn.app.example/explore/facebookimage_promotion.jpgpur ha")
                        .build();
                AppInviteDialog.show(this, content);
            } catch (Exception e) {
                Toast.makeText(AAMainActivity.this, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();
            }


        }

        if (AppName.equalsIgnoreCase("line")) {
            shareintent.setType("text/plain");
            shareintent.setPackage("jp.naver.line.android");
            shareintent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            try {
                startActivity(shareintent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(AAMainActivity.this, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();
            }
        }

        if (AppName.equalsIgnoreCase("whatsapp")) {
            shareintent.setType("text/plain");
            shareintent.setPackage("com.whatsapp");
            shareintent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            try {
                startActivity(shareintent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(AAMainActivity.this, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();
            }
        }

        if (AppName.equalsIgnoreCase("wechat")) {
            shareintent.setType("text/plain");
            shareintent.setPackage("com.tencent.mm");
            shareintent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            try {
                startActivity(shareintent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(AAMainActivity.this, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();
            }
        }

        if (AppName.equalsIgnoreCase("messenger")) {
            shareintent.setType("text/plain");
            shareintent.setPackage("com.facebook.orca");
            shareintent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            try {
                startActivity(shareintent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(AAMainActivity.this, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();
            }
        }

        if (AppName.equalsIgnoreCase("mail")) {
            // Every ACTION_SEND handler for any type is listed, and each one whose package name
            // contains "android.gm" sets the component, so the last such match wins. With no match
            // the intent stays a bare ACTION_SEND without type or text, and any exception on start
            // shows the toast.
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            PackageManager pm = getPackageManager();
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("*/*");
            String shareEmailBody = getResources().getString(R.string.share_email_description) + " " + getResources().getString(R.string.vizmato_store_link);

            List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
            for (int i = 0; i < resInfo.size(); i++) {
                // Target the Gmail app when it is installed
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                if (packageName.contains("android.gm")) {
                    intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_TEXT, shareEmailBody);
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_email_subject));
                }

            }
            try {
                startActivity(intent);
                // Fade animations replace the default transition only when the start succeeded.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            } catch (Exception e) {
                Toast.makeText(AAMainActivity.this, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        }
    }

    /**
     * Starts a plain text ACTION_SEND carrying the share text, without wrapping it in
     * Intent.createChooser; a failure to start is ignored without a message.
     */
    private void showShareChooser() {
        String shareText = getResources().getString(R.string.share_others_description) + " " + getResources().getString(R.string.vizmato_store_link);
        Intent shareTextIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareTextIntent.setType("text/plain");
        shareTextIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        try {
            startActivity(shareTextIntent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onSelectingItem(String item) {

        // Items are matched by text against mDrawerItems, so index 0 shares, 1 opens settings and
        // 2 starts the rating dialog.
        if (item.equals(mDrawerItems[0])) {
            showShareChooser();
        }
        if (item.equals(mDrawerItems[1])) {
            Intent intent = new Intent(AAMainActivity.this, SettingActivity.class);
            startActivity(intent);
        }

        if (item.equals(mDrawerItems[2])) {
            RateUsDialog rateUsAlert = new RateUsDialog();
            rateUsAlert.rateApp(this);
        }
    }


    /**
     * Closes the progress dialog once the store fetch is done or the wait reaches
     * mMaxTimeDuration. With mTimeDuration at its initial 0, the first check runs at once; if the
     * fetch is still pending, the duration becomes 3000 and one more check runs 3000 ms later,
     * which dismisses the dialog whatever the fetch state.
     */
    private void initializeTimer() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mTimeDuration == mMaxTimeDuration || mStoreFetchComplete) {
                    DialogUtils.dismissProgress();
                } else {
                    mTimeDuration = mMaxTimeDuration;
                    initializeTimer();
                }

            }
        }, mTimeDuration);
    }

    @Override
    public void onPurchase(StoreProduct product) {
        // A finished purchase dismisses any in-app message IamManager is showing.
        IamManager.getInstance().dismiss();
    }

    @Override
    public void onConsumed(StoreProduct product) {

    }

    @Override
    public void onError(StoreProduct product) {

    }

    @Override
    public void onFailed(StoreProduct product, int resultReason) {

    }

    /**
     * Runs after each product fetch. A restore being counted (mRestoreCount 0 or more) advances
     * per callback: starting from 0, the first call makes 1 and the second makes 2, which resets
     * the count to -1 and reports whether any purchase exists.
     */
    @Override
    public void onStoreInfoFetchComplete(boolean storeFetchSuccess) {
        if (mRestoreCount > -1) {
            mRestoreCount++;
        }
        if (mRestoreCount > 1) {
            mRestoreCount = -1;
            if (GateKeepClass.getInstance(this).hasAnyPurchase()) {
                DialogUtils.showErrorMessage(this, R.string.restore_purchase_success);
            } else {
                DialogUtils.showErrorMessage(this, R.string.restore_purchase_no_product);
            }
        }

        // Marks the fetch as done for initializeTimer, then lets validateWatermark consume a
        // pending one-time watermark.
        mStoreFetchComplete = true;
        validateWatermark();
        final SharedPreferences mSharedPrefs = getSharedPreferences("STORE_FIX", Context.MODE_PRIVATE);
        // sCheckedBranch is static, so this referral check runs once per process.
        // "BranchCreditUpdateRequired" stays true until the restore callback reports success,
        // since the callback stores the negation of success.
        if (!sCheckedBranch) {
            if (mSharedPrefs.getBoolean("BranchCreditUpdateRequired", false)) {
                ReferralManager.getInstance().notifyRestoreIfNeeded(new ReferralManager.RestoreCallback() {
                    @Override
                    public void isRestored(boolean success) {
                        mSharedPrefs.edit().putBoolean("BranchCreditUpdateRequired", !success).apply();
                    }
                });
            }
            sCheckedBranch = true;
        }

        boolean isPurchaseValueRestored = sharedPreferences.getBoolean("purchase_value_restored", false);

        // Purchase values are totalled only while the saved flag is false, and at most once per
        // activity instance; restorePurchaseValue answers through onPriceConverted.
        if (!isPurchaseValueRestoreStarted && !isPurchaseValueRestored) {
            restorePurchaseValue();
            isPurchaseValueRestoreStarted = true;
            loadOffer();

        }

        // SubscriptionOffers decides on each fetch whether an offer upgrade is needed.
        if (SubscriptionOffers.needsOfferUpgrade(getApplicationContext())) {

            loadOffer();
        }

    }

    private void loadOffer() {


    }

    /**
     * Skips the offer when the total is exactly 0, as when no purchase had a price. The product
     * titles become a JSONArray for SubscriptionOffers.showLoyaltyOffers, and when it returns true
     * an in-app message check follows; any exception ends the method quietly.
     */
    private void loadOffer(float price, String[] products) {
        if (price == 0) {
            return;
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(products);

            if (SubscriptionOffers.showLoyaltyOffers(this, price, jsonArray)) {
                IamManager.getInstance().checkForIam(this);

            }
        } catch (Exception e) {

        }

    }

    /**
     * Reads the purchase list and converts 1.0 unit of the first product's currency, so
     * onPriceConverted can apply the returned rate to every purchase. With no purchases, the
     * restore is marked done only when the products are in sync with the Play Store; otherwise a
     * later activity instance retries on its next fetch.
     */
    private void restorePurchaseValue() {
        purchasedProduct = GateKeepClass.getInstance(this).getPurchasedProduct();
        StoreProduct storeProduct = null;
        if (purchasedProduct.size() > 0) {
            storeProduct = purchasedProduct.get(0);
        }

        if (storeProduct != null) {
            String code = storeProduct.getPriceCurrencyCode();
            // This activity is passed as the listener, so the converted rate comes back through
            // onPriceConverted or onPriceConversionFailed.
            new PriceConverter(null, code, this).convertAsync(1.0f);
        } else {
            if (GateKeepClass.getInstance(this).isProductSyncWithPlayStore()) {
                sharedPreferences.edit().putBoolean("purchase_value_restored", true).apply();
            }
        }
    }


    /**
     * A failed conversion leaves "purchase_value_restored" false, so a later activity instance
     * tries the total again.
     */
    @Override
    public void onPriceConversionFailed(StoreProduct product, Float fromPrice, Float toPrice, String fromCurrencyCode, String toCurrencyCode) {

    }

    @Override
    public void onPriceConverted(StoreProduct product, Float fromPrice, Float toPrice, String fromCurrencyCode, String toCurrencyCode) {
        // With a fromPrice of 1.0 the rate is just toPrice. Each priced purchase adds its micros
        // divided by one million times the rate: 2,990,000 micros at rate 0.5 adds 1.495. Unpriced
        // purchases are skipped, and a product that throws is skipped without stopping the loop.
        float conversionRate = toPrice / fromPrice;
        float value = 0f;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        ArrayList<String> tempProducts = new ArrayList<>();
        for (StoreProduct product1 : purchasedProduct
                ) {

            try {
                if (product1.getPriceAmountInMicros() != 0) {
                    Date purchaseDate = new Date(product1.getPurchaseDate());
                    // Subscriptions are listed by subtitle, other products by name.
                    if (StoreConstants.sSubscriptions.contains(product1.getProductId())) {
                        tempProducts.add(product1.getSubTitle());
                    } else {
                        tempProducts.add(product1.getProductName());
                    }
                    value += ((float) product1.getPriceAmountInMicros() / 1000000f) * conversionRate;
                }
            } catch (Exception e) {

            }

        }
        try {
            loadOffer(value, tempProducts.toArray(new String[0]));
        } catch (Exception e) {
        }
        // Marked done after the offer step, even if that step returned early or threw, so the
        // total is not computed again.
        sharedPreferences.edit().putBoolean("purchase_value_restored", true).apply();
    }



    /**
     * When "vssrwmo" is set and a one-time watermark purchase exists, that purchase is cleared in
     * the GateKeepClass preferences, the flag is reset and the purchase is consumed; otherwise
     * nothing changes. The edit, GIF, record and slideshow launches from this screen clear
     * "vssrwmo" beforehand.
     */
    private void validateWatermark() {

        SharedPreferences preferences = GlitchStarUtils.getPreferences(this);

        boolean watermark = preferences.getBoolean("vssrwmo", false);

        if (watermark) {


            if (GateKeepClass.getInstance(this).isOneTimeWaterMarkPurchased()) {
                GateKeepClass.getInstance(this).updateOneTimeWaterMarkPreferences(false);
                preferences.edit().putBoolean("vssrwmo", false).apply();
                GateKeepClass.getInstance(this).consumeOneTimeWaterMark();

            }

        }


    }





    private void backgroundColorsForButtons() {
    }

    private void iconsForButtons() {
    }

    @Override
    public Context getContext() {
        // Returns the activity itself as the Context that the callback interface asks for.
        return this;
    }


}
