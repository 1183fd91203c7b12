/*
 * Plays one selected music track in a MediaPlayer and drives a seek bar and the play/pause,
 * previous, next and no-music buttons for it. The seek bar's primary progress is the chosen start
 * point (mProgress), which is reported to the host through IMusicControlCallback. Its secondary
 * progress shows the live playback position, refreshed every DELAY_TIME milliseconds by
 * moveSeekBarThread on mHandler. The host activity must implement IMusicControlCallback and
 * decides which tracks exist and get selected. A track passed to playAudio before the view is
 * added is held and loaded paused in onCreateView, and a separate demo player built from the last
 * track path follows the fragment's resume and pause.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.CoachMarkManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark.Keys;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ExportSettings;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.BackgroundAudioThread;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.AssetExtractor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.io.File;
import java.util.Objects;

/**
 * Fragment to control playback of the selected music.
 */
public class DZMusicControllerFragment extends Fragment implements MediaPlayer.OnCompletionListener, View.OnClickListener {

    private static final String TAG = DZMusicControllerFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;
    private static final int DELAY_TIME = 100;
    private static final float ALPHA_DISABLED = 0.3f;
    private AppCompatSeekBar mPlayerSeekBar;
    private ImageButton mPlayPause;
    private TextView mEndTimeTextView;
    private TextView mTrackTitle;
    private MediaPlayer mPlayer;
    private Handler mHandler;
    /**
     * Set when playback reaches the end. The next play press then seeks back to mProgress before
     * starting.
     */
    private boolean mHasFinished = false;
    private IMusicControlCallback mMusicControlCallback;
    private ImageButton mNextMusic;
    private ImageButton mPreviousMusic;
    private ImageButton mNoMusicSelected;
    private TextView mStartTimeTextView;
    private int mArtistColor;
    /**
     * Chosen start point, in the seek bar's units, whose max is the player's duration. It is set
     * from the track's start point and by every seek bar progress change.
     */
    int mProgress;
    /**
     * Track passed to playAudio before the fragment was added. onCreateView uses it once and then
     * clears it.
     */
    private ExportSettings mActiveAudio = null;
    /**
     * Path of the last track that setUpPlayer loaded. It stays set after the player is stopped,
     * and createTestPlayer builds from it.
     */
    private String mAudioPath;
    private Drawable mPlayDrawable;
    private Drawable mPauseDrawable;
    private BackgroundAudioThread mDemoPlayer;
    /**
     * Passed to each demo player through onQualityChanged. It is kept so a player built later gets
     * the latest value from adjustVoulme.
     */
    private int mStartupPercentage = 100;

    private void updateSeekOffset() {
        if (mMusicControlCallback != null) {
            mMusicControlCallback.startPositionOfTrack(mProgress);
        }
    }

    /**
     * The primary progress stays at the start point, while the secondary progress and the
     * start-time label jump to the full duration. The track is then marked finished, so the next
     * play restarts from mProgress.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mPlayerSeekBar.setMax(mPlayer.getDuration());
        mPlayerSeekBar.setProgress(mProgress);
        updateSeekOffset();
        mPlayerSeekBar.setSecondaryProgress(mPlayer.getDuration());
        mStartTimeTextView.setText(GlitchStarUtils.formatDuration((long) mPlayer.getDuration()));
        setPlayingButton(false);
        mMusicControlCallback.onTogglePlayPause(false);
        mHasFinished = true;
    }

    /**
     * Stores the percentage for future demo players and passes it to a running one at once.
     */
    public void adjustVoulme(int startupPercentage) {
        mStartupPercentage = startupPercentage;
        if (mDemoPlayer != null) {
            mDemoPlayer.onQualityChanged(startupPercentage);
        }
    }

