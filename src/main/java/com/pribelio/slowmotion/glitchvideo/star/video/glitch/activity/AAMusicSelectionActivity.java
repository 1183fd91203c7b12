/*
 * The screen's chosen track, its path and its start point live in fields that the lists, the
 * controller fragment and the search bar update through the callback interfaces the class
 * implements. Done turns these fields into the result intent. The gallery and the controller are
 * added once in onCreate. A genre list is added on top when the gallery asks for one, and it is
 * removed on back, on a tab change, or before another genre list opens. Next, previous, play/pause
 * and no-music go to the open genre list when there is one, and to the gallery otherwise.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.BaseMusicAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZMusicAbstractList;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZMusicControllerFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZMusicGallery;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZMusicViztunesGenreFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ExportSettings;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.search.FloatingSearchView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.search.MediaControlListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.store.PurchaseDialogController;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.HashMap;

/**
 * Music for a recording or an edit: the record screen and AAEditActivity start it with request
 * 12. It lists Viztunes (with their genre lists) and the device's music in DZMusicGallery, plays
 * the picked track in DZMusicControllerFragment, where the user also sets the point the track
 * starts from, and filters the lists by search.
 * <p>
 * Done returns FLAVOUR_AUDIO_PATH (null for no music), track_start_position (ms), the SEEK_VALUE
 * volume it was given, the track title (under GlitchStarUtils.emptyString) and music_old, true
 * when the user changed nothing. Back returns no data. While a genre list's picked track is paid
 * and not owned, the screen asks for the music pack in place of offering Done.
 */
