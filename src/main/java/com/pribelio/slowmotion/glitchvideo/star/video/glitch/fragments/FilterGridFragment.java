/*
 * Shows a grid of visual themes from EffectCatalog and reports the chosen one to the hosting
 * activity through CustomVideoFlavourCallback. onAttach casts the host to that callback, so any
 * host that does not implement it fails with ClassCastException. Grid item clicks, the adapter's
 * onSelectingFlavour and onClick all end in that one callback. While the fragment is resumed, it
 * observes the "orientation" key in NotificationCenter, which calls changeViewConfigToLandscape by
 * name to enable the adapter only in normal orientation. Its download-related listener methods do
 * nothing or return false.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.FilterGridAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.notificationcentre.NotificationCenter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.listeners.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DisplayUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EffectCatalog;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.Recorder;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterGridFragment extends Fragment implements View.OnClickListener, OnDemandUpdateHandler, FilterListener {
    private static final String TAG = "FilterGridFragment";
    private static final boolean VERBOSE = false;
    /**
     * In milliseconds; used for every alpha fade of the grid.
     */
    private static final int FADE_DURATION = 1000;
    private ArrayList<HashMap<String, Object>> mFlavourInfo;
    private FilterGridAdapter mAdapter;
    private ThemeFilterGrid.ItemDimensionsListener mItemDimensionsListener;
    private CustomVideoFlavourCallback mCallback;
    private GridView mPortraitGrid;

    public interface CustomVideoFlavourCallback {
        void onSelectingCustomVideoFlavour(HashMap<String, Object> selectedFlavour);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mCallback = (CustomVideoFlavourCallback) context;
    }

    public void setItemDimensionsListener(ThemeFilterGrid.ItemDimensionsListener itemDimensionsListener) {
        mItemDimensionsListener = itemDimensionsListener;

        // A non-null listener counts as the grid being shown. Clearing the listener hides the grid
        // at once rather than fading it out.
        boolean fadingIn = itemDimensionsListener != null;

        // Fade the grid in when a listener is set, hide it otherwise.
        if (fadingIn) {
            // Before onCreateView the grid is null, so only the listener is stored and no fade
            // takes place.
            if (mPortraitGrid != null) {
                mPortraitGrid.animate().alpha(1f).setDuration(FADE_DURATION).start();
            }

        } else {
            if (mPortraitGrid != null) {
                mPortraitGrid.setAlpha(0f);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_filter_grid, container, false);
        // The params are non-null only because inflate was given the container. The cast assumes
        // that container produces FrameLayout params.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Lowers the bottom margin by the navigation bar height. For example, a margin of 0 with a
        // 48px bar becomes -48, so the grid extends under the bar.
        params.bottomMargin -= DisplayUtils.getNavigationBarHeight(getActivity());
        mFlavourInfo = EffectCatalog.getVisualThemes();
        // The adapter gets the same list that the click handler indexes, so grid positions and
        // list indices line up.
        mAdapter = new FilterGridAdapter(getActivity(), mFlavourInfo, this);
        ThemeFilterGrid.ItemDimensionsListener itemDimensionsListener = mItemDimensionsListener;
        setupGridView(view);
        return view;
    }

    private void setupGridView(View root) {
        mPortraitGrid = (GridView) root.findViewById(R.id.grid_potrait);
        mPortraitGrid.setAdapter(mAdapter);
        mPortraitGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mCallback is set in onAttach, which always runs before the view can receive
                // clicks.
                mCallback.onSelectingCustomVideoFlavour(mFlavourInfo.get(position));
            }
        });
        mPortraitGrid.animate().alpha(1f).setDuration(FADE_DURATION).start();
    }

    public void changeViewConfigToLandscape(Object angle) {
        boolean isNormal = GlitchStarUtils.isNormalOrientation((int) angle);
        mAdapter.setEnabled(isNormal);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationCenter.getInstance().addObserverForKey("orientation", this,
                "changeViewConfigToLandscape");
        // Reapplies the current angle on resume, because orientation notifications sent while
        // paused were not observed.
        changeViewConfigToLandscape(AADazzleApplication.getDeviceAngle());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the center does not call into a paused
        // fragment.
        NotificationCenter.getInstance().removeObserverForKey("orientation", this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
        // Every click on this listener, whatever the view, reports a null selection to the host.
        mCallback.onSelectingCustomVideoFlavour(null);
    }

    @Override
    public void onSelectingFlavour(HashMap<String, Object> flavour) {
        mCallback.onSelectingCustomVideoFlavour(flavour);
    }

    public void onSelectingHiphop() {

    }

    /**
     * Does nothing until onCreateView has created the adapter.
     */
    public void release() {
        if (mAdapter != null) {
            mAdapter.clearCache();
        }
    }

    @Override
    public void onStartDownload(Recorder videoFilter, int position) {

    }

    @Override
    public void onFilterSelected(HashMap<String, Object> filterMap) {

    }

    @Override
    public boolean isDownloading(int position) {
        // Always false, so the adapter never sees a download in progress for any position.
        return false;
    }

    @Override
    public boolean isActiveDownload(int position) {
        return false;
    }

    @Override
    public void cancelDownload(int position) {

    }

    public void update() {
        // isAdded guards against refreshing a fragment that is detached from its activity.
        if (isAdded() && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateItem(int position) {

    }

    @Override
    public void updateItem(int position, int progress) {

    }
}
