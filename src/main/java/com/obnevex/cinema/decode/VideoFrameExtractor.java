package com.obnevex.cinema.decode;

import android.graphics.Bitmap;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidParameterException;

/**
 * Decodes frames of a file's first video track into bitmaps through a FrameRenderer surface. Call
 * open before getFrameAt, and release when done.
 */
public class VideoFrameExtractor {

	private static final String TAG = "VideoFrameExtractor";

	/**
	 * Receives the timeline thumbnails as they are extracted.
	 */
	public interface FrameListener {
		/**
		 * @param key the frame's time in ms, as a string
		 * @param index the index of the frame's marker
		 */
		void onFrameReceived(Bitmap frame, String key, int index);

		void onFrameGenerationError();

		/**
		 * Whether the frame at this time (ms) is on screen, so worth extracting now.
		 */
		boolean checkForFrameVisibility(long time);

		void releaseExtractor();
	}

    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    
    private int width;
    private int height;
    private long durationMs;

    private MediaCodec codec = null;

    private FrameRenderer renderer = null;

    private MediaExtractor extractor = null;
    
    /**
     * Opens the given file and prepares a decoder for its first video track.
     *
     * @param sourcePath an absolute path to the media file.
     */
    public void open(String sourcePath) throws IOException {
        final File sourceFile = new File(sourcePath);
        if (!sourceFile.canRead())
            throw new FileNotFoundException("Unable to read " + sourceFile);

        extractor = new MediaExtractor();
        extractor.setDataSource(sourceFile.toString());

        
        final int videoTrackIndex = findVideoTrack(extractor);
        extractor.selectTrack(videoTrackIndex);

		final MediaFormat inputFormat = extractor.getTrackFormat(videoTrackIndex);
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(sourcePath);

		String degreesStr =
				retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		// A missing or non-numeric rotation value is treated as 0 degrees.
		int degrees = 0;
		try {
			degrees = Integer.parseInt( degreesStr );
		} catch (NumberFormatException e) {
		}
		retriever.release();

		// Width and height are swapped for video rotated by 90 or 270 degrees
		if ((degrees != 90) && (degrees != 270)) {
			height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
			width = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
		} else {
			height = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
			width = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
		}

		// Duration is optional in the track format. If it is absent, durationMs keeps its previous
		// value, which is 0 on a fresh object. For example, 5,000,000 us gives 5000 ms.
		try {
			durationMs = inputFormat.getLong(MediaFormat.KEY_DURATION) / 1000;
		} catch ( Exception e) {
		}
		// The renderer is sized to the rotated dimensions. Its surface receives the decoded
		// output, so it must exist before configure.
		renderer = new FrameRenderer  (width, height);
		codec = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
		codec.configure(inputFormat, renderer.getSurface(), null, 0);

		CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
		codec.start();
    }

    public int getHeight(){
    	return height;
	}

	public int getWidth(){
    	return width;
	}

	public long getDurationMs(){
    	return durationMs;
	}

	/**
	 * Each dequeue waits at most 15 ms.
	 */
	private static final long QUEUE_TIMEOUT_US = 15000L;

	/**
     * Run the decoder and return a Bitmap with the first frame of video that happens
     * (approximately) as the requested time.
     *
     * @param timeMicros  an approximate target time in microseconds.
     * @return the frame (or null, if we couldn't retrieve a frame)
     */
    public Bitmap getFrameAt(long timeMicros) {
		// The whole call is bounded to about 1500 ms of wall time. This is checked only when a
		// dequeue returns no buffer.
		long startMs = System.currentTimeMillis();
		long timeoutMs = 1500L;

		try {
			// Decoding must start at a key frame, so seek to the sync sample at or before the
			// target. Frames between it and the target are decoded and passed over.
			extractor.seekTo(timeMicros, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			long sampleTime = 0;
			boolean frameEnded = false;
			while (true) {
				long nowMs = System.currentTimeMillis();
				int decoderInputIndex = 0;
				// Once end of stream has been queued, the loop only drains output.
				if (!frameEnded) {
					decoderInputIndex = codec.dequeueInputBuffer(QUEUE_TIMEOUT_US);
					if (decoderInputIndex >= 0) {
						ByteBuffer inputBuffer;
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
							inputBuffer = codec.getInputBuffer(decoderInputIndex);
						else
							inputBuffer = codec.getInputBuffers()[decoderInputIndex];

						if(inputBuffer != null) {
							int chunkSize = extractor.readSampleData(inputBuffer, 0);

							// A negative size means no samples are left, so an empty buffer is
							// queued carrying the end-of-stream flag.
							if (chunkSize < 0) {
								codec.queueInputBuffer(decoderInputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
								frameEnded = true;
							} else {
								sampleTime = extractor.getSampleTime();
								codec.queueInputBuffer(decoderInputIndex, 0, chunkSize, sampleTime, 0);
								extractor.advance();
							}
						}else {
							// Timeout if the buffer is unavailable
							if (nowMs - startMs >= timeoutMs) {
								codec.flush();
								return null;
							}
							continue;
						}
					}else {
						// Timeout if the buffer is unavailable
						if (nowMs - startMs >= timeoutMs) {
							codec.flush();
							return null;
						}
					}
				}

				int outputIndex = codec.dequeueOutputBuffer(bufferInfo, QUEUE_TIMEOUT_US);

				// Try-again-later and format or buffer change notices all retry here. On timeout,
				// flush so the next call starts with an empty codec.
				if (outputIndex < 0) {
					if (nowMs - startMs >= timeoutMs) {
						codec.flush();
						return null;
					}
					continue;
				}

				// Buffers with no data, such as a bare end-of-stream, are released without
				// rendering.
				boolean doRender = bufferInfo.size != 0;
				// As soon as we call releaseOutputBuffer, the buffer will be forwarded
				// to SurfaceTexture to convert to a texture.  The API doesn't guarantee
				// that the texture will be available before the call returns, so we
				// need to wait for onFrameAvailable to be called before proceeding.
				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					codec.flush();
					return null;
				}
				codec.releaseOutputBuffer(outputIndex, doRender);
				// Stop at the first rendered frame at or past the target. For example, with a
				// target of 2,000,000 us and a sync sample at 1,500,000 us, every frame from 1.5 s
				// to the first one at or after 2.0 s goes to the surface.
				if (bufferInfo.presentationTimeUs >= timeMicros && doRender) {
					break;
				}

			}
			// Only the most recently rendered frame is read back. If none has arrived, there is no
			// bitmap.
			if(renderer.isFrameAvailable())
				renderer.drawFrame();
			else {
				codec.flush();
				return null;
			}
			Bitmap bitmap = renderer.getBitmap();
			// Discards pending buffers so the next seek starts from a clean codec.
			codec.flush();

			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
    }

    /** Releases decoder resources. */
    public void release() {
        try {
			// Each resource is nulled after release, so calling release again is harmless.
			if (renderer != null) {
				renderer.release();
				renderer = null;
			}

			if (codec != null) {
				try {
					codec.stop();
					codec.release();
				}catch (IllegalStateException E){
					E.printStackTrace();
				}
				codec = null;
			}
			if (extractor != null) {
				extractor.release();
				extractor = null;
			}
		}catch (Exception e){ }
    }

    /**
     * Returns the first track whose MIME begins with "video/". Throws when there is none, so open
     * fails for files without video.
     */
    private int findVideoTrack(MediaExtractor extractor) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            final MediaFormat format = extractor.getTrackFormat(i);
            if (format.getString(MediaFormat.KEY_MIME).startsWith("video/"))
                return i;
        }

        throw new InvalidParameterException("No video track found");
    }

}
