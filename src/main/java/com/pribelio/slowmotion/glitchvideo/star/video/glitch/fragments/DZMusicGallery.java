/*
 * Hosts one DZMusicListFragment as a child and passes events between that list and the hosting
 * activity, while showing or hiding the "no music" and "no search results" placeholders. onAttach
 * sets the host context as the player callback, and also as the selection callback when the host
 * is an AAMusicSelectionActivity. onCreateView inflates the layout, builds the filter listener,
 * passes the isSlideshow argument to the child and commits it through openListFragment. Most list
 * calls go through mMusicList, which stays null until openListFragment assigns it. The
 * mSearchOpened flag decides whether an empty filter result shows the search placeholder.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.transition.Slide;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAMusicSelectionActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.BaseMusicAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ExportSettings;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.store.PurchaseDialogController;

import java.util.HashMap;

public class DZMusicGallery extends Fragment implements BaseMusicAdapter.MusicPlayerCallback,
        DZMusicListFragment.DZMusicListCallback {

    private static final boolean VERBOSE = false;
    private static final String TAG = "DZMusicGallery";
    private DZMusicListFragment mListFragment;
    private FrameLayout mMusicListContainer;
    private TextView mFirstText, mSecondText;
    private View mNoMusicPlaceholder, mSearchMusicPlaceholder;
    private MusicSelectionCallback mMusicSelectionCallback;
    private BaseMusicAdapter.MusicPlayerCallback mSelectionCallback;
    /**
     * Source selector: 1 picks the viztunes adapter in updateMusicSource and makes
     * isViztunesSelected true; any other value picks the library adapter.
     */
    private int mMusicSourceType = 1;
    private DZMusicAbstractList mMusicList;
    private TextView mGoBackToThemeMusic;
    /**
     * Read only on pre-Lollipop devices, where it skips the custom animation on the first commit
     * of the list.
     */
    private boolean mFirstTimeAnimation;
    private boolean mSearchOpened = false;
    private boolean isSlideshow=false;
    /**
     * Slide transition length in milliseconds; overlap is false, so the child's enter and return
     * transitions are set not to overlap.
     */
    int duration = 300;
    boolean overlap = false;

    private Filter.FilterListener mFilterListener;

    /**
     * The child list is created here, before any view exists, so onAttach can hand it callbacks
     * before onCreateView commits it.
     */
    public DZMusicGallery() {
        mListFragment = new DZMusicListFragment();
        mMusicList = null;
        mFirstTimeAnimation = true;
    }

    @Override
    public boolean onAudioSelected(ExportSettings track) {
        // The player callback decides the outcome: if it rejects the track, the selection callback
        // gets STATUS_ERROR and false is returned; otherwise it gets STATUS_SELECTED.
        // mSelectionCallback is dereferenced without a check, so this only works between onAttach
        // and onDestroy.
        if (!mSelectionCallback.onAudioSelected(track)) {
            if (mMusicSelectionCallback != null) {
                mMusicSelectionCallback.onSelectingMusic(MusicSelectionCallback.STATUS_ERROR);
            }
            return false;
        }
        if (mMusicSelectionCallback != null) {
            mMusicSelectionCallback.onSelectingMusic(MusicSelectionCallback.STATUS_SELECTED);
        }
        return true;
    }

    @Override
    public void onAudioDeselected() {
        mSelectionCallback.onAudioDeselected();
        if (mMusicSelectionCallback != null) {
            mMusicSelectionCallback.onSelectingMusic(MusicSelectionCallback.STATUS_DESELECTED);
        }
    }

    @Override
    public boolean isPlaying() {
        // Playback state comes from the selection callback, not the player callback, so this is
        // false when the host is not an AAMusicSelectionActivity.
        return mMusicSelectionCallback != null && mMusicSelectionCallback.isPlaying();
    }

    @Override
    public void pausePlayer() {
        mSelectionCallback.pausePlayer();
    }

    public void setStoreMenuHandler(PurchaseDialogController storeMenuHandler) {
    }

    @Override
    public String getActivePath() {
        return mSelectionCallback.getActivePath();
    }

    @Override
    public void updateMusicControls() {
        mSelectionCallback.updateMusicControls();
    }

    @Override
    public void onNoMusicAvailable() {
        // Called by the child list when it has nothing to show. The go-back button below calls the
        // host's onNoMusicAvailable instead of this one.
        mNoMusicPlaceholder.setVisibility(View.VISIBLE);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The selection callback is taken from the context only when it is an
        // AAMusicSelectionActivity. The player-callback cast further down has no such check, so
        // any host must implement BaseMusicAdapter.MusicPlayerCallback or attaching throws
        // ClassCastException.
        if (context instanceof AAMusicSelectionActivity) {
            mMusicSelectionCallback = (MusicSelectionCallback) context;
            mListFragment.setMusicSelectionCallback(mMusicSelectionCallback);
        }
        mListFragment.setGenreCallback(this);
        mSelectionCallback = (BaseMusicAdapter.MusicPlayerCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dz_phone_music_fragment, container, false);
        mMusicListContainer = (FrameLayout) contentView.findViewById(R.id.music_list_container);
        mNoMusicPlaceholder = contentView.findViewById(R.id.music_placeholder);
        mFirstText = (TextView) contentView.findViewById(R.id.no_music_text);
        mSecondText = (TextView) contentView.findViewById(R.id.go_back_text);
        // Any failure while loading the typeface is ignored, so the view still builds with the
        // default fonts.
        try {
            mSecondText.setTypeface(AADazzleApplication.getLibraryTypeface());
            mFirstText.setTypeface(AADazzleApplication.getLibraryTypeface());
        } catch (Exception ignored) {

        }
        mGoBackToThemeMusic = (TextView) contentView.findViewById(R.id.goToThemeMusic);
        mGoBackToThemeMusic.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSelectionCallback.onNoMusicAvailable();

                    }
                });
        mSearchMusicPlaceholder = contentView.findViewById(R.id.search_music_placeholder);

        mFilterListener = new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                // An empty result shows the search placeholder only while search is open; with
                // search closed both placeholders keep their state. Any result count above zero
                // hides both.
                if (count == 0) {
                    if (mSearchOpened) {
                        mNoMusicPlaceholder.setVisibility(View.GONE);
                        mSearchMusicPlaceholder.setVisibility(View.VISIBLE);
                    }
                } else {
                    mNoMusicPlaceholder.setVisibility(View.GONE);
                    mSearchMusicPlaceholder.setVisibility(View.GONE);
                }
            }
        };

        // Needs non-null arguments. A missing key gives false, which means the non-slideshow
        // layout with margins.
        isSlideshow=getArguments().getBoolean("isSlideshow");

        // A fresh Bundle carries the same flag down to the child list.
        Bundle args = new Bundle();
        args.putBoolean("isSlideshow",isSlideshow);
        mListFragment.setArguments(args);

        // This must run after isSlideshow is read, because the margins depend on it.
        setMusicContainerLayout();

        openListFragment();
        return contentView;
    }

    private void setMusicContainerLayout() {
        // In slideshow mode all four margins stay 0. Otherwise they come from dimension resources,
        // and the int cast truncates the pixel values.
        int topMargin =0,leftMargin=0,bottomMargin=0,rightMargin=0;
        if(!isSlideshow){
            leftMargin = (int) getResources().getDimension(R.dimen.music_controller_frag_margin_start);
            topMargin = (int) getResources().getDimension(R.dimen.music_controller_frag_margin_top);
            rightMargin = (int) getResources().getDimension(R.dimen.music_controller_frag_margin_end);
            bottomMargin = (int) getResources().getDimension(R.dimen.music_controller_frag_margin_bottom);
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mMusicListContainer.getLayoutParams();
        layoutParams.setMarginStart(leftMargin);
        layoutParams.topMargin=topMargin;
        layoutParams.setMarginEnd(rightMargin);
        layoutParams.bottomMargin=bottomMargin;
        layoutParams.gravity = Gravity.TOP;
        mMusicListContainer.setLayoutParams(layoutParams);
    }

    public void openListFragment() {
        final FragmentManager supportFragmentManager = this.getChildFragmentManager();
        final FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        // On Lollipop and later the child gets left-side Slide enter and exit transitions each
        // time. On older versions the first call commits with no animation and clears
        // mFirstTimeAnimation, so the second and later calls use the left enter and exit
        // animations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slideFromLeft = new Slide(Gravity.LEFT);
            slideFromLeft.setDuration(duration);
            mListFragment.setEnterTransition(slideFromLeft);
            Slide slide = new Slide(Gravity.LEFT);
            slide.setDuration(duration);
            mListFragment.setExitTransition(slide);
            mListFragment.setAllowEnterTransitionOverlap(overlap);
            mListFragment.setAllowReturnTransitionOverlap(overlap);
        } else {
            if (!mFirstTimeAnimation)
                fragmentTransaction.setCustomAnimations(R.anim.fragment_left_enter, R.anim.fragment_left_exit);
            mFirstTimeAnimation = false;
        }

        // The callbacks are set before the replace so the child has them once the transaction
        // runs. commit() is asynchronous, so the child's view may not exist yet when
        // onListUpdated(false, null) is sent below.
        mListFragment.setAudioSelectionCallback(this);
        mListFragment.setFilterListener(mFilterListener);
        fragmentTransaction.replace(R.id.music_fragment_holder, mListFragment).commit();
        mMusicList = mListFragment;
        if (mMusicSelectionCallback != null)
            mMusicSelectionCallback.onListUpdated(false, null);
    }

    public void updatePurchaseUI() {
        // mMusicList is used without a null check, so openListFragment must have run first.
        mMusicList.update();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void openGenreFragmentWithDeselect(String genre) {
        // The player deselects directly, and setNoMusic(false) then clears the list's active track
        // and reports STATUS_DESELECTED without scrolling. After that, opening the genre is left
        // to the selection callback, if there is one.
        mSelectionCallback.onAudioDeselected();
        setNoMusic(false);
        openGenreFragment(genre);
    }

    private void openGenreFragment(String genre) {
        if (mMusicSelectionCallback != null)
            mMusicSelectionCallback.openGenreFragment(genre);
    }

    public boolean isShowingGenreList() {
        // Checks only the runtime type of the list currently held in mMusicList.
        return mMusicList instanceof DZMusicViztunesGenreFragment;
    }

    @Override
    public void openGenreList(String genre) {
        openGenreFragmentWithDeselect(genre);
    }

    @Override
    public boolean isViztunesSelected() {
        return mMusicSourceType == 1;
    }

    public void updateAdapters() {
        // After the adapters refresh, hasMusic also switches the no-music placeholder and the
        // list's visibility, and the search placeholder is hidden in both branches.
        mListFragment.updateAdapters();
        if (!hasMusic()) {
            mNoMusicPlaceholder.setVisibility(View.VISIBLE);
            mSearchMusicPlaceholder.setVisibility(View.GONE);
        } else {
            mNoMusicPlaceholder.setVisibility(View.GONE);
            mSearchMusicPlaceholder.setVisibility(View.GONE);
        }
    }

    public boolean hasMusic() {
        // Not a pure query: it also shows or hides the no-music placeholder and the list through
        // hideNoMusicPlaceHolder.
        boolean hasMusic = mListFragment.hasMusic();
        hideNoMusicPlaceHolder(hasMusic);
        return hasMusic;
    }

    void hideNoMusicPlaceHolder(boolean hide) {
        // Exceptions are ignored, so a call made before onCreateView has set mNoMusicPlaceholder
        // does nothing instead of failing.
        try {
            if (hide) {
                mNoMusicPlaceholder.setVisibility(View.GONE);
                mListFragment.showMusicList();
            } else {
                mNoMusicPlaceholder.setVisibility(View.VISIBLE);
                mListFragment.hideMusicList();
            }

        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy. After this, any method that forwards to
        // mSelectionCallback throws NullPointerException.
        mSelectionCallback = null;
        super.onDestroy();
    }

    public void updateMusicSource(int musicSourceType) {
        // The type is stored before the isAdded check, so getMusicSourceType and
        // isViztunesSelected reflect it even while detached. The adapter is only swapped when the
        // fragment is added.
        mMusicSourceType = musicSourceType;
        if (!isAdded()) {
            return;
        }
        if (mMusicSourceType == 1) {
            mListFragment.setViztuneAdapter();
        } else {
            mListFragment.setLibraryAdapter();
        }
        HashMap<String, Object> activeFlavourInfo = AADazzleApplication.getmActiveFlavourInfo();
        // The instanceof check keeps a String or null value from causing a ClassCastException.
        // Only an Integer equal to -1 leads to setNoMusic(true), which clears the active track,
        // reports deselection and scrolls to position 0.
        if ((activeFlavourInfo.get("FLAVOUR_AUDIO_PATH") instanceof Integer) && ((int) activeFlavourInfo.get("FLAVOUR_AUDIO_PATH")) == -1)
            setNoMusic(true);
        // The list scrolls and refreshes after the adapter swap, so it works on the new source's
        // tracks.
        mMusicList.scrollToActivePosition();
        mMusicList.updateActiveMusic();
        if (!hasMusic()) {
            mNoMusicPlaceholder.setVisibility(View.VISIBLE);
            mSearchMusicPlaceholder.setVisibility(View.GONE);
        } else {
            mNoMusicPlaceholder.setVisibility(View.GONE);
            mSearchMusicPlaceholder.setVisibility(View.GONE);
        }

    }

    public int getMusicSourceType() {
        return mMusicSourceType;
    }

    public void searchOpened() {
        // The flag is set before the search starts, so filter results that arrive during the
        // search can show the search placeholder.
        mSearchOpened = true;
        mListFragment.startSearch();
    }

    public void searchClosed() {
        // Clearing the flag means later empty filter results no longer show the search
        // placeholder, and both placeholders are hidden here.
        mSearchOpened = false;
        mListFragment.endSearch();
        mNoMusicPlaceholder.setVisibility(View.GONE);
        mSearchMusicPlaceholder.setVisibility(View.GONE);
    }

    public void clearSearch() {
        // Only hides the placeholders; the search flag and the list's filter are left as they are.
        mNoMusicPlaceholder.setVisibility(View.GONE);
        mSearchMusicPlaceholder.setVisibility(View.GONE);

    }

    public void applyFilter(String query) {
        mListFragment.applyFilter(query);
    }

    public void setNextTrackAsActive() {
        mMusicList.setNextTrackAsActive();
    }

    public void setPreviousTrackAsActive() {
        mMusicList.setPreviousTrackAsActive();
    }

    private void scrollList(int position) {
        mMusicList.scrollList(position);
    }

    private void directScrollToPos(int position) {
        // Shifts by one before scrolling: position 4 scrolls the list to 5.
        mMusicList.scrollList(position + 1);
    }

    public void setNoMusic(boolean pos) {
        // The active track is disabled in the list first, then onAudioDeselected informs both the
        // player and the selection callback. pos true also scrolls to the top.
        mMusicList.disableActiveTrack();
        onAudioDeselected();
        if (pos) {
            scrollList(0);
        }
    }

    public void disableActiveTrack() {
        // The guarded delegates below do nothing, or return null or false, until openListFragment
        // has assigned mMusicList.
        if (mMusicList != null)
            mMusicList.disableActiveTrack();
    }

    public void onTogglePlayPause(boolean play) {
        if (mMusicList != null) {
            mMusicList.onTogglePlayPause(play);
        }
    }

    public String getActiveTrackPath() {
        if (mMusicList == null) {
            return null;
        }
        return mMusicList.getActiveTrackPath();
    }

    public void requestLayout() {
        if (mMusicList != null)
            mMusicList.requestLayout();
    }

    public ExportSettings getActiveTrack() {
        if (mMusicList == null) {
            return null;
        }
        return mMusicList.getActiveTrack();
    }

    public boolean hasNextTrack() {
        if (mMusicList == null) {
            return false;
        }
        return mMusicList.hasNextTrack();
    }

    public boolean hasPreviousTrack() {
        if (mMusicList == null) {
            return false;
        }
        return mMusicList.hasPreviousTrack();
    }

    public void stopMediaPlayer() {
        // mListFragment is set in the constructor and never reassigned here, so this reaches the
        // child's player from the constructor onward.
        if (mListFragment != null)
            mListFragment.stopMediaPlayer();
    }

    /**
     * Implemented by the host activity when it is an AAMusicSelectionActivity, as cast in
     * onAttach. onSelectingMusic receives STATUS_SELECTED (0), STATUS_DESELECTED (1) or
     * STATUS_ERROR (-1).
     */
    public interface MusicSelectionCallback {

        public static int STATUS_SELECTED = 0;
        public static int STATUS_DESELECTED = 1;
        public static int STATUS_ERROR = -1;

        void onSelectingMusic(int status);

        void onGalleryCreated();

        /**
         * Sent with false and null each time openListFragment commits the list.
         */
        void onListUpdated(boolean isItemRemoved, String itemId);

        boolean isPlaying();

        void openGenreFragment(String genre);

        void showController(boolean playPause);

    }
}
