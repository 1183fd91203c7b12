/*
 * An AdapterView laid out by hand. From currentX, onLayout works out which adapter positions fall
 * in the view, moves children that left the window into an ArrayDeque and binds new items from it,
 * so only visible items hold views. currentX is the one scroll state. Drags and fling steps change
 * it through moveTo, which clamps it, relayouts, reports the time when the user moved it and
 * passes it to the overlay. A touch pauses playback; once the finger is up and no fling runs,
 * settle asks the player to seek. itemWidth comes from measuring an item and is reset when the
 * adapter changes.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayDeque;

/**
 * The editor's thumbnail strip: a horizontal list of one-second frames that scrolls under a fixed
 * playhead in its middle. Time 0 sits under the playhead when the strip is at its start; x pixels
 * of scroll are x * 1000 / itemWidth ms. Drags and flings are reported to the ScrollListener;
 * scrollTo follows the player without reporting.
 */
public class HorizontalList extends AdapterView<ListAdapter> {

    /**
     * Times are in ms.
     */
    public interface ScrollListener {
        /**
         * Every call in this class passes navigationPurpose as true.
         */
        void onTimeLineScrolled(long time, boolean navigationPurpose);

        void seekToFrame(long time);

        void pausePlayback();

        void disableRecyclerView();
    }

