/*
 * Re-encodes the clips passed as INVALID_CLIPS into temporary files and swaps the results into the
 * application's timeline, showing progress and a close button meanwhile. onCreateView checks free
 * space, works out each clip's target size, starts a MediaConverter and inflates the progress
 * layout. A MemoryMonitor watches storage while the conversion runs. The converter's listener
 * sends progress to the text view; when it finishes, the listener edits the timeline and posts the
 * final error code to the CompletionCallback on the main thread. stop, closeFragment and a
 * low-storage signal all end the run by cancelling, and mErrorCode carries the reason.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.transcode.ConversionListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.transcode.MediaConverter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.EffectsPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.MediaValidator;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.MemoryMonitor;

import java.io.IOException;
import java.util.Locale;

public class MediaConverterFragment extends Fragment implements MemoryMonitor.MemoryListener {

    private static final String TAG = MediaConverterFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;

    private View mProgressParentLayout;
    private TextView mProgressText;
    private TextView mMessage;
    private MediaConverter mMediaConverter;
    private String[] mInvalidClips;
    /**
     * Percentage shown in the progress text; -1 until a conversion starts, then 0.
     */
    private long mCurrentProgress;
    private CompletionCallback mCompletionCallback;
    /**
     * Temporary output paths, matched by index to mInvalidClips.
     */
    private String[] mDestinationClips;
    private int mBackgroundColor;
    /**
     * Result handed to CompletionCallback; it is set before cancelling so the finish listener
     * reports the right reason.
     */
    private int mErrorCode;
    private MemoryMonitor mMemoryAnalyser;
    /**
     * Makes stop act only on its first call.
     */
    private boolean mStopCalled = false;

    /**
     * Codes passed to CompletionCallback.onCompletion; ERROR_OK means the conversion succeeded.
     */
    public static final int ERROR_CANCELED = -3;
    public static final int ERROR_DISK_FULL = -2;
    public static final int ERROR_CONVERSION_FAILED = -1;
    public static final int ERROR_OK = 0;
    private ImageButton mCloseButton;

    /**
     * Receives one of the ERROR_ codes when the work ends or is abandoned.
     */
    public interface CompletionCallback {
        public void onCompletion(int error);
    }

    public MediaConverterFragment() {
        mCurrentProgress = -1;
        mBackgroundColor = 0;
    }

    /**
     * While a converter exists, stop only cancels it, and the finish listener reports later; with
     * no converter, the callback is called here with ERROR_CANCELED.
     */
    public void stop() {
        if (mStopCalled) return;
        mStopCalled = true;
        if (mMediaConverter != null) {
            mMediaConverter.cancel();
            mErrorCode = ERROR_CANCELED;
        } else {
            if (mCompletionCallback != null) {
                mCompletionCallback.onCompletion(ERROR_CANCELED);
            }
        }
    }

    @Override
    public void onMemoryError() {
        // Set before stopConversion so that, when no converter exists yet, the callback receives
        // ERROR_DISK_FULL.
        mErrorCode = ERROR_DISK_FULL;
        stopConversion();
    }

    public void setOnCompletionCallback(CompletionCallback callback) {
        this.mCompletionCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset on each view creation so that an earlier run's code is not reported.
        mErrorCode = ERROR_OK;
        MemoryMonitor monitor = new MemoryMonitor();
        // Checked before anything starts: with no converter yet, stopConversion calls the callback
        // at once with ERROR_DISK_FULL, and no layout is inflated.
        if (!monitor.hasEnoughSpace()) {
            Log.e(TAG, "onCreateView: no space available");
            mErrorCode = ERROR_DISK_FULL;
            stopConversion();
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        mMemoryAnalyser = new MemoryMonitor();
        // onCreateView runs on the main thread, so this Handler is bound to the main looper; this
        // fragment is the MemoryListener.
        mMemoryAnalyser.startMonitoring(new Handler(), this);
        mInvalidClips = getArguments().getStringArray("INVALID_CLIPS");
        boolean[] isVideoInvalid = getArguments().getBooleanArray("INVALID_VIDEO");

        // With no clips to convert, monitoring stops, and nothing is started or reported to the
        // callback.
        if (mInvalidClips == null || isVideoInvalid == null || mInvalidClips.length <= 0) {
            mMemoryAnalyser.stopMonitoring();
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        mDestinationClips = new String[mInvalidClips.length];
        int[] width = new int[mInvalidClips.length];
        int[] height = new int[mInvalidClips.length];
        // Every entry stays false, so the converter is told that no clip is SD resolution.
        boolean[] areTheySDResolution = new boolean[isVideoInvalid.length];

        for (int i = 0; i < mInvalidClips.length; i++) {
            areTheySDResolution[i] = false;
            int[] resolutions = getResolution(mInvalidClips[i]);
            int origWidth = resolutions[0];
            int origHeight = resolutions[1];
            int rotation = getMediaRotation(mInvalidClips[i]);
            // A rotation of 90 or 270 degrees swaps the stored dimensions, so width and height
            // describe the picture as it is displayed.
            if (rotation == 90 || rotation == 270) {
                origWidth = resolutions[1];
                origHeight = resolutions[0];
            }
            // Clips not flagged invalid keep their displayed size and are not rounded to multiples
            // of 16.
            if (!isVideoInvalid[i]) {
                width[i] = origWidth;
                height[i] = origHeight;
            } else {
                // The longer side takes the first value from MediaValidator.selectResolution, and
                // the shorter side is scaled to keep the aspect ratio. For 1920x1080 and a
                // returned 1280, the height is 1080 / (1920 / 1280) = 1080 / 1.5 = 720, giving
                // 1280x720.
                if (origWidth > origHeight) {
                    int[] heightSet = MediaValidator.selectResolution(origWidth, origHeight, AADazzleApplication.getUnSupportedFeatures());
                    width[i] = heightSet[0];
                    height[i] = (int) (origHeight / (((float) origWidth / width[i])));
                } else {
                    int[] widthSet = MediaValidator.selectResolution(origWidth, origHeight, AADazzleApplication.getUnSupportedFeatures());
                    height[i] = widthSet[0];
                    width[i] = (int) (origWidth / (((float) origHeight / height[i])));
                }
                // Rounding comes after scaling; for example, 1280x722 becomes 1280x736.
                int[] resolution = getClosest16MultipleResolution(width[i], height[i]);
                width[i] = resolution[0];
                height[i] = resolution[1];
            }
            // Each clip gets its own temporary output file.
            mDestinationClips[i] = GlitchStarUtils.createTempFile().getPath();
        }

        mMediaConverter = new MediaConverter(mInvalidClips, mDestinationClips, width,
                height, areTheySDResolution,
                new ConversionListener() {
                    int mProgress = 0;

                    @Override
                    public void onProgress(int progress) {
                        // Each value goes straight to the text through setProgressDirect.
                        mProgress = progress;
                        MediaConverterFragment.this.setProgressDirect(mProgress);
                    }

                    @Override
                    public void onConversionFinished(boolean success, int failedIndex) {
                        // The monitor polls on the main thread, so it is stopped there.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                mMemoryAnalyser.stopMonitoring();
                            }
                        });
                        // Each converted clip replaces the timeline segment with the same path, at
                        // the same index. Its duration is read from the output file and falls back
                        // to the source file when it reads 0; if both read 0, the segment is
                        // removed and nothing is inserted.
                        if (success) {
                            Timeline timeline = AADazzleApplication.getMovie();
                            for (int j = 0; j < mInvalidClips.length; j++) {
                                // The break after a match means only the first segment with that
                                // path is replaced.
                                for (int i = 0; i < timeline.segmentCount(); i++) {

                                    if (mInvalidClips[j].equals(timeline.segmentByIndex(i).getPath())) {
                                        long duration = 0;
                                        duration = EffectsPlayer.getVideoDuration(mDestinationClips[j]);
                                        timeline.removeSegment(i);
                                        if (duration == 0)
                                            duration = EffectsPlayer.getVideoDuration(mInvalidClips[j]);
                                        if (duration > 0)
                                            timeline.insertSegment(new Clip(mDestinationClips[j], duration), i);
                                        break;
                                    }
                                }
                            }
                        } else {
                            // A cancellation keeps ERROR_CANCELED; otherwise the code becomes
                            // ERROR_CONVERSION_FAILED.
                            if (mErrorCode != ERROR_CANCELED)
                                mErrorCode = ERROR_CONVERSION_FAILED;
                            Timeline timeline = AADazzleApplication.getMovie();
                            String path = mInvalidClips[failedIndex];
                            // Clips are walked in list order. Each clip met before the failed one
                            // is swapped for its output, or only removed if the output has no
                            // positive duration. When the failed clip's segment is found, it and
                            // every later segment are cut and both loops end. Example: a timeline
                            // A, B, C, D with invalid clips B and C, where C fails, leaves A and
                            // B's output.
                            breakLoop:
                            for (int j = 0; j < mInvalidClips.length; j++) {
                                for (int i = 0; i < timeline.segmentCount(); i++) {
                                    if (mInvalidClips[j].equals(timeline.segmentByIndex(i).getPath()) &&
                                            mInvalidClips[j].equals(path)) {
                                        // removeSegment shifts later segments down, so removing at
                                        // the same index until the count falls to i cuts the
                                        // timeline off from i onward.
                                        for (; i < timeline.segmentCount(); ) {
                                            timeline.removeSegment(i);
                                        }
                                        break breakLoop;
                                    } else if (mInvalidClips[j].equals(timeline.segmentByIndex(i).getPath())) {
                                        long duration = EffectsPlayer.getVideoDuration(mDestinationClips[j]);
                                        timeline.removeSegment(i);
                                        if (duration > 0)
                                            timeline.insertSegment(new Clip(mDestinationClips[j], duration), i);
                                        break;
                                    }
                                }
                            }
                        }
                        // Posted to the main looper so the callback runs on the UI thread, after
                        // the stopMonitoring post queued above.
                        if (mCompletionCallback != null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    mCompletionCallback.onCompletion(mErrorCode);
                                }
                            });
                        }
                    }
                });
        mMediaConverter.start();

        View rootView = inflater.inflate(R.layout.fragment_converter, container, false);
        // Keeps the screen on during conversion; onDestroy clears the flag.
        if (getActivity() != null)
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mCurrentProgress = 0;
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null)
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mMemoryAnalyser != null) {
            mMemoryAnalyser.stopMonitoring();
        }
        // With the text view nulled, later setProgressDirect calls do nothing.
        mProgressText = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void reset() {
        if (mCloseButton != null) {
            mCloseButton.setEnabled(true);
        }
    }

    private void setupViews(View rootView) {
        mCloseButton = (ImageButton) rootView.findViewById(R.id.close_button);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button blocks repeated cancel requests; reset enables it again.
                v.setEnabled(false);
                closeFragment();
            }
        });
        mProgressText = (TextView) rootView.findViewById(R.id.textview_progress_value);
        mMessage = (TextView) rootView.findViewById(R.id.message);
        mMessage.setText(getArguments().getString("message"));

        // Posted and checked with isAdded so the initial text is not set through getActivity after
        // the fragment has been removed.
        mProgressText.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    mProgressText.setText(String.format(Locale.getDefault(), getActivity().getResources().getString(R.string.progress_text), mCurrentProgress));
                }
            }
        });

        mProgressParentLayout = rootView.findViewById(R.id.progress_parent_layout);
        // Applies a color that was passed to setBackgroundColor before the view existed.
        mProgressParentLayout.setBackgroundColor(mBackgroundColor);
        ProgressBar mProgress = (ProgressBar) rootView.findViewById(R.id.save_progress_bar);
        int colorAccentPink = GlitchStarUtils.getColorCompat(getActivity(), R.color.app_accent_pink);
        mProgress.getIndeterminateDrawable().setColorFilter(colorAccentPink, PorterDuff.Mode.MULTIPLY);
    }

    public void closeFragment() {
        cancelNotification();
        // Set before stopping so that the finish listener, or the direct callback when nothing is
        // running, reports a cancel.
        mErrorCode = ERROR_CANCELED;
        stopConversion();

    }

    /**
     * Posting through the text view runs the update on the UI thread, whatever thread reports
     * progress; isAdded guards getResources after detachment. Does nothing once mProgressText is
     * null.
     */
    public void setProgressDirect(final long progress) {
        if (mProgressText != null) {
            mProgressText.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded())
                        mProgressText.setText(String.format(Locale.getDefault(), getResources().
                                getString(R.string.progress_text), progress));
                }
            });
        }
    }


    /**
     * Needs setupViews to have run; it hides the percentage and shows the cancel message.
     */
    private void cancelNotification() {
        mProgressText.setVisibility(View.INVISIBLE);
        mMessage.setText(R.string.progress_cancel_message);
    }


    /**
     * Returns 0 when the file cannot be opened or has no rotation entry, since parsing a missing
     * value throws NumberFormatException, which is caught.
     */
    private int getMediaRotation(String file) {
        int rotation = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file);
                rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            } catch (NumberFormatException | NullPointerException e) {
                e.printStackTrace();
            } finally {
                retriever.release();
            }
        } catch (IllegalArgumentException | IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Returns {width, height}; a dimension that cannot be read stays 0, and the retriever is
     * released once it has been created.
     */
    private int[] getResolution(String file) {
        int[] resolutions = new int[2];
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file);
                try {
                    resolutions[0] = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                try {
                    resolutions[1] = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } finally {
                retriever.release();
            }
        }
        catch (IllegalArgumentException | IOException e) {
            e.printStackTrace();
        }
        return resolutions;
    }

    // Rounds each dimension up to the next multiple of 16.
    private int[] getClosest16MultipleResolution(int width, int height) {
        int[] resolution = {width, height};
        if (resolution[0] % 16 != 0) {
            resolution[0] += 16 - resolution[0] % 16;
        }
        if (resolution[1] % 16 != 0) {
            resolution[1] += 16 - resolution[1] % 16;
        }
        return resolution;
    }


    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
        if (mProgressParentLayout != null) {
            mProgressParentLayout.setBackgroundColor(mBackgroundColor);
        }
    }

    /**
     * Shared end path: stops storage monitoring, then either cancels the converter and leaves the
     * report to its finish listener, or calls the callback directly with mErrorCode.
     */
    private void stopConversion() {
        if (mMemoryAnalyser != null) {
            mMemoryAnalyser.stopMonitoring();
        }
        if (mMediaConverter != null) {
            mMediaConverter.cancel();
        } else {
            if (mCompletionCallback != null) {
                mCompletionCallback.onCompletion(mErrorCode);
            }
        }
    }

    /**
     * Returns null for ERROR_CANCELED and ERROR_OK, a message for the two failure codes, and
     * "Unknown" for any other value.
     */
    public static String getConversionErrorString(int errorCode) {
        switch (errorCode) {
            case ERROR_CANCELED: break;
            case ERROR_CONVERSION_FAILED:
                return "Conversion Failed";
            case ERROR_DISK_FULL:
                return "Disk Full";
            case ERROR_OK: break;
            default:
                return "Unknown";
        }
        return null;
    }

    /**
     * Maps validation codes 0, 2, 3 and 5 to messages; every other code gives "Unknown".
     */
    public static String getValidationErrorString(int validationCode) {
        String error = "Unknown";
        switch (validationCode) {
            case 0: error = "Unsupported Audio Sample Rate"; break;
            case 5: error = "Thumbnail not supported"; break;
            case 2: error = "Unsupported File Format"; break;
            case 3: error = "Unsupported Resolution"; break;
        }
        return error;
    }
}
