/*
 * Turns the timeline's right trim handle into a three-position selector. setDurationBasedOnBeats
 * supplies three beat-based durations. On each touch-down, loadSnapToGridData converts them to
 * pixel offsets, and every move snaps the handle to the nearest offset. The snapped position is
 * then converted to an end time, snapped to a beat by getNearestTime, and pushed to the shared
 * TimeRangeManager singleton and the callback. The left handle gets no touch listener, and start
 * and end times are kept both in fields and in that singleton.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.trim.TimeRange;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.trim.TimeRangeManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.ArrayList;

public class SlideshowProTimelineController extends DZGifTimeControllerFragment {

    private static final boolean VERBOSE = false;
    private static final String TAG = SlideshowProTimelineController.class.getSimpleName();
    /**
     * Three durations, indexed 0 to 2 from shortest to longest option; most methods below read all
     * three indices, so fewer entries throw IndexOutOfBoundsException.
     */
    private ArrayList<Long> mDurationBasedOnBeats = new ArrayList<>();
    private long mStartTime = 0;
    private long mEndTime = 0;
    /**
     * Pixel offsets for the three durations, rebuilt on each touch-down.
     */
    private ArrayList<Long> mDistanceToBeMoved = new ArrayList<>();
    private int mMediumMargin;
    private int mTimelineMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setRightCutHeaderListener(View.OnTouchListener listener) {
        // Any non-null listener is replaced by the snapping listener, so the caller's own listener
        // never receives events; null detaches touch handling.
        if (listener != null)
            super.setRightCutHeaderListener(mSnapToGridListener);
        else
            super.setRightCutHeaderListener(null);
    }

    @Override
    public void setLeftCutHeaderListener(View.OnTouchListener listener) {
        // The argument is ignored, so the left handle can never be dragged here.
        super.setLeftCutHeaderListener(null);
    }

    /**
     * Midpoints between adjacent snap offsets, for example offsets 100, 200 and 400 give 150 and
     * 300.
     */
    private float thresholdMin, thresholdMax;

    // Right cut header snaps to one of the three beat-based positions while dragging
    private View.OnTouchListener mSnapToGridListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            try {
                // Any exception, such as a missing beat entry or a null view holder, ends up
                // returning false, so the event is left unconsumed.
                return handleTouch(view, event);
            } catch (Exception e) {
                return false;
            }
        }

        private boolean handleTouch(View view, MotionEvent event) {
            mLock = false;
            final int X = (int) event.getRawX();
            // Keeps a scrolling parent from taking over the gesture mid-drag.
            view.getParent().requestDisallowInterceptTouchEvent(true);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            FrameLayout.LayoutParams leftCutHeaderParams = (FrameLayout.LayoutParams) mLeftCutHeader.getLayoutParams();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    loadSnapToGridData();
                    if (mCallback != null)
                        mCallback.touchActive(true);
                    // Offset between finger and handle margin, so the handle does not jump to the
                    // finger on the first move.
                    xDelta = X - layoutParams.leftMargin;
                    mMaxMargin = mDistanceToBeMoved.get(2).intValue();
                    mMediumMargin = mDistanceToBeMoved.get(1).intValue();
                    mMinMargin = mDistanceToBeMoved.get(0).intValue();
                    thresholdMin = (mDistanceToBeMoved.get(0) + mDistanceToBeMoved.get(1)) / 2f;
                    thresholdMax = (mDistanceToBeMoved.get(1) + mDistanceToBeMoved.get(2)) / 2f;
                    // Writes the outer field: the local leftMargin declared later in this switch
                    // is not yet in scope here, and ACTION_UP reads this value back.
                    leftMargin = layoutParams.leftMargin;
                    setScrubbberFilter(mScrubberRight, Color.parseColor("#ff4359"));
                    setScrubbberFilter(mCircleRight, Color.parseColor("#ff4359"));
                    circleZoom(mCircleRight, true);
                    if (mCallback != null)
                        mCallback.pauseGifPlayer();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // With thresholds 150 and 300, raw 149 becomes 100, 150 becomes 200, and 320
                    // becomes 400.
                    int leftMargin = (int) (X - xDelta);
                    // Each raw position snaps to the nearest of the three widths. A position
                    // exactly on a threshold snaps to the wider one.
                    if (leftMargin < thresholdMin)
                        leftMargin = mMinMargin;
                    else if (leftMargin >= thresholdMin && leftMargin < thresholdMax)
                        leftMargin = mMediumMargin;
                    else if (leftMargin >= thresholdMax)
                        leftMargin = mMaxMargin;
                    layoutParams.leftMargin = leftMargin;
                    view.setLayoutParams(layoutParams);
                    if (mCallback != null) {
                        if (mGifTimelineAdapter.toggleState == 0) {
                            // Maps the handle's margin to a time proportional to recycler width,
                            // e.g. length 12000, margin 300, header 40, layout 20, width 1000
                            // gives 12000*260/1000 = 3120, then beat-snapped.
                            int endTime = (int) getNearestTime((int) ((double) mMovieLength * (leftMargin - mCutHeaderMargin / 2 - mLayoutMargin) / mRecyclerView.getWidth()));
                            mTimelineHelper.setEndTime(endTime);
                            mCallback.onEndTimeChanged(endTime);
                            // Roughly the midpoint between the two handles, shifted by half the
                            // left handle's width and a dimension offset.
                            float UiPosition = (mRightParam.leftMargin - leftCutHeaderParams.leftMargin) / 2f + leftCutHeaderParams.width / 2f + leftCutHeaderParams.leftMargin + GlitchStarUtils.getDimension(getContext(), R.dimen.gif_timeline_margin_offset);
                            mCallback.onTimeLineDrag((int) UiPosition);
                        } else {
                            int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                            int paddingX = (int) mRecyclerView.findViewHolderForAdapterPosition(firstVisibleItem).itemView.getX();
                            double startPortion = ((double) (leftMargin - mCutHeaderMargin / 2 - paddingX) / mSingleViewWidth);
                            // Item index plus the fraction of one item width gives a count of
                            // steps, which is scaled by the step duration.
                            int endTime = (int) getNearestTime((int) ((firstVisibleItem + startPortion) * TimeRangeManager.getInstance().getStepDuration() * 1000));
                            mTimelineHelper.setEndTime(endTime);
                            mCallback.onEndTimeChanged(endTime);
                            int viewPosition = ((int) view.getX() - leftCutHeaderParams.leftMargin) / 2 + leftCutHeaderParams.width / 2 + leftCutHeaderParams.leftMargin;
                            mCallback.onTimeLineDrag(viewPosition);
                        }
                    }
                    if (mOverlay != null) {
                        // Shades from the left handle's centre to the right handle's centre across
                        // the full parent height.
                        mOverlay.setBoundsLtrb(leftCutHeaderParams.leftMargin + leftCutHeaderParams.width / 2,
                                0, (int) view.getX() + view.getWidth() / 2, mParentLayout.getHeight());
                        mOverlay.invalidate();
                    }

                    if (mCallback != null) {
                        mCallback.endLocation((int) (view.getX() + view.getWidth() / 2));
                    }
                    // Second value is the gap between the right handle's centre and the parent's
                    // right edge.
                    setDecoratorValues(-1, mParentLayout.getWidth() - ((layoutParams.leftMargin + layoutParams.width / 2)));
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mCallback != null)
                        mCallback.touchActive(false);
                    mDragViewParam = (FrameLayout.LayoutParams) mDragView.getLayoutParams();
                    // Grows the drag area by how far the handle's left edge moved since
                    // touch-down.
                    mDragViewParam.width = mDragViewParam.width + (view.getLeft() - SlideshowProTimelineController.this.leftMargin);
                    mDragView.setLayoutParams(mDragViewParam);
                    setScrubbberFilter(mScrubberRight, Color.TRANSPARENT);
                    setScrubbberFilter(mCircleRight, Color.TRANSPARENT);
                    circleZoom(mCircleRight, false);
                    if (mCallback != null)
                        mCallback.playGifPlayer();
                    if (mTimelineUiListener != null)
                        mTimelineUiListener.seekToStartTime();
                    // Trim length is read back from the helper, so it reflects the beat-snapped
                    // end time.
                    mTrimTime = (int) (mTimelineHelper.getEndTime() - mTimelineHelper.getStartTime());
                    break;
            }
            view.invalidate();
            mDragView.invalidate();
            return true;
        }
    };

    @Override
    protected void resizeTimeline(float clipHeight, boolean isProTimeline) {
        // Both arguments are ignored; the pro item height is always used.
        super.resizeTimeline(getResources().getDimension(R.dimen.clip_list_item_height_for_pro),true);
    }


    @Override
    public void setTimelineHelper(TimeRange timelineHelper) {
        // The passed helper is ignored. Stored times are pushed to the singleton, so
        // setDurationBasedOnBeats must run first for its end time to reach it.
        setVideoStartTime(mStartTime);
        setVideoEndTime(mEndTime);
        super.setTimelineHelper(TimeRangeManager.getInstance());
    }

    public void setVideoStartTime(long startTime) {
        this.mStartTime = startTime;
        TimeRangeManager.getInstance().setStartTime(startTime);
    }

    public void setVideoEndTime(long endTime) {
        mEndTime = endTime;
        TimeRangeManager.getInstance().setEndTime(endTime);
    }

    public void setDurationBasedOnBeats(ArrayList<Long> durationBasedOnBeats) {
        mDurationBasedOnBeats = durationBasedOnBeats;
        // Default end is the middle option, and the longest becomes the media duration.
        mEndTime = durationBasedOnBeats.get(1);
        setMaximumDuration(durationBasedOnBeats.get(2));

    }

    public void setTimelineMode(int mode) {
        this.mTimelineMode = mode;
        TimeRangeManager.getInstance().setMode(mode);
    }

    /**
     * Rebuilt per drag so the offsets follow the current recycler width and movie length.
     */
    private void loadSnapToGridData() {
        mDistanceToBeMoved.clear();
        mDistanceToBeMoved.add(getWidthForDuration(mDurationBasedOnBeats.get(0)));
        mDistanceToBeMoved.add(getWidthForDuration(mDurationBasedOnBeats.get(1)));
        mDistanceToBeMoved.add(getWidthForDuration(mDurationBasedOnBeats.get(2)));
    }

    private void setMaximumDuration(long maxDuration) {
        TimeRangeManager.getInstance().setMediaDuration(maxDuration);
    }

    private long getWidthForDuration(long duration) {
        // Mode 0 scales by the full timeline, e.g. 3000 of 12000 across 1080 px gives 270;
        // otherwise duration/1000 truncates first, so 4500 with step 2 and item width 150 gives
        // 4/2*150 = 300.
        if (mTimelineMode == 0)
            return (long) ((duration * 100f / mMovieLength) * mRecyclerView.getWidth() / 100f);
        else
            return (long) ((float) (duration / 1000) / mTimelineHelper.getStepDuration() * mSingleViewWidth);
    }

    /**
     * Returns the first beat, in list order, that passes the test, offset by mStartTime; if none
     * does, the input comes back unchanged.
     */
    private long getNearestTime(long recordedPosition) {
        double position = recordedPosition - mStartTime;
        double positionInSec = position / 1000000;
        double timeInSec;
        for (Long time : mDurationBasedOnBeats) {
            timeInSec = time / (double) 1000000;
            if (mGifTimelineAdapter.toggleState == 0) {
                // With beats 2, 4 and 6 s, a position of 4.3 s fails on 2 s (2.3) and returns 4 s;
                // 1.0 s returns 2 s, since negative differences pass.
                if (positionInSec - timeInSec <= 0.5) { // 0.5s
                    return (long) (mStartTime + timeInSec * 1000000);
                }
            } else {
                // Passes when the position is at most twice the beat, e.g. 4.3 s fails on 2 s but
                // matches 4 s.
                if (positionInSec - timeInSec <= timeInSec) {
                    return (long) (mStartTime + timeInSec * 1000000);
                }
            }
        }
        return recordedPosition;
    }

}