    /**
     * Detached item views waiting to be rebound by obtainView; measuredProbe may park a measured
     * probe here too.
     */
    private final ArrayDeque<View> recycled = new ArrayDeque<>();
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;
    private ListAdapter adapter;
    private ScrollListener scrollListener;
    private DZFilterOverlayView overlay;
    /**
     * Adapter position of child 0.
     */
    private int firstPosition;
    /**
     * Pixel width of one item, which stands for one second of movie. It is 0 until measured, and
     * the time reports are skipped while it is 0.
     */
    private int itemWidth;
    /**
     * Scroll in pixels, from 0 to maxX; currentX / itemWidth is the time in seconds under the
     * playhead.
     */
    private int currentX;
    private long videoLength;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, or until pause clears it.
     */
    private boolean touching;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }

        @Override
        public void onInvalidated() {
            refresh();
        }
    };

    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset returns false once the fling is forced finished, so a step that
            // is already posted ends on its own.
            if (scroller.computeScrollOffset()) {
                // Fling steps count as user moves, so the listener hears each step.
                moveTo(scroller.getCurrX(), true);
                if (scroller.isFinished()) {
                    // The seek happens once, when the fling comes to rest.
                    settle();
                } else {
                    postOnAnimation(this);
                }
            }
        }
    };

    public HorizontalList(Context context) {
        this(context, null);
    }

    public HorizontalList(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is the previous x minus the current x, so dragging the finger left
                // gives a positive distance and moves forward in time.
                moveTo(currentX + (int) distanceX, true);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a leftward fling moves forward in time. The 0 to
                // maxX range matches the clamp in moveTo.
                scroller.fling(currentX, 0, (int) -velocityX, 0, 0, maxX(), 0, 0);
                postOnAnimation(flingStep);
                return true;
            }
        });
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    public void setOverlay(DZFilterOverlayView overlay) {
        this.overlay = overlay;
        // Half the width is the playhead's x; it is 0 if the strip has not been laid out yet.
        overlay.onTimelineScrolled(currentX, getWidth() / 2);
    }

    /**
     * Length of the movie in ms; the strip scrolls no further.
     */
    public void setVideoLength(long length) {
        videoLength = length;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // Children and recycled views belong to the old adapter, so all are dropped, and itemWidth
        // is measured again from the new items on the next layout.
        removeAllViewsInLayout();
        recycled.clear();
        itemWidth = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstPosition;
    }

    /**
     * Starts (show true) or ends the segment that the overlay marks from start (ms) to the
     * playhead.
     */
    public void setPosition(boolean show, long start) {
        if (overlay != null) {
            overlay.setSegment(show, start);
        }
    }

    /**
     * Follows the player: position of duration, on a strip contentLength pixels long. Ignored
     * while the user moves the strip.
     */
    public void scrollTo(long position, long duration, int contentLength) {
        if (!isScrolling() && duration > 0) {
            // Example: position 5000 of duration 10000 on contentLength 800 gives x 400. The
            // product is computed in long before the division. Passing false means these moves are
            // not reported, so following the player never seeks it back.
            moveTo((int) (position * contentLength / duration), false);
        }
    }

    /**
     * Binds the shown items again, e.g. when their frames have arrived.
     */
    public void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            // Children past the adapter's end after a shrink are skipped here and dropped by the
            // next layout.
            if (adapter != null && firstPosition + i < adapter.getCount()) {
                // The returned view is not added, so the adapter is expected to rebind the given
                // child in place.
                adapter.getView(firstPosition + i, getChildAt(i), this);
            }
        }
        requestLayout();
    }

    public boolean isScrolling() {
        // A running fling counts as scrolling, so scrollTo ignores the player until it stops.
        return touching || !scroller.isFinished();
    }

    public void stopScroll() {
        scroller.forceFinished(true);
        // Also drops a fling step that is already posted.
        removeCallbacks(flingStep);
    }

    public void pause() {
        stopScroll();
        // Clearing touching lets scrollTo follow the player again even if the touch's UP never
        // arrives.
        touching = false;
    }

    public void reset() {
        stopScroll();
        setAdapter(null);
        // Reset after setAdapter(null) so the next adapter starts at time 0; the overlay hears of
        // it only on the next moveTo.
        currentX = 0;
    }

    private int maxX() {
        // Example: videoLength 10000 ms with itemWidth 80 gives 800 px, which puts the movie's end
        // under the playhead. While itemWidth is 0, maxX is 0 and every move clamps to 0.
        return (int) (videoLength * itemWidth / 1000);
    }

    private void moveTo(int x, boolean fromUser) {
        int clamped = Math.max(0, Math.min(maxX(), x));
        if (clamped != currentX) {
            currentX = clamped;
            requestLayout();
            invalidate();
            if (fromUser && scrollListener != null && itemWidth > 0) {
                // Example: currentX 200 with itemWidth 80 reports 2500 ms.
                scrollListener.onTimeLineScrolled(currentX * 1000L / itemWidth, true);
            }
        }
        // The overlay is told even when nothing moved, so it picks up the current half width after
        // a size change.
        if (overlay != null) {
            overlay.onTimelineScrolled(currentX, getWidth() / 2);
        }
    }

    /**
     * The strip came to rest after a touch: the player seeks to the frame under the playhead.
     */
    private void settle() {
        if (scrollListener != null && itemWidth > 0) {
            scrollListener.seekToFrame(currentX * 1000L / itemWidth);
            // Called after every seek that settle makes.
            scrollListener.disableRecyclerView();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an adapter, touches are not consumed.
        if (adapter == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any fling, so the finger takes over from the current position.
                stopScroll();
                touching = true;
                if (scrollListener != null) {
                    scrollListener.pausePlayback();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        // On UP a fling starts the scroller inside this call, so the check below finds it running
        // and leaves the seek to flingStep. A tap or a slow release settles at once.
        gestureDetector.onTouchEvent(event);
        if (!touching && scroller.isFinished()) {
            settle();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // When the height is not fixed, the strip wraps to an item's height plus padding.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            View first = measuredProbe();
            setMeasuredDimension(getMeasuredWidth(), first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            removeAllViewsInLayout();
            return;
        }
        if (itemWidth == 0) {
            // At least 1, so the divisions below never divide by zero; measured once per adapter.
            itemWidth = Math.max(1, measuredProbe().getMeasuredWidth());
        }
        // Item 0 starts at the playhead when currentX is 0 and moves left as currentX grows.
        int start = getWidth() / 2 - currentX; // x of item 0
        // Example: width 400, itemWidth 80 and currentX 500 give start -300, first 300 / 80 = 3
        // and last (400 + 300) / 80 = 8, capped at count - 1.
        int first = Math.max(0, -start / itemWidth);
        int last = Math.min(count - 1, (getWidth() - start) / itemWidth);
        // Items that left the window go to the recycler; the rest keep their views.
        while (getChildCount() > 0 && (firstPosition < first || firstPosition > last)) {
            recycle(0);
            firstPosition++;
        }
        while (getChildCount() > 0 && firstPosition + getChildCount() - 1 > last) {
            recycle(getChildCount() - 1);
        }
        // With every child gone, the window starts again at first.
        if (getChildCount() == 0) {
            firstPosition = first;
        }
        // Missing items on the left are bound one at a time and inserted at index 0.
        while (firstPosition > first) {
            firstPosition--;
            addItem(firstPosition, 0);
        }
        while (firstPosition + getChildCount() - 1 < last) {
            addItem(firstPosition + getChildCount(), getChildCount());
        }
        // Children are placed itemWidth apart, each as wide as it measured, with its top at the
        // top padding.
        int x = start + firstPosition * itemWidth;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += itemWidth;
        }
    }

    /**
     * A measured item: the first shown, or item 0 bound into a recycled view.
     */
    private View measuredProbe() {
        // With no children, item 0 is bound into a recycled view, or into a new view when none is
        // waiting.
        View probe = getChildCount() > 0 ? getChildAt(0) : obtainView(0);
        measureItem(probe);
        // A detached probe is parked for reuse instead of being dropped, and the contains check
        // keeps it from being queued twice.
        if (probe.getParent() == null && !recycled.contains(probe)) {
            recycled.add(probe);
        }
        return probe;
    }

    private View obtainView(int position) {
        // poll returns null when the deque is empty, so the adapter gets no view to reuse.
        return adapter.getView(position, recycled.poll(), this);
    }

    private void addItem(int position, int index) {
        View child = obtainView(position);
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // Items without params wrap their width and fill the height.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // addViewInLayout adds the child without asking for another layout pass while onLayout
        // runs.
        addViewInLayout(child, index, params, true);
        measureItem(child);
    }

    private void recycle(int index) {
        recycled.add(getChildAt(index));
        removeViewsInLayout(index, 1);
    }

    private void measureItem(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // A fixed positive layout width is used exactly; any other width is left unconstrained.
        int widthSpec = params != null && params.width > 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Before the strip has a height, as in a first measure pass, the item height is left
        // unconstrained.
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int heightSpec = height > 0
                ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, heightSpec);
    }
}
