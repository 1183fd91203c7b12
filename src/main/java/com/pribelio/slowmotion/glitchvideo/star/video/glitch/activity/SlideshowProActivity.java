/*
 * Lets the user edit a slideshow's media before it is built: reorder and delete items, trim
 * videos, set focus points, and change the outro. After binding to VZMovieMakerService, it clones
 * the service's processed media into mMediaItems, adds a copy of the first item as the intro and a
 * copy of the last as the outro, and shows them in a horizontal RecyclerView. Selecting an item
 * updates DZMediaPreviewFragment and, for videos, loads a SlideshowProTimelineController whose
 * trim callbacks come back here and are written into the selected item. The done button, the
 * add-media button and a confirmed back press each push a media list, without the intro and outro
 * entries, to the service. Shared preference flags record edits and whether the library was
 * opened.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnevex.cinema.mediaDescriptor.VZMediaDescription;
import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.SlideshowAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.VideoTimelineListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.CustomFocusImageView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.helper.SwipeDragCallback;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZEffectsPlayerFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZMediaPreviewFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.SlideshowProTimelineController;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.EffectsPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks.ApplyTask;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks.BlurCache;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks.ClipCloneTask;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks.TaskExecutor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.trim.TrimControl;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.VZMovieMakerService;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DisplayUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.listeners.PlaylistListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.capture.BasePlayerFragment;

import java.util.ArrayList;

public class SlideshowProActivity extends AppCompatActivity implements View.OnClickListener, VideoTimelineListener, CustomFocusImageView.FocusInterface,
        DZMediaPreviewFragment.ILogoSelectionCallback, DZMediaPreviewFragment.IMediaPlayerStateCallback, BlurCache.BlurListener, PlaylistListener, TrimControl,
        BasePlayerFragment.DecoderReleaseListener, DZEffectsPlayerFragment.IReleaseDecoder {

    /**
     * Preference key set to true once the library or outro picker has been opened from this
     * screen; finishActivity then reports RESULT_OK instead of RESULT_CANCELED. setupViews resets
     * it to false on every creation.
     */
    public static final String SHOW_LIBRARY_FROM_PRO = "show_library_from_pro";

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. Data loading and the done,
     * add and back handlers call it directly, so they rely on the connection having arrived first.
     */
    private VZMovieMakerService mService;

    private SharedPreferences mSharedPreference;

    private RelativeLayout mRootLayout;

    /**
     * True when the activity is recreated from saved state. The first service connection then
     * restores the service's state and closes this screen instead of showing data.
     */
    private boolean mIsRestoreState;

    private FrameLayout mProgressHolder;
    private RecyclerView mMediaRecyclerView;

    private SlideshowAdapter mMediaAdapter;
    /**
     * Guards addRecyclerViewDecoration so that reloads through setupRecyclerView do not stack a
     * second decoration, which would add the spacing again.
     */
    private boolean didAddDecoration = false;

    private DZMediaPreviewFragment mMediaPreviewFragment;
    private String mIntro;

    private ItemTouchHelper mItemTouchHelper;
    private ImageView mExpandButton;
    private FrameLayout mExpandLayout;

    /**
     * Holds the adapter's items. Index 0 is the intro entry (a clone of the first media), the last
     * index is the outro entry (a clone of the last media), and the media sit in between, so three
     * media give a size of five. Every push to the service takes subList(1, size - 1).
     */
    private ArrayList<VZMediaDescription> mMediaItems = new ArrayList<>();
    /**
     * Copy of mMediaItems taken before reloading after the library. When the reloaded list is
     * longer, setupRecyclerView marks these entries as pending and sets added_new_media.
     */
    private ArrayList<VZMediaDescription> mAlreadySelectedMedia = new ArrayList<>();

    /**
     * Identifiers of deleted items. They are held until removeItemsPermanently applies them, which
     * happens when done, add media or a confirmed back press commits the list.
     */
    private ArrayList<String> mMediaToBeRemoved = new ArrayList<>();

    /**
     * Position whose preview and timeline are currently loaded. onItemSelected reloads them only
     * when the position differs, and -1 forces the next selection to reload.
     */
    private int mLastMediaSelectedPosition = -1;
    private SlideshowProTimelineController mTimelineFragment;

    /**
     * Copy of the list as last committed, taken at load and before the library opens. A confirmed
     * back press pushes this copy to the service instead of the edited list.
     */
    private ArrayList<VZMediaDescription> mCurrentList = new ArrayList<>();

    private FloatingActionButton mAddMediaFab;
    private BlurCache mBlurImageTask;
    private boolean mIsFreshLaunch;

    /**
     * Index in mMediaItems of the selected entry. The trim, focus and duration getters read it,
     * and each checks it against the list size first.
     */
    private int mSelectedItem;
    private boolean mShowZoomButton = false;

    private Timeline mMovie;
    private long mStartTime;
    private long mEndTime;

    /**
     * This default goes to the preview fragment at creation, before the service connects.
     * onServiceConnected then replaces it with the service's ratio and forwards that ratio.
     */
    private String mOutputAspectRatio = "kOutput4x3";

    private boolean mKeyboardOpened;
    /**
     * Set in onActivityResult for the library request so that the next onServiceConnected reloads
     * the list through loadDataTask.
     */
    private boolean backFromLibrary = false;
    /**
     * Set when done is pressed while the preview player is running. onReleaseDecoder then finishes
     * the screen once the decoder has been released.
     */
    private boolean userActionDone = false;

    /**
     * True while the outro entry is selected. The library result reselects the outro in that case,
     * and mMediaLoaderListener skips selecting the first entry.
     */
    private boolean selectedOutro = false;
    private FrameLayout mTimelineHolder;
    private View mBlockingView;
    private static final String TAG = SlideshowProActivity.class.getSimpleName();
    private static final boolean VERBOSE = false;
    /**
     * Request codes for the media library and the outro picker; onActivityResult uses them to tell
     * the two results apart.
     */
    private static final int REQUEST_CODE_LIBRARY = 30;
    private static final int REQUEST_OUTRO = 31;

    /**
     * Preference keys holding the last blurred-image value for the intro and outro.
     * onBlurCompleted compares against them to route a finished blur to the right preview.
     */
    private static final String KEY_INTRO_FILE = "intro_filepath";
    private static final String KEY_OUTRO_FILE =  "outro_filepath";
    private String mOutroFilePath;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two flags start as opposites. A restored instance takes the restore path in
        // onServiceConnected, and a fresh one loads data on its first connection.
        mIsRestoreState = savedInstanceState != null;
        mIsFreshLaunch = savedInstanceState == null;
        setContentView(R.layout.activity_slideshow_pro);

        // The intro title must be read from the intent before setupViews builds the preview
        // fragment, which receives the title as an argument.
        validateIntent();
        setupViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This runs for any result code from the library, so simply returning marks the slideshow
        // edited and triggers a reload on the next service connection.
        if(requestCode == REQUEST_CODE_LIBRARY) {
            mSharedPreference.edit().putBoolean("is_edited", true).apply();
            backFromLibrary = true;
            // Delayed by 100 ms before scrolling. If the outro was selected, it is reselected at
            // the new last index; an exception from that step is ignored.
            mAddMediaFab.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        int size = mMediaItems.size();
                        int lastItemPosition = size -1;
                        if(selectedOutro) {
                            mMediaRecyclerView.scrollToPosition(lastItemPosition);
                            mMediaAdapter.selectItem(mMediaItems.get(lastItemPosition), lastItemPosition);
                        }
                    }
                    catch (Exception e) {}
                }
            }, 100);
        }

        // Only a successful outro pick is applied: the chosen path is read from preferences,
        // falling back to the default outro, and sent to the preview.
        if(resultCode == RESULT_OK && requestCode == REQUEST_OUTRO){
            mOutroFilePath = mSharedPreference.getString(GlitchStarUtils.outroPathKey, DisplayUtils.getDefaultOutroPath());
            mMediaPreviewFragment.outroSelected(mOutroFilePath);
            AADazzleApplication.clearOutro();
            // After 200 ms this scrolls to the outro entry, re-enables it in the adapter and
            // selects it; any exception is ignored.
            mAddMediaFab.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        int size = mMediaItems.size();
                        int lastItemPosition = size -1;
                        mMediaRecyclerView.scrollToPosition(lastItemPosition);
                        mMediaAdapter.setOutroEnabled(true);
                        mMediaAdapter.selectItem(mMediaItems.get(lastItemPosition), lastItemPosition);
                    }
                    catch (Exception e) {}
                }
            },200);
        }
    }

    /**
     * All loading starts in this callback, not in onCreate, because it needs the service's media
     * and clip parameters.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Log.i(TAG, "onServiceConnected: called ");
            VZMovieMakerService.MovieMakerBinder movieMakerBinder = (VZMovieMakerService.MovieMakerBinder) binder;
            mService = movieMakerBinder.getService(TAG);
            // Restore path: the service restores its own state, and this screen finishes at once
            // with RESULT_OK and the push-down transition, without loading anything.
            if(mIsRestoreState){
                try {
                    mService.restoreState(SlideshowProActivity.this);
                    mIsRestoreState = false;
                }
                catch (NullPointerException e){ e.printStackTrace();}

                setResult(RESULT_OK);
                finish();
                AAMakeMovieActivity.slideStyle = AAMakeMovieActivity.SlideStyle.PUSH_DOWN;
                overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
                return;
            }

            // After the library the current ratio is kept. Otherwise the service's ratio replaces
            // the default and is passed to the preview if the preview exists.
            if(!backFromLibrary) {
                mOutputAspectRatio = mService.getAspectRatio();
                if(mMediaPreviewFragment != null){
                    mMediaPreviewFragment.setOutputAspectRatio(mOutputAspectRatio);
                }
            }
            setUserPreferenceForMediaOrder();
            // Returning from the library reloads asynchronously behind the progress view, and a
            // fresh launch loads synchronously once. Any other reconnection, such as after the
            // outro picker, leaves the list as it is.
            if(backFromLibrary ){
                backFromLibrary = false;
                mProgressHolder.setVisibility(View.VISIBLE);
                mProgressHolder.bringToFront();
                loadDataTask();
            }
            else if(mIsFreshLaunch){
                mIsFreshLaunch = false;
                loadData();
            }
            else return;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "onServiceDisconnected: ");
            mService = null;
        }
    };


    @Override
    protected void onStart() {
        super.onStart();
        // The service is launched and bound on every start, and onStop releases the binding, so a
        // new onServiceConnected follows each return from another screen.
        VZMovieMakerService.launch(this);
        VZMovieMakerService.bind(this, mConnection);
    }

    @Override
    protected void onStop() {
        // onStart always binds, so the connection is always released here, even when no
        // callback has arrived yet or the service has disconnected.
        unbindService(mConnection);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the blur work so that it does not run past the end of this screen.
        if(mBlurImageTask != null) mBlurImageTask.shutdown();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Confirmation is asked only after edits or newly added media; otherwise the player is
        // released and the screen finishes right away.
        if(mSharedPreference.getBoolean("is_edited", false) || mSharedPreference.getBoolean("added_new_media", false)) {
           DialogUtils.showConfirmDialog(this, R.string.quit_advanced_slideshow_text, new DialogUtils.PositiveClickListener() {
                @Override
                public void onPositiveClicked() {
                    //Restore the last saved list before leaving.
                    int newListSize = mCurrentList.size();
                    //trim the intro and outro because those are not used in the mediaList.
                    ArrayList<VZMediaDescription> finalList = new ArrayList<>(mCurrentList.subList(1, newListSize - 1));
                    // After the snapshot goes back to the service, pending deletions are still
                    // applied. The player is then released and the outro preferences return to the
                    // defaults before the screen closes.
                    mService.setMediaList(finalList);
                    removeItemsPermanently();
                    onMediaPlayerRelease();
                    resetOutroOnBackPressed();
                    finishActivity();
                }
            });
        } else{
            onMediaPlayerRelease();
            finishActivity();
        }
    }

    /**
     * Builds a new list of each item's clone() result, so reordering and trimming act on these
     * entries. An item whose clone throws is logged and skipped, so the result can be shorter than
     * the source.
     */
    private ArrayList<VZMediaDescription> cloneMedia(ArrayList<VZMediaDescription> source) {
        VZMediaDescription media;
        ArrayList<VZMediaDescription> clones = new ArrayList<>();
        for (int i = 0; i < source.size(); i++) {
            try {
                media = source.get(i).clone();
                clones.add(media);
            } catch (Exception cloneNotSupportedException) {
                cloneNotSupportedException.printStackTrace();
            }
        }
        return clones;
    }

    private void setupViews() {

        mSharedPreference = GlitchStarUtils.getPreferences(this);
        // Clears the library, edit and new-media flags on every creation so that values left from
        // an earlier session do not trigger the quit dialog or RESULT_OK.
        mSharedPreference.edit().putBoolean(SHOW_LIBRARY_FROM_PRO, false).putBoolean("is_edited", false).putBoolean("added_new_media", false).apply();

        mRootLayout = (RelativeLayout) findViewById(R.id.pro_root_layout);
        mProgressHolder = (FrameLayout) findViewById(R.id.progress_container);
        mTimelineHolder = (FrameLayout) findViewById(R.id.timeline_holder);
        mBlockingView = findViewById(R.id.blocking_view);

        setupToolbar();
        setupAddMediaFab();

        setupZoomLayout();
        initializeBlurredImageTask();
        loadMediaPreviewFragment();

        // Keyboard detection: the part of the root view below the visible frame is taken as the
        // keyboard's height, and more than 15% of the root height counts as open. With a height of
        // 2000 and a visible bottom of 1200, 800 > 300, so it is open; a bottom of 1950 gives 50,
        // so it is closed.
        mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            private Rect rect = new Rect();

            @Override
            public void onGlobalLayout() {
                mRootLayout.getWindowVisibleDisplayFrame(rect);
                int screenHeight = mRootLayout.getRootView().getHeight();
                int keypadHeight = screenHeight - rect.bottom;
                if (keypadHeight > screenHeight * 0.15) {
                    // Acts only on transitions. mKeyboardOpened is set here and cleared in
                    // onKeyboardClosed, so each change fires once.
                    if (!mKeyboardOpened) {
                        mKeyboardOpened = true;
                        onKeyboardOpened();
                    }
                } else if (mKeyboardOpened) {
                    onKeyboardClosed();
                }
            }
        });
    }

    private void setupZoomLayout(){
        mExpandButton = (ImageView) findViewById(R.id.expand);
        mExpandLayout = (FrameLayout) findViewById(R.id.expand_layout);
        mExpandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandThumbnail();
            }
        });
        final FrameLayout mPreviewHolder = (FrameLayout) findViewById(R.id.preview_holder);
        // Positioned after 100 ms, once the holders have been laid out and have heights. A preview
        // of 900 and a timeline of 300 place it at x = 100, y = 900 + 100 = 1000; onTimeLineDrag
        // moves it horizontally later.
        mTimelineHolder.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mExpandLayout.setX(100);
                    mExpandLayout.setY(mPreviewHolder.getHeight() + mTimelineHolder.getHeight() / 3);
                }
                catch (Exception e){}
            }
        }, 100);
    }

    private void validateIntent() {
        // Without extras, mIntro stays null and is passed to the preview as null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
            mIntro = bundle.getString(GlitchStarUtils.introTitleKey);
    }

    /**
     * Added once per creation. mOutputAspectRatio still holds the field default here because the
     * service connects later.
     */
    private void loadMediaPreviewFragment(){
        mMediaPreviewFragment = new DZMediaPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(GlitchStarUtils.introTitleKey, mIntro);
        bundle.putString("SlideshowOutputAspectRatio", mOutputAspectRatio);
        mMediaPreviewFragment.setArguments(bundle);
        mMediaPreviewFragment.setCallback(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.preview_holder, mMediaPreviewFragment);
        transaction.commit();
    }

    private void expandThumbnail() {
        // The icon is chosen from the type before the toggle: type 0 shows the minimize icon and
        // any other type shows maximize, then the timeline switches.
        if (mTimelineFragment.getThumbnailType() == 0) {
            mExpandButton.setImageResource(R.drawable.icon_manimize);
        }
        else{
            mExpandButton.setImageResource(R.drawable.icon_maximize);
        }
        mTimelineFragment.expandThumbnail();
    }

    private void initializeBlurredImageTask(){
        mBlurImageTask = new BlurCache(this);
    }

    /**
     * Passes the path as both identifier and source, together with the service. The caller uses
     * the returned value as the preview path and saves it for onBlurCompleted.
     */
    private String getBlurredImage(String source){
        return mBlurImageTask.requestBlur(source, source, mService);
    }

    /**
     * Runs on each load and reload and builds a new adapter over the current mMediaItems.
     */
    private void setupRecyclerView() { 
        mMediaRecyclerView = (RecyclerView) findViewById(R.id.media_recyclerview);
        mMediaRecyclerView.getItemAnimator().setChangeDuration(0);
        mMediaAdapter = new SlideshowAdapter(mMediaItems, this);
        // New media are detected by size alone: more entries than in the snapshot taken before the
        // library means items were added. A fresh load has an empty snapshot and skips this.
        if(mAlreadySelectedMedia != null && mAlreadySelectedMedia.size() > 0 && mMediaItems.size() > mAlreadySelectedMedia.size()){
            mSharedPreference.edit().putBoolean("added_new_media", true).apply();
            mMediaAdapter.setPendingItems(mAlreadySelectedMedia);
        }
        // Gives haptic feedback on the item at the list end. If that view is not laid out, the
        // exception is ignored.
        mMediaAdapter.setEndListener(new SlideshowAdapter.ListEndListener() {
            @Override
            public void onListEndReached(int position) {
                try {
                    View v =((LinearLayoutManager)mMediaRecyclerView.getLayoutManager()).findViewByPosition(position);
                    v.setHapticFeedbackEnabled(true);
                    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }
                catch (Exception e){}
            }
        });
        mMediaRecyclerView.setHasFixedSize(true);
        mMediaRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        if(!didAddDecoration) {
            addRecyclerViewDecoration();
        }
        mMediaRecyclerView.setAdapter(mMediaAdapter);
        mMediaRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any horizontal scroll hides the add button, and it returns when scrolling
                // becomes idle.
                if ((dx > 0) || (dx < 0 && mAddMediaFab.isShown())) {
                    mAddMediaFab.hide();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    mAddMediaFab.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // SwipeDragCallback handles drag and swipe gestures over the adapter. The helper is
        // detached while the library is open, and a new one is attached on the next setup.
        SwipeDragCallback swipeAndDragCallback = new SwipeDragCallback(mMediaAdapter);
        mItemTouchHelper = new ItemTouchHelper(swipeAndDragCallback);
        mItemTouchHelper.attachToRecyclerView(mMediaRecyclerView);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.slideshow_pro_toolbar);
        TextView titleText = (TextView) findViewById(R.id.slideshow_pro_toolbar_name);
        titleText.setText(R.string.reorder_text);
        titleText.setTypeface(AADazzleApplication.getLibraryTypeface());
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        toolbar.setNavigationIcon(R.drawable.back_icon);

        if (toolbar.getNavigationIcon() != null)
            toolbar.getNavigationIcon().setAutoMirrored(true);

        toolbar.getNavigationIcon().mutate().setAlpha(255);

        // The toolbar back arrow goes through onBackPressed, so the unsaved-edits dialog applies
        // there too.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView actionDone = (TextView) findViewById(R.id.action_done);
        actionDone.setTypeface(AADazzleApplication.getLibraryTypeface());
        // Taps on done are handled in onClick.
        actionDone.setOnClickListener(this);
    }

    private void setupAddMediaFab() {
        mAddMediaFab = (FloatingActionButton) findViewById(R.id.addMedia);
        mAddMediaFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled during the 200 ms fade so that a second tap cannot start another
                // commit; it is re-enabled just before the library opens.
                mAddMediaFab.setClickable(false);
                mAddMediaFab.setEnabled(false);
                startAlphaAnimation(mMediaRecyclerView, 200, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The steps run in this order: set the library flag (which
                        // refreshLibraryItems checks and finishActivity later reads), detach drag
                        // handling, snapshot the list for a later back press, push the trimmed
                        // list, apply deletions, rebuild the library selection, then open the
                        // library.
                        mSharedPreference.edit().putBoolean(SHOW_LIBRARY_FROM_PRO, true).apply();
                        if(mItemTouchHelper != null) {
                            mItemTouchHelper.attachToRecyclerView(null);
                        }
                        mCurrentList.clear();
                        mCurrentList.addAll(mMediaItems);
                        int newListSize = mMediaItems.size();
                        //trim the intro and outro because those are not used in the mediaList.
                        ArrayList<VZMediaDescription> finalList = new ArrayList<>(mMediaItems.subList(1, newListSize - 1));
                        mService.setMediaList(finalList);
                        removeItemsPermanently();
                        refreshLibraryItems();
                        mAddMediaFab.setClickable(true);
                        mAddMediaFab.setEnabled(true);
                        showLibrary();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        });
    }

    private void addRecyclerViewDecoration(){
        // A right padding of half the screen width lets the last item scroll to the middle; a 1080
        // px screen gives 540 px. Each item also gets the media_item_padding dimension on both
        // sides.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final int width = displaymetrics.widthPixels;
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            int space = getResources().getDimensionPixelSize(R.dimen.media_item_padding);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = space;
                outRect.right = space;
                // The padding is set again on every offset query, always to the same value.
                parent.setPadding(0, 0, width/2, 0);
            }
        };

        mMediaRecyclerView.addItemDecoration(itemDecoration);
        didAddDecoration = true;
    }

    /**
     * Only turns on looping in the service; it is called on every connection.
     */
    private void setUserPreferenceForMediaOrder() {
        mService.setLooping(true);
    }

    private void showLibrary() {
        Intent libraryActivity = new Intent(this, LibraryActivity.class);
        libraryActivity.putExtra("update_movie", true);
        libraryActivity.putExtra("parent_context", "main_screen");
        libraryActivity.putExtra("is_slideshow", true);
        libraryActivity.putExtra("slideshow_pro", true);
        libraryActivity.putExtra("save_selections", true);
        // Reset before launch; the result comes back to onActivityResult under
        // REQUEST_CODE_LIBRARY.
        AADazzleApplication.setLibraryStatus(false);

        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(this, R.anim.activity_bottom_up, R.anim.do_not_move);
        startActivityForResult(libraryActivity, REQUEST_CODE_LIBRARY, options.toBundle());
    }

    private void openLibraryForOutroSelection(){
        // If the stored outro differs from the default path, it is passed to saveOutroLogo before
        // the picker opens.
        String previousEntry = mSharedPreference.getString(GlitchStarUtils.outroPathKey, "");

        if(!previousEntry.equalsIgnoreCase(DisplayUtils.getDefaultOutroPath()))
            AADazzleApplication.saveOutroLogo(previousEntry, "", "");

        Intent intent = new Intent(this, AAChooseLogoActivity.class);
        intent.putExtra("parent_context", "main_screen");
        intent.putExtra("key_has_multiple_selection", false);
        intent.putExtra("key_show_recommended_tab", false);
        intent.putExtra("key_show_library", true);
        intent.putExtra("is_slideshow", false);
        intent.putExtra("outro_logo", true);
        intent.putExtra("slideshow_pro", true);
        intent.putExtra("save_selections", true);
        // The result arrives in onActivityResult under REQUEST_OUTRO.
        startActivityForResult(intent, REQUEST_OUTRO);
        overridePendingTransition(R.anim.activity_bottom_up, R.anim.do_not_move);
    }

    /**
     * Restores the default outro name and path and clears is_edited.
     */
    private void resetOutroOnBackPressed(){
        mSharedPreference.edit().putString(GlitchStarUtils.outroTextKey, DisplayUtils.getDefaultOutroName(this))
                .putString(GlitchStarUtils.outroPathKey, DisplayUtils.getDefaultOutroPath())
                .putBoolean("is_edited", false)
                .apply();
    }

    private void refreshLibraryItems() {
        try {
            // Runs only while SHOW_LIBRARY_FROM_PRO is set. The selection is cleared and rebuilt
            // from the service's processed media in their current order, pairing item i with
            // source i and property i from copies taken before the clear.
            boolean showLibraryFromPro = mSharedPreference.getBoolean(SHOW_LIBRARY_FROM_PRO, false);
            if (showLibraryFromPro) {
                ApplyTask applyTask = new ApplyTask();
                applyTask.launch(mService);
                AADazzleApplication.clearSelectedMedias(false);
                ArrayList<String> mediaSource = new ArrayList<>(AADazzleApplication.getmMediaSource());
                ArrayList<String> mediaProperty = new ArrayList<>(AADazzleApplication.getmMediaProperty());
                ArrayList<VZMediaDescription> mMedias = mService.getSlideshowInfo().getProcessedMedia();
                // Each pass also removes the head of the live source and property lists, so the
                // old entries are used up in step with the re-added ones. Any exception, such as
                // there being fewer sources than media, is logged and ends the rebuild.
                for (int i = 0; i < mMedias.size(); i++) {
                    AADazzleApplication.addSelectedMedia(mMedias.get(i).identifier, mediaSource.get(i), mediaProperty.get(i));
                    AADazzleApplication.getmMediaSource().remove(0);
                    AADazzleApplication.getmMediaProperty().remove(0);
                }
                AADazzleApplication.setLibraryCount(mMedias.size());
                return;
            }
            else return;
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Synchronous load for a fresh launch. Service media [a, b, c] become [copy of a, a, b, c,
     * copy of c]. With no service or no media, adding the intro throws and is ignored, the empty
     * adapter is still set up, and selecting index 0 then throws into the outer catch.
     */
    private void loadData(){
        try {
            mMediaItems.clear();
            if (mService != null) {
                mMediaItems = cloneMedia(mService.getSlideshowInfo().getProcessedMedia());
            }
            try {
                mMediaItems.add(0, mMediaItems.get(0).clone());
                mMediaItems.add(mMediaItems.get(mMediaItems.size() - 1).clone());
            }
            catch (Exception e) {

            }
            // This snapshot is what a confirmed back press restores if nothing is committed later.
            mCurrentList.clear();
            mCurrentList.addAll(mMediaItems);
            setupRecyclerView();
            onItemSelected(mMediaItems.get(0), 0);
        }
        catch (Exception e){}
    }

    /**
     * Reload after the library. The old list is kept as the snapshot for detecting new items, then
     * ClipCloneTask runs on the shared executor with mMediaItems itself and the service; onLoaded
     * reads that same list.
     */
    private void loadDataTask(){
        try {
            mAlreadySelectedMedia.clear();
            mAlreadySelectedMedia.addAll(mMediaItems);
            mMediaItems.clear();
        }
        catch (Exception e){}
        ClipCloneTask clipCloneTask = new ClipCloneTask(mMediaLoaderListener, mMediaItems);
        clipCloneTask.executeOnExecutor(TaskExecutor.getExecutor(), mService);
    }

    private ClipCloneTask.ClipLoadListener mMediaLoaderListener = new ClipCloneTask.ClipLoadListener() {
        @Override
        public void onLoaded() {
            mProgressHolder.setVisibility(View.GONE);
            setupRecyclerView();
            // When the outro was selected, onActivityResult's delayed runnable selects it instead
            // of the first entry.
            if(!selectedOutro) {
                onItemSelected(mMediaItems.get(0), 0);
            }
        }
    };

    /**
     * The view is reset to fully opaque and visible so that each fade starts from the same state.
     * It is left transparent at the end; onResume or the done error path restores it.
     */
    private void startAlphaAnimation(View v, long duration, Animator.AnimatorListener listener) {
        try {
            v.setAlpha(1.0f);
            v.setVisibility(View.VISIBLE);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "alpha", 0f);
            objectAnimator.addListener(listener);
            objectAnimator.setDuration(duration);
            objectAnimator.start();
        }
        catch (Exception e){}
    }

    /**
     * Any exception, such as a missing action bar, is ignored.
     */
    private void onKeyboardOpened() {
        try {
            getSupportActionBar().hide();
        }
        catch (Exception e) {}
    }

    private void onKeyboardClosed() {
        mKeyboardOpened = false;
        try {
            getSupportActionBar().show();
        }
        catch (Exception e) {}
    }

    /**
     * Applies each queued deletion to the application's selection and lowers the library count by
     * one per identifier. The queue is then emptied so a later commit does not apply the same
     * deletions twice.
     */
    private void removeItemsPermanently() {
        for (String identifier : mMediaToBeRemoved) {
            AADazzleApplication.removeSelectedMedia(identifier, false);
            AADazzleApplication.setLibraryCount(AADazzleApplication.getLibraryCount() - 1);
        }
        mMediaToBeRemoved.clear();
    }

    /**
     * Clears the application's movie, resets the movie it then returns, and inserts one clip at
     * index 0 spanning the video's full duration. onItemSelected reads this duration to decide on
     * the zoom button.
     */
    private void createMovie(String identifier) {
        AADazzleApplication.setMovie(null);
        mMovie = AADazzleApplication.getMovie();
        mMovie.reset();
        long duration = EffectsPlayer.getVideoDuration(identifier);
        Clip videoclip = new Clip(identifier, duration);
        mMovie.insertSegment(videoclip, 0);
    }

    /**
     * Builds the trim timeline for the selected video from the three duration steps and the item's
     * trim range, with this activity as its callback. After 600 ms the blocking view is removed,
     * and for long videos the expand layout is clicked silently so that expandThumbnail toggles
     * the thumbnails.
     */
    private void loadTimelineForVideo(){
        try {
            ArrayList<Long> durations = getDurationBasedOnBeats();
            mTimelineFragment = new SlideshowProTimelineController();
            mTimelineFragment.setDurationBasedOnBeats(durations);
            mTimelineFragment.setVideoStartTime(getVideoStartTime());
            mTimelineFragment.setVideoEndTime(getVideoEndTime());
            mTimelineFragment.setmCallback(this);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.timeline_holder, mTimelineFragment);
            transaction.commit();
            mAddMediaFab.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        mBlockingView.setVisibility(View.GONE);
                        if(mShowZoomButton){
                            GlitchStarUtils.performSilentClick(mExpandLayout);
                        }
                    }
                    catch (Exception e){}
                }
            }, 600);
        }
        catch (Exception e){}
    }

    /**
     * Returns the service's minimum, medium and maximum durations, in that order.
     */
    private ArrayList<Long> getDurationBasedOnBeats() {
        ArrayList<Long> durations = new ArrayList<>();
        durations.add(mService.getClipParams().getMinimumDuration());
        durations.add(mService.getClipParams().getMediumDuration());
        durations.add(mService.getClipParams().getMaximumDuration());
        return durations;
    }

    /**
     * Fades only on the done path; a change of selection removes the fragment without animation.
     */
    private void removeTimelineFragmentWithAnimation(boolean fadeOutGif) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if(fadeOutGif) {
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, 0, 0); //can use animations from dedicated xml files as well
            }
            transaction.remove(mTimelineFragment);
            transaction.commit();
        }catch (Exception e){}
    }

    /**
     * Reads the source and property at the identifier's index, so those lists must stay parallel
     * to the selection; the entry is then removed and re-added at the front. Any exception, for
     * example index -1 for an unknown identifier, is swallowed.
     */
    private void rearrangeSelectedMedias(String identifier) {
        try {
            int index = AADazzleApplication.getSelectedMedias().indexOf(identifier);
            String source = AADazzleApplication.getmMediaSource().get(index);
            String property = AADazzleApplication.getmMediaProperty().get(index);
            AADazzleApplication.removeSelectedMedia(identifier, true);
            AADazzleApplication.addMediaAtIndexZero(identifier, source, property);
        }
        catch (Exception e){}
    }

    /**
     * Returns 0 when the selection is past the end of the list or the lookup throws.
     */
    private long getVideoStartTime() {
        long clipStartTime;
        try {
            if (mSelectedItem < mMediaItems.size()) {
                clipStartTime = mMediaItems.get(mSelectedItem).getVideoStartTime();
            } else {
                clipStartTime = 0;
            }
        }
        catch (Exception e){
            clipStartTime = 0;
        }
        return clipStartTime;
    }

    /**
     * In range, the end is the start plus the item's clip duration: a start of 1,000,000 and a
     * duration of 4,000,000 end at 5,000,000. Out of range, it is the start plus the shorter of
     * the movie's duration and getMinimumDuration.
     */
    private long getVideoEndTime() {
        if (mSelectedItem < mMediaItems.size()) {
            return getVideoStartTime() + getClipDuration();
        } else {
            return getVideoStartTime() + Math.min(mMovie.getDuration(), getMinimumDuration());
        }
    }

    /**
     * A stored duration of 0 is replaced by getMinimumDuration, as are an out-of-range index and
     * any exception.
     */
    private long getClipDuration() {
        long duration = getMinimumDuration();
        try {
            if (mSelectedItem < mMediaItems.size()) {
                duration = mMediaItems.get(mSelectedItem).getClipDuration();
                if (duration == 0) {
                    duration = getMinimumDuration();
                }
            }
        } catch (Exception e) {
            duration = getMinimumDuration();
        }
        return duration;
    }

    /**
     * Returns the service's medium duration, or 3000000 when the service is not connected.
     */
    private long getMinimumDuration() {
        if(mService == null) {
            return 3000000L; //return default value of 3 seconds
        }
        return mService.getClipParams().getMediumDuration();
    }

    /**
     * The result is RESULT_OK when the library or outro picker was opened from this screen, and
     * RESULT_CANCELED otherwise.
     */
    private void finishActivity(){
        setResult(RESULT_CANCELED);
        if(mSharedPreference.getBoolean(SHOW_LIBRARY_FROM_PRO, false)){
            setResult(RESULT_OK);
        }
        finish();
        AAMakeMovieActivity.slideStyle = AAMakeMovieActivity.SlideStyle.PUSH_DOWN;
        overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
    }

    @Override
    public void onClick(View v) {
        // On done, the UI fades out while the progress view shows, and the commit runs when the
        // list fade ends.
        if (v.getId() == R.id.action_done) {
            mProgressHolder.setVisibility(View.VISIBLE);
            if(mTimelineFragment != null) {removeTimelineFragmentWithAnimation(true);}
            mExpandLayout.setAlpha(1.0f);
            mExpandLayout.animate().setDuration(300).alpha(0f).start();
            startAlphaAnimation(mMediaRecyclerView, 300, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    Log.w(TAG, "onAnimationEnd: " );
                    try {
                        int newListSize = mMediaItems.size();
                        //trim the intro and outro because those are not used in the mediaList.
                        ArrayList<VZMediaDescription> finalList = new ArrayList<>(mMediaItems.subList(1, newListSize - 1));
                        // After the list is pushed and deletions are applied, the preview
                        // refreshes its intro and outro, and the outro title and path from
                        // preferences go to the service.
                        mService.setMediaList(finalList);
                        removeItemsPermanently();
                        mMediaPreviewFragment.updateIntro(true);
                        mMediaPreviewFragment.updateOutro();
                        String title = mSharedPreference.getString(GlitchStarUtils.outroTextKey, DisplayUtils.getDefaultOutroName(SlideshowProActivity.this));

                        mOutroFilePath = mSharedPreference.getString(GlitchStarUtils.outroPathKey, DisplayUtils.getDefaultOutroPath());
                        if (mService != null) {
                            mService.setOutro(title, mOutroFilePath);
                        }

                        // Blur work stops here because this screen requests no more previews.
                        if (mBlurImageTask != null) {
                            mBlurImageTask.shutdown();
                        }
                        // A running player must release its decoder first: cleanup starts, and
                        // onReleaseDecoder finishes the screen once it sees userActionDone.
                        // Otherwise the screen finishes now.
                        if(mMediaPreviewFragment.isMoviePlayerInitialized()) {
                            mProgressHolder.setVisibility(View.VISIBLE);
                            userActionDone = true;
                            mMediaPreviewFragment.cleanup();
                        }
                        else {
                            setResult(RESULT_OK);
                            finish();
                            AAMakeMovieActivity.slideStyle = AAMakeMovieActivity.SlideStyle.PUSH_DOWN;
                            overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
                        }
                        // Calling finish() does not end this method, so the edit flag is still
                        // written on both branches.
                        mSharedPreference.edit().putBoolean("is_edited", true).apply();
                    }
                    catch (Exception e){
                        // On failure the progress view is hidden and the faded views are shown
                        // again so the user can retry.
                        e.printStackTrace();
                        mProgressHolder.setVisibility(View.GONE);
                        mMediaRecyclerView.setAlpha(1.0f);
                        mExpandLayout.setAlpha(1.0f);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When returning from another screen, this brings back the list that the add-media or done
        // animation faded out.
        if(mMediaRecyclerView != null) {
            mMediaRecyclerView.setAlpha(1);
            mMediaRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Centres the expand layout on the drag position; a position of 500 with a width of 120 sets x
     * to 440. The layout is made visible only when the zoom button applies.
     */
    @Override
    public void onTimeLineDrag(int position) {
        if(mShowZoomButton) {
            mExpandLayout.setVisibility(View.VISIBLE);
        }
        mExpandLayout.setX(position - mExpandLayout.getWidth() / 2);
        mSharedPreference.edit().putBoolean("is_edited", true).apply();
        mMediaPreviewFragment.videoTrimHandleMoved();
    }

    /**
     * Changes made by dragging also update the timeline, while setStartTime and setEndTime only
     * store the value and update the preview. Nothing is written into the item until
     * seekToStartTime runs.
     */
    @Override
    public void onStartTimeChanged(long time) {
        mStartTime = time;
        mMediaPreviewFragment.startTimeChanged(time);
        mTimelineFragment.setVideoStartTime(time);
    }

    @Override
    public void pauseGifPlayer() {
        mMediaPreviewFragment.pauseUI();
    }

    @Override
    public void onEndTimeChanged(long time) {
        mEndTime = time;
        mMediaPreviewFragment.endTimeChanged(time);
        mTimelineFragment.setVideoEndTime(time);
    }

    @Override
    public void setStartTime(long time) {
        mStartTime = time;
        mMediaPreviewFragment.setVideoStartTime(time);
    }

    @Override
    public void setEndTime(long time) {
        mEndTime = time;
        mMediaPreviewFragment.setVideoEndTime(time);
    }

    /**
     * Commits the trim into the selected item. A start of 2,000,000 and an end of 5,000,000 store
     * a start of 2,000,000 and a clip duration of 3,000,000, so getVideoEndTime gives 5,000,000
     * back to the preview. If neither time was set, both are 0 and the stored duration of 0 is
     * replaced by getMinimumDuration when read.
     */
    @Override
    public void seekToStartTime() {
        if(mSelectedItem < mMediaItems.size()) {
            VZMediaDescription currMedia = mMediaItems.get(mSelectedItem);
            currMedia.setVideoStartTime(mStartTime);
            currMedia.setClipDuration(mEndTime - mStartTime);
            mMediaPreviewFragment.setVideoStartTime(getVideoStartTime());
            mMediaPreviewFragment.setVideoEndTime(getVideoEndTime());
        }
        mMediaPreviewFragment.videoTrimHandleIdle();
    }

    /**
     * Hides the progress view on every release; the screen finishes here only after done has set
     * userActionDone.
     */
    @Override
    public void onReleaseDecoder() {
        mProgressHolder.setVisibility(View.GONE);
        if(userActionDone) {
            setResult(RESULT_OK);
            finish();
            AAMakeMovieActivity.slideStyle = AAMakeMovieActivity.SlideStyle.PUSH_DOWN;
            overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
        }
    }

    /**
     * Role of an entry in the preview, decided by its position in onItemSelected.
     */
    public enum ComponentType {INTRO, MEDIA, OUTRO}

    /**
     * Position decides the role: 0 is the intro, size - 1 or beyond is the outro, and anything
     * else is media. With a size of 5, positions 1 to 3 are media and 4 is the outro.
     */
    @Override
    public void onItemSelected(VZMediaDescription item, int position) {
        ComponentType mComponent = null;
        int size = mMediaItems.size();
        mSelectedItem = position;
        boolean isImage;
        String mFilePath = item.mPreviewLocation;
        if(mAddMediaFab.getVisibility() == View.GONE){
            mAddMediaFab.show();
        }
        if(position == 0){
            //selected source is intro
            selectedOutro = false;
            mComponent = ComponentType.INTRO;
            // The intro and outro preview a blurred version of their image, and that value is
            // saved under its key so onBlurCompleted can match it.
            mFilePath = getBlurredImage(mFilePath);
            mSharedPreference.edit().putString(KEY_INTRO_FILE, mFilePath).apply();
        }
        else if(position >= size -1){
            selectedOutro = true;
            mComponent = ComponentType.OUTRO;
            mFilePath = getBlurredImage(mFilePath);
            mSharedPreference.edit().putString(KEY_OUTRO_FILE, mFilePath).apply();
        }
        else {
            selectedOutro = false;
            mComponent = ComponentType.MEDIA;
        }
        // The intro and outro are always treated as images, so they never get a timeline.
        isImage = mComponent == ComponentType.INTRO || mComponent == ComponentType.OUTRO ? true : GlitchStarUtils.isImageFile(item.identifier);
        //If user has changed selected item, change timeline fragment too
        if(position != mLastMediaSelectedPosition) {
            //unload any previously loaded fragment
            if(mTimelineFragment != null)  removeTimelineFragmentWithAnimation(false);
            // For videos, the blocking view covers the screen while the movie is rebuilt, and the
            // timeline loads 500 ms later.
            if(!isImage) {
                mBlockingView.setVisibility(View.VISIBLE);
                createMovie(item.identifier);

                // Durations are in microseconds, since getMinimumDuration notes that 3000000 is 3
                // seconds. Videos over 7 seconds get the zoom button and timeline mode 1; shorter
                // ones get mode 0 and a hidden expand layout.
                if(AADazzleApplication.getMovie().getDuration() <= 7000000) {
                    mShowZoomButton = false;
                }
                else mShowZoomButton = true;

                mBlockingView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadTimelineForVideo();
                            if(!mShowZoomButton){
                                mTimelineFragment.setTimelineMode(0);
                                mExpandLayout.setVisibility(View.INVISIBLE);
                            }
                            else{
                                mTimelineFragment.setTimelineMode(1);
                            }
                        }
                        catch (Exception e){}
                    }
                },500);
            }
            else {
                mExpandLayout.setVisibility(View.INVISIBLE);
            }
            // The preview and the remembered position change only when the selection changes.
            // Selecting the same entry again updates only mSelectedItem, the add button and the
            // intro or outro preference.
            mMediaPreviewFragment.updateUI(mComponent, mFilePath, item);
            mLastMediaSelectedPosition = position;
        }
    }

    /**
     * Stores the focus on the selected item. A failed lookup is ignored, but the edit flag is
     * still set.
     */
    @Override
    public void onFocusPointChanged(float x, float y) {
        try {
            mMediaItems.get(mSelectedItem).setFocusPoint(x, y);
        } catch (Exception e) {}
        mSharedPreference.edit().putBoolean("is_edited", true).apply();
    }

    @Override
    public float getFocusX() {
        // Returns the centre, 0.5, when the selection is out of range.
        if(mSelectedItem < mMediaItems.size()) {
            return mMediaItems.get(mSelectedItem).getFocusX();
        }
        else return 0.5f;
    }

    @Override
    public float getFocusY() {
        if(mSelectedItem < mMediaItems.size()) {
            return mMediaItems.get(mSelectedItem).getFocusY();
        }
        else return 0.5f;
    }

    @Override
    public void onItemFavorite(VZMediaDescription item) {
        mSharedPreference.edit().putBoolean("is_edited", true).apply();
    }

    /**
     * Moves the selection off the deleted entry before queueing its identifier. Deleting the first
     * media (position 1) selects the next one and passes [null, next] to insertIntro. Deleting the
     * last media (size - 2) passes the previous media to appendOutro and selects position + 1, the
     * outro: with size 6, deleting 4 gives appendOutro([item 3]) and selects 5. If selecting
     * throws, the deleted position itself is selected.
     */
    @Override
    public void onItemDelete(VZMediaDescription item, int position) {
        ArrayList<VZMediaDescription> updatedList = new ArrayList<>();
        try {
            if (position == 1) {
                onItemSelected(mMediaItems.get(position + 1), position + 1);
                updatedList.add(0, null);
                updatedList.add(mMediaItems.get(position + 1));
                mMediaAdapter.insertIntro(updatedList);
            }
            else{
                if(position == mMediaItems.size() - 2){
                    updatedList.add(mMediaItems.get(position - 1));
                    mMediaAdapter.appendOutro(updatedList);
                }
                onItemSelected(mMediaItems.get(position + 1), position + 1);
            }
        }
        catch (Exception e){
            onItemSelected(mMediaItems.get(position), position);
        }
        mMediaToBeRemoved.add(item.identifier);
        mSharedPreference.edit().putBoolean("is_edited", true).apply();
        // Reset to -1 so that the next selection reloads the preview and timeline, even at the
        // same position.
        mLastMediaSelectedPosition = -1;
    }

    @Override
    public void onMinimumMediaCount() {
        String toastMsg = getResources().getString(R.string.delete_alert);
        Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemMoved(ArrayList<VZMediaDescription> currentList, int fromPosition, int toPosition) {
        // lastPosition is the index of the last media, one before the outro. A move that touches
        // index 1 or lastPosition changes which media the intro or outro copies.
        int lastPosition = currentList.size() - 2;
        if(fromPosition == 1 || toPosition == 1){
            //first media item changed, so the intro follows it
            if(mSelectedItem == 0) {
                // The preview is redrawn only while the intro (index 0) is selected, using the new
                // first media's blurred image. The adapter then updates the intro entry, and the
                // application's selection is reordered by the identifier at index 0.
                ComponentType componentType = ComponentType.INTRO;
                String blurred = getBlurredImage(currentList.get(1).mPreviewLocation);
                mMediaPreviewFragment.updateUI(componentType, blurred, currentList.get(1));
            }
            mMediaAdapter.insertIntro(currentList);
            rearrangeSelectedMedias(currentList.get(0).identifier);
        }
        else if(fromPosition == lastPosition || toPosition == lastPosition){
            // lastPosition + 1 is the outro's index, so the preview is redrawn only while the
            // outro is selected.
            if(mSelectedItem == lastPosition+1) {
                ComponentType componentType = ComponentType.OUTRO;
                String blurred = getBlurredImage(currentList.get(lastPosition).mPreviewLocation);
                mMediaPreviewFragment.updateUI(componentType, blurred, currentList.get(lastPosition));
            }
            mMediaAdapter.appendOutro(currentList);
        }
        mSharedPreference.edit().putBoolean("is_edited", true).apply();
    }

    @Override
    public void onAddingOutro() {
        mMediaPreviewFragment.onAddingOutro();
    }

    @Override
    public void onMediaPlayerRelease() {
        // The back paths also call this to release the preview's player before finishing.
        mMediaPreviewFragment.cleanup();
    }

    @Override
    public void onBlurCompleted(final String identifier, final String savedPath) {
        // Posted with runOnUiThread because the preview's views must be changed on the UI thread.
        // A result reaches the intro or outro only if its identifier equals the value last saved
        // for it, so blurs for entries no longer shown are dropped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String currentIntro = mSharedPreference.getString(KEY_INTRO_FILE, "");
                    String currentOutro = mSharedPreference.getString(KEY_OUTRO_FILE, "");
                    if (identifier.equals(currentIntro)) {
                        ComponentType componentType = ComponentType.INTRO;
                        mMediaPreviewFragment.updateUI(componentType, savedPath, null);
                    }
                    else if (identifier.equals(currentOutro)) {
                        ComponentType componentType = ComponentType.OUTRO;
                        mMediaPreviewFragment.updateUI(componentType, savedPath, null);
                    }
                }
                catch (Exception e){}
            }
        });
    }

    /**
     * Setting SHOW_LIBRARY_FROM_PRO here also makes finishActivity report RESULT_OK later.
     */
    @Override
    public void onEditOutro() {
        //open library in edit mode
        mSharedPreference.edit().putBoolean(SHOW_LIBRARY_FROM_PRO, true).putBoolean("change_actionmode_color", false).apply();
        openLibraryForOutroSelection();
    }

    @Override
    public void onRemoveOutro() {
        // Disables the adapter's outro entry and blanks the outro title and path in both
        // preferences and the service.
        mMediaAdapter.setOutroEnabled(false);
        mSharedPreference.edit().putString(GlitchStarUtils.outroTextKey, "").putString(GlitchStarUtils.outroPathKey, "").apply();
        if (mService != null) {
            mService.setOutro("", "");
        }

    }

    @Override
    public void onOutroAdded() {
        // Stores the default outro path in preferences and sends the default name and path to the
        // service.
        mMediaAdapter.setOutroEnabled(true);
        mSharedPreference.edit().putString(GlitchStarUtils.outroPathKey, DisplayUtils.getDefaultOutroPath()).apply();
        if (mService != null) {
            mService.setOutro(DisplayUtils.getDefaultOutroName(this), DisplayUtils.getDefaultOutroPath());

        }
    }

    @Override
    public void updateOutro(boolean enabled) {
        mMediaAdapter.setOutroEnabled(enabled);
    }

    /**
     * The remaining listener callbacks take no action in this screen.
     */
    @Override
    public void didPlayerLoad() {

    }

    @Override
    public void willPlayerLoad() {

    }

    @Override
    public void willPlayerPause() {

    }

    @Override
    public void didPlayerPause() {

    }

    @Override
    public void onSeekVideo(long millisecond) {

    }

    @Override
    public void onEffectConflict() {

    }

    @Override
    public void onCutConflict() {

    }

    @Override
    public void onEosReached() {

    }

    @Override
    public void onPlayerSetup() {

    }

    @Override
    public void playGifPlayer() {

    }

    @Override
    public void blockCutSlider() {

    }

    @Override
    public void onPlayerRestart() {

    }

    @Override
    public void onMediaSeek() {

    }

    @Override
    public void touchActive(boolean enabled) {

    }

    @Override
    public void onError(String message, boolean releaseFlag) {

    }

    @Override
    public void startLocation(int xPos) {

    }

    @Override
    public void endLocation(int xPos) {

    }

    @Override
    public void onSizeUpdated(int width, int height) {

    }

    @Override
    public void onMediaPaused() {

    }
}
