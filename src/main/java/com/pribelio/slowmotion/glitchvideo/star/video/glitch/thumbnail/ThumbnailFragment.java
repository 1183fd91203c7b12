/*
 * Hosts the horizontal thumbnail strip under the video player. It builds one frame marker per 1000
 * units of the movie duration, binds them through ThumbnailAdapter, and feeds a mode 1
 * ThumbnailCache, so cache keys are the marker timestamps. Decoded frames arrive through
 * onFrameReceived and are redrawn by posting an item refresh to the main thread, and the cache
 * forwards checkForFrameVisibility here to learn which timestamps are on screen. Scroll and
 * playback events from the list go on to the host activity. Callers move the strip through
 * syncScrollPosition and updateTimeline and release it through tearDown, onDestroyView and
 * cleanup.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.DZFilterOverlayView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.HorizontalList;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.PermissionUtils;
import com.obnevex.cinema.decode.VideoFrameExtractor.FrameListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ThumbnailFragment extends Fragment implements HorizontalList.ScrollListener, FrameListener {
    private ArrayList<FrameMarker>      markers;
    private ThumbnailCache              thumbnailCache;
    private HorizontalList              timeline;
    private HorizontalList.ScrollListener scrollListener;
    private ImageView                   scrubber;
    private DZFilterOverlayView         overlay;
    private ThumbnailAdapter            adapter;
    private ScrollSyncTask              scrollSyncTask;
    private ItemRefresher               itemRefresher;
    /**
     * Bound to the main looper, so posted refreshes and scroll syncs run on the UI thread
     * whichever thread posts them.
     */
    private final Handler               handler = new Handler(Looper.getMainLooper());
    private boolean useFilter = true, paused;
    /**
     * lastIndex is the position of the final marker, set by loadMarkers. tintColor starts at 0, so
     * the first setTint with a nonzero colour applies.
     */
    private int lastIndex, tintColor = 0;

    /**
     * isSignificantMove drops small moves and also records the new position that the posted task
     * scrolls to.
     */
    public void syncScrollPosition(long x) {
        if(scrollSyncTask != null && scrollSyncTask.isSignificantMove(x)) {
            handler.post(scrollSyncTask);
        }
    }

    /**
     * Unboxing throws if FILTER_TYPE is missing or not an Integer. Any nonzero type enables the
     * filter.
     */
    public  void applyOptions(HashMap<String, Object> options){
        useFilter = ((int) options.get("FILTER_TYPE")) != 0;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Here a type of 0 enables the filter, and the overlay is redrawn at once in the paused state.
     */
    public void applyFilterMode(int type) {
        paused = true;
        useFilter = type == 0;
        applyOverlay();
    }

    /**
     * Calls made before the views are bound, or after releaseViews, only print the exception.
     */
    public void updateTimeline(boolean shouldPause, long value){
        try {
            timeline.setPosition(shouldPause, value);
        }catch (NullPointerException npe){
            npe.printStackTrace();
        }
    }

    public void refreshTimeline(){
        timeline.refresh();
    }

    public void enableTextMode(boolean enable){
        try {
            overlay.setTextMode(enable);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * A single reusable instance is posted for each refresh. It rebinds an existing child view
     * through getView, which loads the now-cached frame into it.
     */
    private static class ItemRefresher implements Runnable {
        private int         position;
        private View        itemView;
        private final ThumbnailAdapter adapter;

        ItemRefresher(ThumbnailAdapter adapter) {
            this.adapter = adapter;
        }

        void setItem(int position, View itemView) {
            this.position = position;
            this.itemView = itemView;
        }

        @Override
        public void run() {
            adapter.getView(position, itemView, null);
        }
    }

    /**
     * Keeps the last applied scroll position; duration is the movie length in the same units as
     * the markers.
     */
    private static class ScrollSyncTask implements Runnable {
        private final HorizontalList timeline;
        private long lastPosition;
        private final long duration;

        ScrollSyncTask(HorizontalList timeline, long duration) {
            this.timeline = timeline;
            this.duration = duration;
        }

        // Only moves of more than 20 units since the last sync are applied.
        boolean isSignificantMove(long x) {
            if(Math.abs(lastPosition - x) > 20) {
                lastPosition = x;
                return true;
            }
            return false;
        }

        /**
         * Content width is the first child's width times the number of 1000-unit steps; for
         * example, width 120 and duration 10000 give 1200. With no child, or a failing scroll, the
         * task does nothing.
         */
        @Override
        public void run() {
            int contentLength;
            try {
                 contentLength = (int) (timeline.getChildAt(0).getWidth() * duration / 1000F);
                timeline.scrollTo(lastPosition, duration, contentLength);
            }catch(Exception ignored){ }
        }
    }

    /**
     * Needs the markers loaded and the views bound. The cache starts extracting before the adapter
     * is created. The overlay width uses the same scale: thumbnail size 120 and a duration/1000 of
     * 10000 give floor(120*10000/1000) = 1200.
     */
    public void setupTimeline() {
        timeline.setVideoLength(AADazzleApplication.getMovie().getDuration() / 1000);
        timeline.setScrollListener(ThumbnailFragment.this);
        Timeline movie = AADazzleApplication.getMovie();
        thumbnailCache.loadMovie(movie, markers, false);
        adapter = new ThumbnailAdapter(getActivity(), markers, thumbnailCache);
        timeline.setAdapter(adapter);
        timeline.setOverlay(overlay);
        itemRefresher = new ItemRefresher(adapter);
        int defaultTimelineWidth = (int) (Math.floor((getActivity().getResources().getDimension(R.dimen.player_timeline_size) *
                (AADazzleApplication.getMovie().getDuration() / 1000)) / 1000F));
        overlay.setTimelineWidth(defaultTimelineWidth, AADazzleApplication.getMovie().getDuration());
        overlay.updateState(true, useFilter);
    }

    public boolean isUseFilter() {
        return useFilter;
    }

    /**
     * Equal colours are skipped; otherwise the scrubber image is multiplied by the new colour.
     */
    public void setTint(int color) {
        if(tintColor != color) {
            tintColor = color;
            Drawable drawable = scrubber.getDrawable();
            scrubber.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.MULTIPLY));
            scrubber.setImageDrawable(drawable);
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        markers = new ArrayList<>();
    }

    /**
     * The host activity must implement HorizontalList.ScrollListener, or this cast throws
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        scrollListener = (HorizontalList.ScrollListener) getActivity();
    }

    @Override
    public void onPause(){
        timeline.pause();
        super.onPause();
    }

    @Override
    public void onTimeLineScrolled(long time, boolean navigationPurpose){
        scrollListener.onTimeLineScrolled(time, navigationPurpose);
    }

    /**
     * Exceptions from the host are swallowed, including the one thrown when releaseViews has
     * already cleared the listener.
     */
    @Override
    public void seekToFrame(long frameNumber) {
        try {
            scrollListener.seekToFrame(frameNumber);
        }catch(Exception ignored){}
    }

    @Override
    public void pausePlayback() {
        scrollListener.pausePlayback();
        paused = true;
    }

    @Override
    public void disableRecyclerView() {
        scrollListener.disableRecyclerView();
    }

    @Override
    public void onDestroy() {
        cleanup();
        super.onDestroy();
    }

    /**
     * Markers are rebuilt before setupTimeline hands them to the cache and adapter. The scroll
     * task is then recreated with the current duration.
     */
    public void reloadTimeline(){
        loadMarkers(AADazzleApplication.getMovie().getDuration() / 1000);
        setupTimeline();
        scrollSyncTask = new ScrollSyncTask(timeline, AADazzleApplication.getMovie().getDuration() / 1000);
    }

    /**
     * The cache is created before bindViews because bindViews may call setupTimeline, which loads
     * the movie into it. A failure there is only printed, and the strip is left unset.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.thumbnail_layout_fragment, container, false);

        boolean showList = PermissionUtils.hasPermissions(getContext(), new String[]{});
        if(showList){
            loadMarkers(AADazzleApplication.getMovie().getDuration() / 1000);
        }
        thumbnailCache = new ThumbnailCache(this, 1);
        try {
            bindViews(view);
        }catch(Exception ignored){
            ignored.printStackTrace();
        }
        if (showList){
            scrollSyncTask = new ScrollSyncTask(timeline, AADazzleApplication.getMovie().getDuration() / 1000);
        }
        scrubber = view.findViewById(R.id.timeline_scrubber);
        setTint(Color.WHITE);
        return view;
    }

    /**
     * Finds visible positions whose marker timestamp equals pts and posts a rebind for each. This
     * works because the mode 1 cache passes its key, the pts string, here. Positions at or beyond
     * lastIndex are not scanned.
     */
    @Override
    public void onFrameReceived(Bitmap frameImage, String pts, int index){
        int offset;
        try {
            int count = timeline.getChildCount();
            offset = timeline.getFirstVisiblePosition();
            for (int i = offset; i < offset + count && i < lastIndex; i++){
                if (markers.size() > 0) {
                    if (markers.get(i).getTimestamp() == Long.parseLong(pts)) {
                        itemRefresher.setItem(i, timeline.getChildAt(i - offset));
                        handler.post(itemRefresher);
                    }
                }
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onFrameGenerationError() {

    }

    @Override
    public void releaseExtractor() {

    }

    /**
     * Returns true only when ts matches a marker currently on screen, and false before the views
     * are bound.
     */
    @Override
    public boolean checkForFrameVisibility(long ts) {
        if(timeline != null) {
            int count = timeline.getChildCount();
            int offset = timeline.getFirstVisiblePosition();

            for(int i = offset; i < offset + count && i<markers.size(); i++) {
                if(markers.get(i).getTimestamp() == ts) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Markers start at 0 and step by 1000 while below totalDuration - 1000. For example, 5500
     * gives 0, 1000, 2000, 3000 and 4000, with lastIndex 4. A duration of 1000 or less gives no
     * markers and a lastIndex of -1.
     */
    private void loadMarkers(long totalDuration) {
        markers.clear();
        long start = 0L;
        while (start < totalDuration - 1000){
            FrameMarker node = new FrameMarker();
            node.setTimestamp(start);
            markers.add(node);
            start += 1000;
        }
        lastIndex = markers.size() - 1;
    }

    private void bindViews(View container) {
        timeline = container.findViewById(R.id.custom_list);
        overlay = container.findViewById(R.id.overlay);
        if (PermissionUtils.hasPermissions(getContext(), new String[]{})) {
            setupTimeline();
        }
    }

    /**
     * Afterwards the marker list is null and the scrubber, timeline and listener are gone. The
     * scrubber must still be set when this runs.
     */
    public void releaseViews() {
        if(adapter != null) {
            adapter.clearItems();
        }
        if(overlay != null) {
            overlay.clear();
        }
        scrubber.setImageResource(android.R.color.transparent);
        scrubber  = null;
        timeline = null;
        scrollListener = null;
        markers.clear();
        this.markers = null;
    }

    /**
     * Stops extraction, deletes the disk cache and frees the cached bitmaps before the view goes
     * away; the cache is then dropped.
     */
    @Override
    public void onDestroyView() {
        if (thumbnailCache!=null){
            thumbnailCache.reset();
            thumbnailCache.evictMemory();
            thumbnailCache = null;
        }
        super.onDestroyView();
    }

    /**
     * Clears the shared marker list through the adapter and resets the list and cache. If the
     * views or cache were already released, the NullPointerException is only printed and the
     * remaining steps are skipped.
     */
    public void tearDown() {
        if (adapter != null){
            adapter.clearItems();
            adapter = null;
        }
        try {
            timeline.reset();
            scrollSyncTask = null;
            thumbnailCache.reset();
            thumbnailCache.evictMemory();
            markers.clear();
        }catch (NullPointerException npe){
            npe.printStackTrace();
        }
    }

    /**
     * Same sequence as reloadTimeline: markers first, then setup, then a fresh scroll task.
     */
    public void restartTimeline(){
        loadMarkers(AADazzleApplication.getMovie().getDuration() / 1000);
        setupTimeline();
        scrollSyncTask = new ScrollSyncTask(timeline, AADazzleApplication.getMovie().getDuration() / 1000);
    }

    public void cleanup() {
        releaseViews();
        itemRefresher = null;
        scrollSyncTask = null;
    }

    public void applyOverlay() {
        try {
            overlay.updateState(this.paused, useFilter);
            overlay.setVisibility(View.VISIBLE);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requires a bound timeline; after releaseViews these calls throw.
     */
    public boolean isTimelineScrolling() {
        return timeline.isScrolling();
    }

    public void stopTimeline(){
        timeline.stopScroll();
    }

    public void pause() {
        paused = true;
    }

    /**
     * The strip goes out of sight while the clip editor takes its place: it stops moving.
     */
    public void hide() {
        pause();
        stopTimeline();
    }

    /**
     * Scrolls only if the last synced position is more than 20 away from 0.
     */
    public void scrollToStart() {
        syncScrollPosition(0);
    }

    public void clearAdapter(){
        if (adapter != null){
            adapter.clearItems();
        }
    }
}
