/*
 * Shows the saving progress panel for slideshows. The panel has a percentage text, a tinted
 * spinner, and a three-page tips pager that a Timer advances, with the first three dots following
 * the page. The host sets a maximum with setMaxProgress and reports work through setProgress,
 * which posts text changes to the UI thread. Pressing close always asks for confirmation, then
 * disables the button, shows a cancel notice and calls the host through DZProgressbarCallback.
 * onDestroy stops the timer, removes queued page switches and clears the keep-screen-on flag.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.TipsPagerAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.display.OrientationUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SlideShowProgressBarFragment extends Fragment {

    /**
     * The first page switch comes half a second after setup, then one every five seconds.
     */
    private static final long DELAY_MS = 500;
    private static final long PERIOD_MS = 5000;

    private ImageButton mCloseButton;
    private TextView mProgressText;
    private TextView mMessage;
    /**
     * Pixel size of the current page dot, read from a dimension resource in onCreateView.
     */
    private int mSelectedPageSize;
    private int mDeselectedPageSize;
    private ViewPager mSavingVideoPager;

    /**
     * Applied to the panel background unless the fragment was opened from the library; 0 is a
     * fully transparent ARGB value.
     */
    protected int mBackgroundColor = 0;
    private Timer mTimer;
    private Handler mHandler;
    /**
     * Holds five dot views, of which only the first three stay visible.
     */
    private ImageView[] mPageIndicators = new ImageView[5];

    /**
     * Divisor in setProgress. It starts at 1 so a percent can be computed before setMaxProgress is
     * called, and it must stay non-zero or the division throws ArithmeticException.
     */
    private long mMaxProgress = 1L;
    /**
     * The last percent shown, which stays -1 until onCreateView sets it to 0.
     */
    private long mCurrentProgress = -1L;
    protected DZProgressbarCallback mCallback;
    protected View mProgressParentLayout;

    /**
     * Set when OWNER_ACTIVITY is library_screen; it only decides whether the background colour is
     * applied.
     */
    private boolean mIsLibrary = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement DZProgressbarCallback, otherwise this cast throws
        // ClassCastException.
        mCallback = (DZProgressbarCallback) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dz_progressbar_frament, container, false);

        if (getActivity() != null) {
            // Keeps the display awake while saving; onDestroy clears the flag.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("OWNER_ACTIVITY") && bundle.getString("OWNER_ACTIVITY").equals("library_screen")) {
                mIsLibrary = true;
            }
        }
        mSelectedPageSize = (int) getResources().getDimension(R.dimen.pager_selected_page_size);
        mDeselectedPageSize = (int) getResources().getDimension(R.dimen.pager_deselected_page_size);
        // Set before setupViews so the first text shows 0 rather than -1.
        mCurrentProgress = 0L;
        setupViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // With mProgressText null, later setProgress calls only compute and return the percent.
        mProgressText = null;
        mCallback = null;
        // Stops the timer so no more page switches are scheduled, then drops any Update already
        // queued.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(Update);
            mHandler = null;
        }
        super.onDestroy();
    }

    /**
     * Turns the close button back on after handleCloseFragment has disabled it on a press.
     */
    public void reset() {
        if (mCloseButton != null) {
            mCloseButton.setEnabled(true);
        }
    }

    /**
     * Call this only after onCreateView and before onDestroy, because cancelNotification uses the
     * views without a null check.
     */
    public void closeFragment() {
        cancelNotification();
        if (mCallback != null) {
            mCallback.onFragmentClosed();
        }
    }

    /**
     * With three pages the posts select 0, 1 and 2; then currentPage reaches 3, is reset, and page
     * 0 comes again.
     */
    private final Runnable Update = new Runnable() {
        public void run() {
            if (currentPage == getNumberOfPages()) {
                currentPage = 0;
            }
            mSavingVideoPager.setCurrentItem(currentPage++, true);
        }
    };
    private int currentPage = 0;

    public interface DZProgressbarCallback {
        void onFragmentClosed();
    }

    /**
     * Updates whenever the percent differs from the last one shown, so a lower value also shows.
     * With a max of 300, progress of 150 gives 50, then progress of 90 gives 30, and both are
     * posted.
     */
    public int setProgress(long progress) {
        if (mProgressText != null) {
            if (progress * 100 / mMaxProgress != mCurrentProgress) {
                mCurrentProgress = progress * 100 / mMaxProgress;
                mProgressText.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads mCurrentProgress when the post runs, so the latest percent is
                        // shown. A post still queued when the fragment goes away is dropped.
                        if (isAdded())
                            mProgressText.setText(String.format(Locale.getDefault(), getResources().getString(R.string.progress_text), mCurrentProgress));
                    }
                });

            }

        }
        return (int) (progress * 100 / mMaxProgress);
    }

    /**
     * Hides the percent and replaces the message with the cancel notice.
     */
    private void cancelNotification() {
        mProgressText.setVisibility(View.INVISIBLE);
        mMessage.setText(R.string.progress_cancel_message);

    }

    public void setMaxProgress(long maxProgress) {
        mMaxProgress = maxProgress;
    }

    /**
     * Disabled at once so a second confirmation cannot close twice; reset turns it back on.
     */
    private void handleCloseFragment(View v) {
        v.setEnabled(false);
        closeFragment();
    }

    private void setupViews(View view) {

        mCloseButton = (ImageButton) view.findViewById(R.id.close_button);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Every close asks for confirmation, and nothing happens unless the user confirms.
                DialogUtils.showConfirmDialog(getActivity(), R.string.save_discard_changes_text, new DialogUtils.PositiveClickListener() {
                    @Override
                    public void onPositiveClicked() {
                        handleCloseFragment(v);
                    }
                });
            }
        });

        mProgressText = (TextView) view.findViewById(R.id.textview_progress_value);
        mSavingVideoPager = (ViewPager) view.findViewById(R.id.saving_video_slides);
        mSavingVideoPager.setRotationY(OrientationUtils.getRotationDegrees());
        TipsPagerAdapter mAdapter = new TipsPagerAdapter(false, true);
        mSavingVideoPager.setAdapter(mAdapter);

        // Created on the UI thread in onCreateView, so Update runs there.
        mHandler = new Handler();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Reads the mHandler field when the task runs; onDestroy cancels the timer before
                // it nulls this field.
                mHandler.post(Update);
            }
        }, DELAY_MS, PERIOD_MS);

        mPageIndicators[0] = (ImageView) view.findViewById(R.id.pageindictor1);
        mPageIndicators[1] = (ImageView) view.findViewById(R.id.pageindictor2);
        mPageIndicators[2] = (ImageView) view.findViewById(R.id.pageindictor3);
        mPageIndicators[3] = (ImageView) view.findViewById(R.id.pageindictor4);
        mPageIndicators[4] = (ImageView) view.findViewById(R.id.pageindictor5);
        // Only three pages exist, so the fourth and fifth dots are hidden to match
        // getNumberOfPages.
        mPageIndicators[3].setVisibility(View.GONE);
        mPageIndicators[4].setVisibility(View.GONE);

        mMessage = (TextView) view.findViewById(R.id.message);
        // getArguments must be non-null here, since this line does not check it as onCreateView
        // does.
        mMessage.setText(getArguments().getString("message"));

        mProgressText.setText(String.format(Locale.getDefault(), getActivity().getResources().getString(R.string.progress_text), mCurrentProgress));

        mProgressParentLayout = view.findViewById(R.id.progress_parent_layout);

        // Library screens keep the layout's own background.
        if (!mIsLibrary)
            mProgressParentLayout.setBackgroundColor(mBackgroundColor);

        ProgressBar mProgressBar = (ProgressBar) view.findViewById(R.id.save_progress_bar);
        int color = GlitchStarUtils.getColorCompat(getActivity(), R.color.app_accent_pink);
        // MULTIPLY tints the spinner's indeterminate drawable with the accent colour.
        mProgressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        // Highlights dot 0 before any page change arrives.
        setPagination();
        mSavingVideoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Highlights the dot whose index equals the page and shrinks the other four,
                // hidden ones included.
                for (int i = 0; i < mPageIndicators.length; i++) {
                    if (position == i) {
                        selectPagerIndicator(mPageIndicators[i]);
                    } else {
                        deselectPageIndicator(mPageIndicators[i]);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Always highlights index 0 and shrinks the other dots.
     */
    private void setPagination() {

        for (int i = 0; i < mPageIndicators.length; i++) {
            if (i == 0) {
                selectPagerIndicator(mPageIndicators[i]);
            } else {
                deselectPageIndicator(mPageIndicators[i]);
            }
        }
    }

    /**
     * Shrinks the dot to the deselected size and gives it a white oval background.
     */
    private void deselectPageIndicator(ImageView pageIndicator) {
        LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) pageIndicator.getLayoutParams();
        mLayoutParams.height = mDeselectedPageSize;
        mLayoutParams.width = mDeselectedPageSize;
        pageIndicator.setLayoutParams(mLayoutParams);
        pageIndicator.setBackground(GlitchStarUtils.createOvalDrawable(getActivity(), mSelectedPageSize, mSelectedPageSize,
                GlitchStarUtils.getColorCompat(getActivity(), R.color.white)));
    }

    /**
     * Enlarges the dot to the selected size and gives it an oval in the selected colour.
     */
    private void selectPagerIndicator(ImageView pageIndicator) {
        LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) pageIndicator.getLayoutParams();
        mLayoutParams.height = mSelectedPageSize;
        mLayoutParams.width = mSelectedPageSize;
        pageIndicator.setLayoutParams(mLayoutParams);
        pageIndicator.setBackground(GlitchStarUtils.createOvalDrawable(getActivity(), mSelectedPageSize, mSelectedPageSize,
                GlitchStarUtils.getColorCompat(getActivity(), R.color.ia_selected_color)));
    }

    /**
     * Fixed at three to match the three visible dots; Update wraps at this count.
     */
    private int getNumberOfPages() {
        return 3;
    }
}
