/*
 * Clip mode screen of the editor, a fragment driven by its host activity through DZPlayerCallback.
 * onCreateView snapshots the movie's cuts, builds a CutTimelineAdapter over thumbnail markers, and
 * wraps it for drag and swipe. Adapter events are forwarded to the host, and the host's player
 * events come back through the DZClipModeHelper methods, which keep the playhead, cut state and
 * rows current. mCutOpen records a cut that has started but not ended; closing, preview taps and
 * end of stream all check it. release frees the helpers and removes the fragment.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.CutSegment;
import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.CutTimelineAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.helper.TimelineListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaItemList;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.TimelineController;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.thumbnail.FrameMarker;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.thumbnail.ThumbnailCache;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.obnevex.cinema.decode.VideoFrameExtractor;

import java.util.ArrayList;

/**
 * Clip mode of the editor: one row per clip with thumbnails and a cut header. A tap on the cut
 * button opens a cut at the header and plays on, a second tap closes it; rows are reordered by
 * dragging, swiped aside to delete, and the footer adds clips from the library. The edits go to
 * the host (DZPlayerCallback, a ClipController), which applies them to the movie; back asks to
 * discard cuts made here.
 */
public class DZClipFragment extends Fragment implements DZClipModeHelper, View.OnClickListener,
        CutTimelineAdapter.CutSegmentListener, TimelineListener, VideoFrameExtractor.FrameListener,
        DialogUtils.PositiveClickListener {

    private DZPlayerCallback mPlayerCallback;
    private View mToolbar;
    private RecyclerView mClipList;
    private CutTimelineAdapter mAdapter;
    private RecyclerViewDragDropManager mDragDropManager;
    private RecyclerViewSwipeManager mSwipeManager;
    private ThumbnailCache mThumbnailCache;
    private TimelineController mTimeline;
    private final ArrayList<FrameMarker> mMarkers = new ArrayList<>();
    /**
     * Cuts as they stood on entry; back compares against them and discard restores them.
     */
    private ArrayList<CutSegment> mInitialCuts;
    private final ArrayList<Animator> mStartAnimators = new ArrayList<>();
    private final ArrayList<Animator> mEndAnimators = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True from willPlayerPause until didPlayerPause; preview taps are ignored in that time.
     */
    private boolean mStatePausing;
    /**
     * Set when a cut starts; cleared when it ends or on a conflict.
     */
    private boolean mCutOpen;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement DZPlayerCallback or this cast throws; setPlayerCallback
        // can replace it later.
        mPlayerCallback = (DZPlayerCallback) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clip, container, false);
        mToolbar = view.findViewById(R.id.clip_toolbar);
        view.findViewById(R.id.clip_back_button).setOnClickListener(this);
        view.findViewById(R.id.clip_done_button).setOnClickListener(this);
        mClipList = (RecyclerView) view.findViewById(R.id.clip_recycler_view);

        Timeline movie = mPlayerCallback.getMovie();
        // Taken before any edit in this mode, so onBackPressed and onPositiveClicked have the
        // starting cuts.
        mInitialCuts = mPlayerCallback.getDuplicateCutTracks();
        mTimeline = new TimelineController(new MediaItemList(movie));
        mThumbnailCache = new ThumbnailCache(this, 2);
        mThumbnailCache.setProject(mTimeline);
        mAdapter = new CutTimelineAdapter(getActivity(), this, mMarkers, mThumbnailCache, mTimeline);
        mAdapter.setListener(this);
        // Must run after mAdapter is built, because loadThumbnails hands it the markers.
        loadThumbnails(movie);

        mClipList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mDragDropManager = new RecyclerViewDragDropManager();
        mDragDropManager.setInitiateOnLongPress(true);
        mDragDropManager.setInitiateOnMove(false);
        mSwipeManager = new RecyclerViewSwipeManager();
        // The drag-drop wrapper goes inside the swipe wrapper, and the list gets the outer one.
        RecyclerView.Adapter wrapped = mDragDropManager.createWrappedAdapter(mAdapter);
        mClipList.setAdapter(mSwipeManager.createWrappedAdapter(wrapped));
        mClipList.setItemAnimator(null);
        mSwipeManager.attachRecyclerView(mClipList);
        mDragDropManager.attachRecyclerView(mClipList);

        setupAnimators();
        mPlayerCallback.onFragmentCreated();
        mPlayerCallback.seekTo(0);
        return view;
    }

    /**
     * The toolbar slides in from above and the list up from below; the host hears the end of the
     * entry through onAnimationFinished.
     */
    private void setupAnimators() {
        float toolbarHeight = getResources().getDimension(R.dimen.toolbar_height);
        // Parked one toolbar height above its final place, so toolbarIn slides it down to 0.
        mToolbar.setY(-toolbarHeight);
        ObjectAnimator toolbarIn = ObjectAnimator.ofFloat(mToolbar, "y", 0);
        toolbarIn.setDuration(ANIMATION_DURATION);
        toolbarIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mPlayerCallback.onAnimationFinished();
            }
        });
        mStartAnimators.add(toolbarIn);
        // The list starts a full screen height below its place and rises into it.
        ObjectAnimator listIn = ObjectAnimator.ofFloat(mClipList, "translationY", getScreenHeight(), 0);
        listIn.setDuration(CLIP_ANIMATION);
        mStartAnimators.add(listIn);

        ObjectAnimator toolbarOut = ObjectAnimator.ofFloat(mToolbar, "y", -toolbarHeight);
        toolbarOut.setDuration(ANIMATION_DURATION);
        mEndAnimators.add(toolbarOut);
        ObjectAnimator listOut = ObjectAnimator.ofFloat(mClipList, "translationY", 0, getScreenHeight());
        listOut.setDuration(ANIMATION_DURATION);
        mEndAnimators.add(listOut);
    }

    private int getScreenHeight() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * One marker per thumbnail view of each row, spread evenly over its clip, in milliseconds. The
     * adapter shows row p's views from markers n * p onwards, n being the views in a row.
     */
    private void loadThumbnails(Timeline movie) {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        float margin = getResources().getDimension(R.dimen.margin_cut_timeline);
        float image = getResources().getDimension(R.dimen.margin_cut_time_single_image);
        // Usable row width is the screen width less five margins, taken as two truncated groups.
        float rowWidth = metrics.widthPixels - (int) (margin * 2) - (int) (margin * 3);
        // Rounded up so the last partial thumbnail also gets a marker: with rowWidth 1000 and
        // image 120, 1000/120 is 8 with a remainder, so 9 per row.
        int perRow = (int) (rowWidth / image);
        if (rowWidth % image != 0)
            perRow += 1;
        mMarkers.clear();
        for (int i = 0; i < movie.segmentCount(); i++) {
            Clip clip = movie.segmentByIndex(i);
            for (int j = 0; j < perRow; j++) {
                FrameMarker marker = new FrameMarker();
                // Marker j sits j/perRow of the way into the clip and is divided by 1000; a clip
                // starting at 0 lasting 9,000,000 with 9 per row gives 0, 1000, ... 8000.
                marker.setTimestamp((clip.getStartTime() + clip.duration * j / perRow) / 1000);
                mMarkers.add(marker);
            }
        }
        mAdapter.setThumbnails(mMarkers);
        // A loading exception is printed and swallowed, so refreshClips still completes.
        try {
            mThumbnailCache.loadMovie(movie, mMarkers, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshClips() {
        Timeline movie = mPlayerCallback.getMovie();
        mAdapter.updateClips(movie);
        loadThumbnails(movie);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.clip_back_button) {
            onBackPressed();
        } else if (id == R.id.clip_done_button) {
            closeFragment();
        }
    }

    private void closeFragment() {
        // An open cut is ended first, so the mode never finishes with a cut still open.
        if (mCutOpen)
            mPlayerCallback.closeOpenCut();
        mPlayerCallback.pausePlayer();
        mPlayerCallback.onCutSegment(false);
        mPlayerCallback.finishCurrentMode();
    }

    /* CutTimelineAdapter.CutSegmentListener */

    @Override
    public void addCutSegment(long time, long maxTimeExclusive) {
        mCutOpen = true;
        mPlayerCallback.addCutSegment(time, maxTimeExclusive);
    }

    @Override
    public void endOpenCutSegment(long time) {
        mCutOpen = false;
        mPlayerCallback.endOpenCutSegment(time);
    }

    @Override
    public void removeCutSegment(long time) {
        // refreshFrame follows the removal so that the shown frame is redrawn.
        mPlayerCallback.removeCutSegment(time);
        mPlayerCallback.refreshFrame();
    }

    @Override
    public void onCutSegmentVisible(boolean visible) {
        mPlayerCallback.onCutSegment(visible);
    }

    @Override
    public void onSwipeCancel() {
    }

    @Override
    public void onItemSwipe() {
        mPlayerCallback.pausePlayer();
    }

    @Override
    public void onAddClip() {
        mPlayerCallback.addClipsFromLibrary();
    }

    @Override
    public void onItemMoved(int fromIndex, int toIndex) {
        mPlayerCallback.repositionClip(fromIndex, toIndex);
    }

    /**
     * The adapter never drops the last clip from its rows, and the movie keeps it too.
     */
    @Override
    public void onItemRemoved(int position) {
        // With one clip left the request is dropped, so the movie never becomes empty.
        if (mPlayerCallback.getMovie().segmentCount() > 1)
            mPlayerCallback.deleteClip(position);
    }

    /**
     * Playback goes on after either tap: an opened cut grows while the movie plays, and a closed
     * one ends where the playback has got to.
     */
    @Override
    public void openNewCutSegment() {
        if (!mPlayerCallback.isPlaying())
            mPlayerCallback.playPlayer();
    }

    /* TimelineListener */

    @Override
    public void onCutHeaderMove(long pos) {
        // Header positions are divided by 1000 for the preview, as are drag-up times for seekTo.
        mPlayerCallback.previewVideoFrame(pos / 1000, false);
    }

    @Override
    public void pausePlayer() {
        // Pauses only while playing, so a paused player gets no second pause call.
        if (mPlayerCallback.isPlaying())
            mPlayerCallback.pausePlayer();
    }

    @Override
    public void onCutHeaderDragUp(long time) {
        mPlayerCallback.seekTo(time / 1000);
    }

    /* VideoFrameExtractor.FrameListener */

    @Override
    public void onFrameReceived(Bitmap frame, String pts, int index) {
        // Frames may arrive off the main thread, so the refresh is posted to the main looper; it
        // is skipped if the adapter is gone.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onFrameGenerationError() {
    }

    @Override
    public void releaseExtractor() {
    }

    @Override
    public boolean checkForFrameVisibility(long pts) {
        // Every frame counts as wanted once the list view exists.
        return mClipList != null;
    }

    /* DZClipModeHelper */

    @Override
    public void onMovieUpdated() {
        refreshClips();
    }

    @Override
    public void onMediaSeek() {
    }

    /**
     * The player reports milliseconds, the rows' playhead is in movie time (microseconds).
     */
    @Override
    public void onSeekVideo(long position) {
        mAdapter.updatePlayhead(position * 1000);
    }

    @Override
    public void blockCutSlider() {
        // Both conflict paths clear mCutOpen before telling the adapter, so later taps and end of
        // stream treat no cut as open.
        mCutOpen = false;
        mAdapter.onCutConflict();
    }

    @Override
    public void onCutConflict() {
        mCutOpen = false;
        mAdapter.onCutConflict();
    }

    @Override
    public void willPlayerLoad() {
        // The list takes no input while the player loads.
        mClipList.setEnabled(false);
    }

    @Override
    public void didPlayerLoad() {
        mClipList.setEnabled(true);
    }

    @Override
    public void willPlayerPause() {
        mStatePausing = true;
    }

    @Override
    public void didPlayerPause() {
        mStatePausing = false;
    }

    /**
     * A delete, move or added clip restarts the player; the rows follow the new movie.
     */
    @Override
    public void onPlayerRestart() {
        mAdapter.resetAddClip();
        refreshClips();
    }

    @Override
    public void onMediaPaused() {
        // Skipped once the fragment is detached; otherwise the button update runs on the UI
        // thread.
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setPlaying(false);
                }
            });
    }

    @Override
    public boolean onTouchPreview(MotionEvent ev) {
        // Only the finger lift toggles playback, and not while a pause is under way or a cut is
        // open; the event is always consumed.
        if (ev.getAction() == MotionEvent.ACTION_UP && !mStatePausing && !mCutOpen)
            mPlayerCallback.togglePlayer();
        return true;
    }

    @Override
    public void onEosReached() {
        // An open cut is closed at the movie's full duration, and then the playhead returns to 0.
        if (mCutOpen)
            endOpenCutSegment(mPlayerCallback.getMovie().getDuration());
        mAdapter.updatePlayhead(0);
    }

    @Override
    public void onEffectConflict() {
    }

    @Override
    public void release() {
        // Null checks let release run even if the view and its helpers were never built.
        if (mAdapter != null)
            mAdapter.release();
        if (mDragDropManager != null)
            mDragDropManager.release();
        if (mSwipeManager != null)
            mSwipeManager.release();
        if (mThumbnailCache != null)
            mThumbnailCache.reset();
        // The fragment removes itself; with no activity the transaction is skipped.
        if (getActivity() != null)
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * Back with cuts changed since clip mode opened asks whether to discard them.
     */
    @Override
    public void onBackPressed() {
        if (mPlayerCallback.checkChangeInClip(mInitialCuts))
            showCloseDialog();
        else
            closeFragment();
    }

    @Override
    public void showCloseDialog() {
        mPlayerCallback.pausePlayer();
        DialogUtils.showDiscardChangesDialog(getActivity(), R.string.discard_changes_text, this);
    }

    @Override
    public void onPositiveClicked() {
        // Restores the cuts taken on entry before leaving.
        mPlayerCallback.updateCutSegment(mInitialCuts);
        closeFragment();
    }

    @Override
    public void onSizeUpdated(int width, int height) {
    }

    @Override
    public ArrayList<Animator> getStartAnimators() {
        return mStartAnimators;
    }

    @Override
    public ArrayList<Animator> getEndAnimators() {
        return mEndAnimators;
    }

    @Override
    public void setPlayerCallback(DZPlayerCallback listener) {
        mPlayerCallback = listener;
    }

    @Override
    public void onPermissionsGranted() {
    }

    @Override
    public void setPlaying(boolean isPlaying) {
        // The play button shows while the player is not playing.
        mPlayerCallback.showClipPPButton(!isPlaying);
    }

    @Override
    public void setPausing(boolean isPausing) {
        mStatePausing = isPausing;
    }
}
