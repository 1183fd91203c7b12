/*
 * Previews a saved video or GIF. It shows a thumbnail first, then starts playback once the enter
 * animation finishes, through a VideoView or a GifPlayer. For video, a main-thread Handler reruns
 * mUpdateVideoTime to keep the seek bar and elapsed-time label in step with the player. onPause
 * records the position and releases the player, and the next first-frame event in onResume's
 * replay restores a paused state. The toolbar offers delete, edit and back, and the
 * "is_slideshow_preview" argument switches to a reduced black layout.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.animation.TimeInterpolator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAMyVideosActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.GifPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.EffectsPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.MediaDeleter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.StateDrawables;

public class DZVideoPreviewFragment extends Fragment {

    private static final String TAG = "DZVideoPreviewFragment";
    private String mVideoPath;
    private String mVideoId;
    private static final int FPS = 60;
    /**
     * Integer division: 1000 / 60 gives 16 ms between seek bar refreshes.
     */
    private static final long DELAY = 1000 / FPS;
    /**
     * Milliseconds that initPlayer waits before starting the GIF or video.
     */
    private static final int INIT_PLAYER_DELAY = 33;
    private static final TimeInterpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();

    private VideoView mVideoPlayer;
    private ImageView mAnimThumbView;
    /**
     * Null until setValidationCallback is called; the edit button then only stops playback.
     */
    private AAMyVideosActivity.DZMyVideosValidationCallback mValidationCallback;
    private GifPlayer mGifPlayer;
    /**
     * True when the path ends with ".gif". The check is case-sensitive, so "clip.GIF" is treated
     * as video. In GIF mode there is no seek tracking or play/pause toggling.
     */
    private boolean mIsGIfMode;

    private Handler myHandler = new Handler(Looper.getMainLooper());
    private AppCompatSeekBar mSeekBar;
    private ProgressBar mProgressbar;
    private TextView mCurrentDuration;
    private ImageView mPlayPause;
    private FrameLayout mShareLayout;
    private FrameLayout mVideoLayout;
    /**
     * Integer.MAX_VALUE means no saved position. onPause stores the current position, and the next
     * first-frame event consumes it and resets it.
     */
    private int mResumePosition = Integer.MAX_VALUE;
    /**
     * Set only by onPause in video mode, to tell onResume to reopen the released player.
     */
    private boolean mPausedVideo = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video_preview, container, false);

        mResumePosition = Integer.MAX_VALUE;
        // "media_path" is required; if it is missing, get returns null and toString throws.
        mVideoPath = getArguments().get("media_path").toString();
        mIsGIfMode = mVideoPath.endsWith(".gif");
        if (getArguments().containsKey("media_id")) {
            mVideoId = getArguments().get("media_id").toString();
        }

        mAnimThumbView = (ImageView) v.findViewById(R.id.my_vid_preview_img);
        mVideoPlayer = (VideoView) v.findViewById(R.id.my_vid_video_preview);
        mGifPlayer = (GifPlayer) v.findViewById(R.id.gif_player);
        mVideoPlayer.setVisibility(View.GONE);

        // Returning true marks the error as handled by this listener. The dialog is only shown
        // while the fragment is attached, and confirming it leaves the preview.
        mVideoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {

                if (getActivity() != null) {
                    DialogUtils.showMessageDialog(getActivity(), getString(R.string.android_player_error),
                        new DialogUtils.PositiveClickListener() {
                            @Override
                            public void onPositiveClicked() {
                                DZVideoPreviewFragment.this.exit();
                            }
                        });
                }
                return true;
            }
        });

        if (getArguments().containsKey("TRANSITION_NAME")) {
            String transitionName = getArguments().getString("TRANSITION_NAME");
            // Links the thumbnail to a shared-element transition from the previous screen.
            ViewCompat.setTransitionName(mAnimThumbView, transitionName);
        }
        Bitmap thumb = null;
        // For a GIF, the thumbnail is decoded from the file itself. For a video, the media-store
        // thumbnail for media_id is tried first, then a frame taken from the file; both can yield
        // null, which leaves the image empty.
        if (mIsGIfMode) {
            thumb = GlitchStarUtils.decodeBitmapRgb565(mVideoPath);
        } else {
            if (mVideoId != null) {
                thumb = GlitchStarUtils.loadThumbnail(mVideoId);
            }
            if (thumb == null) {
                thumb = ThumbnailUtils.createVideoThumbnail(mVideoPath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            }
        }

        mAnimThumbView.setImageBitmap(thumb);
        mProgressbar = (ProgressBar) v.findViewById(R.id.preview_progress);
        mProgressbar.setVisibility(View.GONE);

        initToolbar(v);

        v.findViewById(R.id.my_vid_video_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayer();
            }
        });

        mSeekBar = (AppCompatSeekBar) v.findViewById(R.id.seekBar);
        mSeekBar.setVisibility(View.VISIBLE);
        mSeekBar.setPadding(0, 0, 0, 0);
        mSeekBar.setProgress(0);
        // Progress is treated as a percentage from 0 to 100 of the video duration.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Periodic updates are stopped while dragging so they do not move the thumb under
                // the finger.
                stopSeekTracking();
            }

            @Override
            public void onStopTrackingTouch(SeekBar v) {
                // Converts the percentage to milliseconds: progress 25 on an 8000 ms video seeks
                // to 2000 ms.
                int seekPosition =
                    (int) (v.getProgress() / 100.0f * mVideoPlayer.getDuration());
                mVideoPlayer.seekTo(seekPosition);
                // Tracking resumes only while playing. Otherwise one refresh shows the new
                // position; onSeekComplete refreshes again when the seek lands.
                if (mVideoPlayer.isPlaying()) {
                    startSeekTracking();
                } else {
                    updateSeekTime();
                }
            }
        });

        ImageButton back = (ImageButton) v.findViewById(R.id.toolbar_preview_back);
        back.getDrawable().setAutoMirrored(true);

        mPlayPause = (ImageView) v.findViewById(R.id.preview_play_pause);
        // The selected state marks the paused state: pausePlayerUI sets it and playPlayer clears
        // it.
        mPlayPause.setImageDrawable(
            StateDrawables.createStateDrawable(getContext(), R.drawable.pause_button,
                R.drawable.pause_button, R.drawable.play_button));

        TextView durationLabel = (TextView) v.findViewById(R.id.duration_text);
        mCurrentDuration = (TextView) v.findViewById(R.id.current_duration_text);

        // When this returns true, the two labels swap sides: the total duration goes to the start
        // edge and the elapsed time to the end edge.
        if (GlitchStarUtils.isLanguageFirst()) {
            FrameLayout.LayoutParams presetParam =
                (FrameLayout.LayoutParams) durationLabel.getLayoutParams();
            presetParam.gravity = (Gravity.START | Gravity.BOTTOM);
            durationLabel.setLayoutParams(presetParam);

            FrameLayout.LayoutParams durationParam =
                (FrameLayout.LayoutParams) mCurrentDuration.getLayoutParams();
            durationParam.gravity = (Gravity.END | Gravity.BOTTOM);
            mCurrentDuration.setLayoutParams(durationParam);
        }

        durationLabel.setTypeface(AADazzleApplication.getAppTypeface());
        mCurrentDuration.setTypeface(AADazzleApplication.getAppTypeface());

        // A duration passed in the arguments is shown as given. Otherwise it is read from the file
        // and divided by 1000 before formatting.
        String duration = getArguments().getString("media_duration", null);
        if (duration == null) {
            long videoDuration = EffectsPlayer.getVideoDuration(mVideoPath);
            duration = GlitchStarUtils.formatDurationRounded(videoDuration / 1000);
        }
        durationLabel.setText(duration);

        RecyclerView shareList = (RecyclerView) v.findViewById(R.id.preview_share_list);
        GlitchStarUtils.setupShareList(shareList,getActivity(),mVideoPath);
        if (mIsGIfMode) {
            mSeekBar.setVisibility(View.GONE);
            mCurrentDuration.setVisibility(View.GONE);
            durationLabel.setVisibility(View.GONE);
        }
        mShareLayout = (FrameLayout) v.findViewById(R.id.share_container);
        mVideoLayout = (FrameLayout) v.findViewById(R.id.my_vid_video_click);
        // Only the key's presence is checked; its value is never read. The margins 112 and 92 are
        // raw pixel values in the layout params.
        if (getArguments().containsKey("is_slideshow_preview")) {
            mShareLayout.setVisibility(View.GONE);
            durationLabel.setVisibility(View.GONE);
            mCurrentDuration.setVisibility(View.GONE);
            v.findViewById(R.id.border).setVisibility(View.GONE);
            v.findViewById(R.id.video_player_view_layout)
                .setBackgroundColor(getResources().getColor(R.color.color_black));
            mAnimThumbView.setBackgroundColor(getResources().getColor(R.color.color_black));
            FrameLayout.LayoutParams viewParams =
                (FrameLayout.LayoutParams) mVideoLayout.getLayoutParams();
            viewParams.bottomMargin = 112;
            mVideoLayout.setLayoutParams(viewParams);
            FrameLayout.LayoutParams presetParams =
                (FrameLayout.LayoutParams) mSeekBar.getLayoutParams();
            presetParams.bottomMargin = 92;
            mSeekBar.setLayoutParams(presetParams);
        }

        return v;
    }

    /**
     * Playback is set up only after this fragment's enter animation ends, or at once when entering
     * without one, so loading does not run during the transition. The listener is attached to
     * every animation returned here, exit animations included.
     */
    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        // Loads the requested animation resource when the superclass supplies none, so a listener
        // can be attached to it.
        if (anim == null && nextAnim != 0) {
            anim = AnimationUtils.loadAnimation(getContext(), nextAnim);
        }
        if (anim != null) {
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (enter) {
                        initPlayer();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else if (enter) {
            initPlayer();
        }

        return anim;
    }

    private void initPlayer() {

        // Exceptions during GIF loading or player start are swallowed, leaving only the thumbnail
        // visible.
        mSeekBar.postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    if (mIsGIfMode) {
                        mGifPlayer.setVisibility(View.VISIBLE);
                        mGifPlayer.setImageResource(mVideoPath);
                    } else {
                        startPlayer();
                    }
                } catch (Exception e) {
                }
            }
        }, INIT_PLAYER_DELAY);
    }

    /**
     * Shows the spinner and loads the URI. The callbacks are installed in onPrepared, where
     * playback is also started. The view is made visible only after the URI is set.
     */
    private void startPlayer() {
        mProgressbar.setVisibility(View.VISIBLE);

        Uri uri = Uri.parse(mVideoPath);
        mVideoPlayer.setVideoURI(uri);
        mVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        updateSeekTime();
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // At the end of the video it rewinds to 0, refreshes the time and shows
                        // the paused icon, ready to replay on tap.
                        stopSeekTracking();
                        mVideoPlayer.seekTo(0);
                        updateSeekTime();
                        pausePlayerUI();
                    }
                });
                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // The first rendered frame decides the state. If a resume position is
                        // pending, playback is paused there and the sentinel is cleared; otherwise
                        // tracking starts with the icon hidden. Both paths hide the spinner and
                        // the thumbnail.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            if (mResumePosition != Integer.MAX_VALUE) {
                                mVideoPlayer.pause();
                                stopSeekTracking();
                                pausePlayerUI();
                                mResumePosition = Integer.MAX_VALUE;
                            } else {
                                startSeekTracking();
                                playPlayerUI();
                            }

                            mProgressbar.setVisibility(View.GONE);
                            mAnimThumbView.setVisibility(View.GONE);
                            return true;
                        }
                        // Buffering only toggles the spinner; returning false leaves these events
                        // unhandled.
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            mProgressbar.setVisibility(View.VISIBLE);
                        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            mProgressbar.setVisibility(View.GONE);
                        }
                        return false;
                    }
                });
                mediaPlayer.start();
            }
        });
        mVideoPlayer.setVisibility(View.VISIBLE);
    }

    /**
     * Taps do nothing in GIF mode; for video, they alternate between pause and play.
     */
    private void togglePlayer() {
        if (!mIsGIfMode) {
            if (mVideoPlayer.isPlaying()) {
                pausePlayer();
            } else {
                playPlayer();
            }
        }
    }

    /**
     * Returns early for a GIF or a player that is not playing, so repeated calls are harmless.
     */
    private void pausePlayer() {
        if (mIsGIfMode) {
            return;
        }
        if (!mVideoPlayer.isPlaying()) {
            return;
        }
        mVideoPlayer.pause();
        stopSeekTracking();
        pausePlayerUI();

        // animate
        mPlayPause.setAlpha(0.5f);
        // The icon pops in from zero size at half opacity to full size and opacity over 300 ms.
        mPlayPause.setScaleX(0f);
        mPlayPause.setScaleY(0f);
        mPlayPause.animate().alpha(1).setInterpolator(INTERPOLATOR).scaleX(1f).scaleY(1f)
            .setDuration(300).start();
    }

    /**
     * Shows the icon in its selected (paused) state and hides the spinner.
     */
    private void pausePlayerUI() {
        if (mIsGIfMode) {
            return;
        }
        mPlayPause.setSelected(true);
        mPlayPause.setVisibility(View.VISIBLE);
        mProgressbar.setVisibility(View.GONE);
    }

    private void playPlayer() {
        if (mIsGIfMode) {
            mGifPlayer.setImageResource(mVideoPath);
            return;
        }
        if (mVideoPlayer.isPlaying()) {
            return;
        }
        // startSeekTracking posts the update loop immediately, so the seek bar moves from the
        // first frame.
        mVideoPlayer.start();
        startSeekTracking();
        mPlayPause.setSelected(false);
        mPlayPause.setVisibility(View.VISIBLE);

        mPlayPause.setAlpha(1.0f);
        // The icon grows from 0 to 1.5 times its size while fading out over 300 ms. The end action
        // then hides it and restores alpha and scale for the next pause animation.
        mPlayPause.setScaleX(0f);
        mPlayPause.setScaleY(0f);
        mPlayPause.animate().alpha(0).setInterpolator(INTERPOLATOR).scaleX(1.5f).scaleY(1.5f)
            .setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (mPlayPause != null) {
                    mPlayPause.setVisibility(View.GONE);
                    mPlayPause.setAlpha(1.0f);
                    mPlayPause.setScaleX(1f);
                    mPlayPause.setScaleY(1f);
                }
            }
        }).start();
    }

    /**
     * Used when the first frame starts playing: clears selection and hides the icon without
     * animation.
     */
    private void playPlayerUI() {
        mPlayPause.setSelected(false);
        mPlayPause.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        if (!mIsGIfMode) {
            // The position must be read before stopPlayback releases the player. Example: leaving
            // at 4200 ms stores 4200.
            mResumePosition = mVideoPlayer.getCurrentPosition();

            pausePlayer();
            mVideoPlayer.stopPlayback();
            mPausedVideo = true;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPausedVideo) {
            // resume reopens the released player and seeks to the stored position; the first-frame
            // handler then pauses there. With 4200 stored, the preview comes back paused at 4200
            // ms.
            mVideoPlayer.resume();
            mVideoPlayer.seekTo(mResumePosition);
            mPausedVideo = false;
        }
    }

    private void startSeekTracking() {
        // Posts the runnable immediately; it then reschedules itself every DELAY ms.
        myHandler.post(mUpdateVideoTime);
    }

    private void stopSeekTracking() {
        // Removes every queued instance of the runnable, which ends the update loop.
        myHandler.removeCallbacks(mUpdateVideoTime);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private Runnable mUpdateVideoTime = new Runnable() {
        @Override
        public void run() {
            updateSeekTime();
            // Keeps running until stopSeekTracking removes it.
            myHandler.postDelayed(mUpdateVideoTime, DELAY);
        }
    };

    private void updateSeekTime() {
        int total = mVideoPlayer.getDuration();
        int current = mVideoPlayer.getCurrentPosition();
        int seekBarProgress;
        try {
            // Example: 3000 ms of 12000 ms gives 25. A total of 0 throws ArithmeticException,
            // which is caught, and the bar is set to 0.
            seekBarProgress = (current * 100) / total;
        } catch (ArithmeticException e) {
            e.printStackTrace();
            seekBarProgress = 0;
        }
        mSeekBar.setProgress(seekBarProgress);
        mCurrentDuration.setText(
            GlitchStarUtils.formatDurationRounded(current));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void initToolbar(View v) {
        ImageButton mDelete = (ImageButton) v.findViewById(R.id.gallery_delete);

        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is paused before the confirmation dialog so the video does not keep
                // running behind it.
                pausePlayer();
                DialogUtils.showConfirmDialog(getContext(),
                    R.string.delete_confirm_text, R.string.yes, R.string.no,
                    new DialogUtils.PositiveClickListener() {
                        @Override
                        public void onPositiveClicked() {
                            // Deletes the file, sets the library status flag to true and leaves
                            // the preview; onDestroyView then sets the flag to false.
                            MediaDeleter.deleteMedia(mVideoPath, getContext());
                            AADazzleApplication.setLibraryStatus(true);
                            DZVideoPreviewFragment.this.exit();
                        }
                    });
            }
        });
        View mShare = v.findViewById(R.id.gallery_edit);
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit button releases the player before handing the path to the validation
                // callback.
                mVideoPlayer.stopPlayback();
                if (mValidationCallback != null) {
                    mValidationCallback.editVideo(mVideoPath);
                }
            }
        });
        if (mIsGIfMode) {
            mShare.setVisibility(View.GONE);
        }
        ImageButton back = (ImageButton) v.findViewById(R.id.toolbar_preview_back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DZVideoPreviewFragment.this.exit();
            }
        });

        try {
            // The slideshow layout hides delete and edit, swaps the back icon for a close icon and
            // darkens the toolbar.
            if (getArguments().containsKey("is_slideshow_preview")) {
                mDelete.setVisibility(View.GONE);
                mShare.setVisibility(View.GONE);
                back.setImageDrawable(getResources().getDrawable(R.drawable.icon_close));
                v.findViewById(R.id.preview_toolbar)
                    .setBackgroundColor(getResources().getColor(R.color.color_black));
            }
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onDestroyView() {
        AADazzleApplication.setLibraryStatus(false);
        //Ensure cleaning up
        stopSeekTracking();
        mSeekBar.setProgress(0);
        super.onDestroyView();
    }

    @Override
    public Object getSharedElementReturnTransition() {
        // Asking for the return transition also stops playback and shows the thumbnail again, so
        // the transition animates the still image.
        handleExit();
        return super.getSharedElementReturnTransition();
    }

    public void handleExit() {
        mVideoPlayer.stopPlayback();
        mAnimThumbView.setVisibility(View.VISIBLE);
    }

    private static final boolean VERBOSE = false;
    private DZVideoPreviewCallback mPreviewCallback;

    public void setPreviewCallback(
        DZVideoPreviewCallback mPreviewCallback) {
        this.mPreviewCallback = mPreviewCallback;
    }

    public void exit() {
        // Does nothing when detached. Otherwise it notifies the preview callback, if set, before
        // triggering the activity's back handling.
        if (getActivity() != null) {
            if (mPreviewCallback != null) {
                mPreviewCallback.onPreviewClosed();
            }
            getActivity().onBackPressed();
        }
    }

    public void setValidationCallback(
        AAMyVideosActivity.DZMyVideosValidationCallback callback) {
        mValidationCallback = callback;
    }

    public interface DZVideoPreviewCallback {
        void onPreviewClosed();
    }
}
