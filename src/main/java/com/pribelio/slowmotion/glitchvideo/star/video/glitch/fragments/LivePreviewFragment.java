/*
 * Shows the live camera preview beside a grid of selectable themes. It passes selections on to the
 * host activity and download queries to an optional DownloadListener. setupView builds the theme
 * list and gives the same list to the grid adapter and to the preview view, which also becomes the
 * adapter's listener. While resumed, the fragment observes "orientation" notifications, which turn
 * grid items on or off, and keeps the preview rendering. updateItem carries download progress to a
 * grid cell by finding the visible cell with the matching flavour id.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ScrollView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.ThemeGridAdapter2;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.DownloadListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.CustomFrameLayout;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.notificationcentre.NotificationCenter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.LivePreviewScrollableView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.listeners.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EffectCatalog;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.Recorder;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.capture.LiveVideoCapture;

import java.util.ArrayList;
import java.util.HashMap;

public class LivePreviewFragment extends Fragment implements OnDemandUpdateHandler, FilterListener {

    private static final String TAG = "LivePreviewFragment";
    private static final boolean VERBOSE = false;

    /**
     * The host activity, cast in onAttach; flavour and filter selections are forwarded to it.
     */
    private FilterListener mCallback;
    private GridView mGrid;
    private ThemeGridAdapter2 mAdapter;
    private LivePreviewScrollableView mLivePreviewView;
    /**
     * Optional; while null, the download queries below answer false and the download commands do
     * nothing.
     */
    private DownloadListener mOnDemandResourceDownloadCallback = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must implement FilterListener, or this cast throws ClassCastException.
        mCallback = (FilterListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View previewSettings = inflater.inflate(R.layout.fragment_live_preview, container, false);
        setupView(previewSettings);
        return previewSettings;
    }

    @Override
    public void onResume() {
        super.onResume();
        // NotificationCenter calls back by the method name given here, so renaming
        // updateOrientation breaks the subscription. The current angle is applied at once so the
        // grid matches the device before any notification arrives.
        NotificationCenter.getInstance().addObserverForKey("orientation", this, "updateOrientation");
        updateOrientation(AADazzleApplication.getDeviceAngle());
        mLivePreviewView.startRendering();
    }

    @Override
    public void onPause() {
        super.onPause();
        NotificationCenter.getInstance().removeObserverForKey("orientation", this);
        mLivePreviewView.stopRendering();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null)
            mAdapter.clearCache();
    }


    // Invoked by NotificationCenter through the "updateOrientation" method name.
    public void updateOrientation(Object value) {
        // The notification value must be an Integer angle; unboxing throws on null or on any other
        // type.
        int triggered = (int) value;
        boolean isManual = GlitchStarUtils.isNormalOrientation(triggered);
        // Items stay enabled only while GlitchStarUtils reports a normal orientation;
        // notifyDataSetChanged redraws the cells in the new state.
        mAdapter.setEnabled(isManual);
        mAdapter.notifyDataSetChanged();
    }

    private void setupView(View previewSettings) {
        mLivePreviewView = (LivePreviewScrollableView) previewSettings.findViewById(R.id.live_preview_view);
        // Copying into a new list keeps the reordering and removal below from changing the
        // catalog's own lists.
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>(EffectCatalog.getThemes());
        arrayList.addAll(EffectCatalog.getVisualThemes());

        // Order matters: the 506 item moves to the front, the last entry is dropped, then the
        // FLAVOUR_ID 0 item moves to the front and ends up ahead of the 506 item.
        moveItem(arrayList);
        arrayList.remove(arrayList.size() - 1);
        // Breaking right after the move stops the for-each from going on over a list it has just
        // changed, which would throw ConcurrentModificationException.
        for (HashMap<String, Object> config : arrayList) {
            if (config.containsKey("FLAVOUR_ID") && (int) config.get("FLAVOUR_ID") == 0) {
                arrayList.remove(config);
                arrayList.add(0, config);
                break;
            }
        }

        mAdapter = new ThemeGridAdapter2(getActivity(), arrayList, this);
        // The adapter and the preview view get the same list instance, and the preview view then
        // listens to the adapter.
        mLivePreviewView.setThemeFilterInfo(arrayList);
        mAdapter.setListener(mLivePreviewView);
        mGrid = (GridView) previewSettings.findViewById(R.id.live_preview_grid_view);

        mGrid.setAdapter(mAdapter);
        mGrid.setVerticalScrollBarEnabled(false);
        final ScrollView scrollView = (ScrollView) previewSettings.findViewById(R.id.live_preview_scroll_view);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                mAdapter.getItemHeight();
                // Reports the visible vertical band in scroll coordinates; for example, scrollY
                // 300 and a height of 800 give the range 300 to 1100.
                mAdapter.notifyProgress(scrollView.getScrollY(), scrollView.getScrollY() + scrollView.getHeight());
            }
        });
    }

    // Moves the first item with video effect 506 to the front of the list.
    private void moveItem(ArrayList<HashMap<String, Object>> arrayList) {
        // Any exception, such as a FILTER_VIDEO_EFFECT value that is not an Integer, is swallowed,
        // and the list stays as it was.
        try {
            for (HashMap<String, Object> config : arrayList) {
                if (config.containsKey("FILTER_VIDEO_EFFECT")) {
                    int videoEffect = (int) config.get("FILTER_VIDEO_EFFECT");
                    if (videoEffect == 506) {
                        arrayList.remove(config);
                        arrayList.add(0, config);
                        break;
                    }
                }
            }
        } catch (Exception e) {}
    }

    public void onSelectingHiphop() {
    }

    public void reset(HashMap<String, Object> flavourSettings) {
        if (mAdapter != null)
            mAdapter.setFlavours(flavourSettings);
    }

    /**
     * mLivePreviewView is set only in onCreateView, so this must be called after the view exists.
     */
    public void setLiveVideoCaptureFragment(LiveVideoCapture liveVideoCapture, CustomFrameLayout previewLayout) {
        liveVideoCapture.setRenderListener(mLivePreviewView);
        previewLayout.setPreviewCallback(mLivePreviewView);
    }

    public void setCameraSize(int width, int height) {
        mLivePreviewView.setViewSize(width, height);
    }

    @Override
    public void updateItem(final int flavouredId) {
        if (isAdded()) {
            // Posting runs the lookup on the grid's UI thread; the matching cell's progress is
            // reset to 0, and isAdded keeps this from running while the fragment has no host.
            mGrid.post(new Runnable() {
                @Override
                public void run() {
                    ThemeGridAdapter2.ThemeViewHolder holder = getItem(flavouredId);
                    if (holder != null) {
                        holder.updateProgress(0);
                    }
                }
            });
        }
    }

    @Override
    public void updateItem(int flavouredId, int progress) {
        if (isAdded()) {
            // Unlike the reset overload, this updates the cell directly on the calling thread.
            ThemeGridAdapter2.ThemeViewHolder holder = getItem(flavouredId);
            if (holder != null) {
                holder.updateProgress(progress);
            }
        }
    }

    public void setOnDemandResourceDownloadCallback(DownloadListener downloadCallback) {
        this.mOnDemandResourceDownloadCallback = downloadCallback;
    }

    public void update() {
        if (isAdded() && mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Scans only the grid's current child views, so an item scrolled out of view yields null and
     * its update is dropped. An entry without FLAVOUR_ID counts as -1.
     */
    private ThemeGridAdapter2.ThemeViewHolder getItem(int id) {
        for (int i = 0; i < mGrid.getChildCount(); i++) {
            View view = mGrid.getChildAt(i);
            ThemeGridAdapter2.ThemeViewHolder holder = (ThemeGridAdapter2.ThemeViewHolder) view.getTag();
            HashMap<String, Object> info = holder.item;
            int fId = -1;
            if (info.containsKey("FLAVOUR_ID"))
                fId = (int) info.get("FLAVOUR_ID");
            if (fId == id)
                return holder;
        }
        return null;
    }

    @Override
    public void onSelectingFlavour(HashMap<String, Object> item) {
        // Stored application-wide through AADazzleApplication before the host is notified.
        AADazzleApplication.setmActiveFlavourInfo(item);
        mCallback.onSelectingFlavour(item);
    }

    @Override
    public void onFilterSelected(HashMap<String, Object> videoFilters) {
        mCallback.onFilterSelected(videoFilters);
    }

    @Override
    public boolean isDownloading(int flavourId) {
        // Delegates to the download listener and answers false when none is set.
        return mOnDemandResourceDownloadCallback != null && mOnDemandResourceDownloadCallback.isDownloading(flavourId);
    }

    @Override
    public boolean isActiveDownload(int flavouredID) {
        return mOnDemandResourceDownloadCallback != null && mOnDemandResourceDownloadCallback.isActiveDownload(flavouredID);
    }

    @Override
    public void onStartDownload(Recorder recorder, int flavourId) {
        if (mOnDemandResourceDownloadCallback != null)
            mOnDemandResourceDownloadCallback.onStartDownload(recorder, flavourId);
    }

    @Override
    public void cancelDownload(int flavourId) {
        if (mOnDemandResourceDownloadCallback != null)
            mOnDemandResourceDownloadCallback.cancelDownload(flavourId);
    }

}
