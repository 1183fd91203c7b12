/*
 * Shows a two-column grid of theme soundtracks backed by a list the fragment owns. loadSoundtracks
 * appends to the list, clear empties it, and the adapter is notified after each change. Taps go to
 * the host activity, which must implement ISoundtrackPreviewListener, and the update methods pass
 * download, playback and progress state to the adapter. Pausing cancels thumbnail loads and
 * schedules, one second later, the release of the visible rows' thumbnail bitmaps. Resuming or
 * destroying within that second cancels the release, and resuming also redraws every row.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnevex.cinema.moviesettings.VZThemeMusic;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.SoundtrackAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.display.OrientationUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.display.SpacingDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DZThemeMusicFragment extends Fragment {

    private  String mThemeName;
    List<VZThemeMusic> mSoundtrackList = new ArrayList<>();
    RecyclerView mSoundtrackRecyclerView;
    SoundtrackAdapter mAdapter;

    ISoundtrackPreviewListener mClickListener;
    /**
     * Non-null exactly while the delayed cleanup is pending, which keeps onPause from scheduling
     * it twice.
     */
    private Handler mHandler;

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            cleanupRecycler();
        }
    };

    public DZThemeMusicFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dztheme_music, container, false);
        mSoundtrackRecyclerView=(RecyclerView)v.findViewById(R.id.theme_music_recyclerview);
        mSoundtrackRecyclerView.setRotationY(OrientationUtils.getRotationDegrees());
        // The adapter shares mSoundtrackList itself, so later list changes only need a notify.
        // mClickListener is already set by onAttach, which runs before this.
        mAdapter=new SoundtrackAdapter(getActivity(),mSoundtrackList,mClickListener);
        setupRecyclerView();
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mClickListener = (ISoundtrackPreviewListener) context;
    }

    private void setupRecyclerView() {
        try {
            mSoundtrackRecyclerView.addItemDecoration(new SpacingDecoration(2,10,true));
            mSoundtrackRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),2));
            mSoundtrackRecyclerView.setHasFixedSize(true);
            mSoundtrackRecyclerView.setItemAnimator(null);
            mSoundtrackRecyclerView.setItemViewCacheSize(20);
            mSoundtrackRecyclerView.setDrawingCacheEnabled(true);
            mSoundtrackRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            mSoundtrackRecyclerView.setAdapter(mAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends rather than replaces. Before onCreateView, mAdapter is null: the items are still
     * added and the NullPointerException from the notify is caught, so they show once the adapter
     * is built over the same list.
     */
    public void loadSoundtracks(VZThemeMusic[] themeMusics) {
        try {
            Collections.addAll(mSoundtrackList, themeMusics);
            mAdapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            e.printStackTrace();

        }
    }

    public void clear() {
        try {
            mSoundtrackList.clear();
            mAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void updateUIonDownloadComplete() {
        if(mAdapter!=null){
            mAdapter.hideProgress();
        }
    }

    public void updateUIOnMediaPLayerComplete() {
        if(mAdapter!=null){
            mAdapter.stopPreview();
        }
    }

    public void updateProgressBarVisibility(boolean isDataAvailable) {
        if(mAdapter!=null){
            mAdapter.setProgressVisible(isDataAvailable);
        }

    }

    public String getThemeName() {
        return mThemeName;
    }

    public void setThemeName(String themeName) {
        mThemeName = themeName;
    }

    @Override
    public void onPause() {
        super.onPause();
        mAdapter.cancelThumbnailLoads();
        if(mHandler == null) {
            mHandler = new Handler();
            // If the fragment resumes within the one-second delay, cancelTimerIfNeeded removes
            // this callback and the thumbnails are kept.
            mHandler.postDelayed(runnable, 1000L);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        cancelTimerIfNeeded();

        if (mAdapter != null) {
            // Rebinds every row, so rows are drawn again from the adapter after a pause.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        cancelTimerIfNeeded();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mSoundtrackRecyclerView != null) {
            // Detaches the adapter from the recycler view when the view is torn down. The mAdapter
            // field itself stays set.
            mSoundtrackRecyclerView.setAdapter(null);
        }
    }

    /**
     * Walks only the rows currently attached to the recycler view and nulls each thumbnail bitmap.
     * Rows outside that set are untouched.
     */
    private void cleanupRecycler() {
        int count = mSoundtrackRecyclerView.getChildCount();
        SoundtrackAdapter.SoundtrackViewHolder holder;
        for (int i=0; i<count; i++) {
            holder = (SoundtrackAdapter.SoundtrackViewHolder) mSoundtrackRecyclerView.getChildViewHolder(mSoundtrackRecyclerView.getChildAt(i));
            if(holder != null) {
                holder.thumbnail.setImageBitmap(null);
            }
        }
    }

    /**
     * Removes the pending cleanup and nulls the handler, so the next onPause can schedule a new
     * one.
     */
    private void cancelTimerIfNeeded() {
        if(mHandler != null) {
            mHandler.removeCallbacks(runnable);
            mHandler = null;
        }
    }

    public interface ISoundtrackPreviewListener {
        void onSoundtrackPreviewClick(VZThemeMusic mCinemaSoundTrack);

        void onSoundtrackClick(VZThemeMusic themeMusic);

    }


}
