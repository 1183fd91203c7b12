/*
 * Shows the device's media as a thumbnail grid and turns a tap on an item into a preview or an
 * upload. The fragment arguments pick the list type and whether it shows videos, all media or
 * images. setUpView reads the arguments and fetchLibraryData starts a loader that reports back
 * through onFileLoadingCompletion. LoadMediaTask then groups the loaded items into FolderGroup and
 * MediaSection lists off the main thread. Its onPostExecute publishes them to mAlbums, where
 * InitAdapters and setupAdapter build and attach the GalleryAdapter. The adapter's selection
 * callbacks are passed on to selectionCallback. onPause, onResume and MediaChangeTracker free
 * thumbnails while the page is away and reload when media changed.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.UploadExtraKeys;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAPopularUploadTitleActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.PhotoPreviewActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.PreviewActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.SlideshowVideoPreviewActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.GalleryAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.GalleryAdapter2;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.display.ExpandableIndexer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.display.OrientationUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.EffectsPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.media.loader.FolderListLoader;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.media.loader.GalleryLoader;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.media.loader.MediaChangeTracker;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.media.loader.FileLoadingListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.media.loader.SectionGrouper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ThumbnailLoader2;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.FolderGroup;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaSection;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkPreferences;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DisplayUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.ArrayList;

public class DZLibraryVideoFragment extends Fragment implements GalleryAdapter.VisibleRangeProvider,
        GalleryAdapter.SelectionListener, FileLoadingListener, ThumbnailLoader2.OnThumbnailListener {
    /**
     * Has no initializer, so it holds Java's default 0, which keeps it apart from
     * LIBRARY_TYPE_VIZMATO's 1; the "gallery_type" argument is compared against these two values.
     */
    public static int LIBRARY_TYPE_GALLERY;
    public static int LIBRARY_TYPE_VIZMATO = 1;
    private static final String TAG = "DZLibraryVideoFragment";
    private static final boolean VERBOSE = false;
    /**
     * Chooses which loader fetchLibraryData creates, which adapter field InitAdapters fills, and
     * which adapter setupAdapter attaches: 0 uses mGalleryMedia and mGalleryAdapter, 1 uses
     * mAlbumMedia and mAdapter.
     */
    public int mGalleryType;
    /**
     * Filled only for LIBRARY_TYPE_VIZMATO, with folder rows; it stays null while loading or when
     * no albums were found.
     */
    public GalleryAdapter mAdapter;
    public RecyclerView mRecyclerView;
    /**
     * Filled only for the gallery type, with content rows; onPause clears its thumbnails and
     * schedules cleanupRecycler only when it exists.
     */
    public GalleryAdapter mGalleryAdapter;
    private LinearLayout mPlaceHolderImage;
    /**
     * Read by setupRecyclerView as the GridLayoutManager span count, so it must be set before the
     * view is created. A value below 1 makes GridLayoutManager throw, and the catch there leaves
     * the RecyclerView without a layout manager.
     */
    private int mThumbnailColumnCounts;
    private boolean mHasMultipleSelection;
    private ProgressBar mProgressBar;
    private GalleryAdapter2.GallerySelectionListener selectionCallback;
    private String mParentContext;
    private SharedPreferences sharedPreferences;
    /**
     * Set to true when a preview is opened from the main screen; onResume then keeps the selected
     * media instead of clearing them.
     */
    private boolean mPlayerStatus = false;
    private boolean isSlideshow = false;
    /**
     * Taken from the "save_selections" argument. When true, onPause and onResume leave both the
     * library count and the selected media alone.
     */
    private boolean shouldSavePreviousSelections = false;
    /**
     * Only one of this and mAlbumMedia is created per fetch, chosen by mGalleryType. LoadMediaTask
     * tests this one first to decide which grouping to build.
     */
    private GalleryLoader mGalleryMedia;
    private FolderListLoader mAlbumMedia;
    /**
     * Replaced as a whole on the main thread by LoadMediaTask.onPostExecute. InitAdapters builds
     * the adapter from it, and an empty list leaves the adapter null.
     */
    private ArrayList<FolderGroup> mAlbums = new ArrayList<>();
    /**
     * Remembers the last value passed to setRecyclerViewOnFLing, so setUpView can apply it again
     * to a newly created RecyclerView.
     */
    private boolean mFlingStatus = false;
    private GlitchStarUtils.MediaType mMediaType = GlitchStarUtils.MediaType.VIDEO;
    private boolean mIsMovieUpdate = false;
    /**
     * Separates "still loading" from "loaded but empty": setupAdapter shows the placeholder for a
     * null adapter only after a load has completed.
     */
    private boolean mIsMediaLoaded = false;
    private boolean isOutroLogoSelector = false;
    private boolean isSlideshowPro = false;
    private LibraryFLingListener mListener;
    /**
     * Non-null only from onPause (when mGalleryAdapter exists) until cancelTimerIfNeeded removes
     * the pending post.
     */
    private Handler mHandler;
    private MediaChangeTracker mChangeTracker;
    /**
     * Posted one second after onPause to blank the bitmaps of on-screen cells. onResume or
     * onDestroy cancels it if either comes first.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            cleanupRecycler();
        }
    };

    /**
     * Asks whichever adapters exist to recompute their selection limits. Adapters that are still
     * null, during loading or for an empty library, are skipped.
     */
    public void trialStarted() {
        if (mAdapter != null) {
            mAdapter.updateSelectionLimits();
        }
        if (mGalleryAdapter != null) {
            mGalleryAdapter.updateSelectionLimits();
        }
    }

    /**
     * Attaches the adapter that matches mGalleryType. If it exists, the grid is shown and the
     * placeholder hidden. If it is null after a completed load, the placeholder is shown instead.
     * If it is null while still loading, visibility is left as it is. Returns early when the view
     * has not been created yet or has been destroyed.
     */
    public void setupAdapter() {
        if (mRecyclerView == null)
            return;

        if (mGalleryType == LIBRARY_TYPE_VIZMATO) {
            if (mAdapter != null) {
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                mRecyclerView.setVisibility(View.VISIBLE);
                if (mPlaceHolderImage != null) {
                    mPlaceHolderImage.setVisibility(View.INVISIBLE);
                }
            } else if (mIsMediaLoaded) {
                if (mPlaceHolderImage != null) {
                    mPlaceHolderImage.setVisibility(View.VISIBLE);
                }
                mRecyclerView.setVisibility(View.INVISIBLE);
            }

        } else {
            if (mGalleryAdapter != null) {
                mRecyclerView.setAdapter(mGalleryAdapter);
                mGalleryAdapter.notifyDataSetChanged();
                if (mRecyclerView != null) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
                if (mPlaceHolderImage != null) {
                    mPlaceHolderImage.setVisibility(View.INVISIBLE);
                }

            } else if (mIsMediaLoaded) {
                mRecyclerView.setVisibility(View.INVISIBLE);
                if (mPlaceHolderImage != null) {
                    mPlaceHolderImage.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * This and the next two setters are read when the view is built and again when InitAdapters
     * runs. Call them before the view is created; later changes only apply to adapters built on
     * the next refresh.
     */
    public void enableMultipleSelection(boolean multipleSelection) {
        this.mHasMultipleSelection = multipleSelection;
    }

    public void setSelectionCallback(GalleryAdapter2.GallerySelectionListener selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    public void setThumbnailColumnCounts(int thumbnailColumnCounts) {
        this.mThumbnailColumnCounts = thumbnailColumnCounts;
    }

    /**
     * Resets the global library count to 0 as well as each existing adapter's own selection.
     */
    public void clearSelection() {
        AADazzleApplication.setLibraryCount(0);
        if (mAdapter != null) {
            mAdapter.clearSelection();
        }
        if (mGalleryAdapter != null) {
            mGalleryAdapter.clearSelection();
        }
    }

    /**
     * Rebuilds the adapters from the current mAlbums without reloading media, then attaches the
     * result.
     */
    public void refreshAdapter() {
        InitAdapters();
        setupAdapter();
    }

    /**
     * Shows the progress bar, hides the grid and starts a new loader. The reload finishes through
     * onFileLoadingCompletion and LoadMediaTask. It needs the view to exist, because mProgressBar
     * and mRecyclerView are used directly.
     */
    public void refreshAdapterOnUriChange() {
        mProgressBar.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        fetchLibraryData();
    }

    public void invalidateAdapterData() {
        setupAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setUpView runs before the tracker is created, so the first load starts before observers
        // are registered.
        View view = inflater.inflate(R.layout.fragment_dzlibrary_video, container, false);
        setUpView(view);
        mChangeTracker = new MediaChangeTracker(getActivity().getContentResolver());
        // Registered once per view, matching the release in onDestroyView.
        mChangeTracker.registerObservers();
        return view;
    }

    /**
     * Called by the active loader when it finishes. If that loader found no items, the progress
     * bar is hidden, the placeholder is shown and grouping is skipped. Example: a gallery loader
     * with count 0 shows the placeholder; with count 5 it starts LoadMediaTask. mGalleryMedia is
     * null for the folder type, so the check falls through to mAlbumMedia.
     */
    @Override
    public void onFileLoadingCompletion() {
        boolean hasCompleted = false;
        if (mGalleryMedia != null && mGalleryMedia.getCount() == 0) {
            hasCompleted = true;
            mProgressBar.setVisibility(View.GONE);
            mPlaceHolderImage.setVisibility(View.VISIBLE);
        } else if (mAlbumMedia != null && mAlbumMedia.getCount() == 0) {
            hasCompleted = true;
            mProgressBar.setVisibility(View.GONE);
            mPlaceHolderImage.setVisibility(View.VISIBLE);
        }
        if (!hasCompleted) {
            // The thread-pool executor lets this task run in parallel instead of queuing behind
            // other AsyncTasks on the default serial executor.
            new LoadMediaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Gives the adapter the range of visible rows. It returns -1 when there is no view, and also
     * when the layout manager is missing or is not a LinearLayoutManager, because the exception is
     * caught. GridLayoutManager extends LinearLayoutManager, so the grid set up here passes the
     * cast.
     */
    @Override
    public int getFirstVisibleItem() {
        try {
            if (mRecyclerView != null) {
                return ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            } else {
                return -1;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public int getLastVisibleItem() {
        try {
            if (mRecyclerView != null) {
                return ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
            } else {
                return -1;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The branch depends on the hosting activity's "parent_context" intent extra, not on the
     * fragment argument kept in mParentContext. For "main_screen" a preview screen opens. Any
     * other value opens the upload title screen for the chosen video and finishes the host.
     */
    @Override
    public void onSelectingMedia(String path, String duration, String mediaId, MediaItem.MediaType mediaType, ImageView thumbnail, Bitmap bitmap) {
        String source;
        if (getActivity().getIntent().getStringExtra("parent_context").equals("main_screen")) {
            mPlayerStatus = true;

            // The "Source" extra tells the preview where the item came from: "My Videos" for the
            // folder type, "Gallery" otherwise.
            if (mGalleryType == LIBRARY_TYPE_VIZMATO) {
                source = "My Videos";
            } else {
                source = "Gallery";
            }
            if (mediaType == MediaItem.MediaType.IMAGE) {
                getContext();
                Intent intent = new Intent(getActivity(), PhotoPreviewActivity.class);
                intent.putExtra("Source", source);
                intent.putExtra("media_path", path);
                intent.putExtra("media_duration", duration);
                intent.putExtra("media_id", mediaId);
                AADazzleApplication.setLibraryStatus(false);
                // Value 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, so the host is locked to
                // portrait before the preview opens.
                getActivity().setRequestedOrientation(1);
                // Shared-element scene transitions from the tapped thumbnail need API 21. Older
                // devices get a plain start, plus a slide animation in the image branch only.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                            thumbnail,
                            ViewCompat.getTransitionName(thumbnail)).toBundle());
                } else {
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.activity_bottom_up, R.anim.activity_bottom_down);
                }
            } else {
                Intent intent ;
                // Slideshow mode previews in the slideshow preview screen; everything else uses
                // the standard preview.
                if (isSlideshow){
                    intent = new Intent(getActivity(), SlideshowVideoPreviewActivity.class);
                    getContext();
                }else {
                    intent = new Intent(getActivity(), PreviewActivity.class);
                    getActivity();
                }
                intent.putExtra("Source", source);
                intent.putExtra("media_path", path);
                intent.putExtra("media_duration", duration);
                intent.putExtra("media_id", mediaId);
                AADazzleApplication.setLibraryStatus(false);
                getActivity().setRequestedOrientation(1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), thumbnail, ViewCompat.getTransitionName(thumbnail)).toBundle());
                } else {
                    startActivity(intent);
                }
            }
        } else {
            Intent intent = new Intent(getActivity(), AAPopularUploadTitleActivity.class);
            // The player's duration value is divided by one million and then truncated to int.
            // Example: 12,500,000 becomes 12.
            long dur = EffectsPlayer.getVideoDuration(path)/1000000L;
            intent.putExtra(UploadExtraKeys.DURATION_KEY,(int)dur);
            // mediaId must parse as a long, or Long.parseLong throws. Example: id 42 gives the
            // MediaStore external video URI ending in /42.
            Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.parseLong(mediaId));
            intent.setData(uri);
            startActivity(intent);
            // Finishing the host removes the picker from the back stack once the upload screen
            // starts.
            getActivity().finish();
        }
    }

    /**
     * This and the callbacks below pass adapter events on to selectionCallback when one is set,
     * and drop them otherwise.
     */
    @Override
    public void onSingleClick(int position) {
        if (selectionCallback != null) {
            selectionCallback.onSingleClick(position);
        }
    }

    /**
     * After passing the event on, the global selection count is checked against a limit. The limit
     * is 10 in plain mode; in slideshow or pro mode both the limit and the message come from
     * DisplayUtils. Example: limit 10 with count 11 shows the toast, while count 10 does not. It
     * only warns and does not change the count.
     */
    @Override
    public void onSelectingDeselectingMedia() {
        if (selectionCallback != null) {
            selectionCallback.onSelectingDeselectingMedia();
        }

        int maxMediaSelection = 10;
        String maxMediaSelectionAlert = "";
        if (!isSlideshow && !isSlideshowPro) {
            maxMediaSelectionAlert = getActivity().getResources().getString(R.string.maximum_media_selection_alert);
        } else {
            // Get max media selection
            maxMediaSelection = DisplayUtils.getMaxMediaSelection(getContext());
            maxMediaSelectionAlert = DisplayUtils.getMaxMediaAlert(getContext());
        }
        if (AADazzleApplication.getLibraryCount() > maxMediaSelection) {
            Toast.makeText(getContext(), maxMediaSelectionAlert, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSelectingMediaWithMediaType(boolean isImage, MediaItem theMediaItem) {
        if (selectionCallback != null) {
            selectionCallback.onSelectingMediaWithMediaType(isImage, theMediaItem);
        }
    }

    @Override
    public void onDeselectingMedia(MediaItem item, String path, MediaItem.MediaType mediaType) {
        if (selectionCallback != null) {
            selectionCallback.onDeselectingMedia(item, path, mediaType);
        }
    }

    @Override
    public void updateMediaCount() {
        if (selectionCallback != null) {
            selectionCallback.updateMediaCount();
        }
    }

    public void showPurchasePopup() {
        if (selectionCallback != null) {
            selectionCallback.showPurchasePopup();
        }
    }

    @Override
    public void showTrialPopup() {
        if (selectionCallback != null) {
            selectionCallback.showTrialPopup();
        }
    }

    /**
     * Removes a pending cleanup and drops the handler, so the next onPause creates a fresh one.
     */
    private void cancelTimerIfNeeded() {
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
            mHandler = null;
        }
    }

    /**
     * Frees the gallery adapter's thumbnails while the page is hidden, then blanks the remaining
     * visible cells one second later. The selection count is reset unless selections are being
     * kept.
     */
    @Override
    public void onPause() {
        if (mGalleryAdapter != null) {
            mGalleryAdapter.clearThumbnails();
            mHandler = new Handler();
            mHandler.postDelayed(runnable, 1000);
        }
        if (!shouldSavePreviousSelections) {
            AADazzleApplication.setLibraryCount(0);
        }
        super.onPause();
    }

    /**
     * Clears the bitmap only in attached children that hold GalleryCardViewHolder, so header rows
     * are skipped. It needs mRecyclerView to be non-null. onDestroy clears that field and cancels
     * the pending post in the same main-thread call, so the post cannot run in between.
     */
    public void cleanupRecycler() {
        int totalCount = mRecyclerView.getChildCount();
        for (int i = 0; i < totalCount; i++) {
            if (mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i)) instanceof GalleryAdapter.GalleryCardViewHolder) {
                GalleryAdapter.GalleryCardViewHolder holder =
                        (GalleryAdapter.GalleryCardViewHolder) mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                if (holder != null) {
                    holder.thumbnail.setImageBitmap(null);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancelled first so the delayed blanking does not hit cells that are about to be shown
        // again.
        cancelTimerIfNeeded();
        if (!mPlayerStatus && !shouldSavePreviousSelections) {
            // Passes true unless the fragment is in outro-logo or pro mode.
            AADazzleApplication.clearSelectedMedias(!isOutroLogoSelector && !isSlideshowPro);
        }
        if (!shouldSavePreviousSelections) {
            AADazzleApplication.setLibraryCount(0);
        }
        if (mGalleryAdapter != null) {
            // Rebinds the rows, so the thumbnails cleared in onPause load again.
            mGalleryAdapter.notifyDataSetChanged();
        }
        // Media added or deleted elsewhere (a preview's Delete) while the page was away.
        if (mChangeTracker.consumeChange()) {
            refreshAdapterOnUriChange();
        }
    }

    /**
     * Cancels any running loader and destroys both adapters before dropping every reference the
     * fragment holds.
     */
    @Override
    public void onDestroy() {

        if (mGalleryAdapter != null) {
            mGalleryAdapter.destroy();
        }
        mGalleryAdapter = null;
        if (mAdapter != null) {
            mAdapter.destroy();
        }
        mAdapter = null;
        mRecyclerView = null;
        if (mGalleryMedia != null) {
            mGalleryMedia.cancel();
            mGalleryMedia = null;
        }
        if (mAlbumMedia != null) {
            mAlbumMedia.cancel();
            mAlbumMedia = null;
        }

        cancelTimerIfNeeded();
        mParentContext = null;
        selectionCallback = null;
        sharedPreferences = null;
        super.onDestroy();
    }

    /**
     * Runs before onDestroy while mRecyclerView is still set. It detaches the adapter from the
     * view being torn down and releases the tracker registered in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRecyclerView.setAdapter(null);
        mChangeTracker.release();

    }

    /**
     * Arguments are read before fetchLibraryData because mGalleryType and mMediaType decide which
     * loader and media type it uses.
     */
    private void setUpView(View view) {

        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            // Read from the hosting activity's intent rather than the fragment arguments; the
            // value is passed to each adapter InitAdapters builds.
            mIsMovieUpdate = bundle.getBoolean("update_movie");
        }
        sharedPreferences = GlitchStarUtils.getPreferences(getActivity());
        mRecyclerView = view.findViewById(R.id.gallery_recycler);
        mRecyclerView.setRotationY(OrientationUtils.getRotationDegrees());
        mProgressBar = view.findViewById(R.id.progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);

        setRecyclerViewOnFLing(mFlingStatus);
        // A temporary GalleryAdapter2 fills the RecyclerView until InitAdapters builds the real
        // adapter after loading.
        GalleryAdapter2 cardAdapter = new GalleryAdapter2();
        cardAdapter.setMultiSelect(mHasMultipleSelection);
        cardAdapter.setColumnCount(mThumbnailColumnCounts);
        mRecyclerView.setAdapter(cardAdapter);

        mGalleryType = LIBRARY_TYPE_GALLERY;
        // Overrides the line above. getInt defaults to 0, which equals LIBRARY_TYPE_GALLERY when
        // the key is absent. getArguments() must be non-null here.
        mGalleryType = getArguments().getInt("gallery_type");
        isSlideshow = getArguments().getBoolean("isSlideshow");
        isOutroLogoSelector = getArguments().getBoolean("is_outro_logo_selection");
        isSlideshowPro = getArguments().getBoolean("is_pro");
        // Slideshow takes priority: when both flags are set, all media types are loaded, not just
        // images.
        if (isSlideshow)
            mMediaType = GlitchStarUtils.MediaType.ALL;
        else if (isOutroLogoSelector)
            mMediaType = GlitchStarUtils.MediaType.IMAGE;

        fetchLibraryData();

        mParentContext = getArguments().getString("parent_context");
        shouldSavePreviousSelections = getArguments().getBoolean("save_selections");
        // With no "parent_context" argument, the adapters are built with "main_screen".
        if (mParentContext == null) {
            mParentContext = "main_screen";
        }
        mPlaceHolderImage = (LinearLayout) view.findViewById(R.id.lib_placeholder_layout);
        mPlaceHolderImage.setVisibility(View.INVISIBLE);

        TextView placeHolderText = (TextView) view.findViewById(R.id.placeholder_text);
        placeHolderText.setTypeface(AADazzleApplication.getLibraryTypeface());

        setupRecyclerView();
    }

    /**
     * When enabled, flings are reported to mListener, and the return value decides whether the
     * RecyclerView still scrolls: true consumes the fling. With getRecyclerViewState true,
     * positive velocityY calls onSwipedUp without consuming. Otherwise onSwipedDown is called and
     * the fling is consumed only at the top. Example: velocityY -800 with first fully visible
     * position 0 calls onSwipedDown(..., true) and returns true. With the state false, positive
     * velocityY is consumed after onSwipedUp, and negative velocityY is reported with false.
     * Without a view, only the flag is stored.
     */
    public void setRecyclerViewOnFLing(boolean isFlingEnabled) {
        if (mRecyclerView != null) {
            if (isFlingEnabled) {
                mRecyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
                    @Override
                    public boolean onFling(int velocityX, int velocityY) {
                        boolean isAlreadyTop = false;
                        if (mListener != null) {
                            if (mListener.getRecyclerViewState() == true) {
                                if (velocityY > 0) {
                                    mListener.onSwipedUp(velocityX, velocityY);
                                } else {
                                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                                    // findFirstCompletelyVisibleItemPosition returns -1 when no
                                    // row is fully visible, and the <= 0 test counts that as the
                                    // top as well.
                                    if (linearLayoutManager != null && linearLayoutManager.findFirstCompletelyVisibleItemPosition() <= 0) {
                                        isAlreadyTop = true;
                                    }
                                    mListener.onSwipedDown(velocityX, velocityY, isAlreadyTop);
                                }
                                return isAlreadyTop;
                            } else {
                                if (velocityY > 0) {
                                    mListener.onSwipedUp(velocityX, velocityY);
                                    return true;
                                }
                                mListener.onSwipedDown(velocityX, velocityY, false);
                            }
                        }
                        return false;
                    }
                });
            } else {
                mRecyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
                    @Override
                    public boolean onFling(int velocityX, int velocityY) {
                        return false;
                    }
                });
            }
        }
        mFlingStatus = isFlingEnabled;
    }

    /**
     * Creates a new loader of the matching kind for the current mMediaType and makes it the active
     * one. Its completion comes back through onFileLoadingCompletion.
     */
    private void fetchLibraryData() {
        if (mGalleryType == LIBRARY_TYPE_GALLERY) {
            mGalleryMedia = new GalleryLoader();
            mGalleryMedia.start(mMediaType, this);
        } else {
            mAlbumMedia = new FolderListLoader();
            mAlbumMedia.start(mMediaType, this);
        }
    }


    public void setmListener(LibraryFLingListener listener) {
        this.mListener = listener;
    }

    /**
     * Header rows and FOLDER_GALLERY rows take 3 spans, while item rows and unknown types take 1.
     * The fixed 3 needs at least 3 columns. With exactly 3 a header fills one row; with 4 it
     * leaves one column beside it. The lookup uses mAdapter when it exists, otherwise
     * mGalleryAdapter, and returns 1 when neither exists yet.
     */
    private void setupRecyclerView() {
        try {
            int columnCount = this.mThumbnailColumnCounts;
            GridLayoutManager manager = new GridLayoutManager(getActivity(),columnCount);

            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    GalleryAdapter adapter;
                    if (mAdapter != null)
                        adapter = mAdapter;
                    else
                        adapter = mGalleryAdapter;

                    if (adapter == null)
                        return 1;

                    if (adapter.getItemViewType(position) == FolderGroup.FolderRowType.FOLDER_HEADER.ordinal() ||
                            adapter.getItemViewType(position) == FolderGroup.FolderRowType.SECTION_HEADER.ordinal()
                            ) {
                        return 3;
                    } else {
                        if (adapter.getItemViewType(position) == FolderGroup.FolderRowType.ITEM.ordinal()) {
                            return 1;
                        } else if (adapter.getItemViewType(position) == FolderGroup.FolderRowType.FOLDER_GALLERY.ordinal()) {
                            return 3;
                        } else {
                            return 1;
                        }
                    }
                }
            });


            mRecyclerView.setLayoutManager(manager);
            mRecyclerView.setHasFixedSize(true);
            // With no item animator, notifyDataSetChanged redraws without change animations.
            mRecyclerView.setItemAnimator(null);

            //to cache off-screen item views
            mRecyclerView.setItemViewCacheSize(20);
            mRecyclerView.setDrawingCacheEnabled(true);
            //high drawing cache quality
            mRecyclerView.setDrawingCacheQuality(1024*1024);
            // Stays invisible until setupAdapter attaches a real adapter and shows the grid.
            mRecyclerView.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds only the adapter that matches mGalleryType from mAlbums: TYPE_FOLDER for the folder
     * type, TYPE_CONTENT otherwise. An empty mAlbums sets that adapter to null, so setupAdapter
     * can show the placeholder.
     */
    private void InitAdapters() {
        if (mGalleryType == LIBRARY_TYPE_VIZMATO) {
            if (mAlbums.size() > 0) {
                mAdapter = new GalleryAdapter(getContext(), mParentContext, this, isSlideshow,
                        mIsMovieUpdate, ExpandableIndexer.ItemType.TYPE_FOLDER, mAlbums, this);
                mAdapter.setMultiSelect(mHasMultipleSelection);
                mAdapter.setOutroMode(isOutroLogoSelector);
                mAdapter.setPickerMode(isSlideshowPro);
                mAdapter.setColumnCount(mThumbnailColumnCounts);
                // Runs after setColumnCount, so the screen-based adjustment is applied last.
                mAdapter.updateColumnsForScreen(getActivity());
            } else
                mAdapter = null;
        } else {
            if (mAlbums.size() > 0) {
                mGalleryAdapter = new GalleryAdapter(getContext(), mParentContext, this, isSlideshow,
                        mIsMovieUpdate, ExpandableIndexer.ItemType.TYPE_CONTENT, mAlbums, this);
                mGalleryAdapter.setMultiSelect(mHasMultipleSelection);
                mGalleryAdapter.setOutroMode(isOutroLogoSelector);
                mGalleryAdapter.setPickerMode(isSlideshowPro);
                mGalleryAdapter.setColumnCount(mThumbnailColumnCounts);
                mGalleryAdapter.updateColumnsForScreen(getActivity());
            } else
                mGalleryAdapter = null;

        }
    }

    @Override
    public void onThumbnailReceived(Bitmap bitmap, String mediaId, int defaultImage) {

    }

    public void updateCoachMarkFlag(boolean status) {


    }

    /**
     * Implemented by the host to receive vertical flings. getRecyclerViewState chooses which
     * consume rules setRecyclerViewOnFLing applies.
     */
    public interface LibraryFLingListener {
        /**
         * shouldPlay carries isAlreadyTop, which is true only when the grid is at its first row in
         * the stateful branch.
         */
        void onSwipedDown(int velocityX, int velocityY, boolean shouldPlay);

        void onSwipedUp(int velocityX, int velocityY);

        boolean getRecyclerViewState();
    }

    /**
     * A non-static inner task that reads the fragment's loader fields while it works.
     */
    private class LoadMediaTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Filled only on the background thread and handed to mAlbums in onPostExecute, so the main
         * thread never sees a half-built list.
         */
        private ArrayList<FolderGroup> mLoadedAlbums = new ArrayList<>();

        /**
         * Runs on the thread-pool executor and builds a fresh album list off the main thread,
         * which onPostExecute swaps into mAlbums on the main thread. Any
         * exception inside returns false, and onPostExecute then shows the placeholder instead of
         * a grid.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // The gallery loader yields one expanded FolderGroup, built from the sections of
                // item 0's grouper. The folder loader yields one collapsed FolderGroup for each of
                // its items.
                if (mGalleryMedia != null) {
                    FolderGroup folder = new FolderGroup();
                    SectionGrouper grouper = mGalleryMedia.getItem(0).getParent();
                    int sectionCount = grouper.getSectionCount();
                    // When the coach mark should show, the anchor file is put at the front of the
                    // first section unless a file with the same name is already there. When it
                    // should not show, it is removed from any section that starts with it.
                    // Example: first section [a, b] with anchor x and the flag on becomes [x, a,
                    // b].
                    boolean isEnabled = CoachMarkPreferences.shouldShowForLaunch(sharedPreferences);
                    for (int j = 0; j < sectionCount; j++) {
                        ArrayList<MediaItem> collection = grouper.getFilesInSection(j);
                        if (isEnabled) {
                            // An empty section makes get(0) throw, and the catch below turns that
                            // into a false result, so the placeholder is shown.
                            if (j == 0 && !collection.get(0).getName().equals(grouper.getAnchorFile().getName())) {
                                collection.add(0, grouper.getAnchorFile());
                            }
                        } else {
                            if (collection.get(0).equals(grouper.getAnchorFile())) {
                                collection.remove(0);
                            }
                        }
                        MediaSection section = new MediaSection();
                        section.setItems(collection);
                        section.setExpandState(FolderGroup.ExpandState.COLLAPSED);
                        section.setTitle(grouper.getSectionKey(j));
                        section.setPhotoTotal(grouper.getImageCount(j));
                        section.setVideoTotal(grouper.getVideoCount(j));
                        // Sections left empty, for example after the anchor is removed, are
                        // dropped in the gallery path only; the folder path adds every section.
                        if (section.getItems().size() != 0) {
                            folder.sections.add(section);
                        }
                    }
                    folder.setExpandState(FolderGroup.ExpandState.EXPANDED);
                    // The folder title is set from item 0's getDuration value.
                    folder.title = mGalleryMedia.getItem(0).getDuration();
                    mLoadedAlbums.add(folder);
                } else {
                    for (int i = 0; i < mAlbumMedia.getCount(); i++) {
                        FolderGroup folder = new FolderGroup();
                        SectionGrouper grouper = mAlbumMedia.getItem(i).getParent();
                        int sectionCount = grouper.getSectionCount();
                        for (int j = 0; j < sectionCount; j++) {
                            ArrayList<MediaItem> collection = grouper.getFilesInSection(j);
                            MediaSection section = new MediaSection();
                            section.setItems(collection);
                            section.setExpandState(FolderGroup.ExpandState.COLLAPSED);
                            section.setTitle(grouper.getSectionKey(j));
                            section.setPhotoTotal(grouper.getImageCount(j));
                            section.setVideoTotal(grouper.getVideoCount(j));
                            folder.sections.add(section);
                        }
                        folder.setExpandState(FolderGroup.ExpandState.COLLAPSED);
                        folder.title = mAlbumMedia.getItem(i).getDuration();
                        mLoadedAlbums.add(folder);
                    }
                }
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        /**
         * Runs on the main thread. The progress bar is hidden in both cases. On success the new
         * list is published, mIsMediaLoaded is set, and the adapter is built and attached.
         * Exceptions are swallowed, so a failure leaves the view in whatever state it had reached.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            try {
                mProgressBar.setVisibility(View.GONE);

                if (success) {
                    mAlbums = mLoadedAlbums;
                    mIsMediaLoaded = true;
                    InitAdapters();
                    setupAdapter();
                } else {
                    mPlaceHolderImage.setVisibility(View.VISIBLE);
                }
            } catch (Exception ignored) {
            }
        }
    }

}
