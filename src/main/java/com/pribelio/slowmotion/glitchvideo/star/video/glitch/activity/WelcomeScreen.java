/*
 * Shows a full-screen onboarding pager: video slides, each with a title and description, then one
 * final slide. The final slide is a subscribed slide or a trial slide, depending on the ownership
 * flag read from the store. The page count depends on the API level: four pages on Lollipop and
 * newer, three below it. The adapter records each live page fragment by position, so the page
 * listener can crossfade neighbouring pages while scrolling, pause and resume videos when a page
 * is selected, hide the tab dots on the final page and mark the settled page active. The store
 * fetch starts in onCreate and sets mIsSubscribed asynchronously, and getItem reads that flag only
 * when the pager first builds the final page.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.display.OrientationUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.LaunchSlideTrialFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.WelcomeScreenFragmentLast;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.WelcomeScreenFragmentOne;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.WelcomeScreenTransitionHelper;

/**
 * Welcome slides with demo videos, followed by a trial or subscribed slide.
 */
public class WelcomeScreen extends AppCompatActivity implements StoreHelper.IUIStoreCallback {

    private static final String TAG = "WelcomeScreen";
    private static final boolean VERBOSE = false;
    private static final boolean EXTREME_VERBOSE = false;

    /**
     * Raw video resources indexed by slide position, parallel to the title and description arrays
     * below. Only the first getVideoSlideCount() entries are ever shown, so below Lollipop the
     * third video is unused.
     */
    private static final int[] DEMO_VIDEO_LIST = {
            R.raw.vizmato_onboarding_slide1,
            R.raw.vizmato_onboarding_slide2,
            R.raw.vizmato_onboarding_slide3
    };

    /**
     * Same indexing as DEMO_VIDEO_LIST: entry i supplies the title, and the next array the
     * description, for video slide i.
     */
    private static final int[] SLIDE_TITLE_LIST = {
            R.string.slide1_title,
            R.string.slide2_title,
            R.string.slide3_title
    };

