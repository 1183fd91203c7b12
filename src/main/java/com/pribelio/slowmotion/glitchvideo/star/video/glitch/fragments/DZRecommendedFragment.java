/*
 * Lists recommended videos in a grid and plays the one picked in a separate preview layout with a
 * seek bar, play button and thumbnail. A MediaInfoLoadTask fills the list through
 * onCompletion(ArrayList), and a tap calls onVideoSelection, which resets the preview and sends
 * RESTART_MEDIA_PLAYER to MediaPlayerHandler. That handler runs on a dedicated looper thread and
 * creates, starts, pauses, seeks and releases the MediaPlayer. Player callbacks hop to the UI
 * thread, where onPrepared starts playback, reveals the texture and starts a 10 ms loop that
 * mirrors the playback position onto the seek bar. setRecommendedVideoLayout must be called before
 * onCreateView, and onDestroyView quits the looper thread.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.RecommendedGalleryAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.VideoSelectionListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.display.OrientationUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.display.SpacingDecoration;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.library.LibraryViewHolder;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.RecommendedVideo;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.services.MediaInfoLoadTask;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.StateDrawables;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class DZRecommendedFragment extends Fragment implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, TextureView.SurfaceTextureListener, SeekBar.OnSeekBarChangeListener, VideoSelectionListener, MediaInfoLoadTask.LoadCallback, Runnable {

    private static final boolean VERBOSE = false;
    private static final String TAG = "DZRecommendedFragment";
    /**
     * Preview widgets supplied from outside through setRecommendedVideoLayout. setUpView
     * dereferences this holder without a null check, so it must be set before onCreateView;
     * onDestroy nulls it and its fields.
     */
    private LibraryViewHolder mRecommendedVideoLayout;
    /**
     * Assigned and cleared by MediaPlayerHandler on the player thread, and also nulled in
     * onDestroy; UI-thread code reads it, and null means no player currently exists.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Main-thread handler that drives mDurationRunnable; onPrepared creates it lazily, and it is
     * nulled when the loop is cancelled.
     */
    private Handler mDurationHandler;
    private VideoSelectionListener selectionCallback;
    private Surface mPreviewSurface;
    /**
     * Atomic because onPrepared sets it on the player thread while seek bar and duration code read
     * it on the UI thread. It is cleared whenever a new video is selected or the current one is
     * deselected, so durations are not read from a player that is being replaced.
     */
    private AtomicBoolean isMediaPlayerPrepared = new AtomicBoolean(false);
    private TextView mRecommendedTitleTextView;
    /**
     * Main-thread handler holding the pending mPreviewRunnable; it is recreated on each post, and
     * the callback is removed from it to keep the controls visible while paused.
     */
    private Handler handler;
    private RecyclerView mRecyclerView;
    private ArrayList<RecommendedVideo> mRecommendedVideos;
    private RecommendedGalleryAdapter mAdapter;
    /**
     * Position in ms captured when a tap on the texture pauses playback; the delayed check after
     * the next tap compares against it to decide whether to show the loading spinner.
     */
    private int mMediaPlayerStopTime;
    /**
     * Handler for the delayed swap from thumbnail to texture; it is null when no swap is pending.
     */
    private Handler mVideoThumbnailHandler;
    private Thread mMediaPlayerThread;
    /**
     * Monitor used to hand the MediaPlayerHandler from the player thread to onCreateView.
     */
    private final Object mReadyLock = new Object();
    /**
     * Created in run() on the player thread, so its messages are handled there. onDestroyView sets
     * it to null after RELEASE_PLAYER, so guarded sends after that point are skipped.
     */
    private MediaPlayerHandler mMediaPlayerHandler = null;
    /**
     * True while the user drags the seek bar, which stops mDurationRunnable from overwriting the
     * thumb and the time text.
     */
    private boolean mIsSeekbarTouchActive = false;
    MediaInfoLoadTask recommendedVideoTask;

    /**
     * Url to select automatically once the list loads; onCompletion(ArrayList) consumes it once
     * and then clears it.
     */
    private String mDefaultVideoUrl;
    /**
     * Hides the play button and the two texts. It is posted with no delay whenever playback starts
     * or resumes, so controls revealed by a tap vanish on the next main-loop pass, unless the tap
     * paused the player and removed this callback first.
     */
    private Runnable mPreviewRunnable = new Runnable() {
        @Override
        public void run() {
            mRecommendedVideoLayout.playButton.setVisibility(View.GONE);
            mRecommendedVideoLayout.durationText.setVisibility(View.GONE);
            mRecommendedVideoLayout.infoText.setVisibility(View.GONE);
            handler = null;
        }
    };

    /**
     * Swaps the still thumbnail for the live texture. onPrepared posts it 100 ms after queuing
     * playback, so the thumbnail covers the texture for that interval.
     */
    private Runnable mVideoThumbnailRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips the swap if onDestroy has already cleared imageView.
            if (mRecommendedVideoLayout.imageView != null) {
                mRecommendedVideoLayout.imageView.setVisibility(View.GONE);
                mRecommendedVideoLayout.textureView.setVisibility(View.VISIBLE);
                mVideoThumbnailHandler = null;
            }
        }
    };
    /**
     * Refreshes the elapsed-time text and the seek bar every 10 ms by reposting itself. The loop
     * runs until removeCallbacks in onVideoDeselection or onDestroy, and it skips updates while
     * the user drags or while no prepared player exists.
     */
    private Runnable mDurationRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (!mIsSeekbarTouchActive && mMediaPlayer != null && isMediaPlayerPrepared.get()) {
                    // Both values are in ms; for example, a position of 15000 in a 60000 ms video
                    // puts the thumb at 25.
                    long totalDuration = mMediaPlayer.getDuration();
                    long currentDuration = mMediaPlayer.getCurrentPosition();
                    mRecommendedVideoLayout.infoText.setText(GlitchStarUtils.formatDurationRounded(currentDuration));
                    if (mRecommendedVideoLayout.seekBar != null)
                        mRecommendedVideoLayout.seekBar.setProgress(getProgressPercentage(currentDuration, totalDuration));
                }
                // Reposts even when the guard above skipped the update, so the loop survives
                // pauses. If mDurationHandler has been set to null, this throws, and the catch
                // below ends the loop because nothing reposts.
                mDurationHandler.postDelayed(this, 10);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Starts the player thread while holding the lock and then waits. The thread can only enter
     * its own synchronized block after wait() releases the lock, so its notify cannot come before
     * the wait, and mMediaPlayerHandler is set by the time setUpView runs. If the wait is
     * interrupted, setUpView still runs and the handler may be null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dzrecommended, container, false);
        mMediaPlayerThread = new Thread(this, TAG);
        synchronized (mReadyLock) {
            try {
                mMediaPlayerThread.start();
                mReadyLock.wait();
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
        setUpView(view);
        return view;
    }

    /**
     * Registers the listener that receives each selection and deselection, including those raised
     * by clearSelection.
     */
    public void setSelectionCallback(VideoSelectionListener callback) {
        selectionCallback = callback;
    }

    /**
     * Wires up the list, its loader and the preview controls. The START message at the top has an
     * effect only if a player already exists; otherwise the handler ignores it.
     */
    private void setUpView(View view) {
        if (mMediaPlayerHandler != null) {
            mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.START_MEDIA_PLAYER));
        }
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recommended_video_recycler);
        mRecyclerView.setRotationY(OrientationUtils.getRotationDegrees());
        mRecommendedVideos = new ArrayList<>();
        // The adapter starts with the empty list; the loaded videos reach it later through
        // onCompletion(ArrayList).
        mAdapter = new RecommendedGalleryAdapter(getActivity(),this,mRecommendedVideos);
        // Loading recommended videos
        recommendedVideoTask = new MediaInfoLoadTask(getActivity(), this);
        // Runs asynchronously and calls back onCompletion(ArrayList); onDestroyView cancels it.
        recommendedVideoTask.execute();
        mRecyclerView.setAdapter(mAdapter);
        // setupRecyclerView below replaces this two-column manager with one that uses the column
        // count from resources.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),2));

        // Apply typeface on title
        mRecommendedTitleTextView = (TextView) view.findViewById(R.id.recommended_video_title);
        mRecommendedTitleTextView.setTypeface(AADazzleApplication.getAppTypeface());
        String recommendedTitle = getString(R.string.recommended_stock_video);
        mRecommendedTitleTextView.setText(recommendedTitle);
        // Apply typeface on explanatory text view
        mRecommendedVideoLayout.timeText.setTypeface(AADazzleApplication.getAppTypeface());
        mRecommendedVideoLayout.textureView.setSurfaceTextureListener(this);
        // A max of 100 makes progress a percentage of the duration, which getProgressPercentage,
        // onProgressChanged and onStopTrackingTouch rely on; the percent from onBufferingUpdate
        // fits the same scale.
        mRecommendedVideoLayout.seekBar.setMax(100);
        mRecommendedVideoLayout.seekBar.setOnSeekBarChangeListener(this);
        mRecommendedVideoLayout.durationText.setTypeface(AADazzleApplication.getAppTypeface());
        mRecommendedVideoLayout.infoText.setTypeface(AADazzleApplication.getAppTypeface());
        // The selected state picks between the two drawables; the code below sets selected to true
        // when it pauses or finishes and to false when it plays.
        mRecommendedVideoLayout.playButton.setImageDrawable(
                StateDrawables.createStateDrawable(getActivity(), R.drawable.pause_button, R.drawable.pause_button, R.drawable.play_button));
        mRecommendedVideoLayout.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap toggles between play and pause through the handler; isPlaying is read here
                // on the UI thread before the message is queued.
                if (mMediaPlayer != null && mMediaPlayerHandler != null) {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.PAUSE_PLAYER));
                        mRecommendedVideoLayout.playButton.setSelected(true);
                        // Removing the pending hide keeps the controls on screen while paused.
                        if (handler != null && mPreviewRunnable != null)
                            handler.removeCallbacks(mPreviewRunnable);
                    } else {
                        mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.START_MEDIA_PLAYER));
                        mRecommendedVideoLayout.playButton.setSelected(false);
                        // Posting the hide with zero delay runs it on the next pass of the main
                        // loop, after this click has been handled.
                        handler = new Handler();
                        handler.postDelayed(mPreviewRunnable, 0);
                    }
                }
            }
        });
        setupRecyclerView();
        // A tap on the video first reveals the controls and queues their hiding. If the video is
        // playing, it pauses and cancels that hide so the controls stay; otherwise it resumes and
        // queues a fresh hide.
        mRecommendedVideoLayout.textureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecommendedVideoLayout.playButton.setVisibility(View.VISIBLE);
                mRecommendedVideoLayout.durationText.setVisibility(View.VISIBLE);
                mRecommendedVideoLayout.infoText.setVisibility(View.VISIBLE);
                handler = new Handler();
                handler.postDelayed(mPreviewRunnable, 0);
                if (mMediaPlayer != null && mMediaPlayerHandler != null) {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayerStopTime = mMediaPlayer.getCurrentPosition();
                        mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.PAUSE_PLAYER));
                        mRecommendedVideoLayout.playButton.setSelected(true);
                        mRecommendedVideoLayout.playButton.setVisibility(View.VISIBLE);
                        mRecommendedVideoLayout.progressBar.setVisibility(View.GONE);
                        if (handler != null && mPreviewRunnable != null)
                            handler.removeCallbacks(mPreviewRunnable);
                    } else {
                        // After 100 ms, if the position still equals mMediaPlayerStopTime,
                        // playback has not advanced, so the spinner is shown. The
                        // IllegalStateException catch covers a player that was released in the
                        // meantime.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final MediaPlayer player = mMediaPlayer;
                                try {
                                    if (player != null && player.getCurrentPosition() == mMediaPlayerStopTime)
                                        mRecommendedVideoLayout.progressBar.setVisibility(View.VISIBLE);
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 100);
                        mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.START_MEDIA_PLAYER));
                        mRecommendedVideoLayout.playButton.setSelected(false);
                        handler = new Handler();
                        handler.postDelayed(mPreviewRunnable, 0);
                    }
                }
            }
        });

        // Setting any click listener makes the layout clickable, so taps on empty parts of the
        // preview are consumed there instead of passing to views beneath it.
        mRecommendedVideoLayout.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Cancels the loader, drops the pending hide, then sends RELEASE_PLAYER, which releases the
     * player and quits the thread's looper. Clearing the handler afterwards makes the guarded
     * sends that follow skip.
     */
    @Override
    public void onDestroyView() {
        if (recommendedVideoTask != null) {
            recommendedVideoTask.cancel(true);
            recommendedVideoTask = null;
        }
        if (handler != null && mPreviewRunnable != null)
            handler.removeCallbacks(mPreviewRunnable);

        if (mMediaPlayerHandler != null) {
            mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.RELEASE_PLAYER));
            mMediaPlayerHandler = null;
        }
        super.onDestroyView();
    }

    /**
     * Wraps the texture in a Surface. If a player already exists it renders there now; otherwise
     * RESTART_MEDIA_PLAYER attaches this surface when it builds the next player.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mPreviewSurface = new Surface(surface);
        try {
            Log.d(TAG, "onSurfaceTextureAvailable: start");
            if (mMediaPlayer != null)
                mMediaPlayer.setSurface(this.mPreviewSurface);
            Log.d(TAG, "onSurfaceTextureAvailable: end");
        } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the view release the SurfaceTexture.
        if (mPreviewSurface != null) {
            // After this the next RESTART passes a null surface until the texture becomes
            // available again.
            mPreviewSurface.release();
            mPreviewSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Hides the play button and queues RESTART_MEDIA_PLAYER with the url; all player work happens
     * later on the player thread, so this returns at once, and it does nothing if the handler is
     * null.
     */
    private void setUpMediaPlayer(String uri) {
        try {
            mRecommendedVideoLayout.playButton.setVisibility(View.GONE);
            if (mMediaPlayerHandler != null)
                mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.RESTART_MEDIA_PLAYER, uri));
        } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new {@link MediaPlayer} instance and preparing this for playback.
     */
    public void startMediaPlayer(String uri) {
        // Resolves uri through GlitchStarUtils before queuing it; the RESTART handler resolves the
        // result once more before setDataSource.
        setUpMediaPlayer(GlitchStarUtils.resolveVideoPath(getActivity(), uri));
    }

    /**
     * Called on the player thread, which created the player, once prepareAsync finishes. The flag
     * is set there so the seek and duration code may read the player. The UI work is posted to the
     * main thread, where both fields are checked again because a deselection or destroy may have
     * cleared them in between.
     */
    @Override

    public void onPrepared(MediaPlayer mp) {
        isMediaPlayerPrepared.set(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMediaPlayer != null && mRecommendedVideoLayout != null) {
                    mRecommendedVideoLayout.playButton.setSelected(false);
                    mRecommendedVideoLayout.playButton.setVisibility(View.GONE);
                    mRecommendedVideoLayout.timeText.setVisibility(View.GONE);
                    if (mDurationHandler == null)
                        mDurationHandler = new Handler();
                    mRecommendedVideoLayout.layout.setBackgroundColor(GlitchStarUtils.getColorCompat(getContext(), R.color.transparent));
                    mRecommendedVideoLayout.textureView.setVisibility(View.VISIBLE);
                    mRecommendedVideoLayout.seekBar.setVisibility(View.VISIBLE);
                    // The seek bar is made visible but transparent so it gets laid out; the post
                    // below runs after layout, when the heights are known, and then shows it.
                    mRecommendedVideoLayout.seekBar.setAlpha(0f);

                    mRecommendedVideoLayout.layout.post(new Runnable() {
                        @Override
                        public void run() {
                            mRecommendedVideoLayout.seekBar.setAlpha(1f);
                            // Puts the centre of the seek bar on the bottom edge of the texture,
                            // raised by a dimension. For example, a texture at y 0 with height
                            // 600, a seek bar of height 40 and a dimension of 8 give y = 0 + 600 -
                            // 20 - 8 = 572.
                            mRecommendedVideoLayout.seekBar.setY(
                                    mRecommendedVideoLayout.textureView.getY()
                                            + mRecommendedVideoLayout.textureView.getHeight()
                                            - mRecommendedVideoLayout.seekBar.getHeight() / 2
                                            - getResources().getDimension(R.dimen.edit_download_progress_outer_width)
                            );
                        }
                    });

                    mVideoThumbnailHandler = new Handler();
                    mVideoThumbnailHandler.postDelayed(mVideoThumbnailRunnable, 100);
                    mDurationHandler.post(mDurationRunnable);
                    // Playback starts here on the UI thread, not through the handler.
                    mMediaPlayer.start();
                    // The listener is attached after start; its callbacks arrive on the player
                    // thread, so each UI change goes through runOnUiThread.
                    mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                setProgressVisibilityUI(View.GONE);
                                Log.d(TAG, "onInfo: MEDIA_INFO_VIDEO_RENDERING_START");
                                // Returns true only for the start of rendering; the buffering
                                // events fall through to false.
                                return true;
                            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                                // A buffering stall with no network shows the offline dialog and
                                // clears the selection, which also stops the player.
                                if (GlitchStarUtils.isNetworkConnected(getContext())) {
                                    setProgressVisibilityUI(View.VISIBLE);
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogUtils.showTitledMessage(getContext(), getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.no_internet_connection_des));
                                            clearSelection();
                                        }
                                    });
                                }
                                Log.d(TAG, "onInfo: MEDIA_INFO_BUFFERING_START");
                            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                                setProgressVisibilityUI(View.GONE);
                                Log.d(TAG, "onInfo: MEDIA_INFO_BUFFERING_END");
                            }
                            return false;
                        }

                        private void setProgressVisibilityUI(int visibility) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mRecommendedVideoLayout.progressBar.setVisibility(visibility);
                                }
                            });
                        }
                    });
                    // Hides the controls on the next main-loop pass once playback has begun.
                    handler = new Handler();
                    handler.postDelayed(mPreviewRunnable, 0);
                }
            }
        });
    }

    /**
     * Posts to the main thread only while attached; after detach getActivity returns null and the
     * runnable is dropped.
     */
    private void runOnUiThread(Runnable runnable) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    /**
     * Runs when playback ends. Shows the controls in the paused state, resets the bar and seeks
     * the player to 0 through the handler, so a later START replays from the beginning. The
     * pending hide is cancelled so the controls stay.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRecommendedVideoLayout != null) {
                    mRecommendedVideoLayout.playButton.setSelected(true);
                    mRecommendedVideoLayout.seekBar.setProgress(0);
                    mRecommendedVideoLayout.durationText.setVisibility(View.VISIBLE);
                    mRecommendedVideoLayout.infoText.setVisibility(View.VISIBLE);
                    if (isMediaPlayerPrepared.get() && mMediaPlayer != null)
                        mRecommendedVideoLayout.playButton.setVisibility(View.VISIBLE);
                }

                if (isMediaPlayerPrepared.get() && mMediaPlayerHandler != null)
                    mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.SEEK_MEDIA_PLAYER, 0));

                if (handler != null && mPreviewRunnable != null) {
                    handler.removeCallbacks(mPreviewRunnable);
                    handler = null;
                }
            }
        });
    }

    /**
     * Returning false leaves the error unhandled, so MediaPlayer then calls onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent runs from 0 to 100, matching the seek bar max, so it is shown directly as the
        // buffered portion.
        mRecommendedVideoLayout.seekBar.setSecondaryProgress(percent);
    }

    /**
     * Cancels a pending thumbnail swap and hides the texture, spinner and seek bar; the player
     * itself is left as it is.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mVideoThumbnailHandler != null && mVideoThumbnailRunnable != null) {
            mVideoThumbnailHandler.removeCallbacks(mVideoThumbnailRunnable);
            mVideoThumbnailHandler = null;
        }
        mRecommendedVideoLayout.progressBar.setVisibility(View.GONE);
        mRecommendedVideoLayout.textureView.setVisibility(View.GONE);
        mRecommendedVideoLayout.seekBar.setVisibility(View.GONE);
    }

    /**
     * Only the play button is touched here; views hidden in onPause are not restored.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mRecommendedVideoLayout.playButton.getVisibility() == View.VISIBLE)
            mRecommendedVideoLayout.playButton.setVisibility(View.GONE);

    }

    /**
     * This method use to set grid layout for
     * recommended video recycler view.
     */
    private void setupRecyclerView() {
        // Takes the grid's column count from resources, replacing the two-column manager set in
        // setUpView. An exception is logged and keeps whatever steps had already run.
        try {
            int columnCount = getResources().getInteger(R.integer.gallery_grid_num_of_column);
            mRecyclerView.addItemDecoration(new SpacingDecoration(columnCount, 10, true));
            mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setItemAnimator(null);
            // Keeps 20 off-screen item views cached so nearby rows need rebinding less often.
            mRecyclerView.setItemViewCacheSize(20);
            mRecyclerView.setDrawingCacheEnabled(true);
            mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offline, shows a dialog and clears the selection without playing. Online, clears the
     * prepared flag first so the seek and duration code ignore the old player. It then forwards
     * the selection, resets the bar and texts, shows the spinner and thumbnail and queues the new
     * player. Position 0 also scrolls to the video's row.
     */
    @Override
    public void onVideoSelection(RecommendedVideo video, Bitmap thumbnailBitmap, int position) {
        String uri = video.getUrl();
        if (GlitchStarUtils.isNetworkConnected(getContext())) {
            isMediaPlayerPrepared.set(false);
            if (selectionCallback != null)
                selectionCallback.onVideoSelection(video, thumbnailBitmap, position);
            mRecommendedVideoLayout.seekBar.setProgress(0);
            mRecommendedVideoLayout.seekBar.setSecondaryProgress(0);
            mRecommendedVideoLayout.infoText.setText(R.string.initial_time);
            try {
                // Shows the title of the selected video.
                mRecommendedVideoLayout.durationText.setText(video.getTitle());
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            if (mVideoThumbnailHandler != null && mVideoThumbnailRunnable != null) {
                mVideoThumbnailHandler.removeCallbacks(mVideoThumbnailRunnable);
                mVideoThumbnailHandler = null;
            }
            mRecommendedVideoLayout.textureView.setVisibility(View.GONE);
            mRecommendedVideoLayout.progressBar.setVisibility(View.VISIBLE);
            mRecommendedVideoLayout.timeText.setVisibility(View.GONE);
            mRecommendedVideoLayout.playButton.setVisibility(View.GONE);
            mRecommendedVideoLayout.seekBar.setVisibility(View.GONE);
            setUpMediaPlayer(uri);
            if (thumbnailBitmap != null) {
                mRecommendedVideoLayout.imageView.setImageBitmap(thumbnailBitmap);
                mRecommendedVideoLayout.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mRecommendedVideoLayout.imageView.setVisibility(View.VISIBLE);
            } else {
                mRecommendedVideoLayout.imageView.setVisibility(View.GONE);
            }
            // Position 0 is what onCompletion(ArrayList) passes for the default url. This scrolls
            // to the first row with the same url and, after layout, shows that row's border; a
            // real tap on the first item takes this path too.
            if (position == 0) {
                for (int i = 0; i < mRecommendedVideos.size(); i++) {
                    if (uri.equals(mRecommendedVideos.get(i).getUrl()) && mRecyclerView != null) {
                        mRecyclerView.scrollToPosition(i);
                        final int finalI = i;
                        // findViewHolderForAdapterPosition returns null until the row has been
                        // laid out, hence the post after scrollToPosition and the null check.
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                RecommendedGalleryAdapter.VideoViewHolder viewHolder = (RecommendedGalleryAdapter.VideoViewHolder) mRecyclerView.findViewHolderForAdapterPosition(finalI);
                                if (viewHolder != null) {
                                    viewHolder.border.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        break;
                    }
                }
            }
        } else {
            DialogUtils.showTitledMessage(getContext(), getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.no_internet_connection_des));
            clearSelection();
        }
    }

    /**
     * Stops the duration loop first, then notifies the listener, releases the player via
     * STOP_MEDIA_PLAYER, cancels a pending thumbnail swap and resets the preview to its empty
     * state.
     */
    @Override
    public void onVideoDeselection() {
        isMediaPlayerPrepared.set(false);
        if (mDurationHandler != null && mDurationRunnable != null) {
            mDurationHandler.removeCallbacks(mDurationRunnable);
            mDurationHandler = null;
        }
        if (selectionCallback != null)
            selectionCallback.onVideoDeselection();
        if (mMediaPlayer != null && mMediaPlayerHandler != null)
            mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.STOP_MEDIA_PLAYER));
        if (mVideoThumbnailHandler != null && mVideoThumbnailRunnable != null) {
            mVideoThumbnailHandler.removeCallbacks(mVideoThumbnailRunnable);
            mVideoThumbnailHandler = null;
        }
        mRecommendedVideoLayout.layout.setBackgroundColor(GlitchStarUtils.getColorCompat(getContext(), R.color.colorPrimary));
        mRecommendedVideoLayout.timeText.setVisibility(View.VISIBLE);
        mRecommendedVideoLayout.imageView.setVisibility(View.GONE);
        mRecommendedVideoLayout.infoText.setText("");
        mRecommendedVideoLayout.durationText.setText("");
        mRecommendedVideoLayout.progressBar.setVisibility(View.GONE);
        mRecommendedVideoLayout.textureView.setVisibility(View.GONE);
        mRecommendedVideoLayout.seekBar.setVisibility(View.GONE);
        mRecommendedVideoLayout.playButton.setVisibility(View.GONE);
    }

    /**
     * Method to clear item selection of recommended video.
     */
    public void clearSelection() {
        // Clears the adapter's highlight and tells the listener, then releases the player and
        // resets the preview. It does not cancel the duration loop; that loop skips its update
        // once the player field is null.
        if (mAdapter != null) {
            mAdapter.clearSelection();
            if (selectionCallback != null)
                selectionCallback.onVideoDeselection();
        }
        if (handler != null && mPreviewRunnable != null) {
            handler.removeCallbacks(mPreviewRunnable);
        }
        // Release the media player
        if (mMediaPlayer != null)
            mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.STOP_MEDIA_PLAYER));
        if (mAdapter != null)
            mAdapter.clearSelection();
        try {
            mRecommendedVideoLayout.layout.setBackgroundColor(GlitchStarUtils.getColorCompat(getActivity(), R.color.colorPrimary));
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        mRecommendedVideoLayout.timeText.setVisibility(View.VISIBLE);
        mRecommendedVideoLayout.durationText.setText("");
        mRecommendedVideoLayout.infoText.setText("");
        mRecommendedVideoLayout.playButton.setVisibility(View.GONE);
        mRecommendedVideoLayout.progressBar.setVisibility(View.GONE);
        mRecommendedVideoLayout.seekBar.setVisibility(View.GONE);
        mRecommendedVideoLayout.textureView.setVisibility(View.GONE);
        mRecommendedVideoLayout.imageView.setVisibility(View.GONE);
    }

    /**
     * Only updates the time label from the bar: progress 25 on a 60000 ms video gives 15000 ms.
     * The actual seek waits for onStopTrackingTouch. This also fires for programmatic setProgress,
     * such as from the duration loop.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (isMediaPlayerPrepared.get() && mMediaPlayer != null) {
            long totalDuration = mMediaPlayer.getDuration();
            long currentDuration = (totalDuration * progress) / 100;
            mRecommendedVideoLayout.infoText.setText(GlitchStarUtils.formatDurationRounded(currentDuration));
        }
    }

    /**
     * Touching the bar sets the flag that freezes the duration loop, shows the controls and pauses
     * the player.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mIsSeekbarTouchActive = true;
        mRecommendedVideoLayout.playButton.setVisibility(View.VISIBLE);
        mRecommendedVideoLayout.durationText.setVisibility(View.VISIBLE);
        mRecommendedVideoLayout.infoText.setVisibility(View.VISIBLE);
        if (mMediaPlayer != null && mMediaPlayerHandler != null)
            mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.PAUSE_PLAYER));
    }

    /**
     * Converts the released thumb to ms, so progress 40 of 60000 ms gives 24000. It seeks there
     * directly on the UI thread and resumes through the handler, then queues the hide and another
     * duration cycle.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mIsSeekbarTouchActive = false;
        if (mMediaPlayer != null && isMediaPlayerPrepared.get() && mMediaPlayerHandler != null) {
            int currentDuration = (int) ((seekBar.getProgress() / 100.0f) * mMediaPlayer.getDuration());
            mMediaPlayer.seekTo(currentDuration);
            mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.START_MEDIA_PLAYER));
        }
        handler = new Handler();
        handler.postDelayed(mPreviewRunnable, 0);
        updateProgressBar();
    }

    /**
     * Queues one more mDurationRunnable cycle after 10 ms on mDurationHandler, which onPrepared
     * creates.
     */
    private void updateProgressBar() {
        mDurationHandler.postDelayed(mDurationRunnable, 10);
    }

    /**
     * Releases the player only if the handler still exists, which onDestroyView normally has
     * already cleared. It then cancels the timers and drops references to views, adapter and
     * callbacks; the preview holder itself is nulled after its fields.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMediaPlayerHandler != null)
            mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.STOP_MEDIA_PLAYER));

        if (mDurationHandler != null && mDurationRunnable != null) {
            mDurationHandler.removeCallbacks(mDurationRunnable);
            mDurationHandler = null;
        }
        if (handler != null)
            handler = null;
        if (mDurationRunnable != null)
            mDurationRunnable = null;
        if (mMediaPlayer != null)
            mMediaPlayer = null;
        if (mMediaPlayerHandler != null)
            mMediaPlayerHandler = null;
        if (mMediaPlayerThread != null)
            mMediaPlayerThread = null;
        if (mVideoThumbnailHandler != null && mVideoThumbnailRunnable != null) {
            mVideoThumbnailHandler.removeCallbacks(mVideoThumbnailRunnable);
        }
        if (mAdapter != null) {
            mAdapter.release();
            mAdapter = null;
        }
        if (mRecommendedVideoLayout.textureView != null)
            mRecommendedVideoLayout.textureView = null;
        if (mRecyclerView != null)
            mRecyclerView = null;
        if (mRecommendedVideoLayout.progressBar != null)
            mRecommendedVideoLayout.progressBar = null;
        if (mRecommendedVideoLayout.timeText != null)
            mRecommendedVideoLayout.timeText = null;
        if (mRecommendedTitleTextView != null)
            mRecommendedTitleTextView = null;
        if (mRecommendedVideoLayout.seekBar != null)
            mRecommendedVideoLayout.seekBar = null;
        if (mRecommendedVideos != null)
            mRecommendedVideos = null;
        if (mRecommendedVideoLayout.durationText != null)
            mRecommendedVideoLayout.durationText = null;
        if (mRecommendedVideoLayout.infoText != null)
            mRecommendedVideoLayout.infoText = null;
        if (mRecommendedVideoLayout.imageView != null)
            mRecommendedVideoLayout.imageView = null;
        if (mRecommendedVideoLayout.playButton != null)
            mRecommendedVideoLayout.playButton = null;
        mRecommendedVideoLayout = null;
        mVideoThumbnailHandler = null;
        mVideoThumbnailRunnable = null;
        mDurationHandler = null;
        mDurationRunnable = null;
        selectionCallback = null;
    }

    /**
     * Shows the explanatory text again if that view still exists.
     */
    public void enableExplanatoryText() {
        if (mRecommendedVideoLayout.timeText != null)
            mRecommendedVideoLayout.timeText.setVisibility(View.VISIBLE);
    }

    /**
     * Receives the loader's result. While the current list is null or empty, the result replaces
     * it and goes to the adapter; later results are merged in by id. If a default url was set, 800
     * ms later the matching video is selected with position 0, and the url is cleared either way
     * so this fires once.
     */
    @Override
    public void onCompletion(ArrayList<RecommendedVideo> videos) {
        if (videos != null) {
            if (mRecommendedVideos != null && mRecommendedVideos.size() > 0){
                mergeTwoList(videos);
            }else {
                mRecommendedVideos = videos;
                try {
                    mAdapter.setVideos(videos);
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
            }
        }
        if (mDefaultVideoUrl != null) {
            mRecommendedVideoLayout.progressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mDefaultVideoUrl != null) {
                        RecommendedVideo defaultRecommendedVideo = null;
                        // There is no break, so if the url repeats the last match wins.
                        for (RecommendedVideo video : mRecommendedVideos) {
                            if (video.getUrl().equals(mDefaultVideoUrl)) {
                                defaultRecommendedVideo = video;
                            }
                        }
                        if (defaultRecommendedVideo != null)
                            onVideoSelection(defaultRecommendedVideo, mAdapter.getThumbnail(mDefaultVideoUrl), 0);
                    }
                    mDefaultVideoUrl = null;
                }
            }, 800);
        }
    }

    /**
     * Appends the videos of {@code newList} whose id is not yet in the
     * current list of {@link RecommendedVideo}.
     *
     * @param newList freshly loaded videos
     */
    private void mergeTwoList(ArrayList<RecommendedVideo> newList) {
        // Nested scan by id: for current ids [a, b] and new ids [b, c], only c is appended. Ids
        // that repeat inside newList are all appended, since each is compared only with the
        // current list. The adapter is notified only when something was added.
        ArrayList<RecommendedVideo> list = new ArrayList<>();
        for (int i = 0; i < newList.size(); i++) {
            int j = 0;
            for(; j < mRecommendedVideos.size(); j++) {
                if(mRecommendedVideos.get(j).getVideoId().equals(newList.get(i).getVideoId())) {
                    break;
                }
            }
            if(j == mRecommendedVideos.size()) {
                list.add(newList.get(i));
            }
        }
        if(list.size() > 0) {
            mRecommendedVideos.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts a fresh load whose result reaches onCompletion(ArrayList) and is merged when the list
     * is already populated. The task is not kept in recommendedVideoTask, so onDestroyView does
     * not cancel it.
     */
    public void refreshAdapter() {
        new MediaInfoLoadTask(getActivity(), this).execute();
    }

    /**
     * Sends STOP_MEDIA_PLAYER, which releases the player instead of pausing it, so playing again
     * needs a new selection.
     */
    public void pauseVideo() {
        if (mMediaPlayer != null && mMediaPlayerHandler != null)
            mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.STOP_MEDIA_PLAYER));
    }

    /**
     * Takes effect only if set before the list finishes loading, because onCompletion(ArrayList)
     * is the only reader.
     */
    public void setDefaultVideoUrl(String url) {
        mDefaultVideoUrl = url;
    }

    /**
     * Runs the looper of the media player thread.
     */
    @Override
    public void run() {
        // Body of the player thread. It prepares a looper so the handler created next is bound to
        // this thread, publishes that handler under the lock and wakes onCreateView. It then loops
        // until RELEASE_PLAYER quits it, and the final notify wakes any thread still waiting on
        // the lock.
        Looper.prepare();
        synchronized (mReadyLock) {
            mMediaPlayerHandler = new MediaPlayerHandler();
            mReadyLock.notify();
        }

        Looper.loop();
        synchronized (mReadyLock) {
            mReadyLock.notify();
        }
    }

    /**
     * Must be called before onCreateView, because setUpView uses the holder straight away.
     */
    public void setRecommendedVideoLayout(LibraryViewHolder recommendedVideoLayout) {
        mRecommendedVideoLayout = recommendedVideoLayout;
    }

    /**
     * INVISIBLE hides the preview while keeping its space in the layout.
     */
    public void enableVideoView(boolean isVisible) {
        if (isVisible) {
            mRecommendedVideoLayout.layout.setVisibility(View.VISIBLE);
        } else {
            mRecommendedVideoLayout.layout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Integer percent of elapsed time: 15000 of 60000 ms gives 25. Both values are narrowed to int
     * first. A zero duration with a zero position gives NaN, which intValue turns into 0.
     */
    private int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;
        long currentSeconds = (int) (currentDuration);
        long totalSeconds = (int) (totalDuration);
        percentage = (((double) currentSeconds) / totalSeconds) * 100;
        return percentage.intValue();
    }

    /**
     * Handler instance to handle {@link MediaPlayer} operation.
     */
    private class MediaPlayerHandler extends Handler {
        /**
         * Message codes matched against what. For RESTART, obj carries the url; for SEEK, it
         * carries the position in ms.
         */
        static final int STOP_MEDIA_PLAYER = 0;
        static final int START_MEDIA_PLAYER = 1;
        static final int RESTART_MEDIA_PLAYER = 2;
        static final int SEEK_MEDIA_PLAYER = 3;
        static final int INITIATE_PLAYER = 4;
        static final int PAUSE_PLAYER = 5;
        static final int RELEASE_PLAYER = 6;

        /**
         * Clears the field before stopping, so code reading mMediaPlayer sees no player while the
         * old one shuts down; does nothing if no player exists.
         */
        private void releaseMediaPlayer() {
            final MediaPlayer player = mMediaPlayer;
            if (mMediaPlayer != null) {
                mMediaPlayer = null;
                player.stop();
                player.reset();
                player.release();
            }
        }

        /**
         * Runs on the player thread, so messages are handled one at a time in the order sent; for
         * example, a STOP followed by a RESTART releases first and then builds.
         */
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case STOP_MEDIA_PLAYER:
                    releaseMediaPlayer();
                    break;

                case START_MEDIA_PLAYER:
                    if (mMediaPlayer != null) {
                        mMediaPlayer.start();
                    }
                    break;

                // Replaces any current player: release, create, set the source, prepare
                // asynchronously, then attach the listeners and the preview surface. If
                // mPreviewSurface is still null, onSurfaceTextureAvailable attaches it later, and
                // onPrepared follows once preparation ends.
                case RESTART_MEDIA_PLAYER:
                    String fileUrl = (String) message.obj;
                    releaseMediaPlayer();
                    mMediaPlayer = new MediaPlayer();
                    String path = GlitchStarUtils.resolveVideoPath(getActivity(), fileUrl);
                    try {
                        // On IOException the player has no data source, so it is released and
                        // the steps below are skipped.
                        mMediaPlayer.setDataSource(path);
                    } catch (IOException e) {
                        e.printStackTrace();
                        final MediaPlayer failedPlayer = mMediaPlayer;
                        mMediaPlayer = null;
                        failedPlayer.release();
                        break;
                    }
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mMediaPlayer.prepareAsync();
                    mMediaPlayer.setOnBufferingUpdateListener(DZRecommendedFragment.this);
                    mMediaPlayer.setOnCompletionListener(DZRecommendedFragment.this);
                    mMediaPlayer.setOnErrorListener(DZRecommendedFragment.this);
                    mMediaPlayer.setOnPreparedListener(DZRecommendedFragment.this);
                    mMediaPlayer.setOnVideoSizeChangedListener(DZRecommendedFragment.this);
                    mMediaPlayer.setSurface(mPreviewSurface);
                    break;

                case SEEK_MEDIA_PLAYER:
                    // obj is an Integer position in ms; onCompletion sends 0.
                    int value = (int) message.obj;
                    if (mMediaPlayer != null) {
                        mMediaPlayer.seekTo(value);
                    }
                    break;

                case INITIATE_PLAYER:
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    break;

                case PAUSE_PLAYER:
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                    }
                    break;

                // After the release, quitting this thread's looper lets run() return, and sends to
                // a quit looper are not delivered.
                case RELEASE_PLAYER:
                    releaseMediaPlayer();
                    Looper.myLooper().quit();
                    break;
            }
        }
    }

}
