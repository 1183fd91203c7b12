/*
 * Shows the tracks of one remote music genre in a RecyclerView and relays player events between
 * that list and the hosting gallery. The host must call the setters before the view is created,
 * because the store handler and audio callback are passed into the adapter when it is built, and
 * the list's scroll listener and load listener call the music selection callback. onCreateView
 * builds the list and then starts a RemoteMusicLoader that adds items one at a time. When loading
 * ends, the fragment scrolls to the selected track and tells the gallery. Track navigation works
 * through the adapter's selection, and the player callback methods are forwarded to the audio
 * selection callback.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.BaseMusicAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.MusicGenreAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ExportSettings;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.loaders.RemoteMusicLoader;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.store.PurchaseDialogController;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.download.DownloadStore;

import java.util.ArrayList;

public class DZMusicViztunesGenreFragment extends Fragment
        implements BaseMusicAdapter.MusicPlayerCallback, DZMusicAbstractList {

    private static final String TAG = "DZMusicViztunesGenreFragment";
    private static final boolean VERBOSE = false;

    public static final String GENRE_NAME_TAG = "GENRE_NAME_TAG";

    /**
     * Kept so onDestroyView can cancel a load that is still running.
     */
    private RemoteMusicLoader mGenreUpdateTask;

    private RecyclerView                          mMusicList;
    private MusicGenreAdapter                     mAdapter;
    /**
     * Passed into the adapter at construction, so a value set after onCreateView does not reach
     * the adapter, though the forwarding methods below still read it.
     */
    private BaseMusicAdapter.MusicPlayerCallback  mAudioSelectionCallback;
    private DZMusicGallery.MusicSelectionCallback mMusicSelectionCallback;
    private PurchaseDialogController              mStoreMenuHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_list, container, false);
        view.setBackgroundColor(Color.parseColor("#e0e0e0"));

        // Runs on its own thread so view creation does not wait for it; any exception is ignored
        // and the list is built anyway.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DownloadStore.initialize(getContext());
                } catch (Exception e) {

                }
            }
        }).start();

        // Needs an arguments Bundle; if the key is missing, the loader is given a null genre name.
        String genreName = getArguments().getString(GENRE_NAME_TAG);

        // Starts empty; the adapter is filled by the loader's onMusicAdded calls.
        ArrayList<ExportSettings> musicItems = new ArrayList<>();

        // Change animations are turned off so that refreshing a changed item (such as the selected
        // row on play or pause) redraws it without the item animator's change effect.
        mMusicList = (RecyclerView) view.findViewById(R.id.music_list);

        ((SimpleItemAnimator) mMusicList.getItemAnimator()).setSupportsChangeAnimations(
                false);

        // If building the adapter or restoring its selection throws, the view is returned at once,
        // without a layout manager, spacing, scroll listener or load.
        try {
            mAdapter = new MusicGenreAdapter(
                    getContext(), mStoreMenuHandler,
                    musicItems, mAudioSelectionCallback);

            mMusicList.setAdapter(mAdapter);
            mAdapter.updateSelectionFromActivePath();
        } catch (Exception e) {
            return view;
        }

        mMusicList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            // Read once when the decoration is created, not for each item.
            int verticalSpaceHeight = getContext().getResources().getDimensionPixelSize(R.dimen.music_item_padding);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the bottom offset is set, so every item, including the last, gets the same
                // gap below it.
                outRect.bottom = verticalSpaceHeight;
            }
        };

        mMusicList.addItemDecoration(itemDecoration);

        mMusicList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The player controller is shown only while the list is at rest and hidden while
                // it is dragged or settling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mMusicSelectionCallback.showController(true);
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING ||
                        newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    mMusicSelectionCallback.showController(false);
                }
            }
        });

        // Loading starts last, after the adapter and listeners exist, since its callbacks use
        // both.
        updateMusicList(genreName);

        return view;
    }

    private void updateMusicList(String genreName) {
        mGenreUpdateTask = new RemoteMusicLoader();
        // Each item is appended as it arrives; on completion the selection is scrolled into view
        // and the gallery is told the list is ready.
        mGenreUpdateTask.loadMusic(getContext(), new RemoteMusicLoader.RemoteLoadListener() {
            @Override
            public void onMusicAdded(ExportSettings item) {
                mAdapter.addItem(item);
            }

            @Override
            public void onLoadingComplete(boolean hasAudio) {
                mAdapter.ensureNoMusicItem();

                scrollToActivePosition();

                mMusicSelectionCallback.onGalleryCreated();
            }
        }, genreName);
    }

    @Override
    public void onDestroyView() {
        if (mGenreUpdateTask != null) {
            // Cancels with interruption allowed, so a load still running cannot add items after
            // the view is gone.
            mGenreUpdateTask.cancel(true);
        }

        if (mAdapter != null) {
            mAdapter.releaseDownloads();
            // After this, the methods that check for a null adapter return null or false, or do
            // nothing.
            mAdapter = null;
        }

        super.onDestroyView();
    }

    public void setStoreMenuHandler(PurchaseDialogController storeMenuHandler) {
        mStoreMenuHandler = storeMenuHandler;
    }

    /**
     * Drops the text after the last dot when a dot appears after the first character: "song.mp3"
     * becomes "song" and "a.b.mp3" becomes "a.b", while ".mp3" is left as is because indexOf
     * returns 0.
     */
    private String getName(String name) {
        if (name.indexOf(".") > 0) {
            name = name.substring(0, name.lastIndexOf("."));
        }
        return name;
    }

    @Override
    public void setMusicSelectionCallback(DZMusicGallery.MusicSelectionCallback musicSelectionCallback) {
        mMusicSelectionCallback = musicSelectionCallback;
    }

    @Override
    public void setAudioSelectionCallback(BaseMusicAdapter.MusicPlayerCallback audioSelectionCallback) {
        mAudioSelectionCallback = audioSelectionCallback;
    }

    @Override
    public void onNoMusicAvailable() {
    }

    @Override
    public void scrollToActivePosition() {
        if (mMusicList == null || mAdapter == null) {
            return;
        }

        int position = mAdapter.getSelectedPosition();

        // Position 0 is not scrolled to, since a new list already starts at the top; negative
        // values are also skipped.
        if (position > 0) {
            mMusicList.scrollToPosition(position);
        }
    }

    @Override
    public void updateActiveMusic() {
        // Sends the selected item to the player and then pauses it, so updating the selection does
        // not leave playback running.
        ExportSettings item = mAdapter.getItemAtSelectedPosition();

        if (item != null) {
            Log.e(TAG, "updateActiveMusic: " + item);
            mAudioSelectionCallback.onAudioSelected(item);
            mAudioSelectionCallback.pausePlayer();
        }
    }

    @Override
    public void setNextTrackAsActive() {
        // The selection moves first, so the smooth scroll targets the newly selected index.
        mAdapter.selectNext();

        scrollList(mAdapter.getSelectedIndex());
    }

    @Override
    public void setPreviousTrackAsActive() {
        mAdapter.selectPrevious();

        scrollList(mAdapter.getSelectedIndex());
    }

    @Override
    public void scrollList(final int position) {
        if (mMusicList != null) {
            mMusicList.smoothScrollToPosition(position);
        }
    }

    @Override
    public void requestLayout() {
    }

    @Override
    public void update() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void disableActiveTrack() {
        if (mAdapter != null) {
            mAdapter.clearSelection();
        }
    }

    @Override
    public void onTogglePlayPause(boolean play) {
        if (mMusicList == null) {
            return;
        }

        // Posted to the list's message queue so the selected row refreshes on the UI thread; an
        // exception here, such as a null adapter after the view is destroyed, is ignored.
        mMusicList.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mAdapter.notifySelectedChanged();
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public String getActiveTrackPath() {
        if (mAdapter == null) {
            return null;
        }

        return mAdapter.getSelectedPath();
    }

    @Override
    public ExportSettings getActiveTrack() {
        if (mAdapter == null) {
            return null;
        }

        return mAdapter.getSelectedItem();
    }

    @Override
    public boolean hasNextTrack() {
        // False when there is no adapter, so callers see no next track once the view is destroyed.
        return mAdapter != null && mAdapter.hasNextItem();
    }

    @Override
    public boolean hasPreviousTrack() {
        return mAdapter != null && mAdapter.hasPreviousItem();
    }

    ////  Delegate methods to audio selection callback implementation  ///
    @Override
    public boolean onAudioSelected(ExportSettings audioItem) {
        // These forwards do not check the callback, so setAudioSelectionCallback must have been
        // called first.
        return mAudioSelectionCallback.onAudioSelected(audioItem);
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
        return mAudioSelectionCallback.getActivePath();
    }

    @Override
    public void updateMusicControls() {
        mAudioSelectionCallback.updateMusicControls();
    }

}
