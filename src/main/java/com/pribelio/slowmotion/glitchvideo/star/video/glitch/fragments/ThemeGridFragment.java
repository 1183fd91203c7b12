/*
 * Shows the themes from EffectCatalog in a GridView and forwards a selection to the host's
 * FlavourSelectionCallback after recording it as the application's active flavour. Download
 * queries and actions go to an optional DownloadListener; without one, isDownloading and
 * isActiveDownload return false and the other download calls do nothing. Progress for a flavour
 * reaches its visible holder through getItem. Orientation notifications enable the adapter only in
 * normal orientation, and setItemDimensionsListener fades the grid in or hides it when the parent
 * switches tabs.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.DownloadListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.ThemeGridAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.listeners.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.notificationcentre.NotificationCenter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DisplayUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EffectCatalog;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment to Hold Theme
 */
public class ThemeGridFragment extends Fragment implements OnDemandUpdateHandler, FilterListener {

    private static final String TAG = "ThemeGridFragment";
    private static final boolean VERBOSE = false;

    private FlavourSelectionCallback mCallback;
    private ThemeGridAdapter mAdapter;
    private ArrayList<HashMap<String, Object>> flavourInfo;
    private static final int FADE_DURATION = 1000;
    private ThemeFilterGrid.ItemDimensionsListener mItemDimensionsListener;
    private GridView mPortraitGrid;
    private DownloadListener mOnDemandResourceDownloadCallback;

    public void setOnDemandResourceDownloadCallback(DownloadListener onDemandResourceDownloadCallback) {
        mOnDemandResourceDownloadCallback = onDemandResourceDownloadCallback;
    }

    @Override
    public void onSelectingFlavour(HashMap<String, Object> selectedItem) {
        // The active flavour is stored in the application before the host callback runs.
        AADazzleApplication.setmActiveFlavourInfo(selectedItem);
        mCallback.onSelectingFlavour(selectedItem);
    }

    public void onSelectingHiphop() {

    }

    @Override
    public boolean isDownloading(int flavourId) {
        return mOnDemandResourceDownloadCallback != null && mOnDemandResourceDownloadCallback.isDownloading(flavourId);
    }

    @Override
    public boolean isActiveDownload(int flavourId) {
        return mOnDemandResourceDownloadCallback != null && mOnDemandResourceDownloadCallback.isActiveDownload(flavourId);
    }

    @Override
    public void onStartDownload(com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.Recorder mRecorder, int flavourId) {
        if (mOnDemandResourceDownloadCallback != null)
            mOnDemandResourceDownloadCallback.onStartDownload(mRecorder, flavourId);
    }

    @Override
    public void cancelDownload(int flavourId) {
        if (mOnDemandResourceDownloadCallback != null)
            mOnDemandResourceDownloadCallback.cancelDownload(flavourId);
    }

    @Override
    public void onFilterSelected(HashMap<String, Object> filterInfo) {
    }

    public ThemeGridFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement FlavourSelectionCallback throws ClassCastException here.
        mCallback = (FlavourSelectionCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_theme_grid, container, false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
        // Shrinks the bottom margin by the navigation bar height, so a margin of 0 with a 48-pixel
        // bar becomes -48. The cast needs the container to produce FrameLayout.LayoutParams.
        params.bottomMargin = params.bottomMargin - DisplayUtils.getNavigationBarHeight(getActivity());
        v.setLayoutParams(params);
        setupViews(v);
        return v;
    }

    private void setupViews(View rootView) {
        flavourInfo = EffectCatalog.getThemes();
        mAdapter = new ThemeGridAdapter(getActivity(), flavourInfo, this);
        setupGridView(rootView);
    }

    public void setItemDimensionsListener(ThemeFilterGrid.ItemDimensionsListener listener) {
        // A listener fades the grid from its current alpha to 1 over FADE_DURATION, while null
        // hides it at once. Before the view exists, only the listener is stored.
        mItemDimensionsListener = listener;
        if (mItemDimensionsListener != null) {
            if (mPortraitGrid != null)
                mPortraitGrid.animate().alpha(1).setDuration(FADE_DURATION).start();
        } else {
            if (mPortraitGrid != null)
                mPortraitGrid.setAlpha(0f);
        }
    }

    private void setupGridView(View v) {
        mPortraitGrid = (GridView) v.findViewById(R.id.theme_grid_potrait);
        mPortraitGrid.setAdapter(mAdapter);
        mPortraitGrid.animate().alpha(1).setDuration(FADE_DURATION).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationCenter.getInstance().addObserverForKey("orientation", this, "changeViewConfigToLandscape");
        changeViewConfigToLandscape(AADazzleApplication.getDeviceAngle());
    }

    @Override
    public void onPause() {
        super.onPause();
        NotificationCenter.getInstance().removeObserverForKey("orientation", this);
    }

    public void changeViewConfigToLandscape(Object argument) {
        int orientationIndex = (Integer) argument;
        boolean isNormalOrientation = GlitchStarUtils.isNormalOrientation(orientationIndex);
        // Items are enabled only in normal orientation, and notifyDataSetChanged redraws them in
        // the new state.
        mAdapter.setEnabled(isNormalOrientation);
        mAdapter.notifyDataSetChanged();
    }

    public void release() {
        if (mAdapter != null)
            mAdapter.clearCache();
    }

    /**
     * The flavour's index in flavourInfo, less the first visible position, is used as a grid child
     * index; items off screen give null. An unknown id gives pos equal to the list size.
     * Example: 12 themes and 8 children returns null. An entry without "FLAVOUR_ID" throws on
     * unboxing.
     */
    private ThemeGridAdapter.ThemeViewHolder getItem(int flavourId) {
        int pos = 0;
        for (HashMap<String, Object> itemInfo : flavourInfo) {
            int id = (int) itemInfo.get("FLAVOUR_ID");
            if (id == flavourId)
                break;
            pos++;
        }
        pos -= mPortraitGrid.getFirstVisiblePosition();
        if (pos < 0 || pos >= mPortraitGrid.getChildCount())
            return null;
        return (ThemeGridAdapter.ThemeViewHolder) mPortraitGrid.getChildAt(pos).getTag();
    }

    @Override
    public void updateItem(final int flavourId) {
        // A fragment that is not attached ignores updates, since its grid may not exist.
        if (!isAdded())
            return;
        // This overload posts its lookup to the grid's queue; the progress overload below calls
        // getItem directly on the caller's thread.
        mPortraitGrid.post(new Runnable() {
            @Override
            public void run() {
                ThemeGridAdapter.ThemeViewHolder holder = getItem(flavourId);
                if (holder != null) {
                    // A finished update is shown as progress 0.
                    holder.updateDownloadState(0);
                }
            }
        });
    }

    @Override
    public void updateItem(int downloadProgress, int flavourId) {
        if (!isAdded())
            return;
        ThemeGridAdapter.ThemeViewHolder holder = getItem(flavourId);
        if (holder != null) {
            holder.updateDownloadState(downloadProgress);
        }
    }

    public void update() {
        // Before the view is created the adapter is null, so there is nothing to refresh.
        if (!isAdded() || (mAdapter == null))
            return;
        mAdapter.notifyDataSetChanged();
    }
}
