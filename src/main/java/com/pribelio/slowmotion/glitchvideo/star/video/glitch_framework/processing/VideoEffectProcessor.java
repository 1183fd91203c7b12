package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.processing;

import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.features.SupportedFeatures;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.ErrorCode;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.encoder.CodecSupport;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.MovieGenerator;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.exceptions.AssetException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.Previewer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.common.MediaDuration;

import android.net.Uri;

import java.io.File;

/**
 * Bridges the MovieGenerator callbacks to a Previewer listener. Every outcome reaches the listener
 * as an ErrorCode through onPreviewError.
 */
public class VideoEffectProcessor implements MovieGenerator.MovieGenerationListener, Previewer {
    private Timeline timeline;
    private MovieGenerator exporter;
    private Previewer.PreviewerListener listener;
    private boolean unsupportedFile = false;
    private boolean cancelled = false;
    private String outputPath;

    private final static String TAG = "VideoEffectProcessor";

    public VideoEffectProcessor() {
    }

    @Override
    public void configure(String inputPath, String outputPath) {
        File file = new File(inputPath);

        // A missing input throws before any field changes, so the previous configuration stays in
        // place.
        if (!file.exists()) {
            throw new AssetException(3);
        }

        // An unsupported file sets a flag that nothing here clears. After that, cancelPreview
        // throws, and a newly set listener is told at once.
        if (!CodecSupport.canDecodeWithSurface(inputPath, null, SupportedFeatures.getSupportedFeatures(null))) {
            unsupportedFile = true;

            if (listener != null) {
                listener.onPreviewError(ErrorCode.VZUnsupportedFileError);
            }

            timeline = null;
            this.outputPath = null;
            exporter = null;
            return;
        }

        // Wrap the source file in a single-clip timeline and export it to the output path
        timeline = new Timeline();

        // The clip spans the whole source duration and starts at position 0.
        long sourceDur = MediaDuration.getDuration(inputPath);
        Clip mediaClip = new Clip(inputPath, sourceDur);
        timeline.insertSegment(mediaClip, 0);


        cancelled = false;
        this.outputPath = outputPath;
        exporter = new MovieGenerator(timeline, this);
        exporter.startGeneration(this.outputPath, false);
    }

    @Override
    public void cancelPreview() {
        if (unsupportedFile) {
            throw new AssetException(0);
        }

        // Marks the operation as cancelled and stops a running export
        cancelled = true;

        // The exporter is null after onMovieGenerationComplete. With nothing to cancel, the listener is told of
        // the cancel directly.
        if (exporter == null) {
            if (listener != null) {
                listener.onPreviewError(ErrorCode.VZCancelledOperation);
            }
        } else {
            exporter.cancel();
        }
    }

    @Override
    public void setPreviewerListener(Previewer.PreviewerListener listener) {
        this.listener = listener;
        // Replays the unsupported-file error for a listener registered after configure.
        if (unsupportedFile && this.listener != null)
            this.listener.onPreviewError(ErrorCode.VZUnsupportedFileError);
    }

    @Override
    public void onProgress(int progress) {
        if (listener != null) {
            listener.onFrameReady(progress);
        }
    }

    @Override
    public void onMovieGenerationComplete(String path, Uri uri) {
        timeline = null;
        outputPath = null;
        exporter = null;

        // Success is reported through the error callback as VZNoError.
        if (listener != null) {
            listener.onPreviewError(ErrorCode.VZNoError);
        }
    }

    @Override
    public void onMovieGenerationFailed(String reason, boolean showDialog) {
        if (listener != null) {
            // The cancelled flag set in cancelPreview separates a requested stop from other
            // failures. The reason text is not passed on.
            if (cancelled) {
                listener.onPreviewError(ErrorCode.VZCancelledOperation);
            } else {
                listener.onPreviewError(ErrorCode.VZUnknownError);
            }
        }
    }
}
