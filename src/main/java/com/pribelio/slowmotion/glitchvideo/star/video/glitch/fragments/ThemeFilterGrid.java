/*
 * Hosts a tab bar with a theme tab and a filter tab above a live preview texture view. Selecting a
 * tab swaps the matching grid fragment into frame_container through the child fragment manager.
 * The grid being shown receives the preview as its dimensions listener and becomes the target for
 * download updates, while the other grid has its listener cleared. The preview renders between
 * onResume and onPause, and orientation notifications rotate the tab titles.
 * setOnDemandResourceDownloadCallback must be called before onCreateView, because the callback is
 * handed to the theme grid only when the grids are created.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.DownloadListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.CustomFrameLayout;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.notificationcentre.NotificationCenter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.LivePreviewTextureView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.capture.LiveVideoCapture;

/**
 * Fragment to hold the Theme|Filter Grid
 */

public class ThemeFilterGrid extends Fragment {

    private TabLayout mTabs;
    private FilterGridFragment mFilterGrid;
    private ThemeGridFragment mThemeGrid;
    private LivePreviewTextureView mLivePreviewView;
    private View rootView;
    private DownloadListener mOnDemandResourceDownloadCallback = null;
    /**
     * Points at the grid now on screen, and both updateItem overloads forward to it; while it is
     * null, updates are dropped.
     */
    private OnDemandUpdateHandler mOnDemandUpdateHandler;

