/*
 * A horizontal RecyclerView that moves through its items one page at a time, where a page is
 * FilterAdapter.columnCount items. onInterceptTouchEvent takes over a gesture once the finger has
 * moved past the touch slop. onTouchEvent then scrolls by hand during moves and adds up the
 * distance in totalScrollX. On release, the sign of the last scroll delta (scrollDx, set by the
 * scroll listener) steps currentPage by one, and a smooth scroll covers the rest of the way to the
 * page edge. PageListener supplies item widths and spacing and is told of page, mode, width and
 * last-visible-item changes.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewPropertyAnimator;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

public class InstantActionRecyclerView extends RecyclerView implements InstantActionSelectionView.ModeListener {

    private static final String TAG = "InstantActionRecyclerView";
    /**
     * May be null; every call on it is guarded, so paging still works without it, with no margin
     * correction.
     */
    private PageListener pageListener;

    public interface PageListener {
        void onPageChanged(final int page);
        void onModeSet(final int mode);
        void onWidthChanged(final int width);
        int getItemSpacing(final int page);
        int getItemWidth(final int page);
        void onLastVisibleItemChanged(final int pos);
    }

    /**
     * Set by setIAAdapter; its getRotation() chooses the portrait or landscape margins in the
     * release math, so it must be set before a release when a pageListener is present.
     */
    private FilterAdapter iaAdapter;
    private float touchSlop;
    /**
     * Last dx from onScrolled, cleared on ACTION_DOWN; on release, a positive value pages forward,
     * a negative one pages back, and zero leaves the page unchanged.
     */
    private float scrollDx = 0;
    private float touchDownX = 0;
    private float lastTouchX = 0;
    /**
     * Sum of the scrollBy distances in the current gesture, taken off the page width so the settle
     * scroll covers only what is left.
     */
    private int totalScrollX = 0;
    private boolean touching = false;
    private int currentPage = 0;

    private int marginEnd;
    private int marginEndLand;

    private int marginFirstStart;
    private int marginFirstStartLand;

    /**
     * Cached so that the listener is told of a change in the last visible item only once; the
     * cache is updated both here in the scroll listener and during ACTION_MOVE.
     */
    private int firstVisiblePosition;
    private int lastVisiblePosition;

    private int firstCompletelyVisiblePosition;

    private int itemsPerPage;
    private int lastItemAnimationDelay;

    public InstantActionRecyclerView(Context context) {
        this(context, null);
    }


    public InstantActionRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        marginEnd = (int) context.getResources().getDimension(R.dimen.ia_item_margin_end_half);
        marginEndLand = (int) context.getResources().getDimension(R.dimen.ia_item_margin_end_half_land);

        marginFirstStart = (int) context.getResources().getDimension(R.dimen.ia_item_margin_first_start);
        marginFirstStartLand = (int) context.getResources().getDimension(R.dimen.ia_item_margin_first_start_land);



        final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView rv, final int dx, final int dy) {
                scrollDx = dx;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                int firstPos = ((LinearLayoutManager)getLayoutManager()).findFirstVisibleItemPosition();
                if(firstVisiblePosition != firstPos){
                    firstVisiblePosition = firstPos;
                    firstCompletelyVisiblePosition = ((LinearLayoutManager)getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                }

                int lastPos = ((LinearLayoutManager)getLayoutManager()).findLastVisibleItemPosition();
                if(lastVisiblePosition != lastPos){
                    lastVisiblePosition = lastPos;

                    if(pageListener != null) pageListener.onLastVisibleItemChanged(lastPos);
                }
            }
        };

        addOnScrollListener(scrollListener);


        // 8 items on tablets and 6 otherwise, so the exit animation of the first item waits 400 or
        // 300 ms.
        itemsPerPage = GlitchStarUtils.isTablet(getContext()) ? 8 : 6;
        lastItemAnimationDelay = itemsPerPage * 50;

        // Keeps at most one page of recycled views of view type 0.
        getRecycledViewPool().setMaxRecycledViews(0, itemsPerPage);

        ((SimpleItemAnimator)getItemAnimator()).setSupportsChangeAnimations(false);
    }

    public int getAnimationDelayForLastItem(){
        return lastItemAnimationDelay;
    }

    /**
     * Jumps to page 0 without animation, then reports the mode before the page.
     */
    @Override
    public void onModeChanged(final int mode){
        currentPage = 0;
        scrollToPosition(currentPage);

        if(pageListener != null){
            pageListener.onModeSet(mode);
            pageListener.onPageChanged(currentPage);
        }
    }

    public boolean isTouching() {
        return touching;
    }

    /**
     * ACTION_DOWN resets the gesture state and returns false so a child can still get a tap. Other
     * non-UP actions are taken over once the finger is at least touchSlop from the down point
     * (lastTouchX is not updated after down). Example: with a slop of 16 px, a 20 px move returns
     * true.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if(e.getAction() == MotionEvent.ACTION_DOWN){
            totalScrollX = 0;
            scrollDx = 0;
            touchDownX = e.getX();
            lastTouchX = e.getX();
        } else if(e.getAction() == MotionEvent.ACTION_UP){
            return false;
        } else {
            return !(Math.abs(lastTouchX-e.getX()) < touchSlop);
        }

        return false;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Only stores and logs the value; it neither scrolls nor notifies the listener.
     */
    public void setCurrentPage(final int page){
        if(currentPage != page){

            final int prevPage = currentPage;
            currentPage = page;
            Log.i(TAG, "Current Page:" + currentPage);
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(event.getAction() == MotionEvent.ACTION_DOWN){
            touching = true;
        } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            touching = false;

            int itemSpacing = 0;



            if(scrollDx > 0){
                currentPage++;

                // Index of the last full page; integer division drops a partial page. Example: 20
                // items with columnCount 6 gives 20/6-1 = 2, so a forward swipe from page 2 is
                // clamped back to 2 and does not scroll.
                final int pages = getAdapter().getItemCount()/FilterAdapter.columnCount - 1;
                if(currentPage > pages){
                    currentPage = pages;
                } else {

                    // The two items on either side of the new page boundary; for page 1 with
                    // columnCount 6, these are indices 5 and 6.
                    final int lastIndexPrevPage = (currentPage*FilterAdapter.columnCount)-1;
                    final int firstIndexCurrentPage = currentPage*FilterAdapter.columnCount;

                    int flingDistance = 0;

                    if(pageListener != null){


                        final int pageMarginEnd = ((iaAdapter.getRotation() == 90.0f || iaAdapter.getRotation() == 270.f) ? marginEndLand : marginEnd);

                        // Half of each boundary item plus the end margin and half the spacing is
                        // left unscrolled, so the boundary gap stays in view.
                        flingDistance += (pageListener.getItemWidth(lastIndexPrevPage)/2) + pageMarginEnd + (pageListener.getItemWidth(firstIndexCurrentPage)/2);

                        itemSpacing = pageListener.getItemSpacing(currentPage);

                        flingDistance += itemSpacing/2;

                        // Moving from page 0 to a page that is not the last adds one more end
                        // margin.
                        if( (currentPage-1) == 0 && currentPage != pages){
                            flingDistance += ((iaAdapter.getRotation() == 90.0f || iaAdapter.getRotation() == 270.f) ? marginEndLand : marginEnd);
                        }
                    }

                    // Example: width 1000, a 150 px drag and flingDistance 80 give
                    // smoothScrollBy(770).
                    smoothScrollBy(getWidth()-totalScrollX-flingDistance, 0);
                }



            } else if(scrollDx < 0){
                currentPage--;
                // Already on page 0, lastIndexPrevPage becomes -1, so flingDistance stays 0 and
                // the view scrolls back a full width plus the drag.
                if(currentPage < 0) currentPage = 0;
                final int pages = getAdapter().getItemCount()/FilterAdapter.columnCount - 1;

                int flingDistance = 0;

                final int lastIndexPrevPage = (currentPage*FilterAdapter.columnCount)-1;
                final int firstIndexCurrentPage = currentPage*FilterAdapter.columnCount;

                if(pageListener != null){

                    if(lastIndexPrevPage >= 0){
                        final int pageMarginEnd = ((iaAdapter.getRotation() == 90.0f || iaAdapter.getRotation() == 270.f) ? marginEndLand : marginEnd);

                        flingDistance += (pageListener.getItemWidth(lastIndexPrevPage) / 2) + pageMarginEnd + (pageListener.getItemWidth(firstIndexCurrentPage) / 2);

                        itemSpacing = pageListener.getItemSpacing(currentPage);
                        flingDistance += itemSpacing / 2;

                        // Leaving the last page adds half the first-item start margin.
                        if( (currentPage+1) == pages){
                            if(iaAdapter.getRotation()==90.0f || iaAdapter.getRotation() == 270.f) {
                                flingDistance += marginFirstStartLand/2;
                            } else {
                                flingDistance += marginFirstStart/2;
                            }
                        }


                    }

                }

                // totalScrollX is negative after a backward drag. Example: width 1000, drag -150
                // and fling 80 give smoothScrollBy(-770).
                smoothScrollBy(-(getWidth()+totalScrollX-flingDistance), 0);
            }

            // Sent on every release, even when scrollDx was zero and the page did not change.
            if(pageListener != null){
                pageListener.onPageChanged(currentPage);
            }

            // The next onLayout reports the width to the listener again.
            requestLayout();
        } else if(event.getAction() == MotionEvent.ACTION_MOVE){
            touching = true;

            int firstPos = ((LinearLayoutManager)getLayoutManager()).findFirstVisibleItemPosition();

            if(firstVisiblePosition != firstPos){

                firstVisiblePosition = firstPos;
                firstCompletelyVisiblePosition = ((LinearLayoutManager)getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            }

            int lastPos = ((LinearLayoutManager)getLayoutManager()).findLastVisibleItemPosition();

            if(lastVisiblePosition != lastPos){
                lastVisiblePosition = lastPos;

                if(pageListener != null) pageListener.onLastVisibleItemChanged(lastPos);
            }

            // touchDownX holds the previous event's x from the first move on, so dx is the step
            // since the last move; moving the finger left scrolls content right.
            int dx = (int) (touchDownX - event.getX());
            touchDownX = event.getX();
            scrollBy(dx, 0);
            totalScrollX += dx;
        }
        return true;
    }

    /**
     * Set by InstantActionSelectionView and run when the exit animation of item 0 ends.
     */
    private Dismissable animationCallback;
    public void setAnimationCallback(Dismissable cb){
        animationCallback = cb;
    }

    /**
     * Goes over itemsPerPage+1 positions from the first visible one. Entering items grow with a
     * delay of i*50 ms. Exiting items shrink with the delay reversed (lastItemAnimationDelay -
     * i*50), so on a phone item 6 starts at 0 ms and item 0 at 300 ms.
     */
    public void animateItemsIn(boolean anim){
        LinearLayoutManager llm = (LinearLayoutManager) getLayoutManager();

        for(int i=0;i<=(itemsPerPage);i++){
            final int pos = llm.findFirstVisibleItemPosition() + i;

            final FilterAdapter.FilterViewHolder holder = (FilterAdapter.FilterViewHolder) findViewHolderForLayoutPosition(pos);

            if(holder != null) {

                final float scale = (anim ? 1.0f : 0.0f);
                long delay = i * 50;

                if (!anim) {
                    delay = lastItemAnimationDelay - delay;
                }

                if(delay < 0){
                    delay = 0;
                }

                final ViewPropertyAnimator animator = holder.itemView.animate().scaleX(scale).scaleY(scale).setStartDelay(delay).setDuration(100);

                // Item 0 has the longest exit delay and every animation lasts 100 ms, so its end
                // action runs after the others have finished.
                if (!anim && i == 0) {
                    animator.withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            animationCallback.dismiss();
                        }
                    });
                }

                animator.start();
            }

        }
    }

    /**
     * Does not notify the listener.
     */
    public void resetPage(){
        scrollToPosition(0);
        currentPage = 0;
    }

    public void setIAAdapter(final FilterAdapter adapter){
        this.iaAdapter = adapter;

        setAdapter(iaAdapter);
    }

    /**
     * With an adapter already set, this goes back to the last first-fully-visible item and reports
     * the current width.
     */
    public void setInstantActionListener(final PageListener pgListener){
        this.pageListener = pgListener;

        if(iaAdapter != null){

            getLayoutManager().scrollToPosition(firstCompletelyVisiblePosition);

            if(pageListener != null) pageListener.onWidthChanged(getWidth());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if(pageListener != null) pageListener.onWidthChanged(getWidth());
    }

    /**
     * Overlay taps are ignored here.
     */
    @Override
    public void onOverlayRecyclerOverlay() {

    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
    }
}
