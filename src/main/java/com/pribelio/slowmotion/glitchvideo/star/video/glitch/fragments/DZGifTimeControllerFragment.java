/*
 * Shows a horizontal strip of video thumbnails under a movable trim window and turns drags of the
 * window, its two edge handles and the strip itself into start and end times. onCreateView builds
 * the views, creates a ThumbnailCache for a coarse clip strip (plus one for a per-step expanded
 * strip when the movie is long enough) and attaches the adapter; a delayed runnable then places
 * the handles, drag view and overlay from the TimeRange's default range. Pixel positions become
 * times either proportionally to the RecyclerView width (adapter toggleState 0) or by counting
 * fixed-width thumbnail slots from the first visible item. Times are pushed to both the shared
 * TimeRange and the VideoTimelineListener callback, while mTrimTime carries the window length
 * between gestures. expandThumbnail swaps the two strips and onDestroyView releases caches and
 * lists.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAEditActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.SlideshowProActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.GifThumbnailAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.VideoTimelineListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.TimelineOverlayView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaItemList;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.TimelineController;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.thumbnail.FrameMarker;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.thumbnail.ThumbnailCache;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.trim.TimeRange;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.trim.TrimControl;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.trim.TimeRangeManager;
import com.obnevex.cinema.decode.VideoFrameExtractor;

import java.util.ArrayList;

public class DZGifTimeControllerFragment extends Fragment implements VideoFrameExtractor.FrameListener {
    private static final boolean VERBOSE = false;
    private static final String TAG = "DZGifTimeControllerFragment";
    protected LinearLayoutManager mLayoutManager;
    protected TimeRange mTimelineHelper;
    protected FrameLayout mLeftCutHeader;
    private FrameLayout mRightCutHeader;
    protected RecyclerView mRecyclerView;
    protected ImageView mScrubberRight;
    protected ImageView mCircleRight;
    private ImageView mCircleLeft;
    protected GifThumbnailAdapter mGifTimelineAdapter;
    /**
     * Length of one thumbnail slot in movie-duration units. onCreateView replaces the initial
     * value with the TimeRange step duration times 1000, and every slot-based position-to-time
     * conversion multiplies or divides by it.
     */
    public int SEC = 1000000;
    /**
     * Movies longer than this get the expanded strip and start with inert edge handles; recomputed
     * as seven slots once SEC changes.
     */
    public int MINIMUM_MOVIE_LENGTH_TO_SHOW_EXPAND_OPTION = 7 * SEC;
    protected TimelineOverlayView mOverlay;
    protected FrameLayout mParentLayout;
    /**
     * Pixel width of one thumbnail slot; pixel offsets divided by it give slot counts.
     */
    protected long mSingleViewWidth;
    protected TrimControl mTimelineUiListener;
    /**
     * Raw touch x minus the touched view's leftMargin at ACTION_DOWN, so ACTION_MOVE keeps the
     * finger on the same point of the view instead of snapping its left edge under it.
     */
    protected float xDelta;
    protected VideoTimelineListener mCallback;
    /**
     * The list the adapter displays; expandThumbnail clears and refills this same instance from
     * mClipObjects or mExpandObjects rather than replacing it.
     */
    private ArrayList<FrameMarker> mFrameObjects = new ArrayList<>();
    private ArrayList<FrameMarker> mClipObjects = new ArrayList<>();
    private ArrayList<FrameMarker> mExpandObjects = new ArrayList<>();
    private FrameLayout mDragContainer;
    private Timeline mMovie;
    private int mDragViewMargin;
    private TimelineController mEditor;
    protected FrameLayout.LayoutParams mDragViewParam;
    private ThumbnailCache mClipGenerator;
    private ThumbnailCache mExpandGenerator;
    private FrameLayout mRecyclerViewParentLayout;
    private FrameLayout mOverlayContainer;
    /**
     * Set to false in setUpAdapter for long movies; while false, setDecoratorValues acts and
     * expandThumbnail toggles which views receive touches.
     */
    private boolean mCutHeaderListerActive = true;
    private FrameLayout.LayoutParams mLeftParam;
    protected FrameLayout.LayoutParams mRightParam;
    /**
     * Flipped once by sendPositionAdjustedAnalytics or cleanActivity while attached to an
     * AAEditActivity; later calls skip the block.
     */
    private boolean mIsPositionAdjusted = false;
    private SpacesItemDecoration mSpacesItemDecoration;
    private int mDragViewMinimumWidth = 0;
    private int mDragViewExtraTouch = 0;
    protected FrameLayout mDragView;
    /**
     * Movie duration, read in setUpView; -1 until then.
     */
    protected long mMovieLength = -1;


    public DZGifTimeControllerFragment() {
        // Required empty public constructor
    }

    /**
     * Negative half of the cut header width, added to header margins so a header's centre, not its
     * left edge, sits on the intended x.
     */
    protected int mCutHeaderMargin = 0;
    private ImageView mScrubberLeft;
    protected FrameLayout mScrubberLayout;
    private FrameLayout mRootLayout;

    /**
     * Set by expandThumbnail so the scroll events its layout changes cause do not overwrite start
     * and end times; cleared by any touch on the handles or drag view and by every scroll-state
     * change.
     */
    protected boolean mLock = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The order matters: setUpView must assign the views and mMovieLength before initThumbnail
        // and setUpAdapter read them.
        View view = inflater.inflate(R.layout.fragment_dzgif_time_controller, container, false);
        setUpView(view);
        initThumbnail();
        setUpAdapter();
        // Runs after initThumbnail and setUpAdapter, so their threshold checks compare against the
        // initial SEC-based value; the later conversions use the step-based one.
        SEC = (int) mTimelineHelper.getStepDuration() * 1000;
        MINIMUM_MOVIE_LENGTH_TO_SHOW_EXPAND_OPTION = 7 * SEC;
        return view;
    }

    /**
     * Side margin of the scrubber area in pixels, added when header margins are turned into strip
     * positions.
     */
    protected int mLayoutMargin = 0;

    private void setUpView(View view) {
        // Pixel sizes read once: drag view offset, side margin, the drag view's minimum width and
        // the extra touch padding split across both of its sides.
        mDragViewMargin = (int) GlitchStarUtils.getDimension(getContext(), R.dimen.gif_timeline_margin_offset);
        mLayoutMargin = (int) GlitchStarUtils.getDimension(getContext(), R.dimen.gif_creator_left_margin);
        mDragViewMinimumWidth = (int) getResources().getDimension(R.dimen.gif_drag_touch_area);
        mDragViewExtraTouch = (int) getResources().getDimension(R.dimen.gif_drag_extra_touch_area);
        mDragContainer = (FrameLayout) view.findViewById(R.id.drag_container);
        mRecyclerViewParentLayout = (FrameLayout) view.findViewById(R.id.timeline_parent_layout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.thumbnail_container);
        mLeftCutHeader = (FrameLayout) view.findViewById(R.id.left_cut_header);
        mRightCutHeader = (FrameLayout) view.findViewById(R.id.right_cut_header);
        mParentLayout = (FrameLayout) view.findViewById(R.id.parent_layout);
        // The drag view is created in code and added to a FrameLayout, so its layout params come
        // back as FrameLayout.LayoutParams and can be cast.
        mDragView = new FrameLayout(getContext());
        mDragContainer.addView(mDragView);
        mDragViewParam = (FrameLayout.LayoutParams) mDragView.getLayoutParams();
        mOverlayContainer = (FrameLayout) view.findViewById(R.id.overlay_container);
        mSingleViewWidth = (long) GlitchStarUtils.getDimension(getContext(), R.dimen.player_timeline_size);
        mScrubberLeft = (ImageView) view.findViewById(R.id.scrubber_left);
        mScrubberRight = (ImageView) view.findViewById(R.id.scrubber_right);
        mCircleRight = (ImageView) view.findViewById(R.id.circle_right);
        mCircleLeft = (ImageView) view.findViewById(R.id.circle_left);
        mScrubberLayout = (FrameLayout) view.findViewById(R.id.scrubber_layout);
        mRootLayout = (FrameLayout) view.findViewById(R.id.root_layout);
        // In preview mode the root is made transparent so the content behind shows through.
        if (AADazzleApplication.getGifEditMode() == AAEditActivity.GIF_EDIT_MODE.GIF_PREVIEW) {
            mRootLayout.setBackgroundColor(GlitchStarUtils.getColorCompat(getContext(), R.color.transparent));
        }
        mMovie = AADazzleApplication.getMovie();
        mMovieLength = mMovie.getDuration();
        // Cast binds before unary minus and division: a 20 px header gives -10.
        mCutHeaderMargin = -(int) GlitchStarUtils.getDimension(getContext(), R.dimen.cut_header_width) / 2;
        // Starts with no extra space at either end; setDecoratorValues and expandThumbnail change
        // it later.
        mSpacesItemDecoration = new SpacesItemDecoration(0, 0);
        mRecyclerView.addItemDecoration(mSpacesItemDecoration);
        setTimelineHelper(TimeRangeManager.getInstance());
        // Must run after the views above are assigned; the placement it posts also needs
        // mTimelineHelper, set on the previous line.
        setUpCutHeader();
        resizeTimeline(getResources().getDimension(R.dimen.clip_list_item_height), false);
    }

    /**
     * Sets the timeline and both cut headers to the given height and pins the headers
     * bottom-start; with hide set it also drops the RecyclerView's top and bottom margins so
     * thumbnails fill that height.
     */
    protected void resizeTimeline(float height, boolean hide) {
        FrameLayout.LayoutParams newframelayoutParam = (FrameLayout.LayoutParams) mParentLayout.getLayoutParams();
        newframelayoutParam.height = (int) height;
        mParentLayout.setLayoutParams(newframelayoutParam);
        if (hide) {
            FrameLayout.LayoutParams recyclerViewParam = (FrameLayout.LayoutParams) mRecyclerView.getLayoutParams();
            recyclerViewParam.topMargin = 0;
            recyclerViewParam.bottomMargin = 0;
            mRecyclerView.setLayoutParams(recyclerViewParam);
        }
        FrameLayout.LayoutParams leftCutHeader = (FrameLayout.LayoutParams) mLeftCutHeader.getLayoutParams();
        leftCutHeader.height = (int) height;
        // BOTTOM and START share no bits, so their sum equals their bitwise OR.
        leftCutHeader.gravity = Gravity.BOTTOM + Gravity.START;
        mLeftCutHeader.setLayoutParams(leftCutHeader);
        FrameLayout.LayoutParams rightCutHeader = (FrameLayout.LayoutParams) mRightCutHeader.getLayoutParams();
        rightCutHeader.height = (int) height;
        rightCutHeader.gravity = Gravity.BOTTOM + Gravity.START;
        mRightCutHeader.setLayoutParams(rightCutHeader);
    }

    private void setUpCutHeader() {
        // Headers stay invisible until the delayed placement below has given them real positions.
        mLeftCutHeader.setAlpha(0);
        mRightCutHeader.setAlpha(0);
        // Delayed 100 ms so the RecyclerView and scrubber layout have been measured; every width
        // used inside would be 0 before layout.
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mLeftCutHeader.setAlpha(1);
                    mRightCutHeader.setAlpha(1);
                    // mLayoutManager is first assigned here; the scroll listener and the MOVE
                    // handlers dereference it, so they depend on this runnable having run.
                    mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    mTimelineHelper.initDefaultRange();
                    long start = mTimelineHelper.getStartTime();
                    long end = mTimelineHelper.getEndTime();
                    if (mTimelineUiListener != null) {
                        mTimelineUiListener.setStartTime(start);
                        mTimelineUiListener.setEndTime(end);
                    }
                    mDragView.setX(0);
                    mDragView.setY(mRecyclerView.getY());
                    mDragView.setMinimumWidth(mDragViewMinimumWidth);
                    int singleThumbnailWidth = mRecyclerView.getHeight();
                    // Window width is the range converted to pixels, kept between the minimum
                    // touch width and the scrubber width less both side margins. Example in
                    // proportional mode: a 3 s range of a 10 s movie on a 1000 px strip gives 300;
                    // with a 1040 px scrubber and 20 px margins the cap is 1000, so 300 stays, and
                    // 40 px touch padding makes 340.
                    int dragViewHalfSize = (int) Math.max(calculateWidth(end - start), mDragViewMinimumWidth);
                    dragViewHalfSize = Math.min(dragViewHalfSize, mScrubberLayout.getWidth() - mLayoutMargin * 2);
                    int width = dragViewHalfSize + mDragViewExtraTouch;
                    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, singleThumbnailWidth);
                    mLeftParam = (FrameLayout.LayoutParams) mLeftCutHeader.getLayoutParams();
                    // Left header: its centre offset, plus the start converted to pixels, plus the
                    // side margin.
                    mLeftParam.leftMargin = (int) (mCutHeaderMargin + calculateWidth(start) + mLayoutMargin);
                    // The drag view is shifted left by half the touch padding so its visible body,
                    // not its padded box, lines up after the header.
                    param.leftMargin = mLeftParam.leftMargin + mDragViewMargin + mLayoutMargin - mDragViewExtraTouch / 2;
                    param.rightMargin = mDragViewMargin;
                    mDragView.setLayoutParams(param);
                    mLeftCutHeader.setLayoutParams(mLeftParam);
                    mRightParam = (FrameLayout.LayoutParams) mRightCutHeader.getLayoutParams();
                    // Right header sits one visible window width (padded width minus padding) to
                    // the right of the left header.
                    mRightParam.leftMargin = mLeftParam.leftMargin + param.width - mDragViewExtraTouch;
                    mRightCutHeader.setLayoutParams(mRightParam);
                    // Reports the midpoint between the two headers, corrected by half the header
                    // offset, as the window's centre.
                    mCallback.onTimeLineDrag(mLeftParam.leftMargin + (mRightParam.leftMargin - mLeftParam.leftMargin) / 2 + mCutHeaderMargin / 2);
                    // Overlay covers the drag view's visible body, without the touch padding, over
                    // the full scrubber height.
                    mOverlay = new TimelineOverlayView(getContext(), param.leftMargin + mDragViewExtraTouch / 2, 0, width - mDragViewExtraTouch, mScrubberLayout.getHeight());
                    mOverlayContainer.addView(mOverlay);
                    if (mCallback != null) {
                        mCallback.startLocation(param.leftMargin + mDragViewExtraTouch / 2);
                        mCallback.endLocation(param.leftMargin + mDragViewExtraTouch / 2 + width - mDragViewExtraTouch);
                    }
                    addOnScrollListener();
                    // Records the window length that later scrolls and whole-window drags keep
                    // constant.
                    mTrimTime = (int) (mTimelineHelper.getEndTime() - mTimelineHelper.getStartTime());
                    // Only long movies have an expand cache; for them expandThumbnail lays out
                    // whichever strip the adapter's toggleState selects right away.
                    if (mExpandGenerator != null) {
                        expandThumbnail();
                    }
                } catch (Exception e) {
                    //No need to handle
                }
            }
        }, 100L);

    }

    /**
     * Long movies get no handle listeners in the clip strip, so only the whole window can be
     * dragged; shorter movies get both handles. Either way the strip ignores touch scrolling and
     * the drag view listens.
     */
    private void setUpAdapter() {
        if (mMovieLength > MINIMUM_MOVIE_LENGTH_TO_SHOW_EXPAND_OPTION) {
            setLeftCutHeaderListener(null);
            setRightCutHeaderListener(null);
            mCutHeaderListerActive = false;
        } else {
            setLeftCutHeaderListener(mLeftCutHeaderListener);
            setRightCutHeaderListener(mRightCutHeaderListener);
        }
        enableThumbnailScroll(false);
        mDragView.setOnTouchListener(mDragViewListener);
        // No-op when initThumbnail has already filled mClipObjects.
        generateFrameObjects();
        // The adapter keeps mFrameObjects itself, so expandThumbnail's refills of that list change
        // what it displays once updateItems runs.
        mGifTimelineAdapter = new GifThumbnailAdapter(getContext(), mFrameObjects, mClipGenerator);
        mRecyclerView.setAdapter(mGifTimelineAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), OrientationHelper.HORIZONTAL, false));
    }

    /**
     * Null removes the handle's touch handling; setUpAdapter and expandThumbnail switch between
     * null and the field listeners.
     */
    public void setRightCutHeaderListener(View.OnTouchListener onTouchListener) {
        mRightCutHeader.setOnTouchListener(onTouchListener);
    }


    public void setLeftCutHeaderListener(View.OnTouchListener onTouchListener) {
        mLeftCutHeader.setOnTouchListener(onTouchListener);
    }

    /**
     * The clip cache reports frames to this fragment from the start, while the expand cache starts
     * with no listener until expandThumbnail swaps listeners. The adapter's list starts as the
     * clip markers.
     */
    private void initThumbnail() {
        mEditor = new TimelineController(new MediaItemList(mMovie));
        mClipGenerator = new ThumbnailCache(this, 0);
        setUpFrameGeneratorForClip();
        mFrameObjects.clear();
        mFrameObjects.addAll(mClipObjects);
        if (mMovieLength > MINIMUM_MOVIE_LENGTH_TO_SHOW_EXPAND_OPTION) {
            mExpandGenerator = new ThumbnailCache(null, 1);
            setUpFrameGeneratorForExpand();
        }
    }

    /**
     * Converts a duration to pixels. Beyond the movie length it returns the full strip width, and
     * before the adapter exists it returns 0. Proportional mode truncates to a whole percent
     * first: 3.57 s of 10 s on 1000 px gives 35, then 350. Slot mode truncates to whole slots: 2.7
     * SEC with 100 px slots gives 200.
     */
    protected long calculateWidth(long time) {
        if (time > mMovieLength) {
            return mRecyclerView.getWidth();
        }
        if (mGifTimelineAdapter != null) {
            if (mGifTimelineAdapter.toggleState == 0) {
                long percentage = time * 100 / mMovieLength;
                return (long) (mRecyclerView.getWidth() * (float) percentage / 100);
            } else {
                return getMovieLengthInSec(time) * mSingleViewWidth;
            }
        }
        return 0;
    }


    /**
     * Fills mClipObjects once, and later calls leave it untouched. Each segment is cut into steps
     * of its duration over the thumbnail count, including both ends: a 10,000,000-long segment
     * with 10 thumbnails yields 11 markers at 0, 1,000,000 ... 10,000,000. Timestamps are stored
     * divided by 1000 and indices run across all segments.
     */
    private void generateFrameObjects() {
        if (mClipObjects.size() == 0) {
            int noOfThumbnail = calculateNoOfThumbnailNeeded();
            for (int i = 0; i < mMovie.segmentCount(); i++) {
                Clip video = mMovie.segmentByIndex(i);
                long singleThumbnailDuration = (video.duration / noOfThumbnail);
                FrameMarker frameObject;
                for (long step = video.getStartTime(); step <= video.getEndTime(); step += singleThumbnailDuration) {
                    frameObject = new FrameMarker();
                    frameObject.setTimestamp(step / 1000);
                    frameObject.index = mClipObjects.size();
                    mClipObjects.add(frameObject);
                }
            }
        }
    }

    /**
     * Markers must exist before loadMovie so the cache knows which timestamps to decode.
     */
    private void setUpFrameGeneratorForClip() {
        generateFrameObjects();
        mClipGenerator.loadMovie(mMovie, mClipObjects, false);
        mClipGenerator.setProject(mEditor);
    }

    private void setUpFrameGeneratorForExpand() {
        // Duration divided by 1000 so the marker timestamps share the scale of the clip markers.
        generateFrames(AADazzleApplication.getMovie().getDuration() / 1000);
        mExpandGenerator.loadMovie(mMovie, mExpandObjects, false);
        mExpandGenerator.setProject(mEditor);
    }

    /**
     * Fills mExpandObjects once with a marker per step duration from 0, stopping before the last
     * 1000 units. A duration of 10,000 with step 1000 gives 9 markers, at 0 through 8000.
     */
    private void generateFrames(long mediaDuration) {
        if (mExpandObjects.size() == 0) {
            FrameMarker frameObject = null;
            for (long step = 0; step < mediaDuration - 1000; step += mTimelineHelper.getStepDuration()) {
                frameObject = new FrameMarker();
                frameObject.setTimestamp(step);
                frameObject.index = mExpandObjects.size();
                mExpandObjects.add(frameObject);
            }

        }
    }

    /**
     * Runs its block only the first time it is called while attached to an AAEditActivity;
     * mIsPositionAdjusted then keeps later calls from repeating it.
     */
    private void sendPositionAdjustedAnalytics() {
        if (!mIsPositionAdjusted && getActivity() != null && getActivity() instanceof AAEditActivity) {
            if (AADazzleApplication.getGifEditMode() == AAEditActivity.GIF_EDIT_MODE.GIF_SELECTOR) {
                getContext();
            }
            mIsPositionAdjusted = true;
        }
    }


    private void addOnScrollListener() {
        // Posted so the listener is attached after the current layout pass.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            // Idle resumes playback and dragging pauses it; any state change also
                            // clears mLock.
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                mCallback.touchActive(false);
                                mCallback.playGifPlayer();
                            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                                mCallback.touchActive(true);
                                mCallback.pauseGifPlayer();
                            }
                            mLock = false;
                            sendPositionAdjustedAnalytics();
                        }

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            // Start is derived from where the left header falls over the scrolled
                            // strip: first visible index plus the header's pixel offset from that
                            // item, divided by the slot width with integer division so only whole
                            // slots count.
                            if (mGifTimelineAdapter != null) {
                                long startNormalized;
                                FrameLayout.LayoutParams leftMarginParams = (FrameLayout.LayoutParams) mRightCutHeader.getLayoutParams();
                                FrameLayout.LayoutParams lastParam = (FrameLayout.LayoutParams) mLeftCutHeader.getLayoutParams();
                                int firstIndex = mLayoutManager.findFirstVisibleItemPosition();
                                View firstView = mRecyclerView.findViewHolderForAdapterPosition(firstIndex).itemView;
                                int finalFirst = (int) firstView.getX();
                                // Example: first visible item 4 at x -20, left header margin 130,
                                // slot width 100: 150/100 is 1, so start is 5 SEC, clamped so it
                                // is never negative.
                                startNormalized = Math.max((firstIndex + (lastParam.leftMargin - finalFirst) / mSingleViewWidth) * SEC, 0L);
                                if (!mLock) {
                                    mCallback.onStartTimeChanged(startNormalized);
                                    mTimelineHelper.setStartTime(startNormalized);
                                }
                                //Set EndTime
                                long endTime = startNormalized + mTrimTime;
                                if (!mLock) {
                                    mCallback.onEndTimeChanged(endTime);
                                    if (mTimelineUiListener != null) {
                                        mTimelineUiListener.seekToStartTime();
                                    }
                                    mTimelineHelper.setEndTime(endTime);
                                }

                            }
                        }
                    });
                } catch (Exception e) {
                    //No need to handle
                }
            }
        });
    }


    private int calculateNoOfThumbnailNeeded() {
        // Thumbnails per segment come from a device-dependent count in GlitchStarUtils.
        return GlitchStarUtils.getTimelineImageCount(getContext());
    }

    /**
     * The listener's return value decides scrolling: false makes it return true, consuming every
     * touch so the RecyclerView never scrolls; true lets touches through.
     */
    private void enableThumbnailScroll(final boolean value) {
        if (mRecyclerView != null) {
            mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return !(value);
                }
            });
        }
    }

    /**
     * Returns the adapter's toggle state, or 0 before the adapter exists.
     */
    public int getThumbnailType() {
        if (mGifTimelineAdapter != null) {
            return mGifTimelineAdapter.toggleState;
        }
        return 0;
    }

    /**
     * Whole slots only: 2.9 SEC gives 2.
     */
    private int getMovieLengthInSec(long time) {
        return (int) (time / SEC);
    }

    @Override
    public void onFrameReceived(final Bitmap bitmap, String dataProjectId, final int position) {
        if (bitmap != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRecyclerView != null) {
                        GifThumbnailAdapter.GifViewHolder lastPositionView = (GifThumbnailAdapter.GifViewHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
                        if (lastPositionView != null) {
                            lastPositionView.thumbnail.setImageBitmap(bitmap);
                        }
                    }
                }
            });
        }
    }

    /**
     * Does nothing once the fragment is detached, so late frames are discarded.
     */
    private void runOnUiThread(Runnable task) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(task);
        }
    }

    @Override
    public void onFrameGenerationError() {

    }

    @Override
    public void releaseExtractor() {

    }

    @Override
    public boolean checkForFrameVisibility(long time) {
        try {
            if (mRecyclerView != null) {
                int lastIndex = mLayoutManager.findLastVisibleItemPosition();
                int startIndex = mLayoutManager.findFirstVisibleItemPosition();
                // The size bound keeps the scan inside the list when the layout manager reports
                // positions past its end.
                for (int i = startIndex; i <= lastIndex && i < mFrameObjects.size(); i++) {
                    if (mFrameObjects.get(i).getTimestamp() == time) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            //Ignore it
        }
        return false;
    }

    /**
     * Window length: set after setup, after each handle release and on drag-view ACTION_DOWN;
     * scrolls and drag-view releases add it to the start to get the end.
     */
    protected long mTrimTime = 0;
    /**
     * Start from the latest drag-view MOVE, or from DOWN if none, used to compute the end on
     * release.
     */
    private long mTempStartTime = 0;
    /**
     * Moves the window's start edge. Bounds are fixed at ACTION_DOWN, MOVE clamps and converts the
     * position to a start time, and UP resizes the drag view to match.
     */
    private View.OnTouchListener mLeftCutHeaderListener
            = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            mLock = false;
            final int Xaxis = (int) event.getRawX();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            // Keeps the parent from taking the gesture as a scroll once the handle is touched.
            view.getParent().requestDisallowInterceptTouchEvent(true);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (mCallback != null) {
                        mCallback.touchActive(true);
                    }
                    xDelta = Xaxis - params.leftMargin;
                    setScrubbberFilter(mScrubberLeft, Color.parseColor("#ff4359"));
                    setScrubbberFilter(mCircleLeft, Color.parseColor("#ff4359"));
                    // Keeps the window between one and six SEC long and inside the side margins.
                    // Example in proportional mode on a 1000 px strip of a 10 SEC movie: six SEC
                    // is 600 px and one is 100 px, so with the right header at 700 the left header
                    // may move between 100 and 600 unless the margins are tighter.
                    mMinMargin = (int) Math.max(mCutHeaderMargin + mLayoutMargin,
                            mRightParam.leftMargin - calculateWidth(SEC * 6));
                    mMaxMargin = (int) Math.min(mCutHeaderMargin + mScrubberLayout.getWidth() - mLayoutMargin,
                            mRightParam.leftMargin - calculateWidth(SEC));
                    // Enlarges the circle by one scale step; UP takes the same step back.
                    circleZoom(mCircleLeft, true);
                    // Margin at touch-down, compared with the laid-out left edge on release to
                    // find how far the header moved.
                    leftMargin = params.leftMargin;
                    if (mCallback != null) mCallback.pauseGifPlayer();
                    sendPositionAdjustedAnalytics();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mCallback != null) {
                        mCallback.touchActive(false);
                    }
                    mDragViewParam = (FrameLayout.LayoutParams) mDragView.getLayoutParams();
                    // Shifts the drag view's left edge by the header's travel while keeping its
                    // right edge: moving from 200 to 250 gives diff 50, so leftMargin grows by 50
                    // and width shrinks by 50.
                    int diff = view.getLeft() - leftMargin;
                    //adjust scrubber
                    mDragViewParam.leftMargin += diff;
                    mDragViewParam.width -= diff;
                    mDragView.setLayoutParams(mDragViewParam);
                    setScrubbberFilter(mScrubberLeft, Color.TRANSPARENT);
                    setScrubbberFilter(mCircleLeft, Color.TRANSPARENT);
                    circleZoom(mCircleLeft, false);
                    if (mCallback != null) mCallback.playGifPlayer();
                    if (mTimelineUiListener != null) {
                        mTimelineUiListener.seekToStartTime();
                    }
                    // Stores the new length so later scrolls and drags keep it.
                    mTrimTime = (int) (mTimelineHelper.getEndTime() - mTimelineHelper.getStartTime());
                    break;
                case MotionEvent.ACTION_MOVE:
                    int Xend = (int) (Xaxis - xDelta);
                    if (Xend < mMinMargin) {
                        Xend = mMinMargin;
                    } else if (Xend > mMaxMargin) {
                        Xend = mMaxMargin;
                    }
                    params.leftMargin = Xend;
                    view.setLayoutParams(params);
                    if (mCallback != null) {
                        if (mGifTimelineAdapter.toggleState == 0) {
                            // Proportional mode: start is the header's fraction of the
                            // RecyclerView width times the movie length, the header margin and
                            // the layout margin that setUpCutHeader adds taken off. Example: 300
                            // of 1000 px on a 10 s movie gives 3 s.
                            double percentageVideoComplete = (Xend - mCutHeaderMargin - mLayoutMargin) / (double) mRecyclerView.getWidth();
                            int start = (int) (mMovieLength * percentageVideoComplete);
                            mCallback.onStartTimeChanged(start);
                            mTimelineHelper.setStartTime(start);
                            mCallback.onTimeLineDrag((int) (((mRightParam.leftMargin - mLeftParam.leftMargin) / 2)
                                    + (mLeftParam.width / 2) + mLeftParam.leftMargin + GlitchStarUtils.getDimension(getContext(), R.dimen.gif_timeline_margin_offset)));
                        } else {
                            // Slot mode: start is first visible index plus the header's pixel
                            // offset from that item in slot units. Example: index 2 at x 0, Xend
                            // 350, 100 px slots: 3.5 slots, start 3.5 SEC.
                            int firstIndex = mLayoutManager.findFirstVisibleItemPosition();
                            View firstView = mRecyclerView.findViewHolderForAdapterPosition(firstIndex).itemView;
                            int finalFirst = (int) firstView.getX();
                            double startCount = firstIndex + (double) (Xend - finalFirst) / mSingleViewWidth;
                            long start = (long) (startCount * SEC);
                            mTimelineHelper.setStartTime(start);
                            mCallback.onStartTimeChanged(start);
                            mCallback.onTimeLineDrag(((mRightParam.leftMargin - mLeftParam.leftMargin) / 2)
                                    + (mLeftParam.width / 2) + mLeftParam.leftMargin);
                        }
                    }
                    // Overlay runs from the left header, shifted by the side margin, to the right
                    // header's centre.
                    if (mOverlay != null) {
                        mOverlay.setBoundsLtrb(params.leftMargin + mLayoutMargin, 0,
                                mRightParam.leftMargin + (mRightParam.width / 2),
                                mScrubberLayout.getHeight());
                        mOverlay.invalidate();
                    }
                    if (mCallback != null) {
                        mCallback.startLocation(params.leftMargin + mLayoutMargin);
                    }
                    // Only takes effect for long movies; it pads the first thumbnail so the strip
                    // starts under the moved header.
                    setDecoratorValues(params.leftMargin + mLayoutMargin, -1);
                    break;
            }
            view.invalidate();
            mDragView.invalidate();
            return true;
        }
    };

    /**
     * Handle drag limits in leftMargin pixels, computed on ACTION_DOWN by whichever handle is
     * touched and applied on every MOVE.
     */
    protected int mMinMargin;
    protected int mMaxMargin;

    /**
     * leftMargin of the touched handle at ACTION_DOWN.
     */
    protected int leftMargin;

    /**
     * Tints the handle image. Color.TRANSPARENT under ImageView.setColorFilter's SRC_ATOP blending
     * leaves the image unchanged, which is how UP clears the highlight.
     */
    protected void setScrubbberFilter(ImageView imageView, int color) {
        imageView.setColorFilter(color);
    }

    /**
     * Adds or removes one unit of scale instead of setting it absolutely, so each enlarge must be
     * paired with a shrink to get back to the start: 1 becomes 2, then 1 again.
     */
    protected void circleZoom(ImageView imageView, boolean enlarge) {
        if (enlarge) {
            float scaleX = imageView.getScaleX();
            float scaleY = imageView.getScaleY();
            imageView.setScaleX(scaleX + 1);
            imageView.setScaleY(scaleY + 1);
        } else {
            float scaleX = imageView.getScaleX();
            float scaleY = imageView.getScaleY();
            imageView.setScaleX(scaleX - 1);
            imageView.setScaleY(scaleY - 1);
        }
    }

    /**
     * Only acts when handles were disabled for a long movie. -1 leaves that side unchanged.
     * Removing and re-adding the decoration makes the RecyclerView query offsets again.
     */
    protected void setDecoratorValues(int left, int right) {
        if (!mCutHeaderListerActive) {
            mRecyclerView.removeItemDecoration(mSpacesItemDecoration);
            int scrollFactor = 0;
            if (left != -1) {
                // Compensates for the new left padding so content does not jump: padding going
                // from 100 to 130 pushes items 30 px right, and scrollBy(30) pulls them back. It
                // is applied only while the first item is visible, since only then does the
                // padding show.
                scrollFactor = left - mSpacesItemDecoration.getLeftSpace();
                mSpacesItemDecoration.setLeftSpace(left);
            }
            if (right != -1) {
                mSpacesItemDecoration.setRightSpace(right);
            }
            mRecyclerView.addItemDecoration(mSpacesItemDecoration);
            LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int firstVisible = manager.findFirstVisibleItemPosition();
            if (firstVisible == 0) {
                mRecyclerView.scrollBy(scrollFactor, 0);
            }
        }
    }

    public void setmCallback(VideoTimelineListener callback) {
        mCallback = callback;
    }

    /**
     * Moves the whole window at a fixed length. Only the start is pushed during MOVE; the end is
     * derived from it on release.
     */
    private View.OnTouchListener mDragViewListener
            = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            mLock = false;
            final int Xaxis = (int) event.getRawX();
            int scrubberWidth = view.getWidth();
            view.getParent().requestDisallowInterceptTouchEvent(true);
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) view.getLayoutParams();
            FrameLayout.LayoutParams leftMarginParams = (FrameLayout.LayoutParams) mLeftCutHeader.getLayoutParams();
            FrameLayout.LayoutParams rightMarginParams = (FrameLayout.LayoutParams) mRightCutHeader.getLayoutParams();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (mCallback != null) {
                        mCallback.touchActive(true);
                    }
                    xDelta = Xaxis - param.leftMargin;
                    if (mCallback != null) mCallback.pauseGifPlayer();
                    // Freezes the current length and start before the drag changes anything.
                    mTrimTime = (int) (mTimelineHelper.getEndTime() - mTimelineHelper.getStartTime());
                    mTempStartTime = mTimelineHelper.getStartTime();
                    sendPositionAdjustedAnalytics();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mCallback != null) {
                        mCallback.touchActive(false);
                    }
                    if (mRecyclerView != null) {
                        // Stops any fling so a running scroll cannot rewrite the times set below.
                        mRecyclerView.stopScroll();
                    }
                    if (mCallback != null) mCallback.playGifPlayer();
                    // On release the end is set from the start of the latest MOVE plus the
                    // preserved length. mTempStartTime holds the start read on DOWN if this drag
                    // had no MOVE.
                    mTimelineHelper.setEndTime(mTempStartTime + mTrimTime);
                    mCallback.onEndTimeChanged(mTempStartTime + mTrimTime);
                    if (mTimelineUiListener != null) {
                        mTimelineUiListener.seekToStartTime();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int X = Xaxis - (int) xDelta;
                    // Clamps so the visible body (padded box minus half the padding on each side)
                    // stays inside the side margins. With a 20 px margin and 40 px padding, the
                    // smallest X is 0.
                    if (X + mDragViewExtraTouch / 2 < (mLayoutMargin)) {
                        X = mLayoutMargin - mDragViewExtraTouch / 2;
                    } else if (X + scrubberWidth - mDragViewExtraTouch / 2 > mScrubberLayout.getWidth() - mLayoutMargin) {
                        X = mScrubberLayout.getWidth() - mLayoutMargin - scrubberWidth + mDragViewExtraTouch / 2;
                    }
                    long start;
                    param.leftMargin = X;
                    view.setLayoutParams(param);
                    // Both headers follow the drag view, limited to the strip's width: left at the
                    // body's start, right at its end.
                    int margin = X - (mLayoutMargin);
                    leftMarginParams.leftMargin = (Math.max(mCutHeaderMargin, margin + mDragViewExtraTouch / 2));
                    rightMarginParams.leftMargin = (Math.min(mCutHeaderMargin + mScrubberLayout.getWidth(), margin + scrubberWidth - mDragViewExtraTouch / 2));
                    if (mCallback != null) {
                        // Proportional mode: start is the left header's fraction of the parent
                        // width times the duration, e.g. 250 of 1000 px on a 10 s movie gives 2.5
                        // s. When the window is at or under minimum width the fraction is scaled
                        // up and applied to the duration less the window length instead.
                        if (mGifTimelineAdapter.toggleState == 0) {
                            mCallback.onTimeLineDrag(leftMarginParams.leftMargin + leftMarginParams.width / 2 + (param.width - mDragViewExtraTouch) / 2);
                            int leftMargin = leftMarginParams.leftMargin;
                            int rightMargin = rightMarginParams.leftMargin;
                            double progressValue = leftMargin / (double) (mParentLayout.getWidth());
                            int remaining = rightMargin - leftMargin;
                            if (remaining <= mDragViewMinimumWidth) {
                                progressValue += remaining * progressValue / (double) (mParentLayout.getWidth());
                                Log.v("-----", "progresValue : " + progressValue);
                                start = (long) ((mMovie.getDuration() - mTrimTime) * progressValue);
                            } else {
                                start = (long) (mMovie.getDuration() * progressValue);
                            }

                            mCallback.onStartTimeChanged(start);
                            mTempStartTime = start;
                            mTimelineHelper.setStartTime(start);

                        } else {
                            mCallback.onTimeLineDrag(leftMarginParams.leftMargin + leftMarginParams.width / 2 + (param.width - mDragViewExtraTouch) / 2);
                            // Slot mode: fractional slot position of X over the number of whole
                            // slots in the movie, times the duration. Example: index 2, X 150 px
                            // past it, 100 px slots, 10-SEC movie: 3.5/10 gives 3.5 SEC.
                            int firstIndex = mLayoutManager.findFirstVisibleItemPosition();
                            View firstView = mRecyclerView.findViewHolderForAdapterPosition(firstIndex).itemView;
                            float startCount = (float) ((firstIndex + (double) (X - firstView.getX()) / mSingleViewWidth) / (mMovie.getDuration() / SEC));
                            start = (long) (startCount * mMovie.getDuration());
                            mCallback.onStartTimeChanged(start);
                            mTempStartTime = start;
                            mTimelineHelper.setStartTime(start);
                        }
                    }
                    mLeftCutHeader.setLayoutParams(leftMarginParams);
                    mRightCutHeader.setLayoutParams(rightMarginParams);
                    mLeftCutHeader.invalidate();
                    mRightCutHeader.invalidate();
                    if (mOverlay != null) {
                        // Overlay tracks the drag view's visible body at the new position.
                        mOverlay.setBoundsXywh(param.leftMargin + mDragViewExtraTouch / 2,
                                0,
                                scrubberWidth - mDragViewExtraTouch,
                                mParentLayout.getHeight());
                        mOverlay.invalidate();
                    }
                    if (mCallback != null) {
                        mCallback.startLocation(param.leftMargin + mDragViewExtraTouch / 2);
                        mCallback.endLocation(param.leftMargin + mDragViewExtraTouch / 2 + scrubberWidth - mDragViewExtraTouch);
                    }
                    break;
            }
            view.invalidate();
            return true;
        }
    };

    /**
     * Moves the window's end edge, mirroring the left handle: bounds fixed at DOWN, MOVE converts
     * to an end time, and UP widens or narrows the drag view without moving its left edge.
     */
    private View.OnTouchListener mRightCutHeaderListener
            = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            mLock = false;
            final int Xaxis = (int) event.getRawX();
            final int ContainerMargin = (int) GlitchStarUtils.getDimension(getContext(), R.dimen.gif_creator_left_margin);
            view.getParent().requestDisallowInterceptTouchEvent(true);
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) view.getLayoutParams();
            final FrameLayout.LayoutParams leftMarginParam = (FrameLayout.LayoutParams) mLeftCutHeader.getLayoutParams();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (mCallback != null) {
                        mCallback.touchActive(true);
                    }
                    xDelta = Xaxis - param.leftMargin;
                    // Keeps the window between one and six SEC after the left header, and no
                    // further right than the scrubber's right margin. With the left header at 100
                    // on a 1000 px, 10-SEC strip, the range is 200 to 700.
                    mMaxMargin = (int) Math.min(mCutHeaderMargin + mScrubberLayout.getWidth() - mLayoutMargin,
                            leftMarginParam.leftMargin + calculateWidth(SEC * 6));
                    mMinMargin = (int) (leftMarginParam.leftMargin + calculateWidth(SEC));
                    leftMargin = param.leftMargin;
                    setScrubbberFilter(mScrubberRight, Color.parseColor("#ff4359"));
                    setScrubbberFilter(mCircleRight, Color.parseColor("#ff4359"));
                    circleZoom(mCircleRight, true);
                    if (mCallback != null) mCallback.pauseGifPlayer();
                    sendPositionAdjustedAnalytics();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mCallback != null) {
                        mCallback.touchActive(false);
                    }
                    mDragViewParam = (FrameLayout.LayoutParams) mDragView.getLayoutParams();
                    // Right-edge travel only changes width: moving from 700 to 650 makes diff -50
                    // and the drag view 50 px narrower.
                    int diff = view.getLeft() - leftMargin;
                    //adjust scrubber
                    mDragViewParam.width += diff;
                    mDragView.setLayoutParams(mDragViewParam);
                    setScrubbberFilter(mScrubberRight, Color.TRANSPARENT);
                    setScrubbberFilter(mCircleRight, Color.TRANSPARENT);
                    circleZoom(mCircleRight, false);
                    if (mCallback != null) mCallback.playGifPlayer();
                    if (mTimelineUiListener != null) {
                        mTimelineUiListener.seekToStartTime();
                    }
                    mTrimTime = (int) (mTimelineHelper.getEndTime() - mTimelineHelper.getStartTime());
                    break;
                case MotionEvent.ACTION_MOVE:
                    int Xend = (int) (Xaxis - xDelta);
                    if (Xend < mMinMargin) {
                        Xend = mMinMargin;
                    } else if (Xend > mMaxMargin) {
                        Xend = mMaxMargin;
                    }
                    param.leftMargin = Xend;
                    view.setLayoutParams(param);
                    if (mCallback != null) {
                        if (mGifTimelineAdapter.toggleState == 0) {
                            // Proportional end uses half the header offset: with offset -20,
                            // margin 20, Xend 710 and a 1000 px strip on a 10,000,000-long movie,
                            // (710 + 10 - 20) / 1000 gives 7,000,000.
                            int end = (int) ((double) mMovieLength * (Xend - mCutHeaderMargin / 2 - mLayoutMargin) / mRecyclerView.getWidth());
                            mTimelineHelper.setEndTime(end);
                            mCallback.onEndTimeChanged(end);
                            mCallback.onTimeLineDrag((int) (((mRightParam.leftMargin - leftMarginParam.leftMargin) / 2) + leftMarginParam.width / 2 + leftMarginParam.leftMargin + GlitchStarUtils.getDimension(getContext(), R.dimen.gif_timeline_margin_offset)));
                        } else {
                            // Slot mode: same slot count as for the start, taken at the right
                            // header with half the header offset removed.
                            int firstIndex = mLayoutManager.findFirstVisibleItemPosition();
                            View firstView = mRecyclerView.findViewHolderForAdapterPosition(firstIndex).itemView;
                            int finalFirst = (int) firstView.getX();
                            long finalEnd = (long) ((firstIndex + (double) (Xend - mCutHeaderMargin / 2 - finalFirst) / mSingleViewWidth) * SEC);
                            long end = finalEnd;

                            mTimelineHelper.setEndTime(end);
                            mCallback.onEndTimeChanged(end);
                            mCallback.onTimeLineDrag(((mRightParam.leftMargin - leftMarginParam.leftMargin) / 2) + leftMarginParam.width / 2 + leftMarginParam.leftMargin);
                        }
                    }
                    if (mOverlay != null) {
                        // Overlay spans from the left header's centre to this header's centre.
                        mOverlay.setBoundsLtrb(leftMarginParam.leftMargin + leftMarginParam.width / 2, 0,
                                param.leftMargin + (param.width / 2),
                                mParentLayout.getHeight());
                        mOverlay.invalidate();
                    }
                    if (mCallback != null) {
                        mCallback.endLocation(param.leftMargin + (param.width / 2));
                    }
                    // Right padding is the distance from this header's centre to the parent's
                    // right edge, so the last thumbnail can scroll up to the header.
                    setDecoratorValues(-1, mParentLayout.getWidth() - (param.leftMargin + param.width / 2));
                    break;
            }
            view.invalidate();
            mDragView.invalidate();
            return true;
        }
    };

    public void setTimelineHelper(TimeRange timelineHelper) {
        mTimelineHelper = timelineHelper;
    }


    /**
     * With toggleState 0 it installs the per-step expanded strip with a window of one slot per
     * SEC; otherwise it restores the proportional clip strip and places the window from where the
     * left header sits over the strip. Both paths keep the current start and end times.
     */
    public void expandThumbnail() {
        try {
            // Blocks scroll-driven time updates caused by the relayout below until the next touch
            // or scroll-state change.
            mLock = true;
            long start = mTimelineHelper.getStartTime();
            long end = mTimelineHelper.getEndTime();
            // A window under one slot is widened to one slot for layout only; the stored times are
            // left as they are.
            if (end - start < SEC) {
                end = start + SEC;
            }
            FrameLayout.LayoutParams recyclerParentParam = (FrameLayout.LayoutParams) mRecyclerViewParentLayout.getLayoutParams();
            FrameLayout.LayoutParams scrubberParams = (FrameLayout.LayoutParams) mScrubberLayout.getLayoutParams();
            FrameLayout.LayoutParams dragParams = (FrameLayout.LayoutParams) mDragView.getLayoutParams();
            FrameLayout.LayoutParams leftCutHeaderParam = (FrameLayout.LayoutParams) mLeftCutHeader.getLayoutParams();
            FrameLayout.LayoutParams rightCutHeaderParam = (FrameLayout.LayoutParams) mRightCutHeader.getLayoutParams();
            int X;
            if (mGifTimelineAdapter.toggleState == 0) {
                // For long movies the expanded strip is edited by its handles while the drag view
                // stops listening; the else branch reverses this.
                if (!mCutHeaderListerActive) {
                    setLeftCutHeaderListener(mLeftCutHeaderListener);
                    setRightCutHeaderListener(mRightCutHeaderListener);
                    mDragView.setOnTouchListener(null);
                }
                recyclerParentParam.leftMargin = recyclerParentParam.rightMargin = 0;
                // One slot width per SEC: a 3 SEC window with 100 px slots gives 300, capped to
                // the scrubber's inner width, plus the touch padding.
                int scrubberWidth = (int) (((end - start) * mSingleViewWidth) / SEC);
                scrubberWidth = Math.min(scrubberWidth, mScrubberLayout.getWidth() - mLayoutMargin * 2) + mDragViewExtraTouch;
                dragParams.width = scrubberWidth;
                X = mLayoutMargin - mDragViewExtraTouch / 2;
                dragParams.leftMargin = X;
                mDragView.setLayoutParams(dragParams);
                mFrameObjects.clear();
                mFrameObjects.addAll(mExpandObjects);
                // Swap frame listeners so only the cache backing the shown list updates
                // thumbnails.
                mExpandGenerator.setFrameListener(DZGifTimeControllerFragment.this);
                mClipGenerator.setFrameListener(null);

                //Begin of scroll logic
                long width = (mTimelineHelper.getEndTime() + 500) / SEC;
                //End of scroll logic
                leftCutHeaderParam.leftMargin = dragParams.leftMargin + mCutHeaderMargin + mDragViewExtraTouch / 2;
                rightCutHeaderParam.leftMargin = dragParams.leftMargin + dragParams.width + mCutHeaderMargin - mDragViewExtraTouch / 2;
                mGifTimelineAdapter.updateItems(mFrameObjects, mExpandGenerator);
                mRecyclerView.requestLayout();
                // Padding aligns the first thumbnail with the left header and the last with the
                // right header, so any slot can be scrolled under the window.
                setDecoratorValues(leftCutHeaderParam.leftMargin, mParentLayout.getWidth() - (rightCutHeaderParam.leftMargin + mCutHeaderMargin));
                scrollRecyclerView((int) width);
                // The expanded strip scrolls under a fixed window, so touch scrolling is allowed
                // here and blocked again in the clip branch.
                enableThumbnailScroll(true);
            } else {
                if (!mCutHeaderListerActive) {
                    setLeftCutHeaderListener(null);
                    setRightCutHeaderListener(null);
                    mDragView.setOnTouchListener(mDragViewListener);
                    mRecyclerView.removeItemDecoration(mSpacesItemDecoration);
                    mSpacesItemDecoration.setLeftSpace(0);
                    mSpacesItemDecoration.setRightSpace(0);
                    mRecyclerView.addItemDecoration(mSpacesItemDecoration);
                }
                mFrameObjects.clear();
                mFrameObjects.addAll(mClipObjects);
                mClipGenerator.setFrameListener(DZGifTimeControllerFragment.this);
                mExpandGenerator.setFrameListener(null);
                // Clip strip regains its side margins, which the expanded branch set to 0.
                recyclerParentParam.rightMargin = recyclerParentParam.leftMargin = (int) GlitchStarUtils.getDimension(getContext(), R.dimen.gif_creator_left_margin);
                // Proportional width with a truncated whole percent: 3 s of 10 s on a 1000 px
                // inner width gives 30 × 1000 / 100 = 300, raised to the minimum width, then
                // padded.
                long scrubberWidth = (((end - start) * 100) / mMovieLength) * (mScrubberLayout.getWidth() - mLayoutMargin * 2);
                scrubberWidth = (int) (scrubberWidth / (float) 100);
                scrubberWidth = Math.max((int) scrubberWidth, mDragViewMinimumWidth) + mDragViewExtraTouch;
                dragParams.width = (int) scrubberWidth;
                LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                int firstIndex = manager.findFirstVisibleItemPosition();
                RecyclerView.ViewHolder firstViewHolder = mRecyclerView.findViewHolderForAdapterPosition(manager.findFirstVisibleItemPosition());
                // Converts the left header's screen x into a slot position on the expanded strip,
                // then scales it to the clip strip: 3.5 slots of a 10-slot movie on a 1040 px
                // scrubber gives 364.
                int finalEnd = (int) ((firstIndex + (mLeftCutHeader.getX() - firstViewHolder.itemView.getX()) / mSingleViewWidth)
                        * mScrubberLayout.getWidth() / (mMovieLength / SEC));
                finalEnd -= mDragViewExtraTouch / 2;
                dragParams.leftMargin = finalEnd;
                mDragView.setLayoutParams(dragParams);
                leftCutHeaderParam.leftMargin = dragParams.leftMargin + mCutHeaderMargin + mDragViewExtraTouch / 2 + mLayoutMargin;
                rightCutHeaderParam.leftMargin = dragParams.leftMargin + dragParams.width + mCutHeaderMargin - mDragViewExtraTouch / 2 + mLayoutMargin;
                // If the window would overflow the right margin, the drag view and both headers
                // shift left by the overflow together.
                if (leftCutHeaderParam.leftMargin + dragParams.width - mDragViewExtraTouch / 2 - mCutHeaderMargin > mScrubberLayout.getWidth() - mLayoutMargin) {
                    int diff = (leftCutHeaderParam.leftMargin + dragParams.width - mDragViewExtraTouch / 2 - mCutHeaderMargin) - (mScrubberLayout.getWidth() - mLayoutMargin);
                    dragParams.leftMargin -= diff;
                    rightCutHeaderParam.leftMargin -= diff;
                    leftCutHeaderParam.leftMargin -= diff;
                }
                mGifTimelineAdapter.updateItems(mFrameObjects, mClipGenerator);
                mRecyclerView.requestLayout();
                enableThumbnailScroll(false);
                // Clears the end padding left by the expanded strip (acts only for long movies).
                setDecoratorValues(0, 0);
            }
            mRecyclerViewParentLayout.setLayoutParams(recyclerParentParam);
            mScrubberLayout.setLayoutParams(scrubberParams);
            mLeftCutHeader.setLayoutParams(leftCutHeaderParam);
            mRightCutHeader.setLayoutParams(rightCutHeaderParam);
            // Positions read from the screen are only valid after these params are laid out, hence
            // the posted update inside.
            invalidateLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Invalidates the moved views now and posts the overlay and callback updates to the current
     * thread's queue, so they read screen positions after layout.
     */
    private void invalidateLayout() {
        mDragView.invalidate();
        mLeftCutHeader.invalidate();
        mRightCutHeader.invalidate();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                invalidateOverlay();
                invalidateExpandButton();

            }
        });
    }

    /**
     * Window centre in screen coordinates: left 100, right 500, header width 20 gives 200 + 100 +
     * 10 = 310.
     */
    private void invalidateExpandButton() {
        int offset = ((getXPosition(mRightCutHeader) - getXPosition(mLeftCutHeader)) / 2) + getXPosition(mLeftCutHeader) + mLeftCutHeader.getWidth() / 2;
        mCallback.onTimeLineDrag(offset);
    }

    /**
     * Overlay spans from the left header's centre to the right header's centre, in screen x.
     */
    private void invalidateOverlay() {
        if (mOverlay != null) {
            mOverlay.setBoundsLtrb(getXPosition(mLeftCutHeader) + mLeftCutHeader.getWidth() / 2, 0,
                    getXPosition(mRightCutHeader) + (mRightCutHeader.getWidth() / 2),
                    mParentLayout.getHeight());
            mOverlay.invalidate();
        }
    }

    /**
     * Screen x of the view's left edge; 0 for null.
     */
    private int getXPosition(View view) {
        int[] loc = new int[2];
        if (view != null) {
            view.getLocationOnScreen(loc);
            return loc[0];
        }
        return 0;
    }


    /**
     * Two passes: first jump to the slot index and resume playback, then 100 ms later, once
     * positions are known, scroll by the fractional remainder of the start. Example: start 3.4
     * SEC, first visible 3, 100 px slots, 20 px margin: scrollBy(40 - 20).
     */
    private void scrollRecyclerView(final int pos) {
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mRecyclerView.scrollToPosition(pos);
                    mCallback.playGifPlayer();
                } catch (Exception e) {
                    //Ignore in case of object not initialized
                }
            }
        });
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    float startSec = ((float) mTimelineHelper.getStartTime()) / SEC;
                    float firstVisible = mLayoutManager.findFirstVisibleItemPosition();
                    int margin = (int) GlitchStarUtils.getDimension(getContext(), R.dimen.gif_creator_left_margin);
                    mRecyclerView.scrollBy((int) ((startSec - firstVisible) * mSingleViewWidth) - margin, 0);
                } catch (Exception e) {
                    //Ignore in case of object not instantiated
                }
            }
        }, 100L);
    }

    /**
     * Releases everything the fragment created. cleanUp runs first because it dereferences the
     * adapter, which is nulled further down.
     */
    private void cleanActivity() {
        if (!mIsPositionAdjusted && getActivity() != null && getActivity() instanceof AAEditActivity) {
            if (AADazzleApplication.getGifEditMode() == AAEditActivity.GIF_EDIT_MODE.GIF_SELECTOR) {
                getContext();
            }
            mIsPositionAdjusted = true;
        }
        cleanUp();

        // Reset and evict before dropping the reference so cached frames are freed.
        if (mClipGenerator != null) {
            mClipGenerator.reset();
            mClipGenerator.evictMemory();
            mClipGenerator = null;
        }

        if (mExpandGenerator != null) {
            mExpandGenerator.reset();
            mExpandGenerator.evictMemory();
            mExpandGenerator = null;
        }

        if (mRecyclerView != null) {
            mRecyclerView = null;
        }

        if (mGifTimelineAdapter != null) {
            mGifTimelineAdapter.release();
            mGifTimelineAdapter = null;
        }

        if (mSpacesItemDecoration != null) {
            mSpacesItemDecoration = null;
        }
    }


    /**
     * Nulls the three lists; checkForFrameVisibility afterwards hits the null list, catches the
     * exception and reports false.
     */
    private void cleanUp() {
        mFrameObjects.clear();
        mFrameObjects = null;
        mExpandObjects.clear();
        mExpandObjects = null;
        mClipObjects.clear();
        mClipObjects = null;
        mGifTimelineAdapter.release();
    }


    @Override
    public void onDestroyView() {
        // Cleanup runs while the views still exist, before super tears them down.
        cleanActivity();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        // Only a SlideshowProActivity host supplies trim callbacks; under any other host
        // mTimelineUiListener stays null and the guarded calls are skipped.
        if (context instanceof SlideshowProActivity) {
            mTimelineUiListener = (TrimControl) context;
        }
        super.onAttach(context);
    }


    /**
     * Adds the configured space left of the first item and right of the last, so the strip's ends
     * can line up with the headers.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int leftSpace;
        private int rightSpace;

        SpacesItemDecoration(int leftSpace, int rightSpace) {
            this.leftSpace = leftSpace;
            this.rightSpace = rightSpace;
        }

        void setLeftSpace(int left) {
            leftSpace = left;
        }

        void setRightSpace(int right) {
            rightSpace = right;
        }

        public int getLeftSpace() {
            return leftSpace;
        }

        public int getRightSpace() {
            return rightSpace;
        }

        /**
         * RecyclerView zeroes the rect before this call, so middle items get no offset. With a
         * single item both checks match and the second wins: only the left space applies.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.right = rightSpace;
                outRect.left = 0;
            }
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = leftSpace;
                outRect.right = 0;
            }
        }
    }
}