    public ThemeFilterGrid() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.theme_filtergrid_layout, container, false);
        // setupView creates both grids and the tabs, so it must run before
        // setCurrentTabFragment(0), which dereferences both grids and first shows the theme grid.
        setupView(rootView);
        bindWidgetsWithAnEvent();
        setCurrentTabFragment(0);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is named by a string, so it has to match changeViewConfigToLandscape. The
        // direct call that follows applies the current angle without waiting for a notification.
        NotificationCenter.getInstance().addObserverForKey("orientation", this, "changeViewConfigToLandscape");
        changeViewConfigToLandscape(AADazzleApplication.getDeviceAngle());
        mLivePreviewView.startRendering();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here, paired with the registration in onResume, keeps orientation
        // notifications from reaching a paused fragment.
        NotificationCenter.getInstance().removeObserverForKey("orientation", this);
        mLivePreviewView.stopRendering();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both grids are null if onCreateView never ran, so each is checked before release.
        if (mFilterGrid != null)
            mFilterGrid.release();
        if (mThemeGrid != null)
            mThemeGrid.release();
    }

    public void changeViewConfigToLandscape(Object argument) {
        // The argument must be an Integer: another type throws ClassCastException, and null throws
        // NullPointerException on unboxing.
        int orientationIndex = (Integer) argument;
        GlitchStarUtils.isNormalOrientation(orientationIndex);
        // The rotation comes from the application's angle in degrees, not from the argument.
        changeOrientationOfTagTitle(AADazzleApplication.getDeviceAngleIndegree());
    }

    private void changeOrientationOfTagTitle(int degrees) {
        // The tab strip is taken to be the TabLayout's first child, holding one ViewGroup per tab,
        // and only TextViews are rotated; an angle of 90 turns every title a quarter turn.
        ViewGroup vg = (ViewGroup) mTabs.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setRotation(degrees);
                }
            }
        }
    }

    private void bindWidgetsWithAnEvent() {
        // Only a change of selection swaps fragments; reselecting the current tab does nothing.
        mTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setCurrentTabFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Position 0 is the theme grid and 1 is the filter grid, matching the order of addTab; other
     * positions do nothing. The outgoing grid's listener and the update handler are cleared before
     * the replace, so updates arriving in between are dropped.
     */
    private void setCurrentTabFragment(int tabPosition) {
        switch (tabPosition) {
            case 0:
                mLivePreviewView.draw();
                mFilterGrid.setItemDimensionsListener(null);
                mOnDemandUpdateHandler = null;
                replaceFragment(mThemeGrid);
                mOnDemandUpdateHandler = mThemeGrid;
                mThemeGrid.setItemDimensionsListener(mLivePreviewView);
                break;
            case 1:
                mLivePreviewView.draw();
                mThemeGrid.setItemDimensionsListener(null);
                mOnDemandUpdateHandler = null;
                replaceFragment(mFilterGrid);
                mOnDemandUpdateHandler = mFilterGrid;
                mFilterGrid.setItemDimensionsListener(mLivePreviewView);
                break;
        }
    }

    private void setupView(View rootView) {
        mTabs = (TabLayout) rootView.findViewById(R.id.tabs);
        mLivePreviewView = (LivePreviewTextureView) rootView.findViewById(R.id.fragment_grid_preview_view);
        setupTabLayout();
    }

    /**
     * Both the capture's render output and the frame layout's preview feed go to the preview view,
     * so this needs onCreateView to have run first.
     */
    public void setLiveVideoCaptureFragment(LiveVideoCapture videoCaptureFragment, CustomFrameLayout customFrameLayout) {
        videoCaptureFragment.setRenderListener(mLivePreviewView);
        customFrameLayout.setPreviewCallback(mLivePreviewView);
    }

    /**
     * Interface to communicate with hosted fragments
     */
    public interface ItemDimensionsListener {
        void onGridSize(int itemWidth, int itemHeight, boolean fromFilter, boolean isTabSelectionChanged);
    }

    /**
     * Like setLiveVideoCaptureFragment, this needs mLivePreviewView, which is set in onCreateView.
     */
    public void setCameraSize(int mVideoWidth, int mVideoHeight) {
        mLivePreviewView.setVideoSize(mVideoWidth, mVideoHeight);
    }

    private void setupTabLayout() {
        mFilterGrid = new FilterGridFragment();
        mThemeGrid = new ThemeGridFragment();
        if (mOnDemandResourceDownloadCallback != null)
            mThemeGrid.setOnDemandResourceDownloadCallback(mOnDemandResourceDownloadCallback);
        // The first tab is added as selected, but the selection listener is not bound yet, so this
        // does not swap fragments; setCurrentTabFragment(0) in onCreateView does that.
        mTabs.addTab(mTabs.newTab().setText(getActivity().getResources().getString(R.string.tab_theme_title)), true);
        mTabs.addTab(mTabs.newTab().setText(getActivity().getResources().getString(R.string.tab_filter_title)));
        changeTabsFont();
    }

    private void changeTabsFont() {
        // Uses the same walk over tab children as changeOrientationOfTagTitle, applying the
        // application typeface to each title TextView.
        ViewGroup vg = (ViewGroup) mTabs.getChildAt(0);
        int tabsCount = vg.getChildCount();
        getActivity().getApplicationContext().getAssets();
        Typeface boldFont =AADazzleApplication.getAppTypeface();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(boldFont);
                }
            }
        }
    }


    public void replaceFragment(Fragment fragment) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.frame_container, fragment);
        // commit schedules the transaction rather than running it at once, so the new grid may not
        // yet be attached when this returns.
        ft.commit();
    }

    public void updateItem(int flavourId) {
        if (mOnDemandUpdateHandler != null)
            mOnDemandUpdateHandler.updateItem(flavourId);
    }

    public void updateItem(int downloadProgress, int flavourId) {
        if (mOnDemandUpdateHandler != null)
            mOnDemandUpdateHandler.updateItem(downloadProgress, flavourId);
    }

    public void setOnDemandResourceDownloadCallback(DownloadListener onDemandResourceDownloadCallback) {
        mOnDemandResourceDownloadCallback = onDemandResourceDownloadCallback;
    }

    public void update() {
        // Both grids are refreshed, whichever one is shown.
        mThemeGrid.update();
        mFilterGrid.update();
    }
}
