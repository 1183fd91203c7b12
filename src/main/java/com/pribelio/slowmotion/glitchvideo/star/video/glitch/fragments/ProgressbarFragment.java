/*
 * Shows a progress panel while a video is saved. The panel has a percentage text, a tinted
 * spinner, and a tips pager that a Timer advances every five seconds, with dots that follow the
 * current page. The host calls setMaxProgress, then setProgress as work goes on, and each text
 * change is posted to the view so it runs on the UI thread. Arguments choose library mode, which
 * keeps the layout background and skips close-time analytics, and GIF mode, which cuts the pager
 * to three pages. Closing goes through closeFragment, which swaps the message for a cancel notice
 * and tells the host activity through DZProgressbarCallback.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.TipsPagerAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.display.OrientationUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AssetExtractor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EffectCatalog;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ProgressbarFragment extends Fragment {

    /**
     * The first page switch comes half a second after setup, then one every five seconds.
     */
    private static final long DELAY_MS = 500;
    private static final long PERIOD_MS = 5000;

    private ImageButton mCloseButton;
    private TextView mProgressText;
    private TextView mMessage;
    /**
     * Pixel sizes for the current page dot and the other dots, read from dimension resources in
     * onCreateView.
     */
    private int mSelectedPageSize,mDeselectedPageSize;
    private ViewPager mSavingVideoPager;

    /**
     * Applied to the panel background unless the fragment was opened from the library; 0 is a
     * fully transparent ARGB value.
     */
    protected int mBackgroundColor = 0;
    private Timer mTimer;
    private Handler mHandler;
    /**
     * Holds five page dots; in GIF mode the last two are hidden, which leaves three.
     */
    private ImageView[] mPageIndicators = new ImageView[5];

    /**
     * Divisor in setProgress. It starts at 1 so a percent can be computed before setMaxProgress is
     * called, and it must stay non-zero or the division throws ArithmeticException.
     */
    private long mMaxProgress = 1L;
    /**
     * The last percent shown. It stays -1 until onCreateView sets it to 0, and setProgress only
     * ever raises it.
     */
    private long mCurrentProgress = -1L;
    protected DZProgressbarCallback mCallback;
    protected View mProgressParentLayout;

    /**
     * Taken from the edit_mode argument; it gives three tip pages and skips analytics on close.
     */
    private boolean mIsGIF=false;
    private boolean mIsLibrary = false;

    /**
     * When this is non-null, pressing close asks for confirmation first; only whether it is null
     * is used here.
     */
    private String mCloseSuggestionString = null;

    /**
     * Passed to TipsPagerAdapter; it is read only when edit_mode is true.
     */
    private boolean mSaveAsGIF = false;

    /**
     * Filled by getEffectDetails, which appends on each call and never clears the lists.
     */
    private ArrayList<String> mVfxName = new ArrayList<>();
    private ArrayList<String> mSfxName = new ArrayList<>();
    private String mThemeName,mMusicName;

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
        if(bundle != null) {
            // An OWNER_ACTIVITY of library_screen turns off the background colour and the
            // close-time analytics.
            if(bundle.containsKey("OWNER_ACTIVITY") && bundle.getString("OWNER_ACTIVITY").equals("library_screen")) {
                mIsLibrary = true;
            }
            // Both GIF flags change only when edit_mode is present and true, so a false edit_mode
            // leaves SaveAsGIF unread.
            if(bundle.containsKey("edit_mode") && bundle.getBoolean("edit_mode")){
                mIsGIF = bundle.getBoolean("edit_mode");
                mSaveAsGIF = bundle.getBoolean("SaveAsGIF");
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
        // With mProgressText null, later calls to setProgress, setProgressDirect and
        // cancelNotification do nothing.
        mProgressText = null;
        mCallback = null;
        // Stops the timer so no more page switches are scheduled, then drops any Update already
        // queued on the handler.
        if(mTimer!=null) {
            mTimer.cancel();
            mTimer = null;
        }
        if(mHandler!=null) {
            mHandler.removeCallbacks(Update);
            mHandler=null;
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

    public void setmCloseSuggestionString(String string){
        mCloseSuggestionString = string;
    }

    /**
     * cancelNotification uses views from setupViews, so call this only after onCreateView. After
     * onDestroy nulls mProgressText and mCallback, it does nothing.
     */
    public void closeFragment() {
        cancelNotification();
        if (mCallback != null) {
            mCallback.onFragmentClosed();
        }
    }

    /**
     * Cycles the tip pager, with currentPage running from 0 to pages-1 and then wrapping. With
     * five pages the posts select 0, 1, 2, 3 and 4; then currentPage reaches 5, is reset, and page
     * 0 is selected again. It runs on the UI thread through the handler made in setupViews.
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
     * Closes after the user confirms. Unlike the close button, it never runs analytics and does
     * not disable the button.
     */
    public void cancel() {
        DialogUtils.showConfirmDialog(getActivity(), R.string.save_discard_changes_text, new DialogUtils.PositiveClickListener() {
            @Override
            public void onPositiveClicked() {
                closeFragment();
            }
        });
    }

    /**
     * Shows the given value as it is, without scaling by mMaxProgress and without the only-rise
     * check of setProgress. The post is skipped once the fragment is detached.
     */
    public void setProgressDirect(final long progress){
        if(mProgressText != null){
            mProgressText.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isAdded())
                            mProgressText.setText(String.format(Locale.getDefault(), getResources().getString(R.string.progress_text), progress));
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * Turns progress into a whole percent by integer division: with a max of 400 and progress of
     * 150, 150*100/400 = 37. The text is posted only when the percent rises above the last one
     * shown, so it never goes back. The percent is returned even when mProgressText is null.
     */
    public int setProgress(long progress) {
        if (mProgressText != null) {
            if (progress * 100 / mMaxProgress > mCurrentProgress){
                mCurrentProgress = progress * 100 / mMaxProgress;
                mProgressText.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Reads mCurrentProgress when the post runs, so a later, higher
                            // percent may show instead. Exceptions, such as getResources failing
                            // after detach, are swallowed.
                            mProgressText.setText(String.format(Locale.getDefault(), getResources().getString(R.string.progress_text), mCurrentProgress));
                        } catch (Exception e){

                        }
                    }
                });
            }

        }
        return (int) (progress * 100 / mMaxProgress);
    }

    public void setMaxProgress(long maxProgress) {
        mMaxProgress = maxProgress;
    }

    /**
     * Runs only on a close that is neither from the library nor in GIF mode. It reads the current
     * Timeline and the active flavour info, sets the is_ad_shown preference to true, and fills the
     * effect name lists.
     */
    private void sendMessageAnalytics() {

        Timeline timeline = AADazzleApplication.getMovie();
        if((int)AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID")==400
                ||(int)AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID")==0){
        }

        if(!((AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH") instanceof Integer)
                || AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH")
                .toString().contains(AssetExtractor.themesDir))) {
            String audioPath = AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH")
                    .toString();
            if (audioPath.contains(AssetExtractor.viztunesDir)) {

                String fileName = audioPath.substring(audioPath.lastIndexOf("/") + 1, audioPath.lastIndexOf("."));
            }
        }
        int timeDuration = (int)(timeline.getDuration()/1000000);
        // A failure while writing the preference is swallowed so the close still goes ahead.
        try {
            GlitchStarUtils.getPreferences(getContext()).edit().putBoolean("is_ad_shown", true).apply();
        }
        catch (Exception e)
        {

        }

        getEffectDetails(timeline);

        FragmentActivity activity = getActivity();
        int numberOfImages = timeline.countFxEntries();
        int numberOfVideos = timeline.countOverlayEntries();
        int totalVideoLength = timeline.countTextEntries();
        ArrayList<String> songVolumes = timeline.tags;


    }

    /**
     * Maps overlay ids to filter display names and fx ids to filter names. It then looks up the
     * theme from the flavour's FILTER_VIDEO_EFFECT and takes the timeline title as the music name.
     * Any exception silently stops the rest and can leave the lists partly filled.
     */
    private void getEffectDetails(Timeline timeline) {
        try {
            ArrayList<Integer> audioFiltersId = timeline.collectOverlayIds();
            for (int i : audioFiltersId) {
                String filterName = EffectCatalog.getFilterDisplayName(i);
                mSfxName.add(filterName);
            }
            ArrayList<Integer> videoFiltersId = timeline.collectFxIds();
            for (int i : videoFiltersId) {
                String filterName = EffectCatalog.getFilterNameById(i);
                mVfxName.add(filterName);
            }

            mThemeName = EffectCatalog.getThemeNameByEffect((int) AADazzleApplication.
                    getmActiveFlavourInfo().get("FILTER_VIDEO_EFFECT"));
            mMusicName = timeline.getTitle();
        } catch (Exception e) {

        }

    }

    private void handleCloseFragment(View v) {
        // Disabled at once so a second tap cannot close twice; reset turns it back on.
        v.setEnabled(false);
        if(!mIsLibrary && !mIsGIF)
            sendMessageAnalytics();
        closeFragment();
    }

    private void setupViews(View view) {

        mCloseButton = (ImageButton) view.findViewById(R.id.close_button);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A confirmation dialog comes first only when a close suggestion string has been
                // set.
                if (mCloseSuggestionString != null) {
                    DialogUtils.showConfirmDialog(getActivity(), R.string.save_discard_changes_text, new DialogUtils.PositiveClickListener() {
                        @Override
                        public void onPositiveClicked() {
                            handleCloseFragment(v);
                        }
                    });
                } else {
                    handleCloseFragment(v);
                }
            }
        });

        mProgressText = (TextView) view.findViewById(R.id.textview_progress_value);
        mSavingVideoPager = (ViewPager) view.findViewById(R.id.saving_video_slides);
        // Mirrors the pager by the rotation that OrientationUtils returns.
        mSavingVideoPager.setRotationY(OrientationUtils.getRotationDegrees());
        TipsPagerAdapter mAdapter = new TipsPagerAdapter(mSaveAsGIF,false);
        mSavingVideoPager.setAdapter(mAdapter);

        mHandler = new Handler();
        // The TimerTask runs on the Timer's own thread. It captures this local, so it keeps its
        // handler reference after onDestroy nulls mHandler, and it posts Update to run on the UI
        // thread.
        final Handler handler = mHandler;
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.post(Update);
            }
        }, DELAY_MS, PERIOD_MS);

        mPageIndicators[0] = (ImageView) view.findViewById(R.id.pageindictor1);
        mPageIndicators[1] = (ImageView) view.findViewById(R.id.pageindictor2);
        mPageIndicators[2] = (ImageView) view.findViewById(R.id.pageindictor3);
        mPageIndicators[3] = (ImageView) view.findViewById(R.id.pageindictor4);
        mPageIndicators[4] = (ImageView) view.findViewById(R.id.pageindictor5);
        // GIF mode has three pages, so the fourth and fifth dots are hidden to match
        // getNumberOfPages.
        if(mIsGIF){
            mPageIndicators[3].setVisibility(View.GONE);
            mPageIndicators[4].setVisibility(View.GONE);
        }

        mMessage = (TextView) view.findViewById(R.id.message);
        // getArguments must be non-null here, since this line does not check it as onCreateView
        // does.
        mMessage.setText(getArguments().getString("message"));

        mProgressText.setText(String.format(Locale.getDefault(), getActivity().getResources().getString(R.string.progress_text), mCurrentProgress));

        mProgressParentLayout = view.findViewById(R.id.progress_parent_layout);

        // Library screens keep the layout's own background.
        if(!mIsLibrary)
            mProgressParentLayout.setBackgroundColor(mBackgroundColor);

        ProgressBar mProgressBar = (ProgressBar) view.findViewById(R.id.save_progress_bar);
        int color = GlitchStarUtils.getColorCompat(getActivity(), R.color.app_accent_pink);
        // MULTIPLY tints the spinner's indeterminate drawable with the accent colour.
        mProgressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        // Highlights dot 0 before any page change arrives.
        setPagination(0);
        mSavingVideoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Highlights the dot whose index equals the page and shrinks the rest; a position
                // of 5 or more would leave no dot highlighted.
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

    private void setPagination(int position) {

        for (int i = 0; i < mPageIndicators.length; i++) {
            if (position == i) {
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
     * Does nothing once onDestroy has nulled mProgressText; otherwise hides the percent and shows
     * the cancel message.
     */
    private void cancelNotification() {
        if (mProgressText == null) {
            return;
        }
        mProgressText.setVisibility(View.INVISIBLE);
        mMessage.setText(R.string.progress_cancel_message);

    }

    /**
     * Update wraps at this count, and the visible dots are set to match it.
     */
    private int getNumberOfPages() {
        if (mIsGIF)
            return 3;
        else
            return 5;
    }
}