    private static final int[] SLIDE_DESCRIPTION_LIST = {
            R.string.slide1_description,
            R.string.slide2_description,
            R.string.slide3_description
    };
    /**
     * Total pages including the final non-video slide on Lollipop and newer; getLaunchSlideCount
     * drops one below that.
     */
    private static final int LAUNCH_SLIDE_COUNT = 4;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Written by onStoreInfoFetchComplete and read by getItem and the page listener; until the
     * store answers, it stays false and the trial slide is chosen.
     */
    private boolean mIsSubscribed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The theme is set before the content view is inflated so that the inflated views use it.
        setTheme(R.style.AppTheme1);
        // Passing null means saved fragments are not restored, so after recreation every page is
        // built again through getItem.
        super.onCreate(null);
        setContentView(R.layout.activity_welcome_screen);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Starts the store query before the pager exists; its answer arrives later through
        // onStoreInfoFetchComplete.
        fetchStoreInfo();
        final ViewPager mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setRotationY(OrientationUtils.getRotationDegrees());
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Only neighbours of the current page stay alive; farther pages are destroyed and leave
        // the registry, so getRegisteredFragment returns null for them.
        mViewPager.setOffscreenPageLimit(1);
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Last selected page; it starts at 0 because the pager opens on the first page.
            private int currentPosition = 0;
            // Remembered by onPageSelected so that, once scrolling settles,
            // onPageScrollStateChanged can deactivate the page just left.
            private int mPreviousPos;
            Fragment mPreviousFragment;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixel) {
                updateAnim(position, positionOffset);
            }

            // Position is the left page of the pair being shown and positionOffset runs from 0 to
            // 1 toward the next page. At position 0 with offset 0.25, page 0 gets alpha 0.25 and
            // page 1 gets 0.75. The current fragment is cast without a null check, on the
            // assumption that it is a registered video page.
            private void updateAnim(int position, float positionOffset) {
                Fragment mFragment = mSectionsPagerAdapter.getRegisteredFragment(position);
                if (position == 0) {
                    WelcomeScreenFragmentOne mWelcomeScreenFragmentOne =
                            (WelcomeScreenFragmentOne) mFragment;
                    mWelcomeScreenFragmentOne.updateAlpha(positionOffset, false);
                    mWelcomeScreenFragmentOne.updatePositioning(positionOffset, true);
                    WelcomeScreenFragmentOne nextFragment =
                            (WelcomeScreenFragmentOne) mSectionsPagerAdapter
                                    .getRegisteredFragment(position + 1);
                    if (nextFragment != null) {
                        nextFragment.updateAlpha(1 - positionOffset, false);
                        nextFragment.updatePositioning(positionOffset, false);
                    }
                } else if (position == 1) {
                    WelcomeScreenFragmentOne mWelcomeScreenFragmentOne =
                            (WelcomeScreenFragmentOne) mFragment;
                    mWelcomeScreenFragmentOne.updateAlpha(positionOffset, true);
                    mWelcomeScreenFragmentOne.updatePositioning(positionOffset, true);
                    if (isLollipopOrGreater()) {
                        WelcomeScreenFragmentOne nextFragment =
                                (WelcomeScreenFragmentOne) mSectionsPagerAdapter
                                        .getRegisteredFragment(position + 1);
                        if (nextFragment != null) {
                            nextFragment.updateAlpha(1 - positionOffset, false);
                            nextFragment.updatePositioning(positionOffset, false);
                        }
                    } else if (mIsSubscribed && mSectionsPagerAdapter.getRegisteredFragment(position + 1)
                            instanceof WelcomeScreenFragmentLast) {
                        WelcomeScreenFragmentLast nextFragment =
                                (WelcomeScreenFragmentLast) mSectionsPagerAdapter
                                        .getRegisteredFragment(position + 1);
                        if (nextFragment != null) {
                            // The final slide gets the inverse offset: at offset 0.3, both its
                            // alpha and its positioning receive 0.7.
                            float alpha = 1 - positionOffset;
                            nextFragment.updateAlpha(alpha);
                            nextFragment.updatePositioning(alpha);
                        }
                    }
                } else if (isLollipopOrGreater() && position == 2) {
                    WelcomeScreenFragmentOne mWelcomeScreenFragmentOne =
                            (WelcomeScreenFragmentOne) mFragment;
                    mWelcomeScreenFragmentOne.updateAlpha(positionOffset, true);
                    mWelcomeScreenFragmentOne.updatePositioning(positionOffset, true);
                    if (mIsSubscribed && mSectionsPagerAdapter.getRegisteredFragment(position + 1)
                            instanceof WelcomeScreenFragmentLast) {
                        WelcomeScreenFragmentLast nextFragment =
                                (WelcomeScreenFragmentLast) mSectionsPagerAdapter
                                        .getRegisteredFragment(position + 1);
                        if (nextFragment != null) {
                            float alpha = 1 - positionOffset;
                            nextFragment.updateAlpha(alpha);
                            nextFragment.updatePositioning(alpha);
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Looks up the page being left before currentPosition is overwritten, so its video
                // can be paused.
                Fragment mPrevFragment = mSectionsPagerAdapter
                        .getRegisteredFragment(currentPosition);
                mPreviousFragment = mPrevFragment;
                mPreviousPos = currentPosition;
                Fragment mCurrentFragment = mSectionsPagerAdapter.getRegisteredFragment(position);
                try {
                    if (isLollipopOrGreater()) {
                        if (mPrevFragment != null
                                && ((mPreviousPos == 0) || (mPreviousPos == 1) || (mPreviousPos == 2))) {
                            WelcomeScreenFragmentOne previousFragment =
                                    (WelcomeScreenFragmentOne) mPrevFragment;
                            previousFragment.pauseVideo();
                        }
                        if ((position == 0) || (position == 1) || (position == 2)) {
                            WelcomeScreenFragmentOne currentFragment =
                                    (WelcomeScreenFragmentOne) mCurrentFragment;
                            currentFragment.resumeVideo();
                        }
                        // The tab dots are hidden on the final slide and shown on every other
                        // page.
                        if (position == 3) {
                            tabLayout.setVisibility(View.GONE);
                        } else {
                            tabLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Below Lollipop, only pages 0 and 1 hold videos and the final slide sits
                        // at 2.
                        if (mPrevFragment != null && ((mPreviousPos == 0) || (mPreviousPos == 1))) {
                            WelcomeScreenFragmentOne previousFragment =
                                    (WelcomeScreenFragmentOne) mPrevFragment;
                            previousFragment.pauseVideo();
                        }
                        if ((position == 0) || (position == 1)) {
                            WelcomeScreenFragmentOne currentFragment =
                                    (WelcomeScreenFragmentOne) mCurrentFragment;
                            currentFragment.resumeVideo();
                        }
                        if (position == 2) {
                            tabLayout.setVisibility(View.GONE);
                        } else {
                            tabLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    // Ignored: the page fragment may not be registered yet
                }
                // Set outside the try, so the next selection still pauses the right page even when
                // a cast or lookup here threw.
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Runs only once the pager has settled, so intermediate pages passed during a
                // fling are not toggled.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    Fragment mFragment = mSectionsPagerAdapter.getRegisteredFragment(currentPosition);
                    if (mFragment instanceof WelcomeScreenTransitionHelper) {
                        ((WelcomeScreenTransitionHelper) mFragment).setActiveScreen(true);
                    }
                    if (mPreviousFragment instanceof WelcomeScreenTransitionHelper) {
                        ((WelcomeScreenTransitionHelper) mPreviousFragment)
                                .setActiveScreen(false);
                    }
                    // The settled final slide has its alpha reset to 0; which class it is depends
                    // on the same subscription flag getItem used.
                    if (mIsSubscribed) {
                        if (mFragment instanceof WelcomeScreenFragmentLast) {
                            ((WelcomeScreenFragmentLast) mFragment).updateAlpha(0);
                        }
                    } else {
                        if (mFragment instanceof LaunchSlideTrialFragment) {
                            ((LaunchSlideTrialFragment) mFragment).updateAlpha(0);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The store helper gets the first chance at every result; only results it does not claim
        // reach the default handling.
        boolean handled = GateKeepClass.getInstance(this)
                .handleActivityResult(requestCode, resultCode, data);
        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStoreInfoFetchComplete(boolean isComplete) {
        // The flag comes from the ownership check whatever isComplete reports. A final page
        // already built keeps its type, because the adapter does not call getItem again for an
        // existing fragment.
        if (GateKeepClass.getInstance(this).isSlideshowProOwned(0)) {
            mIsSubscribed = true;
        } else {
            mIsSubscribed = false;
        }
    }

    private void fetchStoreInfo() {
        // Order matters: the helper is set up and the callback registered before the fetch starts,
        // so the completion reaches this activity.
        GateKeepClass.getInstance(this).setUpStoreHelper(this);
        GateKeepClass.getInstance(this).setHelperCallback(this);
        GateKeepClass.getInstance(this).fetchProductInfo();
    }

    @Override
    public Context getContext() {
        return this;
    }

    private String getVideoPath(int resourceID) {
        return "android.resource://" + getPackageName() + "/" + resourceID;
    }

    private int getLaunchSlideCount() {
        // Gives 4 pages on Lollipop and newer, and 3 below it.
        return isLollipopOrGreater() ? LAUNCH_SLIDE_COUNT : LAUNCH_SLIDE_COUNT - 1;
    }

    private int getVideoSlideCount() {
        // Excludes the final slide, leaving 3 video pages on Lollipop and newer and 2 below it.
        return getLaunchSlideCount() - 1;
    }

    public void updateCameraPermission() {
    }

    private boolean isLollipopOrGreater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public void onConsumed(StoreProduct product) {

    }

    @Override
    public void onPurchase(StoreProduct product) {

    }

    @Override
    public void onFailed(StoreProduct product, int reason) {

    }

    @Override
    public void onError(StoreProduct product) {

    }

    /**
     * Creates pages on demand and keeps a live position-to-fragment registry that the page
     * listener relies on.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Filled in instantiateItem and emptied in destroyItem, so it holds only pages the pager
         * currently keeps.
         */
        private final SparseArray<Fragment> registeredFragments = new SparseArray<>();

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Below Lollipop the video count is 2, so positions 0 and 1 become video slides and
            // position 2 becomes the final slide.
            if (position < getVideoSlideCount()) {
                return getWelcomeScreenOneFragment(DEMO_VIDEO_LIST[position],
                        SLIDE_TITLE_LIST[position], SLIDE_DESCRIPTION_LIST[position]);
            } else {
                // Read at creation time only; if the store has not answered yet, the trial slide
                // is built.
                if (mIsSubscribed) {
                    return WelcomeScreenFragmentLast.newInstance();
                } else {
                    return LaunchSlideTrialFragment.newInstance();
                }
            }
        }

        /**
         * The fragment is made with the video path, then given a bundle carrying the resolved
         * title and description strings.
         */
        private WelcomeScreenFragmentOne getWelcomeScreenOneFragment(int videoResID, int titleResID,
                                                                     int descriptionResID) {
            WelcomeScreenFragmentOne mFragment =
                    WelcomeScreenFragmentOne.newInstance(getVideoPath(videoResID));
            Bundle args = new Bundle();
            args.putString("title", getResources().getString(titleResID));
            args.putString("description", getResources().getString(descriptionResID));
            mFragment.setArguments(args);
            return mFragment;
        }

        @Override
        public int getCount() {
            return getLaunchSlideCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass reuses a fragment the manager already holds or else calls getItem, so
            // registering here covers both new and reused pages.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Unregistered before destruction so the page listener cannot reach a fragment that is
            // being torn down.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }
    }

}
