/*
 * Shows the user's saved videos and images as a vertical list and opens a preview, edit, share or
 * delete action for each row. initialize() loads items through MediaScanner, adds saved videos
 * missing from that result when the saved count is larger, and hands the same list to the adapter,
 * so mMyvideoInfo and mVideos are one shared list. Thumbnails come from a ThumbnailLoader whose
 * callback records failed names in mCorruptedThumbs and rebinds the matching row. mIsPlayerOpen
 * blocks row clicks while a row-opened preview is shown. closePreview() sets mOpenPlayer, which
 * onPreviewClosed() uses to choose between launching the edit screen and refreshing the list.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAEditActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAMyVideosActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.EffectsPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ThumbnailLoader;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaScanner;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ThumbnailLoader2;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;

import java.io.File;
import java.util.ArrayList;

public class DZMyVideosFragment extends Fragment implements DZVideoPreviewFragment.DZVideoPreviewCallback {

    private static final boolean VERBOSE = false;

    private static final String TAG = DZMyVideosFragment.class.getSimpleName();

    private RecyclerView mRecyclerView;

    /**
     * Holds every listed item; the adapter constructor stores this same reference in mVideos, so
     * removing items here also changes what the adapter shows.
     */
    private ArrayList<MediaItem> mMyvideoInfo;
    private ArrayList<MediaItem> mVideos;

    private MyVideosAdapter mAdapter;
    private View mNoVideosPlaceholderLayout;
    /**
     * Names whose thumbnail came back null; created lazily on the first failure, so it stays null
     * until then and readers check for that.
     */
    private ArrayList<String> mCorruptedThumbs;

    /**
     * Prefix for per-row shared-element transition names, e.g. row 3 becomes "expand_thumbnail_3".
     */
    public static final String EXPAND_TRANS = "expand_thumbnail";

    private AAMyVideosActivity.DZMyVideosValidationCallback mValidationCallback;
    /**
     * Starts with an unattached instance so isPreviewOpen(), closePreview() and
     * updatePreviewCallback() have an object to call before any preview was opened; each open
     * replaces it.
     */
    private DZVideoPreviewFragment mVideoPreviewFragment = new DZVideoPreviewFragment();

    /**
     * Set only when a row tap opens the preview and cleared in handlePreviewClose(); openVideo()
     * does not set it.
     */
    private boolean mIsPlayerOpen = false;

    /**
     * Choice made in closePreview() and consumed (reset to false) by onPreviewClosed().
     */
    private boolean mOpenPlayer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_videos, container, false);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.my_videos_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // With no item animator, notifyItemChanged() from thumbnail callbacks redraws rows without
        // the default change animation.
        mRecyclerView.setItemAnimator(null);
        // Disabling splitting keeps a multi-touch sequence on one child, so two rows cannot be
        // tapped at the same moment.
        mRecyclerView.setMotionEventSplittingEnabled(false);
        ((TextView) v.findViewById(R.id.my_videos_no_vid_text)).setTypeface(AADazzleApplication.getLibraryTypeface());
        mNoVideosPlaceholderLayout = v.findViewById(R.id.my_videos_no_vid_layout);
        // Must run after mRecyclerView and the placeholder are found, because initialize() sets
        // the adapter and toggles the placeholder.
        initialize();

        AAMyVideosActivity.getInstance();
        return v;
    }

    /**
     * Opens the preview for a given path and id without a row tap: the same values go into the
     * host activity's intent extras and into the fragment arguments, but no duration, no custom
     * animation and no mIsPlayerOpen flag are set.
     */
    public void openVideo(String videoPath, String videoID) {
        Log.w(TAG, "openVideo: " + TAG);
        mVideoPreviewFragment = new DZVideoPreviewFragment();
        Bundle bundle = new Bundle();
        Bundle bdl = new Bundle();
        bdl.putString("key_video_id", videoID);
        bdl.putString("key_video_path", videoPath);
        getActivity().getIntent().putExtras(bdl);
        bundle.putString("media_path", videoPath);
        bundle.putString("media_id", videoID);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        mVideoPreviewFragment.setArguments(bundle);
        ft.add(R.id.my_videos_main_container, mVideoPreviewFragment).addToBackStack(null).commit();
    }

    /**
     * Forwards only when setValidationCallback() registered a callback; otherwise the edit tap has
     * no effect here.
     */
    private void editVideo(String videoPath) {
        if (mValidationCallback != null) {
            mValidationCallback.editVideo(videoPath);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the thumbnail loader before the views are torn down; mAdapter is null if the view
        // was never created.
        if (mAdapter != null) {
            mAdapter.release();
        }
        super.onDestroyView();
    }

    /**
     * Finds saved videos whose name is not yet in mMyvideoInfo by comparing every scanned item
     * against every known item by name, passes those through filterVideos(), and inserts them. A
     * single new item goes to the front; several are appended at the end. Example: list A,B and
     * scan A,B,C gives results [C], and if C survives filtering the list becomes C,A,B. The method
     * ends by pruning entries whose files no longer exist.
     */
    private void isFileInMediastore() {
        ArrayList<MediaItem> filteredItems = new ArrayList<>();
        ArrayList<MediaItem> results = new ArrayList<>();
        MediaScanner scanner = new MediaScanner();
        ArrayList<MediaItem> mediaItems = scanner.listSavedVideos();
        if (mediaItems != null) {
            for (int i = 0; i < mediaItems.size(); i++) {
                MediaItem item = mediaItems.get(i);
                String name = item.getName();
                boolean exists = false;
                for (int j = 0; j < mMyvideoInfo.size(); j++) {
                    MediaItem knownItem = mMyvideoInfo.get(j);
                    if (knownItem.getName().equals(name)) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    results.add(mediaItems.get(i));
                }
            }
        }
        if (results.size() > 0) {
            filteredItems = scanner.filterVideos(results);
            if (filteredItems != null && filteredItems.size() > 0) {
                // Only a lone new item is put at index 0; a batch keeps scan order after existing
                // items.
                if (filteredItems.size() == 1) {
                    final int index = 0;
                    mMyvideoInfo.add(index, filteredItems.get(0));
                } else
                    mMyvideoInfo.addAll(filteredItems);
            }
        }
        if (mediaItems != null && mediaItems.size() > 0)
            mediaItems.clear();
        if (filteredItems != null && filteredItems.size() > 0)
            filteredItems.clear();
        if (results.size() > 0)
            results.clear();
        // Pruning here drops any listed or newly added entry whose file is gone before the adapter
        // is built.
        updateMovieList();
    }


    private void initialize() {
        MediaScanner scanner = new MediaScanner();
        // Builds the list that every later step mutates in place.
        mMyvideoInfo = scanner.queryVideosAndImages(getContext(), 0);
        // Reconciliation runs only when more saved videos exist than the query returned; an equal
        // or smaller count skips it.
        if (scanner.countSavedVideos() > mMyvideoInfo.size()) {
            isFileInMediastore();
        }
        mAdapter = new MyVideosAdapter(getContext(), mMyvideoInfo);
        mRecyclerView.setAdapter(mAdapter);

        if (mAdapter.getItemCount() == 0) {
            mNoVideosPlaceholderLayout.setVisibility(View.VISIBLE);
        } else {
            mNoVideosPlaceholderLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Binds the shared item list to rows and receives thumbnail results, so a row bound before its
     * thumbnail exists is refreshed on arrival.
     */
    private class MyVideosAdapter extends RecyclerView.Adapter<MyVideosHolder> implements ThumbnailLoader2.OnThumbnailListener {

        private ThumbnailLoader mGalleryManager;
        private Context mContext;

        MyVideosAdapter(Context context, ArrayList<MediaItem> videos) {
            mContext = context;
            mGalleryManager = new ThumbnailLoader(this);
            mGalleryManager.setForceReload(true);
            // Writes the outer field, making mVideos the same list object as mMyvideoInfo.
            mVideos = videos;
        }

        /**
         * Unique per position, e.g. index 0 gives "expand_thumbnail_0", so each thumbnail can be
         * matched in a shared-element transition.
         */
        private String getTransitionName(int index) {
            return EXPAND_TRANS + "_" + index;
        }

        @Override
        public MyVideosHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyVideosHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_videos, parent, false));
        }

        @Override
        public void onBindViewHolder(MyVideosHolder holder, int position) {
            // The position tag is refreshed on every bind because recycled holders move between
            // positions.
            holder.mVideoClickLayout.setTag(position);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            MediaItem videoInfo = mVideos.get(position);
            // First row gets no margins, last row gets the end margin above and below, middle rows
            // only above. For three rows: 0/0, end/0, end/end. With one row the position-0 branch
            // wins, so it has no margins.
            if (position == 0) {
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = 0;
            } else if (position == mVideos.size() - 1) {
                layoutParams.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.my_videos_grid_margin_ends);
                layoutParams.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.my_videos_grid_margin_ends);
            } else {
                layoutParams.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.my_videos_grid_margin_ends);
                layoutParams.bottomMargin = 0;
            }
            holder.itemView.setLayoutParams(layoutParams);

            // Items flagged selected are treated as still media: no duration text here, the edit
            // button hidden and the GIF icon shown below, and delete builds an image Uri for them.
            if (!videoInfo.isSelected()) {
                if (videoInfo.getDurationText() != null) {
                    holder.mDuration.setText(videoInfo.getDurationText());
                } else {
                    holder.mDuration.setText(R.string.video_zero_time);
                }
            } else {
                holder.mDuration.setText("");
            }

            // When no bitmap is returned, a name already recorded as failed shows the no-thumbnail
            // layout; any other name shows an empty image view, cleared so a recycled row does not
            // keep another item's picture.
            Bitmap b = mGalleryManager.getVideoThumbnail(videoInfo.getName(), videoInfo.getIndex());
            ViewCompat.setTransitionName(holder.mThumbnail, getTransitionName(position));
            if (b != null) {
                holder.mThumbnail.setVisibility(View.VISIBLE);
                holder.mNoThumbnailLayout.setVisibility(View.GONE);
                holder.mThumbnail.setImageBitmap(b);
            } else {
                if (mCorruptedThumbs != null && mCorruptedThumbs.contains(videoInfo.getName())) {
                    holder.mNoThumbnailText.setTypeface(AADazzleApplication.getLibraryTypeface());
                    holder.mNoThumbnailLayout.setVisibility(View.VISIBLE);
                    holder.mThumbnail.setVisibility(View.GONE);
                } else {
                    holder.mThumbnail.setVisibility(View.VISIBLE);
                    holder.mNoThumbnailLayout.setVisibility(View.GONE);
                    holder.mThumbnail.setImageBitmap(null);
                }
            }
            try {
                if (videoInfo.isSelected()) {
                    holder.mMyVideoEditButton.setVisibility(View.GONE);
                    holder.mMediaType.setImageResource(R.drawable.my_videos_icon_gif);
                } else {
                    holder.mMyVideoEditButton.setVisibility(View.VISIBLE);
                    holder.mMediaType.setImageResource(R.drawable.my_videos_icon_video);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mVideos.size();
        }

        /**
         * A null thumbnail marks the path as failed; then the first item whose name equals the
         * path is rebound, and with the failure recorded that bind takes the no-thumbnail branch.
         * Duplicate names refresh only the first match.
         */
        @Override
        public void onThumbnailReceived(Bitmap thumbnail, String path, int position) {
            if (thumbnail == null) {
                if (mCorruptedThumbs == null) {
                    mCorruptedThumbs = new ArrayList<>();
                }
                mCorruptedThumbs.add(path);
            }
            for (int i = 0; i < mVideos.size(); i++) {
                MediaItem mediaItem = mVideos.get(i);
                if (mediaItem.getName().equals(path)) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }

        /**
         * Destroys the loader once and nulls it, so a second release() does nothing.
         */
        public void release() {
            if (mGalleryManager != null) {
                mGalleryManager.destroy();
                mGalleryManager = null;
            }
        }

        /**
         * Prunes missing files from the shared list before a full rebind, so getItemCount()
         * already reflects removals.
         */
        public void update() {
            updateMovieList();
            notifyDataSetChanged();
        }
    }

    private class MyVideosHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mThumbnail;
        private TextView mDuration;
        private ViewGroup mNoThumbnailLayout;
        private TextView mNoThumbnailText;
        private View mVideoClickLayout;
        private ImageButton mMyVideoEditButton;
        private RelativeLayout mDurationGradient;
        private LinearLayout mOptionGradient;
        private ImageView mMediaType;

        MyVideosHolder(View v) {
            super(v);
            mNoThumbnailLayout = (ViewGroup) v.findViewById(R.id.my_vid_no_thumbnail_layout);
            mNoThumbnailText = (TextView) v.findViewById(R.id.my_vid_no_thumbnail_text);

            mThumbnail = (ImageView) v.findViewById(R.id.my_videos_thumb);
            mMediaType = (ImageView) v.findViewById(R.id.my_studio_media_type);
            mDuration = (TextView) v.findViewById(R.id.my_videos_time);
            mDuration.setTypeface(AADazzleApplication.getAppTypeface());
            mVideoClickLayout = v.findViewById(R.id.my_videos_click_layout);
            mVideoClickLayout.setOnClickListener(this);
            mMyVideoEditButton = (ImageButton) v.findViewById(R.id.my_vid_edit);
            mMyVideoEditButton.setOnClickListener(this);
            v.findViewById(R.id.my_vid_share).setOnClickListener(this);
            v.findViewById(R.id.my_vid_delete).setOnClickListener(this);
            mDurationGradient = (RelativeLayout) v.findViewById(R.id.duration_gradient);
            mOptionGradient = (LinearLayout) v.findViewById(R.id.option_gradient);
            // The gradient backgrounds are replaced only when isLanguageFirst() is true; otherwise
            // the layout's own backgrounds stay.
            if (GlitchStarUtils.isLanguageFirst()) {
                mDurationGradient.setBackground(GlitchStarUtils.getDrawableCompat(getContext(),R.drawable.gradient_my_videos, getResources()));
                mOptionGradient.setBackground(GlitchStarUtils.getDrawableCompat(getContext(),R.drawable.gradient_my_videos2, getResources()));
            }
        }


        @Override
        public void onClick(View v) {
            // Ignores every button while a row-opened preview is showing, until
            // handlePreviewClose() clears the flag.
            if (mIsPlayerOpen) return;
            int position = getAdapterPosition();
            // NO_POSITION occurs when the holder's item was removed or a layout is pending, so
            // indexing mVideos would be invalid.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            switch (v.getId()) {
                case R.id.my_videos_click_layout:
                    // A fresh fragment per open gives it fresh arguments; the path and id are also
                    // copied into the host activity's intent extras under separate keys.
                    mVideoPreviewFragment = new DZVideoPreviewFragment();
                    Bundle bdl = new Bundle();
                    bdl.putString("key_video_id", String.valueOf(mVideos.get(position).getIndex()));
                    bdl.putString("key_video_path", mVideos.get(position).getName());
                    getActivity().getIntent().putExtras(bdl);
                    Bundle b = new Bundle();
                    b.putString("media_path", mVideos.get(position).getName());
                    b.putString("media_id", String.valueOf(mVideos.get(position).getIndex()));
                    try {
                        b.putString("media_duration", mVideos.get(position).getDurationText());
                    } catch (NullPointerException e) {
                    }
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    // The four animations are enter, exit, pop-enter and pop-exit, so the preview
                    // slides up on open and down when popped from the back stack.
                    ft.setCustomAnimations(R.anim.slide_bottom_to_top, R.anim.slide_top_to_bottom, R.anim.slide_bottom_to_top, R.anim.slide_top_to_bottom);
                    mVideoPreviewFragment.setArguments(b);
                    ft.add(R.id.my_videos_main_container, mVideoPreviewFragment).addToBackStack(null).commit();
                    mIsPlayerOpen = true;
                    break;
                case R.id.my_vid_edit:
                    //Starting Local Edit Screen
                    editVideo(mVideos.get(position).getName());

                    final int durationInStop = (int) EffectsPlayer.getVideoDuration(mVideos.get(position).getName()) / 1000000;

                    final ArrayList<Integer> durationInStopsArray = new ArrayList<>();

                    durationInStopsArray.add(durationInStop);

                    final ArrayList<String> screens = new ArrayList<>();
                    screens.add("My Videos");

                    final ArrayList<String> screenNames = new ArrayList<>();
                    screenNames.add("My Studio");

                    final ArrayList<String> sections = new ArrayList<>();
                    sections.add("My Studio");


                    getActivity();
                    break;

                case R.id.my_vid_share:
                    EffectsPlayer.getVideoDuration(mVideos.get(position).getName());


                    getActivity();
                    // The share dialog receives the item's file path.
                    GlitchStarUtils.showShareDialog(getActivity(), mVideos.get(position).getName());
                    break;

                case R.id.my_vid_delete:
                    DialogUtils.showConfirmDialog(getContext(), R.string.delete_confirm_text, R.string.yes, R.string.no, new DialogUtils.PositiveClickListener() {
                        @Override
                        public void onPositiveClicked() {
                            // Position is read again at confirmation time, because the list may
                            // have changed while the dialog was open.
                            int position = getAdapterPosition();
                            if (position == RecyclerView.NO_POSITION) {
                                return;
                            }
                            Uri uri = null;
                            getActivity();
                            // Selected items are removed through an image Uri; others through
                            // their video id appended to the external video content Uri.
                            if (mVideos.get(position).isSelected()) {
                                //generate Uri for Photos
                                uri = GlitchStarUtils.getImageUri(mVideos.get(position).getName(), getContext());
                            } else {
                                //generate Uri for Video
                                int videoId = GlitchStarUtils.getVideoId(mVideos.get(position).getName(), getContext());
                                uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId);
                            }
                            // A null Uri skips the delete, but update() still runs, pruning
                            // entries whose files are gone and rebinding all rows.
                            if (uri != null) {
                                getContext().getContentResolver().delete(uri, null, null);
                            }
                            update();
                        }
                    });

                    break;
                default:
                    break;
            }
        }
    }

    public void setValidationCallback(AAMyVideosActivity.DZMyVideosValidationCallback validationCallback) {
        mValidationCallback = validationCallback;
    }

    /**
     * When closePreview(true) requested it, the flag is reset, the default flavour is made active
     * and the edit activity is started with action ACTION_MY_STUDIO_EDIT and request code 15 plus
     * a fade transition; failures are only printed. Otherwise the list is refreshed.
     */
    @Override
    public void onPreviewClosed() {
        if (mOpenPlayer) {
            mOpenPlayer = false;
            try {
                AADazzleApplication.setmActiveFlavourInfo(GlitchStarUtils.getDefaultFlavour());
                Intent intent = new Intent(getActivity().getApplicationContext(), AAEditActivity.class);
                intent.setAction("ACTION_MY_STUDIO_EDIT");
                startActivityForResult(intent, 15);
                getActivity().overridePendingTransition(R.anim.fade_in_200, R.anim.fade_out_200);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            update();
        }
    }

    /**
     * Before the adapter exists nothing happens; afterwards the list is pruned and rebound, then
     * the placeholder shows only when no items remain.
     */
    public void update() {
        if (mAdapter != null) {
            mAdapter.update();

            if (mAdapter.getItemCount() == 0) {
                mNoVideosPlaceholderLayout.setVisibility(View.VISIBLE);
            } else {
                mNoVideosPlaceholderLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes entries whose file path does not exist. Stepping i back after a removal rechecks the
     * shifted item: for A,B,C with B missing, B is removed at i=1, C moves to 1, i becomes 0 and
     * then 1, so C is checked.
     */
    private void updateMovieList() {
        for (int i = 0; i < mMyvideoInfo.size(); i++) {
            MediaItem mediaItem = mMyvideoInfo.get(i);
            String filePath = mediaItem.getName();
            File file = new File(filePath);
            if (!file.exists()) {
                mMyvideoInfo.remove(i);
                // recheck the item that moved into this slot
                i--;
            }

        }
    }

    /**
     * Runs the close logic first, then lets the preview finish its exit, and only then re-enables
     * row clicks.
     */
    public void handlePreviewClose() {
        onPreviewClosed();
        mVideoPreviewFragment.handleExit();
        mIsPlayerOpen = false;
    }

    /**
     * Asks only the current instance, which is replaced each time a preview opens.
     */
    public boolean isPreviewOpen() {
        return mVideoPreviewFragment.isAdded();
    }

    /**
     * The flag is stored before exit() so that any later onPreviewClosed() sees whether to launch
     * the edit screen.
     */
    public void closePreview(boolean gotoEffects) {
        mOpenPlayer = gotoEffects;
        mVideoPreviewFragment.exit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void resetPosition() {
        // mRecyclerView is null until onCreateView() runs, so this is a no-op before then.
        if (mRecyclerView != null)
            mRecyclerView.scrollToPosition(0);
    }

    /**
     * Only the current instance receives the callback; instances created later by openVideo() or a
     * row tap do not get it from here.
     */
    public void updatePreviewCallback() {
        mVideoPreviewFragment.setPreviewCallback(this);
    }
}
