/*
 * Hosts a GLSurfaceView that draws a MoviePlayer's frames only when a render is requested, and
 * relays the player's events to the host activity through IReleaseDecoder. The player is built in
 * onAttach when the permission check passes, or later in onPermissionsGranted. The views are built
 * in onCreateView, and once the GL surface exists the render size is fitted and playback restarts
 * from the beginning. Shutdown goes through stopRenderingVideo: the player is stopped, and its
 * onPlayerReleased callback sends onReleaseDecoder to the host once. Editing calls for effects,
 * text, cuts and clips are forwarded to the player, many of them only after it is built. When an
 * interactive effect is active, touches on the surface become normalised positions for
 * OrientationManager.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obnevex.multimedia.EffectObserver;
import com.obnevex.multimedia.timeline.CutSegment;
import com.obnevex.multimedia.timeline.TextData;
import com.obnevex.multimedia.timeline.Track;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.PlaybackController;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkView;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.playback.ClipController;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.playback.MoviePlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.PlayerListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.OrientationManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.PermissionUtils;

import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DZEffectsPlayerFragment extends Fragment
        implements GLSurfaceView.Renderer, EffectObserver.EffectConflictListener,PlayerListener,
        ClipController {

    /**
     * Callbacks the host activity must implement; onAttach casts the context to this type, so
     * attaching to an activity without it throws ClassCastException. Most of these are called from
     * this fragment's own player callbacks of the same name.
     */
    public interface IReleaseDecoder {
        void onReleaseDecoder();

        void onPlayerSetup();

        void onSizeUpdated(int width, int height);

        void onEffectConflict();

        void onSeekVideo(long time);

        void onMediaPaused();

        void onEosReached();

        void onError(String msg, boolean isFatal);

        void didPlayerPause();

        void willPlayerPause();

        void onCutConflict();

        void blockCutSlider();

        void onMediaSeek();

        void onPlayerRestart();

        void didPlayerLoad();

        void willPlayerLoad();
    }

    private static final boolean         VERBOSE       = false;
    private static       String          TAG           = DZEffectsPlayerFragment.class.getSimpleName();
    /**
     * Set true only in onPlayerSetUp; seekTo, previewVideoFrame and resumePlayer do nothing until
     * then.
     */
    private              boolean         mIsPlayerReady = false;
    private              MoviePlayer             mPlayer;
    /**
     * True once a MoviePlayer has been constructed; most text editing calls and refreshFrame
     * return early while it is false.
     */
    private              boolean         mPlayerInitialized = false;
    /**
     * Set by selectFilterAsync and cleared by resetInteractiveEffect and removeFilter; while false
     * the touch listener returns false and consumes nothing.
     */
    private              boolean         mIaInteractive     = false;
    private              OrientationManager mIaMotionController;
    private              PlaybackController.PlaybackListener  mInstantChangeLister;
    /**
     * The attached activity; onDestroy clears it, which is why callbacks check it for null first.
     */
    private              IReleaseDecoder mReleaseCallback;
    /**
     * Arms one onReleaseDecoder call in onPlayerReleased; set by the stop methods, cleared on
     * attach, on view creation and right after that call is sent.
     */
    private              boolean         mSendCallback;

    /**
     * Held weakly so this fragment does not keep the tips view alive; if it is gone, the dismiss
     * call throws and the exception is ignored.
     */
    private WeakReference<CoachMarkView>        mIaTipsHandler;
    private ProgressBar   mBufferingDialog;
    private GLSurfaceView mGLSurfaceView;

    /**
     * Volatile so that a write on one thread is seen on others. Set in onPlayerReleased and
     * cleared in startVideoFromBeginning.
     */
    private volatile boolean mIsPlayerReleased;
    /**
     * Set by the stop methods so stopRenderingVideoIfPlaying can ignore repeat calls; cleared only
     * by startVideoFromBeginning.
     */
    private volatile boolean mIsReleasing;

    /**
     * Indices 0 and 1 get the surface's screen x and y from getLocationOnScreen; indices 2 and 3
     * hold the rendered width and height written by calculateOptimalRenderSize. setTouchPosition
     * divides by the last two.
     */
    int[] surfaceCoOrdinates = new int[4];

    public boolean hasInteractiveEffect() {
        return mIaInteractive;
    }

    public void resetInteractiveEffect() {
        this.mIaInteractive = false;
    }

    /**
     * Passes the listener to the player and also keeps it, because onEffectConflict calls it to
     * end instant actions.
     */
    public void setInstantActionListener(PlaybackController.PlaybackListener listener) {
        mPlayer.setEffect(listener);
        this.mInstantChangeLister = listener;
    }

    public float getPlayerTop() {
        // Returns 0 before onCreateView and after onDestroy, when the view reference is null.
        if (mGLSurfaceView == null) return 0.0f;
        return mGLSurfaceView.getY();
    }

    public void pausePlayer() {
        mPlayer.pause();
    }

    public void resumePlayer() {
        // Resumes only when the player has been built and onPlayerSetUp has reported it ready.
        if (!mPlayerInitialized || !mIsPlayerReady) {
            return;
        }
        if (mPlayer != null) {
            mPlayer.resume();
        }
    }

    /**
     * The instant-mode flag decides whether later touches on the surface are turned into motion
     * input.
     */
    public void selectFilterAsync(HashMap<String, Object> flavour, boolean isInStantMode) {
        mPlayer.loadSettings(flavour);
        mIaInteractive = isInStantMode;
    }

    public void selectTextFilter(int flavourId, TextData textInfo) {
        if (!mPlayerInitialized) return;
        mPlayer.setTextEffect(flavourId, textInfo);
    }

    public ArrayList<TextData> getTextDataArray() {
        return mPlayer.getTextData();
    }

    public ArrayList<Track> getDuplicateTracks() {
        return mPlayer.getTextTracks();
    }

    public void updateTextTracks(ArrayList<Track> historyStack, ArrayList<TextData> effects) {
        if (!mPlayerInitialized) return;
        mPlayer.setClipsAndEffects(historyStack, effects);
    }

    /**
     * Moves playback to the given timestamp through playFrom.
     */
    public void updateTimeManagerTextEffectAtTime(long selectedTimeStamp) {
        if (!mPlayerInitialized) return;
        mPlayer.playFrom(selectedTimeStamp);
    }

    public void deleteTextLastOpenSegment(long time) {
        if (!mPlayerInitialized) return;
        mPlayer.closeSubtitleEffect(time);

    }

    public void refreshFrame() {
        if (mPlayer == null) return;
        if (!mPlayerInitialized) return;
        // Because the render mode is when-dirty, this request is what makes onDrawFrame run again
        // on the GL thread.
        mGLSurfaceView.requestRender();
    }

    public void setDrawText(boolean draw) {
        if (!mPlayerInitialized) return;
        mPlayer.setOverlayEnabled(draw);
    }

    public void setTextMode(final boolean set) {
        // Queued onto the GL thread so the renderer flag changes on the thread that draws. The
        // render request is made after queueing, so the next drawn frame follows the new state.
        // Exceptions inside are ignored.
        this.mGLSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    mPlayer.setRendererPaused(set);
                } catch (Exception ignored) {
                }
            }
        });
        this.mGLSurfaceView.requestRender();
    }

    public void removeCurrentEffects() {
        // The current frame is redrawn afterwards so the removal shows at once, even while paused.
        mPlayer.resetEffects();
        refreshFrame();
    }

    public void setPostEditing(boolean enabled) {
        if (mPlayer != null)
            mPlayer.setInverted(enabled);
    }

    /**
     * Clears the references; later callbacks that null-check mReleaseCallback or mBufferingDialog
     * then do nothing.
     */
    @Override
    public void onDestroy() {
        mPlayer = null;
        mBufferingDialog = null;
        mGLSurfaceView = null;

        mReleaseCallback = null;
        mInstantChangeLister = null;
        super.onDestroy();
    }

    public boolean changeFlavour(HashMap<String, Object> flavour, boolean removePrevious) {
        // Returns true only when applySettings accepts the settings; any exception, including one
        // from a null player, gives false and no redraw.
        try {
            if (mPlayer.applySettings(flavour, removePrevious)) {
                mGLSurfaceView.requestRender();
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public void removeFilter(int id) {
        // The flag is cleared before the player call, so touches stop being consumed even if
        // clearEffect throws.
        mIaInteractive = false;
        try {
            this.mPlayer.clearEffect(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the player has already been released, the host is told at once. Otherwise the progress
     * bar is shown, open effects are closed and the player is stopped. The host is told later in
     * onPlayerReleased, because mSendCallback is now armed.
     */
    public void stopRenderingVideo() {
        mIsReleasing = true;
        mSendCallback = true;
        if (mIsPlayerReleased) {
            try {
                if (this.mReleaseCallback != null)
                    this.mReleaseCallback.onReleaseDecoder();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            this.mBufferingDialog.setVisibility(View.VISIBLE);
            this.mPlayer.closeOpenEffects();
            this.mPlayer.stop();
        }
    }

    public void stopRenderingVideoIfPlaying() {

        // Works like stopRenderingVideo but ignores a call made while a release is already
        // pending, so onReleaseDecoder is not armed twice.
        if (mIsReleasing) {
            Log.i(TAG, "stopRenderingVideo: already sent stopRenderingVideo");
            return;
        }
        mIsReleasing = true;
        mSendCallback = true;
        if (mIsPlayerReleased) {
            try {
                if (this.mReleaseCallback != null)
                    this.mReleaseCallback.onReleaseDecoder();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            this.mBufferingDialog.setVisibility(View.VISIBLE);
            this.mPlayer.closeOpenEffects();
            this.mPlayer.stop();
        }
    }

    public void seekTo(long time) {
        // Ignored until onPlayerSetUp has marked the player ready.
        if (!mIsPlayerReady) return;
        mPlayer.seekWithLog(time);
    }

    public void previewVideoFrame(long time, boolean swap) {
        if (!this.mIsPlayerReady) return;
        // A frame is previewed only while the player is paused; swap is passed on unchanged.
        if (mPlayer.isPaused()) {
            mPlayer.previewFrame(time, swap);
        }
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public void cleanup() {
        try {
            // Any failure while releasing is ignored, so release can be called again without
            // throwing.
            mPlayer.release();
        } catch (Exception ignored) {
        }
    }

    public boolean isPlayerInitialized() {
        return mPlayerInitialized;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails with ClassCastException unless the activity implements IReleaseDecoder.
        mReleaseCallback = (IReleaseDecoder) context;
        try {
            // The player is built here only when the permission check passes; otherwise
            // onPermissionsGranted builds it later.
            if (PermissionUtils.
                    hasPermissions(getContext(), new String[]{})) {
                mPlayer = new MoviePlayer(AADazzleApplication.getMovie(), AADazzleApplication.getmActiveFlavourInfo(),
                        DZEffectsPlayerFragment.this);
                mPlayerInitialized = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building the player is reported to the host as fatal.
            mReleaseCallback.onError(e.getMessage(), true);
        }
        // A fresh attach starts with no pending release notification.
        mSendCallback = false;
    }

    public void setPrecisionMode(boolean isPrecisionMode) {
        this.mPlayer.setTimelineEnabled(isPrecisionMode);
    }

    /**
     * Needs mGLSurfaceView, so it must come after onCreateView. Sizing and restart are queued onto
     * the GL thread, as in the onSurfaceCreated path. Only InvalidParameterException is caught and
     * reported as fatal.
     */
    public void onPermissionsGranted() {
        try {
            mPlayer = new MoviePlayer(AADazzleApplication.getMovie(), AADazzleApplication.getmActiveFlavourInfo(),
                    DZEffectsPlayerFragment.this);
            mPlayerInitialized = true;
            mGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    calculateOptimalRenderSize();
                    startVideoFromBeginning();
                }
            });
        } catch (InvalidParameterException e) {
            e.printStackTrace();
            mReleaseCallback.onError(e.getMessage(), true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_effects_player, container, false);
        setUpViews(rootView);
        // A new view has no pending release notification.
        mSendCallback = false;
        return rootView;
    }

    @Override
    public void onPause() {
        // Pauses only when the player exists and is playing, so a fragment paused before setup
        // does not fail here.
        if (mPlayer != null && mPlayer.isPlaying()) {
            this.mPlayer.pause();
        }
        super.onPause();

    }


    public void setTipsHandler(CoachMarkView tipsHandler) {
        this.mIaTipsHandler = new WeakReference<>(tipsHandler);
    }

    /**
     * Binds the surface to the player, restarts playback and turns preview mode on. The release
     * flags are cleared even when mPlayer is null, so the stop methods act again.
     */
    private void startVideoFromBeginning() {
        if (mPlayer != null) {
            mPlayer.attachView(mGLSurfaceView);
            mPlayer.restart();
            mPlayer.setPreviewMode(true);
        }
        mIsPlayerReleased = false;
        mIsReleasing = false;
    }

    /**
     * Runs on the GL thread for each render request; exceptions are swallowed so they do not leave
     * the renderer thread.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        try {
            if (this.mPlayer != null) {
                mPlayer.renderFrame();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on the GL thread. If the permission check fails it starts nothing and leaves
        // startup to onPermissionsGranted.
        if (!PermissionUtils.
                hasPermissions(getContext(), new String[]{})) {
            return;
        }
        calculateOptimalRenderSize();

        // The start is posted to the UI thread 50 ms later; if it throws
        // InvalidParameterException, the activity is finished.
        mGLSurfaceView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    startVideoFromBeginning();
                } catch (InvalidParameterException e) {
                    try {
                        DZEffectsPlayerFragment.this.getActivity().finish();
                    } catch (Exception ignored) {
                    }
                }
            }
        }, 50);

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

    }

    /**
     * Hides the progress bar and clears the placeholder background so video shows, then tells the
     * host. mIsPlayerReady is set last, so a seekTo made from the host's onPlayerSetup is still
     * ignored. If anything before it throws, the player never becomes ready.
     */
    @Override
    public void onPlayerSetUp() {
        try {
            mBufferingDialog.setVisibility(View.GONE);
            mGLSurfaceView.setBackgroundColor(Color.TRANSPARENT);

            if (DZEffectsPlayerFragment.this.mReleaseCallback != null) {
                DZEffectsPlayerFragment.this.mReleaseCallback.onPlayerSetup();
            }

            this.mIsPlayerReady = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoResolutionChanged(int videoWidth, int videoHeight, int rotation) {
    }

    @Override
    public void didPlayerLoadWithError() {

    }

    public void illegalStateException(String string) {

    }


    @Override
    public void onSyncFrameAvailable() {
    }

    @Override
    public void onUpdatePosition(long time) {
        if (DZEffectsPlayerFragment.this.mReleaseCallback != null)
            DZEffectsPlayerFragment.this.mReleaseCallback.onSeekVideo(time);
    }

    @Override
    public void onBufferingStateChanged(boolean isBuffering) {
        if (mBufferingDialog != null)
            if (isBuffering)
                mBufferingDialog.setVisibility(View.VISIBLE);
            else
                mBufferingDialog.setVisibility(View.GONE);
    }

    /**
     * Marks the player released. Tells the host only if a stop method armed mSendCallback, and
     * disarms it so the call is sent once per stop.
     */
    @Override
    public void onPlayerReleased() {
        mIsPlayerReleased = true;
        if (mSendCallback) {
            mSendCallback = false;
            try {
                if (this.mReleaseCallback != null)
                    this.mReleaseCallback.onReleaseDecoder();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the application's current movie into the player on each resume; this needs
        // mPlayer to exist.
        mPlayer.setMovie(AADazzleApplication.getMovie());
    }

    @Override
    public void onMediaPaused( ) {
        try {
            if (this.mReleaseCallback != null) this.mReleaseCallback.onMediaPaused();
            this.mBufferingDialog.setVisibility(View.GONE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onErrorFromDecoder(final String string) {
        // A null message is dropped. Otherwise the toast is posted through the surface view so it
        // is shown on the UI thread.
        if (string == null) return;
        mGLSurfaceView.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onEosReached() {
        Log.i(TAG, "on eos reached");
        if (this.mReleaseCallback != null)
            this.mReleaseCallback.onEosReached();
    }

    @Override
    public void onMediaSeek() {
        if (this.mReleaseCallback != null) {
            this.mReleaseCallback.onMediaSeek();
        }
    }

    @Override
    public void willPlayerLoad(boolean isUserTriggered) {
        if (this.mReleaseCallback != null) {
            this.mReleaseCallback.willPlayerLoad();
        }
    }

    @Override
    public void didPlayerLoad() {
        // INVISIBLE rather than GONE, so the bar keeps its layout space.
        if (this.mBufferingDialog != null)
            this.mBufferingDialog.setVisibility(View.INVISIBLE);
        if (this.mReleaseCallback != null) {
            this.mReleaseCallback.didPlayerLoad();
        }
    }

    @Override
    public void willPlayerPause() {
        if (this.mReleaseCallback != null) {
            this.mReleaseCallback.willPlayerPause();
        }
    }

    @Override
    public void didPlayerPause() {
        if (this.mReleaseCallback != null) {
            this.mReleaseCallback.didPlayerPause();
        }
    }

    @Override
    public void onCutConflict() {
        if (this.mReleaseCallback != null) {
            this.mReleaseCallback.onCutConflict();
        }
    }

    @Override
    public void blockCutSlider() {
        if (this.mReleaseCallback != null) {
            this.mReleaseCallback.blockCutSlider();
        }
    }

    public long getCurrentTimestamp() {
        return mPlayer.getPosition();
    }

    @Override
    public void onPlayerRestart() {
        // Hides the progress bar that restartPlayer showed.
        this.mBufferingDialog.setVisibility(View.GONE);
        if (this.mReleaseCallback != null) {
            this.mReleaseCallback.onPlayerRestart();
        }

    }


    public void closeOpenEffect() {
        mPlayer.closeOpenEffects();
    }

    public void closeOpenVideoEffectAtTime(long time) {
        mPlayer.closeVideoEffect(time);
    }

    public void closeOpenAudioEffectAtTime(long time) {
        mPlayer.closeAudioEffect(time);
    }

    public void closeOpenTextEffectAtTime(long time, TextData editedText) {
        mPlayer.closeTextEffect(time, editedText);
    }

    /**
     * Stops the player only if it has not been released already, then releases it and pauses the
     * surface's GL thread.
     */
    public void release() {
        if (!mIsPlayerReleased)
            this.mPlayer.stop();
        this.cleanup();
        this.mGLSurfaceView.onPause();
    }

    private void setUpViews(View rootView) {
        this.mIaMotionController = OrientationManager.getInstance();
        this.mBufferingDialog = (ProgressBar) rootView.findViewById(R.id.buffer_progressbar);

        // Sets up an OpenGL ES 2 context with this fragment as the renderer, drawing only when a
        // render is requested.
        this.mGLSurfaceView = (GLSurfaceView) rootView.findViewById(R.id.cameraPreview_surfaceView);

        mGLSurfaceView.setBackgroundColor(GlitchStarUtils.getColorCompat(getContext(), R.color.editing_layout_color));
        this.mGLSurfaceView.setEGLContextClientVersion(2);
        this.mGLSurfaceView.setRenderer(this);
        this.mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        this.mGLSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false while no interactive effect is active, so the touch passes on to
                // other views.
                if (!mIaInteractive) return false;
                switch (event.getActionMasked()) {
                    // On touch down the tip is dismissed, the position is recorded and motion is
                    // turned on. Returning true keeps the move events coming.
                    case MotionEvent.ACTION_DOWN: {
                        try {
                            mIaTipsHandler.get().dismiss(getActivity(), true);
                        } catch (Exception ignored) {
                        }
                        setTouchPosition(event);
                        mIaMotionController.setLandscape(true);
                    }
                    return true;
                   
                    case MotionEvent.ACTION_MOVE: {
                        setTouchPosition(event);
                    }
                    return true;

                    // Lifting the finger turns motion off, and the event is not consumed.
                    case MotionEvent.ACTION_UP: {
                        mIaMotionController.setLandscape(false);
                    }
                    return false;

                    case MotionEvent.ACTION_OUTSIDE: {
                        mIaMotionController.setLandscape(false);
                        Log.e(TAG, "onTouch: ACTION_OUTSIDE" );
                    }
                    return false;
                }
                // Other actions, such as cancel, are consumed without changing motion state.
                return true;
            }

            // Touch position normalised to the rendered surface, y measured from the bottom
            private void setTouchPosition(MotionEvent event) {
                mGLSurfaceView.getLocationOnScreen(surfaceCoOrdinates);
                // The width and height come from the fitted render size, not from
                // getLocationOnScreen. Example: surface at screen (0,200) rendered 1080x608, raw
                // touch (270,352) gives x = 270/1080 = 0.25, y = 152/608 = 0.25, so setAngles gets
                // (0.25, 0.75).
                float x = (event.getRawX() - surfaceCoOrdinates[0]) / surfaceCoOrdinates[2];
                float y = (event.getRawY() - surfaceCoOrdinates[1]) / surfaceCoOrdinates[3];
                mIaMotionController.setAngles(x, 1.0f - y);
            }
        });
    }

    // Fits the video's aspect ratio inside the surface
    private void calculateOptimalRenderSize() {
        int surfaceWidth = mGLSurfaceView.getWidth();
        int surfaceHeight = mGLSurfaceView.getHeight();

        float width = mPlayer.getWidth();
        float height = mPlayer.getHeight();
        float aspectRatio = width / height;

        // Example: a 1920x1080 video (ratio about 1.778) on a 1080x1920 surface (ratio 0.5625)
        // takes this branch, giving 1080 wide and (int)(1080/1.778) = 607 high. A 720x1280 video
        // (ratio 0.5625) on a 1080x1800 surface (ratio 0.6) takes the else branch, giving
        // (int)(1800*0.5625) = 1012 wide and 1800 high.
        if (aspectRatio > (float) surfaceWidth / surfaceHeight) {
            width = surfaceWidth;
            height = (int) (surfaceWidth / aspectRatio);
        } else {
            width = (int) (surfaceHeight * aspectRatio);
            height = surfaceHeight;
        }

        // Stays at 100 if the flavour info is null or has no value for the key; unboxing a null
        // value throws NullPointerException, which is caught here too.
        int flavourId = 100;
        try {
            flavourId = (int) AADazzleApplication.getmActiveFlavourInfo().get("default_filter_id");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // setResolution takes the height first and the width second.
        this.mPlayer.setResolution((int) height, (int) width, flavourId);
        setRenderSize((int) width, (int) height);
        // Stores the fitted size so setTouchPosition can normalise against the drawn area.
        surfaceCoOrdinates[2] = (int) width;
        surfaceCoOrdinates[3] = (int) height;
    }

    /**
     * Changes the layout params object in place, then applies it on the UI thread, since this can
     * run on the GL thread. The host's onSizeUpdated is called right away on the calling thread,
     * so it can come before the new layout takes effect.
     */
    private void setRenderSize(int width, int height) {
        final ViewGroup.LayoutParams lp = mGLSurfaceView.getLayoutParams();
        lp.width = width;
        lp.height = height;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mGLSurfaceView != null) {
                    mGLSurfaceView.setLayoutParams(lp);
                }
            }
        });

        if (mReleaseCallback != null) {
            mReleaseCallback.onSizeUpdated(width, height);
        }
    }

    public void restartPlayer() {
        // The progress bar is shown on the UI thread, while restartPlayer runs directly on the
        // caller's thread; onPlayerRestart hides the bar again.
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBufferingDialog.setVisibility(View.VISIBLE);
                }
            });
        this.mPlayer.restartPlayer();
    }

    public void closeOpenCutAtTime(long time) {
        this.mPlayer.closeOpenCut(time);
    }

    public void updateAllEffects() {
        this.mPlayer.flush();
    }

    /**
     * Always tells the host first, then ends the matching instant action: 1 for video, 0 for
     * audio, 3 for text; other codes only tell the host. For those three codes,
     * setInstantActionListener must have been called first.
     */
    @Override
    public void onEffectConflict(int what) {
        if (this.mReleaseCallback != null) {
            this.mReleaseCallback.onEffectConflict();
        }
        // 1: video, 0: audio, 3: text
        if (what == 1) {
            mInstantChangeLister.onEndOfVideoInstantAction();
        } else if (what == 0) {
            mInstantChangeLister.onEndOfAudioInstantAction();
        } else if (what == 3) {

            mInstantChangeLister.onEndOfTextInstantAction();
        }
    }

    /**
     * Passes the clip path and duration to the player's logEvent.
     */
    public void addClip(String path, int duration) {
        mPlayer.logEvent(path, duration);
    }

    @Override
    public void deleteClip(int id) {
        mPlayer.deleteClip(id);
    }

    @Override
    public void selectClip(int id) {
        mPlayer.selectClip(id);
    }

    @Override
    public void repositionClip(int source, int destination) {
        mPlayer.repositionClip(source, destination);
    }

    @Override
    public void addCutSegment(long start, long duration) {
        Log.v(TAG, start  + " " + duration);
        mPlayer.addCutSegment(start, duration);
    }

    @Override
    public void endOpenCutSegment(long duration) {
        mPlayer.endOpenCutSegment(duration);
    }

    @Override
    public void removeCutSegment(long duration) {
        mPlayer.removeCutSegment(duration);
    }

    public ArrayList<CutSegment> getDuplicateCutTracks() {
        return mPlayer.getCutSegments();
    }

    public void updateCutSegment(ArrayList<CutSegment> historyStack) {
        mPlayer.setCutSegments(historyStack);
    }

    /**
     * Asks the player whether the given list differs from its current cut segments.
     */
    public boolean checkForClipChange(ArrayList<CutSegment> clipList) {
        return mPlayer.hasCutChanges(clipList);
    }

    public void setMixFactor(int flavourId) {
        mPlayer.setMixFactor(flavourId);
    }

    public boolean isPaused() {
        return mPlayer.isPaused();
    }

    /**
     * Sets the same preview mode that startVideoFromBeginning turns on.
     */
    public void enableInstantActions(boolean enabled) {
        mPlayer.setPreviewMode(enabled);
    }

    public View getSurfaceView() {
        return mGLSurfaceView;
    }
}