    /**
     * Pauses the main player and tells the host that playback stopped before the demo player
     * starts. Nothing is built while no track has been loaded, because mAudioPath is still null.
     */
    public void createTestPlayer() {
        pausePlayer();
        setPlayingButton(false);
        mMusicControlCallback.onTogglePlayPause(false);
        if (mAudioPath != null) {
            // Built from the last loaded track, a dummy.mp3 under the extracted viztunes directory
            // and a 0 offset. The stored percentage is applied before start.
            mDemoPlayer = new BackgroundAudioThread(new File(mAudioPath), new File(AssetExtractor.getBasePath() + AssetExtractor.viztunesDir + File.separator + "dummy.mp3"), 0L);
            mDemoPlayer.onQualityChanged(mStartupPercentage);
            mDemoPlayer.start();
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    /**
     * True whenever a player is loaded, whether playing or paused. stopPreviousPlayer and
     * onDestroy make it false.
     */
    public boolean hasAudio() {
        return mPlayer != null;
    }

    public void destroyTestPlayer() {
        if (mDemoPlayer != null) {
            mDemoPlayer.stop();
            mDemoPlayer = null;
        }
    }

    /**
     * Sets previous and next from the host's track availability. Does nothing while no track is
     * loaded.
     */
    public void updateMusicControls() {
        if (mPlayer != null) {
            enableClick(mPreviousMusic, mMusicControlCallback.hasPreviousTrack());
            enableClick(mNextMusic, mMusicControlCallback.hasNextTrack());
        }
    }

    /**
     * Implemented by the host activity, which is cast in onAttach. startPositionOfTrack receives
     * mProgress each time the start point is redrawn or a drag is released.
     */
    public interface IMusicControlCallback {
        void startPositionOfTrack(int progress);

        boolean hasPreviousTrack();

        boolean hasNextTrack();

        void onSelectingNextTrack();

        void onSelectingPreviousTrack();

        void onSelectingNoMusic();

        void onTogglePlayPause(boolean isPlaying);
    }

    /**
     * One refresh tick: it redraws the start point and reports it, then shows the current position
     * as secondary progress and in the start label. It reschedules itself until
     * setPlayingButton(false) or onDestroy removes it from mHandler.
     */
    private Runnable moveSeekBarThread = new Runnable() {
        @Override
        public void run() {
            int cur = mPlayer.getCurrentPosition();
            final int total = mPlayer.getDuration();
            mPlayerSeekBar.setMax(total);
            mPlayerSeekBar.setProgress(mProgress);
            updateSeekOffset();
            mPlayerSeekBar.setSecondaryProgress(cur);
            mHandler.postDelayed(this, DELAY_TIME);
            mStartTimeTextView.setText(GlitchStarUtils.formatDuration((long) cur));
        }
    };
    /**
     * A drag only records mProgress. The player is moved when the touch is released.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mPlayer != null) {
                mMusicControlCallback.startPositionOfTrack(mProgress);
                mPlayer.seekTo(mProgress);
                // Posted so the progress is set again on a later turn of the current thread's
                // looper, after the max is reset below.
                Handler currentHandler = new Handler(Looper.myLooper());
                currentHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPlayerSeekBar.setProgress(mProgress);
                    }
                });
                mPlayerSeekBar.setMax(mPlayer.getDuration());
                // Secondary progress is cleared here; while playing, the next tick redraws the
                // live position.
                mPlayerSeekBar.setSecondaryProgress(0);
                mStartTimeTextView.setText(GlitchStarUtils.formatDuration((long) mPlayer.getCurrentPosition()));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Starting a drag clears the finished flag. Play then resumes from where
            // onStopTrackingTouch's seekTo left the player instead of seeking again.
            mHasFinished = false;
            CoachMarkManager.getInstance().dismissMark(Keys.musicStartPoint);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            mProgress = progress;
        }
    };

    public DZMusicControllerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context does not implement IMusicControlCallback.
        mMusicControlCallback = (IMusicControlCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.music_controller_layout, container, false);
        setupViews(rootView);
        // A track requested before the view existed is loaded now and then paused. It is cleared
        // so a recreated view does not load it again.
        if (mActiveAudio != null) {
            playAudio(mActiveAudio);
            pausePlayer();
            mActiveAudio = null;
        }
        return rootView;
    }

    private void setupViews(View rootView) {
        mPlayerSeekBar = (AppCompatSeekBar) rootView.findViewById(R.id.player_seek_bar);
        mPlayPause = (ImageButton) rootView.findViewById(R.id.play_pause_button);
        mPreviousMusic = (ImageButton) rootView.findViewById(R.id.previous_track);
        mTrackTitle = (TextView) rootView.findViewById(R.id.track_title);
        mEndTimeTextView = (TextView) rootView.findViewById(R.id.end_time);
        mStartTimeTextView = (TextView) rootView.findViewById(R.id.start_time);
        mTrackTitle.setSelected(true);
        mNoMusicSelected = (ImageButton) rootView.findViewById(R.id.no_music_track);
        mNoMusicSelected.setOnClickListener(this);
        Typeface typeface = AADazzleApplication.getAppTypeface();
        mEndTimeTextView.setTypeface(typeface);
        mStartTimeTextView.setTypeface(typeface);
        mTrackTitle.setTypeface(typeface);
        mNextMusic = (ImageButton) rootView.findViewById(R.id.next_track);
        mPlayPause.setOnClickListener(this);
        mPreviousMusic.setOnClickListener(this);
        mNextMusic.setOnClickListener(this);
        mPlayerSeekBar.setOnSeekBarChangeListener(seekBarListener);
        mArtistColor = GlitchStarUtils.getColorCompat(getContext(), R.color.music_secondary_text_color);
        mPlayDrawable = GlitchStarUtils.getDrawableCompat(getContext(), R.drawable.play_icon, getResources());
        mPauseDrawable = GlitchStarUtils.getDrawableCompat(getContext(), R.drawable.stop_icon, getResources());
    }

    /**
     * Play the selected background audio, and update the UI
     * mechanisms in the Player Controller view.
     *
     * @param activeAudio - active audio track (selected by the user)
     * @return {@code true} if the audio can be played, else {@code false}
     */
    public boolean playAudio(ExportSettings activeAudio) {
        // Before attachment the views are not ready, so the track is stored and false returned.
        // onCreateView loads it later.
        if (!isAdded()) {
            mActiveAudio = activeAudio;
            return false;
        }
        enableButtons(true);
        Spannable trackTitleSpannable = new SpannableString(activeAudio.getTitle());
        trackTitleSpannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
            trackTitleSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTrackTitle.setText(trackTitleSpannable);
        // Two spaces, the second at half size, separate the white title from the artist part.
        Spannable empty = new SpannableString(" ");
        empty.setSpan(new RelativeSizeSpan(1f), 0, 1, 0);
        mTrackTitle.append(empty);
        empty = new SpannableString(" ");
        empty.setSpan(new RelativeSizeSpan(0.5f), 0, 1, 0);
        mTrackTitle.append(empty);
        String artistText = "";
        // Only an artist exactly equal to the empty string is left out. Any other value, null
        // included, is wrapped in brackets; for example "Band" becomes "[Band]", shown at about
        // two thirds size, centred and in mArtistColor.
        if (!Objects.equals(activeAudio.getArtist(), "")) {
            artistText = "[" + activeAudio.getArtist() + "]";
        }
        Spannable trackInformation = new SpannableString(artistText);
        trackInformation.setSpan(new RelativeSizeSpan(0.666f), 0, artistText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        trackInformation.setSpan(new AlignmentSpan() {
            @Override
            public Layout.Alignment getAlignment() {
                return Layout.Alignment.ALIGN_CENTER;
            }
        }, 0, artistText.length(), 0);
        trackInformation.setSpan(new ForegroundColorSpan(mArtistColor), 0,
            trackInformation.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTrackTitle.append(trackInformation);
        mEndTimeTextView.setText(GlitchStarUtils.formatDuration(activeAudio.getDuration()));
        // The old player is torn down only after the labels are set. If the new one fails to load,
        // the labels show the new track while no player exists.
        stopPreviousPlayer();
        if (!setUpPlayer(activeAudio)) return false;
        if (mPlayer != null) {
            mStartTimeTextView.setText(GlitchStarUtils.formatDuration((long) mPlayer.getCurrentPosition()));
        }
        return true;
    }

    /**
     * setPlayingButton runs before mHandler is cleared, so pending seek bar ticks are removed
     * while the handler is still reachable. The player then goes through stop, reset and release
     * before it is dropped.
     */
    private void stopPreviousPlayer() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) mPlayer.pause();
            setPlayingButton(false);
            mHandler = null;
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
            mHasFinished = false;
        }
    }

    /**
     * removeCallbacks before postDelayed keeps at most one pending tick, so repeated play calls
     * never start parallel refresh loops. Keep-screen-on follows the play state, and with mHandler
     * null nothing is scheduled or removed.
     */
    private void setPlayingButton(boolean isPlaying) {
        if (isPlaying) {
            mPlayPause.setKeepScreenOn(true);
            mPlayPause.setImageDrawable(mPauseDrawable);
            if (mHandler != null) {
                mHandler.removeCallbacks(moveSeekBarThread);
                mHandler.postDelayed(moveSeekBarThread, DELAY_TIME);
            }
        } else {
            mPlayPause.setKeepScreenOn(false);
            mPlayPause.setImageDrawable(mPlayDrawable);
            if (mHandler != null) {
                mHandler.removeCallbacks(moveSeekBarThread);
            }
        }
    }

    /**
     * Once the seek bar is laid out, moves the start point to a fixed position and applies it the
     * same way a released drag would.
     */
    public void setSeekBarForOnboarding() {
        mPlayerSeekBar.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: setSeekbar");
                mPlayerSeekBar.setProgress(2090);
                seekBarListener.onStopTrackingTouch(mPlayerSeekBar);
            }
        });

    }

    /**
     * Set the {@linkplain #mPlayerSeekBar} and {@linkplain #mTrackTitle} view,
     * when there <b>no music</b> is selected.
     */
    private void setViewForNoMusic() {
        // Called before stopPreviousPlayer in noMusicSelection, so the setPlayingButton(false)
        // here still reaches mHandler. The thumb hidden below is made visible again only by
        // setUpPlayer.
        setPlayingButton(false);
        mTrackTitle.setText(getResources().getString(R.string.no_music_text));
        mPlayerSeekBar.setProgress(0);
        updateSeekOffset();
        mPlayerSeekBar.setSecondaryProgress(0);
        // mutate keeps the zero alpha on this seek bar's own thumb drawable rather than on
        // drawable state shared with others.
        mPlayerSeekBar.getThumb().mutate().setAlpha(0);
        mPlayerSeekBar.setAlpha(ALPHA_DISABLED);
        enableButtons(false);
        mEndTimeTextView.setText("");
        mStartTimeTextView.setText("");
    }

    /**
     * Enable or disable all buttons in the Music Controller pane.
     *
     * @param enable - enable the buttons (click listener) or not.
     */
    private void enableButtons(boolean enable) {
        mNextMusic.setEnabled(enable);
        mNoMusicSelected.setEnabled(enable);
        mPlayPause.setEnabled(enable);
        mPreviousMusic.setEnabled(enable);
        if (enable) {
            enableButton(mNextMusic);
            enableButton(mNoMusicSelected);
            enableButton(mPlayPause);
            enableButton(mPreviousMusic);
            // The start-point coach mark is shown only when the input method is not accepting
            // text.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (!imm.isAcceptingText()) {
                CoachMarkManager.getInstance().show(Keys.musicStartPoint, getContext());
            }
        } else {
            CoachMarkManager.getInstance().dismissMark(Keys.musicStartPoint);
            disableButton(mNextMusic);
            disableButton(mNoMusicSelected);
            disableButton(mPlayPause);
            disableButton(mPreviousMusic);
        }
        // Runs after the full-alpha pass, so previous and next end up enabled and opaque only when
        // the host reports such a track.
        if (enable) {
            enableClick(mPreviousMusic, mMusicControlCallback.hasPreviousTrack());
            enableClick(mNextMusic, mMusicControlCallback.hasNextTrack());
        }
    }

    /**
     * Enable or disable the click listeners in the views, and apply the
     * corresponding color to the view to match the mode, in progress.
     *
     * @param view   - view to control (previous/next button)
     * @param enable - enable the click listener.
     */
    private void enableClick(View view, boolean enable) {
        view.setEnabled(enable);
        if (enable) {
            view.setAlpha(1f);
        } else {
            view.setAlpha(ALPHA_DISABLED);
        }
    }

    private void enableButton(ImageButton button) {
        button.setAlpha(1f);
    }

    private void disableButton(ImageButton button) {
        button.setAlpha(ALPHA_DISABLED);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The demo player follows the fragment: it resumes here if paused, and onPause pauses it
        // along with the main player.
        if (mDemoPlayer != null && !mDemoPlayer.isPlaying()) {
            mDemoPlayer.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDemoPlayer != null && mDemoPlayer.isPlaying()) {
            mDemoPlayer.pause();
        }
        pausePlayer();
    }

    private boolean setUpPlayer(ExportSettings audio) {
        // MediaPlayer.create returns null when the file cannot be prepared. The user then gets a
        // toast, and playAudio returns false with mPlayer still null.
        mPlayer = MediaPlayer.create(getActivity(), Uri.fromFile(new File(audio.getPath())));
        if (mPlayer == null) {
            Toast.makeText(getContext(), R.string.music_playback_failed, Toast.LENGTH_SHORT).show();
            return false;
        }
        mPlayerSeekBar.getThumb().mutate().setAlpha(255);
        mPlayerSeekBar.setAlpha(1f);
        mPlayerSeekBar.setAlpha(1f);
        mAudioPath = audio.getPath();
        mPlayer.setOnCompletionListener(this);
        // A new Handler on the calling thread's looper is made for each player, because
        // stopPreviousPlayer drops the old one.
        mHandler = new Handler();
        mPlayerSeekBar.setMax(mPlayer.getDuration());
        mPlayerSeekBar.setProgress(audio.getStartPoint());
        updateSeekOffset();
        mPlayerSeekBar.setSecondaryProgress(0);
        mProgress = audio.getStartPoint();
        startPlayer();
        return true;
    }

    /**
     * Starts playback and then seeks to the seek bar's progress, which setUpPlayer has just set to
     * the track's start point. Playback therefore begins at that point.
     */
    private void startPlayer() {
        setPlayingButton(true);
        mPlayer.start();
        mPlayer.seekTo(mPlayerSeekBar.getProgress());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play_pause_button:
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        pausePlayer();
                    } else {
                        // After the end was reached, playback restarts from the chosen start
                        // point, not from 0.
                        if (mHasFinished) {
                            mPlayer.seekTo(mProgress);
                            mHasFinished = false;
                        }
                        mPlayer.start();
                        setPlayingButton(true);
                        mMusicControlCallback.onTogglePlayPause(true);
                    }
                }
                break;
            case R.id.previous_track:
                mMusicControlCallback.onSelectingPreviousTrack();
                break;
            case R.id.next_track:
                mMusicControlCallback.onSelectingNextTrack();
                break;
            // Only notifies the host and resets the button. The player keeps its track until
            // noMusicSelection stops it.
            case R.id.no_music_track:
                CoachMarkManager.getInstance().dismissMark(Keys.musicStartPoint);
                mMusicControlCallback.onSelectingNoMusic();
                setPlayingButton(false);
                break;
        }
    }

    /**
     * Does nothing when the fragment is not added. Otherwise it pauses if playing and always tells
     * the host that playback stopped.
     */
    public void pausePlayer() {
        if (!isAdded()) return;
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) mPlayer.pause();
        }
        setPlayingButton(false);
        mMusicControlCallback.onTogglePlayPause(false);
    }

    @Override
    public void onDestroy() {
        // Releases the player and removes every queued tick and message from mHandler. It also
        // clears the button images and drops the view, drawable and callback references.
        CoachMarkManager.getInstance().dismissMark(Keys.musicStartPoint);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mNoMusicSelected != null) {
            mNoMusicSelected.setImageResource(android.R.color.transparent);
            mNoMusicSelected = null;
        }
        if (mPlayPause != null) {
            mPlayPause.setImageResource(android.R.color.transparent);
            mPlayPause = null;
        }
        if (mNextMusic != null) {
            mNextMusic.setImageResource(android.R.color.transparent);
            mNextMusic = null;
        }
        if (mPreviousMusic != null) {
            mPreviousMusic.setImageResource(android.R.color.transparent);
            mPreviousMusic = null;
        }
        if (mTrackTitle != null) {
            mTrackTitle = null;
        }

        if (mEndTimeTextView != null) {
            mEndTimeTextView = null;
        }
        if (mStartTimeTextView != null) {
            mStartTimeTextView = null;
        }
        if (mMusicControlCallback != null) {
            mMusicControlCallback = null;
        }
        if (mPlayDrawable != null) {
            mPlayDrawable = null;
        }
        if (mPauseDrawable != null) {
            mPauseDrawable = null;
        }

        if (moveSeekBarThread != null) {
            moveSeekBarThread = null;
        }

        mMusicControlCallback = null;
        super.onDestroy();
    }

    /**
     * Disable the buttons, and set views for <b>no music</b>.
     */
    public void noMusicSelection() {
        // Resets the views first, while mHandler still exists, so pending ticks are removed. Only
        // then is the player stopped and released.
        setViewForNoMusic();
        stopPreviousPlayer();
    }
}
