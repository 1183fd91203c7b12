/*
 * Shows a vertical list of music tracks from one of two sources: bundled asset tracks through
 * MusicListAdapter, or the device library through MusicAdapter (MusicAdapter2 in slideshow mode).
 * updateAdapters asks the host's DZMusicListCallback which source is active, creates that adapter
 * once, and starts a loader that adds tracks one by one; on completion a no-music item is ensured,
 * the selection is restored and the gallery callback is told. mAbstractAdapter holds whichever
 * adapter is attached, and most navigation, search and selection calls go to it, while player
 * calls are forwarded to mAudioSelectionCallback. A two-step onboarding coach mark first
 * highlights the third row, then, a few seconds after a track is picked, the done action.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.BaseMusicAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.MusicAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.MusicAdapter2;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.MusicListAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkOverlay;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkPreferences;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkSkipListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.Keys;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.MusicSelectedListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.display.OrientationUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.loaders.AssetMusicLoader;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.loaders.LocalMusicLoader;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ExportSettings;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.PermissionUtils;

import java.util.ArrayList;

public class DZMusicListFragment extends Fragment implements BaseMusicAdapter.MusicPlayerCallback, CoachMarkSkipListener, DZMusicAbstractList {

    private static final String TAG = "DZMusicListFragment";
    private static final boolean VERBOSE = false;
    private static final String EXIT_POINT = "Music";
    /**
     * Created in onCreateView and cancelled in onDestroyView; it fills the asset-track adapter.
     */
    private AssetMusicLoader mViztuneUpdateTask;
    private BaseMusicAdapter mLibraryAdapter;
    private MusicListAdapter mViztunesAdapter;
    /**
     * The adapter currently set on mMusicList, either mViztunesAdapter or mLibraryAdapter; null
     * until updateActiveAdapter, setViztuneAdapter or setLibraryAdapter first attaches one.
     */
    private BaseMusicAdapter mAbstractAdapter;
    private RecyclerView mMusicList;
    private BaseMusicAdapter.MusicPlayerCallback mAudioSelectionCallback;
    private CoachMarkOverlay coachMarkOverlay;
    private Filter.FilterListener mFilterListener;
    private DZMusicGallery.MusicSelectionCallback mMusicSelectionCallback;
    private FrameLayout mParentLayout;
    private SharedPreferences sharedPreferences;
    private FrameLayout coachMarkOverlayLayout;
    private View imageView;
    /**
     * handler and runnable together hold the pending second coach-mark step scheduled by
     * onAudioSelected; both non-null means that step has not yet been shown or cancelled.
     */
    private Handler handler;
    private Runnable runnable;
    private DZMusicListCallback mListCallback;
    /**
     * Read from the "isSlideshow" argument; it picks MusicAdapter2 over MusicAdapter, enables the
     * asset adapter and skips restoring the active track after loading.
     */
    private boolean isSlideshow = false;

    /**
     * Static, so the listener set through setCoachMarkMusicSelectionCallback is shared by every
     * instance and survives view recreation.
     */
    private static MusicSelectedListener coachMarkMusicSelectionCallback;

    @Override
    public void onNoMusicAvailable() {

    }

    /**
     * Tears down the onboarding overlay: removes it from the layout it was added to, cancels a
     * still-pending second step and clears the overlay so onAudioSelected stops scheduling new
     * steps.
     */
    @Override
    public void skipCoachMarkOverlay() {
        getActivity();
        // mParentLayout is only assigned inside setCoachMark's delayed runnable, when the overlay
        // is actually added.
        mParentLayout.removeView(coachMarkOverlay);
        if(handler != null && runnable != null){
            handler.removeCallbacks(runnable);
            handler = null;
            runnable = null;
        }
        coachMarkOverlay = null;
    }

    /**
     * Implemented by the host: isViztunesSelected picks the asset source over the library, and the
     * callback is handed to the asset adapter through setListener so it can open a genre.
     */
    public interface DZMusicListCallback{
        boolean isViztunesSelected();
        void openGenreList(String genre);

    }

    public void hideMusicList(){
        mMusicList.setVisibility(View.GONE);
    }

    public void showMusicList(){
        mMusicList.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Besides inflating, this decides the onboarding state before any adapter is attached,
        // because updateActiveAdapter reads the same launch preference.
        View view = inflater.inflate(R.layout.fragment_music_list, container, false);
        sharedPreferences = GlitchStarUtils.getPreferences(getActivity().getApplicationContext());
        // While onboarding runs, the activity's overlay container is shown and made clickable so
        // it takes touches; setCoachMark makes it non-clickable once the real overlay is added.
        if(CoachMarkPreferences.shouldShowForLaunch(sharedPreferences)){
            coachMarkOverlayLayout = (FrameLayout)getActivity().findViewById(R.id.coachMArkOverlay);
            coachMarkOverlayLayout.setVisibility(View.VISIBLE);
            coachMarkOverlayLayout.setClickable(true);
        }
        mViztuneUpdateTask = new AssetMusicLoader();
        // getArguments() must be present; a missing "isSlideshow" key yields false, the normal
        // list mode.
        isSlideshow = getArguments().getBoolean("isSlideshow");
        // Views must exist before updateAdapters, which sets adapters on mMusicList.
        setupViews(view);
        // Adapters are filled only when this check passes; otherwise the host has to call
        // updateAdapters later.
        if (PermissionUtils.hasPermissions(getContext(), new String[]{})) {
            updateAdapters();
        }
        return view;
    }

    /**
     * If the second coach-mark step is still waiting on its delay when the fragment pauses, the
     * delayed post is cancelled and the step is shown at once on the done action, so pausing does
     * not lose it.
     */
    @Override
    public void onPause() {
        if(handler != null && runnable != null){
            handler.removeCallbacks(runnable);
            imageView = getActivity().findViewById(R.id.action_done);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(coachMarkMusicSelectionCallback != null){
                        coachMarkMusicSelectionCallback.onMusicSelected();
                    }
                }
            });
            coachMarkOverlay.show(500, imageView, true, getResources().getString(R.string.onboarding_music_select), CoachMarkOverlay.ArrowPosition.BOTTOM_LEFT, 1.5f, CoachMarkOverlay.TextAlignment.SCREEN_RIGHT_ALIGNED);
        }
        super.onPause();

    }

    @Override
    public void setMusicSelectionCallback(DZMusicGallery.MusicSelectionCallback mMusicSelectionCallback) {
        this.mMusicSelectionCallback = mMusicSelectionCallback;
    }

    /**
     * Sets up mMusicList: mirrored per OrientationUtils, no item animations, a vertical linear
     * layout, a fixed bottom gap under each row and a scroll listener that hides the player
     * controller while the list moves.
     */
    private void setupViews(View view) {
        mMusicList = (RecyclerView) view.findViewById(R.id.music_list);
        mMusicList.setRotationY(OrientationUtils.getRotationDegrees());
        mMusicList.setItemAnimator(null);
        mMusicList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            // Read once when the decoration is built; every row then gets this many pixels below
            // it.
            int verticalSpaceHeight = getContext().getResources().getDimensionPixelSize(R.dimen.music_item_padding);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = verticalSpaceHeight;
            }
        };
        mMusicList.addItemDecoration(itemDecoration);
        // In slideshow mode the list's own padding is cleared so rows reach the edges.
        if(isSlideshow) mMusicList.setPadding(0,0,0,0);
        mMusicList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (mMusicSelectionCallback != null) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        mMusicSelectionCallback.showController(true);
                    } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING
                            || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        mMusicSelectionCallback.showController(false);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
    }

    /**
     * Entry point for (re)building the list: the source comes from mListCallback, so
     * setGenreCallback has to run first, and any exception here is swallowed, leaving the list as
     * it was.
     */
    public void updateAdapters() {
        try {
            if (!mListCallback.isViztunesSelected()) {
                // Created only once; later calls just reattach the existing adapter through
                // updateActiveAdapter.
                if (mLibraryAdapter == null) {
                    createLocalMusicAdapter(new LocalMusicLoader.LocalLoadListener() {
                        @Override
                        public void onMusicAdded(ExportSettings music) {
                            mLibraryAdapter.addItem(music);
                        }

                        @Override
                        public void onLoadingComplete(boolean success) {
                            mLibraryAdapter.ensureNoMusicItem();
                            if (!isSlideshow) {
                                updateActiveMusic();
                                scrollToActivePosition();
                            }
                            if (mMusicSelectionCallback != null) {
                                mMusicSelectionCallback.onGalleryCreated();
                            }
                        }
                    });
                }
                updateActiveAdapter();
            } else {
                if (mViztunesAdapter == null) {
                    createVizTuneAdapter(new AssetMusicLoader.AssetLoadListener() {
                        @Override
                        public void onMusicAdded(ExportSettings music) {
                            mViztunesAdapter.addItem(music);
                        }

                        @Override
                        public void onLoadingComplete(boolean success) {
                            mViztunesAdapter.ensureNoMusicItem();
                            updateActiveAdapter();
                            if (!isSlideshow) {
                                updateActiveMusic();
                                scrollToActivePosition();
                            }
                            if (mMusicSelectionCallback != null) {
                                mMusicSelectionCallback.onGalleryCreated();
                            }
                        }
                    });
                    // The asset adapter is enabled only in slideshow mode.
                    mViztunesAdapter.setEnabled(isSlideshow);
                }
                if (mListCallback != null)
                {
                    mViztunesAdapter.setListener(mListCallback);
                    updateActiveAdapter();
                }
            }
        }
        catch (Exception E) {

        }
    }

    /**
     * Builds the asset adapter over an empty list, which the loader then fills through the given
     * listener's onMusicAdded.
     */
    private void createVizTuneAdapter(AssetMusicLoader.AssetLoadListener assetLoadListener) {
        if (mViztunesAdapter == null) {
            ArrayList<ExportSettings> vizTunes = new ArrayList<>();
            mViztunesAdapter = new MusicListAdapter(getContext(), vizTunes, this);
            mViztuneUpdateTask.loadMusic(getContext(), assetLoadListener);
        }
    }

    /**
     * During an onboarding launch the asset adapter is attached whatever the selection and no
     * selection is restored; the coach mark starts only when the asset source is selected.
     * Otherwise the selected source is attached and its selection is restored from the active
     * path.
     */
    private void updateActiveAdapter() {
        if(CoachMarkPreferences.shouldShowForLaunch(sharedPreferences)){
            setViztuneAdapter();
            if(mListCallback.isViztunesSelected())setCoachMark();
        }else {
            if (mListCallback.isViztunesSelected()) {
                setViztuneAdapter();
            } else {
                setLibraryAdapter();
            }
            mAbstractAdapter.updateSelectionFromActivePath();
        }
    }

    /**
     * Attaches the asset adapter, creating it first if needed; unlike updateAdapters, its
     * completion listener does not send a track to the player.
     */
    public void setViztuneAdapter(){
        if(mViztunesAdapter == null)
        {
            createVizTuneAdapter(new AssetMusicLoader.AssetLoadListener() {
                @Override
                public void onMusicAdded(ExportSettings music) {
                    mViztunesAdapter.addItem(music);
                }

                @Override
                public void onLoadingComplete(boolean success) {
                    // Acts on whichever adapter is attached when loading ends, which may no longer
                    // be this one.
                    mAbstractAdapter.updateSelectionFromActivePath();
                    mViztunesAdapter.ensureNoMusicItem();
                    if (mMusicSelectionCallback != null) {
                        mMusicSelectionCallback.onGalleryCreated();
                    }
                }
            });
        }
        mAbstractAdapter = mViztunesAdapter;
        mMusicList.setAdapter(mAbstractAdapter);
    }

    /**
     * Library counterpart of setViztuneAdapter, with the same lazy creation and completion steps.
     */
    public void setLibraryAdapter(){
        if (mLibraryAdapter == null) {
            createLocalMusicAdapter(new LocalMusicLoader.LocalLoadListener() {
                @Override
                public void onMusicAdded(ExportSettings music) {
                    mLibraryAdapter.addItem(music);
                }

                @Override
                public void onLoadingComplete(boolean success) {
                    mLibraryAdapter.ensureNoMusicItem();
                    mAbstractAdapter.updateSelectionFromActivePath();
                    if (mMusicSelectionCallback != null) {
                        mMusicSelectionCallback.onGalleryCreated();
                    }
                }
            });
        }
        mAbstractAdapter = mLibraryAdapter;
        mMusicList.setAdapter(mAbstractAdapter);
    }

    private void createLocalMusicAdapter(LocalMusicLoader.LocalLoadListener musicLoadListener) {
        if (mLibraryAdapter == null) {
            // Slideshow mode uses MusicAdapter2 and the normal editor MusicAdapter; both start
            // empty and the loader fills them.
            mLibraryAdapter = !isSlideshow
                    ? new MusicAdapter(getContext(), new ArrayList<ExportSettings>(), this)
                    : new MusicAdapter2(getContext(), new ArrayList<ExportSettings>(), this);
            LocalMusicLoader localMusicLoader = new LocalMusicLoader();
            localMusicLoader.loadMusic(getContext(), musicLoadListener);
        }
    }

    /**
     * Loads the attached adapter's selected item into the player and pauses at once, so it is
     * ready without starting to play; a missing adapter or callback raises NullPointerException,
     * which is only logged.
     */
    @Override
    public void updateActiveMusic() {
        try {
            ExportSettings activeTrack = mAbstractAdapter.getItemAtSelectedPosition();
            if (activeTrack != null) {
                Log.i(TAG, "updateActiveMusic: " + activeTrack.getTitle() + "@" + activeTrack.getPath());
                mAudioSelectionCallback.onAudioSelected(activeTrack);
                mAudioSelectionCallback.pausePlayer();
            }
        } catch (NullPointerException error){
            error.printStackTrace();
            // Skipping for this time
        }
    }

    @Override
    public void onDestroyView() {
        mViztuneUpdateTask.cancel(true);
        super.onDestroyView();
    }

    public boolean hasMusic() {
        return mAbstractAdapter != null && mAbstractAdapter.hasMusic();
    }

    /**
     * Jumps without animation to the selected row; position 0 is already at the top and negative
     * values are ignored.
     */
    @Override
    public void scrollToActivePosition() {
        try {
            int activePosition = mAbstractAdapter.getSelectedPosition();
            if (activePosition > 0) {
                mMusicList.scrollToPosition(activePosition);
            }
        }catch (NullPointerException ex){
            ex.printStackTrace();
            // Skipping this time
        }
    }

    /**
     * Search sets the placeholder aside: startSearch removes the no-music item so the filter sees
     * only tracks, and endSearch puts it back.
     */
    public void endSearch() {
        mAbstractAdapter.addNoMusicItem();
    }

    /**
     * Filtering runs through the attached adapter's Filter, and the result is reported to the
     * listener from setFilterListener.
     */
    public void applyFilter(String searchText) {
        mAbstractAdapter.getFilter().filter(searchText, mFilterListener);
    }

    public void setFilterListener(Filter.FilterListener listener) {
        mFilterListener = listener;
    }

    public void startSearch() {
        mAbstractAdapter.removeNoMusicItem();
    }

    /**
     * The adapter moves its selection first, then the list animates to the index it now reports;
     * setPreviousTrackAsActive works the same way backwards.
     */
    @Override
    public void setNextTrackAsActive() {
        mAbstractAdapter.selectNext();
        scrollList(mAbstractAdapter.getSelectedIndex());
    }

    @Override
    public void setPreviousTrackAsActive() {
        mAbstractAdapter.selectPrevious();
        scrollList(mAbstractAdapter.getSelectedIndex());
    }

    /**
     * An IllegalArgumentException from the scroll, for example for a position the list does not
     * have, is logged and skipped.
     */
    @Override
    public void scrollList(int position) {
        if (mMusicList != null) {
            try {
                mMusicList.smoothScrollToPosition(position);
            }catch (IllegalArgumentException ex) {
                ex.printStackTrace();
                // Skipping this time
            }
        }
    }

    @Override
    public void disableActiveTrack() {
        if (mAbstractAdapter != null) {
            mAbstractAdapter.clearSelection();
        }
    }


    /**
     * The refresh is posted to the list's message queue, so it runs on the UI thread after the
     * current pass; the adapter redraws the selected row from its own state, and any exception
     * there is ignored.
     */
    @Override
    public void onTogglePlayPause(boolean isPlaying) {
        mMusicList.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mAbstractAdapter.notifySelectedChanged();
                } catch (Exception e){
                }
            }
        });
    }

    @Override
    public String getActiveTrackPath() {
        return mAbstractAdapter.getSelectedPath();
    }

    @Override
    public ExportSettings getActiveTrack() {
        return mAbstractAdapter.getSelectedItem();
    }

    @Override
    public boolean hasNextTrack() {
        return mAbstractAdapter.hasNextItem();
    }

    @Override
    public boolean hasPreviousTrack() {
        return mAbstractAdapter.hasPreviousItem();
    }

    @Override
    public void update() {
        mAbstractAdapter.notifyDataSetChanged();
    }

    /**
     * Forces a relayout of the list and a full rebind of the attached adapter's rows.
     */
    @Override
    public void requestLayout() {
        mMusicList.requestLayout();
        mAbstractAdapter.notifyDataSetChanged();
    }

    @Override
    public void setAudioSelectionCallback(BaseMusicAdapter.MusicPlayerCallback audioSelectionCallback) {
        mAudioSelectionCallback = audioSelectionCallback;
    }

    /**
     * Forwards the pick to the host player and returns its result unchanged. While the first coach
     * mark is up, the second step is scheduled 3500 ms later: it anchors the overlay to the done
     * action and routes clicks there to the static coach-mark listener.
     */
    @Override
    public boolean onAudioSelected(ExportSettings track) {
        Log.d(TAG, "DZMusicListFragment :  onAudioSelected: ");
        boolean returnflag =  mAudioSelectionCallback.onAudioSelected(track);
        if(coachMarkOverlay != null){
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    try{
                        imageView = getActivity().findViewById(R.id.action_done);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(coachMarkMusicSelectionCallback != null){
                                    coachMarkMusicSelectionCallback.onMusicSelected();
                                }
                            }
                        });
                        coachMarkOverlay.show(500, imageView, true, getResources().getString(R.string.onboarding_music_select), CoachMarkOverlay.ArrowPosition.BOTTOM_LEFT, 1.5f, CoachMarkOverlay.TextAlignment.SCREEN_RIGHT_ALIGNED,true);
                        // Only handler is cleared after showing; the overlay itself is cleared in
                        // skipCoachMarkOverlay.
                        handler = null;
                    }catch (Exception e){
                    }
                }
            };
            handler.postDelayed(runnable, 3500);
        }
        return returnflag;
    }

    @Override
    public void onAudioDeselected() {
        mAudioSelectionCallback.onAudioDeselected();
    }


    @Override
    public boolean isPlaying() {
        return mAudioSelectionCallback.isPlaying();
    }

    @Override
    public void pausePlayer() {
        mAudioSelectionCallback.pausePlayer();
    }

    @Override
    public String getActivePath() {
        // Without a host callback an empty path is returned instead of null.
        return mAudioSelectionCallback != null ? mAudioSelectionCallback.getActivePath() : "";
    }


    @Override
    public void updateMusicControls() {
        mAudioSelectionCallback.updateMusicControls();
    }

    /**
     * Stores the host callback that updateAdapters and updateActiveAdapter read; if the asset
     * adapter already exists, it is reattached and given the callback at once.
     */
    public void setGenreCallback(DZMusicListCallback musicListCallback) {
        mListCallback = musicListCallback;
        if(mViztunesAdapter != null){
            this.updateActiveAdapter();
            mViztunesAdapter.setListener(mListCallback);
        }
    }

    /**
     * Runs only until the onboarding-done preference is true. The 700 ms delay gives the list time
     * to lay out rows, since the overlay is anchored to layout position 2, the third row; if that
     * row is not bound yet the lookup is null, the exception is swallowed and no overlay appears.
     */
    public void setCoachMark() {
        if (!GlitchStarUtils.getPreferences(getActivity().getApplicationContext())
                .getBoolean(Keys.coachMarkOverlayIdentifier, false)) {
            mMusicList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Repeated calls do nothing once an overlay exists, so only one overlay is
                        // ever added.
                        if (coachMarkOverlay != null) {
                            return;
                        }
                        coachMarkOverlay = new CoachMarkOverlay(
                                getContext(),
                                mMusicList.findViewHolderForLayoutPosition(2).itemView,
                                false,
                                getString(R.string.onboarding_music_audio_select),
                                CoachMarkOverlay.TextPosition.BOTTOM,
                                1.0f,
                                CoachMarkOverlay.ArrowPosition.BOTTOM_TEXT_LEFT
                        );
                        coachMarkOverlay.setSkipListener(DZMusicListFragment.this);
                        setCoachMarkClickListener();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            coachMarkOverlay.setElevation(30);
                        }
                        mParentLayout = (FrameLayout) getActivity().findViewById(R.id.baselayout);
                        mParentLayout.addView(coachMarkOverlay);
                        // With the real overlay in place, the container stops intercepting clicks.
                        coachMarkOverlayLayout.setClickable(false);
                    }catch (Exception e){}
                }
            }, 700);
        }
    }

    /**
     * For the asset adapter, a tap anywhere on the highlighted third row triggers its card view's
     * click, so selecting through the overlay works like tapping the card itself.
     */
    private void setCoachMarkClickListener(){
        if(mAbstractAdapter instanceof MusicListAdapter){
            final MusicListAdapter.SongViewHolder holder = (MusicListAdapter.SongViewHolder) mMusicList.findViewHolderForLayoutPosition(2);
            Log.i(TAG, "Listener: " + holder);
            Log.i(TAG, "Listener: " + holder.title.getText());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i(TAG, "onClick: " + holder);
                    holder.cardView.callOnClick();
                }
            });
        }else{
            Log.i(TAG, "setCoachMarkClickListener: Warning!");
        }
    }

    /**
     * Static: the listener applies to every instance and is only notified from the done action
     * during onboarding.
     */
    public static void setCoachMarkMusicSelectionCallback(MusicSelectedListener musicSelectionCallback){
        coachMarkMusicSelectionCallback = musicSelectionCallback;
    }

    public void stopMediaPlayer(){
        // Only the slideshow's MusicAdapter2 plays previews itself; outside the slideshow the
        // host's player plays the track.
        if(mLibraryAdapter instanceof MusicAdapter2){
            ((MusicAdapter2)mLibraryAdapter).stopPlayback();
        }
    }

}