public class AAMusicSelectionActivity extends AppCompatActivity implements BaseMusicAdapter.MusicPlayerCallback,
        DZMusicGallery.MusicSelectionCallback, DZMusicControllerFragment.IMusicControlCallback, MediaControlListener,
        PurchaseDialogController {

    /**
     * Source codes handed to the gallery: tab 0 maps to SOURCE_VIZTUNES and tab 1 to
     * SOURCE_LIBRARY.
     */
    private static final int SOURCE_LIBRARY = 0;
    private static final int SOURCE_VIZTUNES = 1;

    private DZMusicGallery mGallery;
    private DZMusicControllerFragment mController;
    private DZMusicViztunesGenreFragment mGenreFragment;
    private View mControllerLayout;
    private TextView mPurchaseNotice;
    private FloatingSearchView mSearchView;
    /**
     * The picked track. Null means no music, and returnMusic then puts no path, start point or
     * title in the result.
     */
    private ExportSettings mActiveTrack;
    /**
     * The path the lists mark as active. It starts as the movie's current track and becomes "" on
     * deselect.
     */
    private String mActivePath = "";
    /**
     * The start point in ms that the controller reports. It is seeded from the movie, so an
     * untouched track keeps its offset.
     */
    private int mStartPosition;
    /**
     * Set by every pick or deselect, even one back to the same track, and never reset. It is
     * returned inverted as music_old.
     */
    private boolean mMusicChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null stops the fragment manager from restoring old fragments, so the gallery and
        // controller added below are not duplicated.
        super.onCreate(null);
        setContentView(R.layout.activity_music_selection);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_music);
        toolbar.setNavigationIcon(R.drawable.back_icon);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The track the movie already has stays marked in the lists.
        HashMap<String, Object> flavour = AADazzleApplication.getmActiveFlavourInfo();
        // instanceof covers both a missing key and a value of another type. In either case the
        // defaults, "" and 0, stay.
        if (flavour.get("FLAVOUR_AUDIO_PATH") instanceof String) {
            mActivePath = (String) flavour.get("FLAVOUR_AUDIO_PATH");
        }
        if (flavour.get("track_start_position") instanceof Integer) {
            mStartPosition = (Integer) flavour.get("track_start_position");
        }

        mSearchView = (FloatingSearchView) findViewById(R.id.music_search_view);
        mSearchView.setOnSearchListener(this);
        mSearchView.setHintText(getString(R.string.search_music));
        mControllerLayout = findViewById(R.id.music_controller_container);
        mPurchaseNotice = (TextView) findViewById(R.id.music_purchase_notice);

        // The order of the tabs fixes the mapping in onTabSelected: position 0 is Viztunes and
        // position 1 is the device's music.
        TabLayout tabs = (TabLayout) findViewById(R.id.music_source_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.music_tab_viztunes));
        tabs.addTab(tabs.newTab().setText(R.string.music_tab_my_music));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // An open genre list is dropped first, so next and previous fall back to the
                // gallery's list for the new source.
                closeGenreList();
                mGallery.updateMusicSource(tab.getPosition() == 0 ? SOURCE_VIZTUNES : SOURCE_LIBRARY);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        mGallery = new DZMusicGallery();
        Bundle args = new Bundle();
        args.putBoolean("isSlideshow", false);
        mGallery.setArguments(args);
        mController = new DZMusicControllerFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.music_gallery_container, mGallery)
                .add(R.id.music_controller_container, mController)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_music_gallary, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The purchase callbacks call invalidateOptionsMenu, which brings the menu back here.
        // While the notice is visible, Done is hidden.
        menu.findItem(R.id.action_done).setVisible(mPurchaseNotice.getVisibility() != View.VISIBLE);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                mSearchView.expandSearch();
                return true;
            case R.id.action_done:
                returnMusic();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void returnMusic() {
        mGallery.stopMediaPlayer();
        Intent data = new Intent();
        // The volume is passed through unchanged, and it is 100 when the caller sent no
        // SEEK_VALUE.
        data.putExtra("SEEK_VALUE", getIntent().getIntExtra("SEEK_VALUE", 100));
        // Example: picking a track and then choosing no music still gives music_old false, because
        // mMusicChanged stays true.
        data.putExtra("music_old", !mMusicChanged);
        // With no track, the result holds only SEEK_VALUE and music_old, so the caller reads a
        // null FLAVOUR_AUDIO_PATH as no music.
        if (mActiveTrack != null) {
            data.putExtra("FLAVOUR_AUDIO_PATH", mActiveTrack.getPath());
            data.putExtra("track_start_position", mStartPosition);
            data.putExtra(GlitchStarUtils.emptyString, mActiveTrack.getTitle());
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back unwinds one layer at a time: first the search bar, then the genre list, and only
        // then the screen itself, with the player stopped and RESULT_CANCELED.
        if (mSearchView.getVisibility() == View.VISIBLE) {
            mSearchView.collapseSearch();
        } else if (mGenreFragment != null) {
            closeGenreList();
        } else {
            mGallery.stopMediaPlayer();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * The list that next and previous move through: the open genre list, else the gallery's.
     */
    private DZMusicAbstractList activeList() {
        // Callers take null, meaning no genre list is open, as the cue to use mGallery instead.
        return mGenreFragment;
    }

    private void closeGenreList() {
        // Does nothing when no genre list is open. Clearing the field makes activeList() return
        // null, which sends controls back to the gallery.
        if (mGenreFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mGenreFragment).commit();
            mGenreFragment = null;
        }
    }

    // BaseMusicAdapter.MusicPlayerCallback: the lists report picks here.

    @Override
    public boolean onAudioSelected(ExportSettings track) {
        // A genre list shows the purchase notice again right after, for a track it does not own.
        hidePurchaseDialog();
        // The pick is recorded before playback, so Done returns it even if playAudio reports
        // failure. That boolean goes back to the list that asked.
        mActiveTrack = track;
        mActivePath = track.getPath();
        mMusicChanged = true;
        return mController.playAudio(track);
    }

    @Override
    public void onAudioDeselected() {
        hidePurchaseDialog();
        // Both the track and the active path are emptied, so Done then returns no music and the
        // lists unmark the old track.
        mActiveTrack = null;
        mActivePath = "";
        mMusicChanged = true;
        mController.noMusicSelection();
    }

    @Override
    public boolean isPlaying() {
        return mController.isPlaying();
    }

    @Override
    public String getActivePath() {
        return mActivePath;
    }

    @Override
    public void updateMusicControls() {
        mController.updateMusicControls();
    }

    @Override
    public void pausePlayer() {
        mController.pausePlayer();
    }

    /**
     * Selecting tab 0 (Viztunes) from the other tab runs onTabSelected, which closes any genre
     * list and reloads the gallery from that source.
     */
    @Override
    public void onNoMusicAvailable() {
        ((TabLayout) findViewById(R.id.music_source_tabs)).getTabAt(0).select();
    }

    // DZMusicGallery.MusicSelectionCallback

    @Override
    public void onSelectingMusic(int status) {
        // An error status leaves the controller's buttons as they were.
        if (status != STATUS_ERROR) {
            mController.updateMusicControls();
        }
    }

    /**
     * A list finished loading: the gallery shows it, or its no-music placeholder when it is empty.
     */
    @Override
    public void onGalleryCreated() {
        mGallery.hasMusic();
    }

    @Override
    public void onListUpdated(boolean isItemRemoved, String itemId) {
    }

    @Override
    public void openGenreFragment(String genre) {
        // Only one genre list exists at a time: the previous one is removed before the new one is
        // added over the gallery.
        closeGenreList();
        mGenreFragment = new DZMusicViztunesGenreFragment();
        Bundle args = new Bundle();
        args.putString(DZMusicViztunesGenreFragment.GENRE_NAME_TAG, genre);
        mGenreFragment.setArguments(args);
        // The genre list reports picks, list events and purchase needs back to this screen. Its
        // tracks therefore go through the same onAudioSelected path as the gallery's.
        mGenreFragment.setAudioSelectionCallback(this);
        mGenreFragment.setMusicSelectionCallback(this);
        mGenreFragment.setStoreMenuHandler(this);
        getSupportFragmentManager().beginTransaction().add(R.id.music_genre_container, mGenreFragment).commit();
    }

    @Override
    public void showController(boolean show) {
        // INVISIBLE, unlike GONE, keeps the controller's space in the layout, so the lists do not
        // shift.
        mControllerLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    // DZMusicControllerFragment.IMusicControlCallback

    @Override
    public void startPositionOfTrack(int progress) {
        // Replaces the seeded start point. It is returned as track_start_position only when a
        // track is picked.
        mStartPosition = progress;
    }

    @Override
    public boolean hasPreviousTrack() {
        return activeList() != null ? activeList().hasPreviousTrack() : mGallery.hasPreviousTrack();
    }

    @Override
    public boolean hasNextTrack() {
        return activeList() != null ? activeList().hasNextTrack() : mGallery.hasNextTrack();
    }

    @Override
    public void onSelectingNextTrack() {
        if (activeList() != null) {
            activeList().setNextTrackAsActive();
        } else {
            mGallery.setNextTrackAsActive();
        }
    }

    @Override
    public void onSelectingPreviousTrack() {
        if (activeList() != null) {
            activeList().setPreviousTrackAsActive();
        } else {
            mGallery.setPreviousTrackAsActive();
        }
    }

    @Override
    public void onSelectingNoMusic() {
        // In a genre list, the list is cleared and this screen's fields are reset right here. In
        // the gallery case, only the gallery's no-music flag is set, and the fields are not
        // touched.
        if (activeList() != null) {
            activeList().disableActiveTrack();
            onAudioDeselected();
        } else {
            mGallery.setNoMusic(true);
        }
    }

    @Override
    public void onTogglePlayPause(boolean playing) {
        if (activeList() != null) {
            activeList().onTogglePlayPause(playing);
        } else {
            mGallery.onTogglePlayPause(playing);
        }
    }

    // PurchaseDialogController: the genre list's picked track is paid and the store does not report
    // it owned (source is its title).

    @Override
    public void showPurchaseDialog(String source, int currentProgress) {
        // The title passed in fills the string's placeholder in the notice.
        mPurchaseNotice.setText(getString(R.string.music_purchase_notice, source));
        mPurchaseNotice.setVisibility(View.VISIBLE);
        // Rebuilds the menu so onPrepareOptionsMenu hides Done while the notice shows.
        invalidateOptionsMenu();
    }

    @Override
    public void hidePurchaseDialog() {
        // With the notice GONE, Done comes back on the menu rebuild that follows.
        mPurchaseNotice.setVisibility(View.GONE);
        invalidateOptionsMenu();
    }

    // MediaControlListener: the search bar filters the gallery's list.

    @Override
    public void onSearch(String keyword) {
        // Only the gallery's list is filtered; an open genre list is not.
        mGallery.applyFilter(keyword);
    }

    @Override
    public void onCancelSearch() {
        mSearchView.collapseSearch();
    }

    @Override
    public void onClearSearch() {
        mGallery.clearSearch();
    }

    @Override
    public void searchViewOpened() {
        mGallery.searchOpened();
    }

    @Override
    public void searchViewClosed() {
        mGallery.searchClosed();
    }

    @Override
    public void onHidingKeyboard() {
    }
}
