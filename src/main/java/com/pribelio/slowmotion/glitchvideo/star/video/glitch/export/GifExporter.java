/*
 * Renders the movie into an animated GIF on a background thread. export starts a thread that runs
 * write, which steps through the movie in 100 ms steps and fetches each frame through frameAt,
 * using one VideoFrameExtractor per source file. Each frame is scaled to the width from the app's
 * GIF setting, gets its caption and watermark from decorate, and goes to GifWriter, which maps it
 * to a fixed 256-colour palette and LZW-packs it through BlockWriter. The listener hears progress
 * and failure on the export thread and completion from the media scanner callback. cancel only
 * raises a flag that the loop checks before each frame.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.export;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.obnevex.cinema.decode.VideoFrameExtractor;
import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.CutSegment;
import com.obnevex.multimedia.timeline.TextData;
import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.EffectResources;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Saves the edited movie as an animated GIF: 10 frames a second of the movie (cuts applied), at
 * the width of the GIF quality setting, with the caption and, unless it was bought off, the
 * watermark drawn on each frame.
 */
public class GifExporter {
    private static final String TAG = "GifExporter";
    /**
     * Step between sampled frames in microseconds, so ten frames per second of movie time; it is
     * also the base of the per-frame GIF delay.
     */
    private static final long FRAME_US = 100000;

    /**
     * Output widths in pixels; the height follows the first frame's aspect ratio.
     */
    public enum GifSize {
        GifSize_High(480), GifSize_Mid(360), GifSize_Low(240);

        public final int width;

        GifSize(int width) {
            this.width = width;
        }
    }

    public interface GifExporterListener {
        void onGIFExporterComplete(String path, Uri uri);

        void onGIFExporterFailed(String path);

        /**
         * Percent done.
         */
        void onGIFExporterProgress(long progress);
    }

    private final Timeline movie;
    private final GifExporterListener listener;
    private final boolean watermark;
    private final float speed;
    /**
     * Written by cancel on the caller's thread and read by the export loop, hence volatile.
     */
    private volatile boolean cancelled;

    /**
     * @param speed playback speed of the GIF; 1 plays it in real time
     */
    public GifExporter(Timeline movie, GifExporterListener listener, boolean watermark, float speed) {
        this.movie = movie;
        this.listener = listener;
        this.watermark = watermark;
        this.speed = speed;
    }

    public void export(final String path) {
        // Cleared first so that an exporter which was cancelled can be started again.
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An IOException, including the one thrown on cancel, or a RuntimeException
                // deletes the partial file after write has closed it, then reports failure; errors
                // other than these are not caught here.
                try {
                    write(path);
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "GIF export failed", e);
                    new File(path).delete();
                    listener.onGIFExporterFailed(path);
                }
            }
        }, "GifExporter").start();
    }

    /**
     * Stops the export; the partial file is deleted and the failure reported.
     */
    public void cancel() {
        cancelled = true;
    }

    private void write(final String path) throws IOException {
        int width = AADazzleApplication.getGifDefaultOutputWidth().getGifSize().width;
        long duration = movie.getDuration();
        // Extractors are cached by source path, so a file used by two clips opens one decoder; the
        // finally block releases every one, even on failure or cancel.
        HashMap<String, VideoFrameExtractor> extractors = new HashMap<>();
        int frames = 0;
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(path))) {
            GifWriter gif = null;
            // Times are movie times in microseconds; e.g. a 2,000,000 movie gives samples 0,
            // 100000, ... 1900000, which is twenty frames.
            for (long time = 0; time < duration; time += FRAME_US) {
                if (cancelled) throw new IOException("cancelled");
                Bitmap source = frameAt(time, extractors);
                // A time with no decodable frame is skipped, and the GIF has one frame fewer.
                if (source == null) continue;
                // The first frame fixes the height for the whole GIF, because the header is
                // written with it. A 1920x1080 source at width 480 gives 480*1080/1920 = 270, and
                // later frames are scaled to 480x270 whatever their shape. The floor of 2 keeps a
                // very wide source from a zero height.
                int height = gif != null ? gif.height : Math.max(2, Math.round(width * (float) source.getHeight() / source.getWidth()));
                // The scaled copy is made mutable ARGB_8888, so the Canvas in decorate can draw on
                // it and getPixels returns 32-bit colours.
                Bitmap frame = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
                decorate(frame, movie.getItemAt(time));
                if (gif == null) {
                    gif = new GifWriter(out, width, height);
                }
                // Delay in hundredths of a second: 100000 / 10000 = 10 at speed 1, 5 at speed 2
                // and 20 at speed 0.5; the minimum of 1 keeps a very high speed from giving a zero
                // delay.
                gif.addFrame(frame, Math.max(1, Math.round(FRAME_US / 10000f / speed)));
                frames++;
                // Percent of movie time sampled, e.g. time 500000 of 2000000 gives 25.
                listener.onGIFExporterProgress(time * 100 / duration);
            }
            // With no frame at all no header was written; throwing sends this to the failure path,
            // which deletes the empty file.
            if (gif == null) throw new IOException("no frames");
            gif.finish();
        } finally {
            for (VideoFrameExtractor extractor : extractors.values()) {
                extractor.release();
            }
        }
        Log.i(TAG, frames + " frames written to " + path);
        // Completion is reported only after the media scanner has indexed the file, together with
        // the Uri the scanner returns.
        MediaScannerConnection.scanFile(AADazzleApplication.getAppContext(), new String[]{path}, new String[]{"image/gif"},
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String scanned, Uri uri) {
                        listener.onGIFExporterComplete(path, uri);
                    }
                });
    }

    /**
     * The frame the movie shows at this time, read from its clip at the matching source time.
     */
    private Bitmap frameAt(long timeUs, HashMap<String, VideoFrameExtractor> extractors) throws IOException {
        Clip clip = movie.segmentAt(timeUs);
        CutSegment segment = clip.getSegmentAt(timeUs);
        VideoFrameExtractor extractor = extractors.get(clip.getPath());
        if (extractor == null) {
            extractor = new VideoFrameExtractor();
            extractor.open(clip.getPath());
            extractors.put(clip.getPath(), extractor);
        }
        // Movie time minus the segment's start, plus its sourceOut, gives the source time; e.g.
        // time 1,500,000 in a segment starting at 1,000,000 with sourceOut 200,000 reads source
        // 700,000. Negative results clamp to 0.
        return extractor.getFrameAt(Math.max(0, timeUs - segment.getStart() + segment.getSourceOut()));
    }

    private void decorate(Bitmap frame, TextData caption) {
        Canvas canvas = new Canvas(frame);
        Rect bounds = new Rect(0, 0, frame.getWidth(), frame.getHeight());
        if (caption != null) {
            // The caption is a full-frame bitmap; the null source rectangle stretches it over the
            // whole frame.
            Bitmap text = caption.loadBitmap(EffectResources.getTextPath());
            if (text != null) {
                canvas.drawBitmap(text, null, bounds, null);
            }
        }
        if (watermark) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setAlpha(200);
            // Text size is a sixteenth of the frame height, e.g. 16.875 px on a 270 px frame; the
            // right-aligned label sits half that size in from the right and bottom edges.
            paint.setTextSize(frame.getHeight() / 16f);
            paint.setTextAlign(Paint.Align.RIGHT);
            String label = AADazzleApplication.getAppContext().getString(R.string.app_name);
            canvas.drawText(label, frame.getWidth() - paint.getTextSize() / 2, frame.getHeight() - paint.getTextSize() / 2, paint);
        }
    }

    /**
     * A GIF89a writer with one global 3-3-2 colour palette and LZW-compressed frames that loop
     * forever.
     */
    static class GifWriter {
        private final OutputStream out;
        private final int width;
        private final int height;

        GifWriter(OutputStream out, int width, int height) throws IOException {
            this.out = out;
            this.width = width;
            this.height = height;
            // Header and logical screen descriptor: signature, then width and height as
            // little-endian shorts, then 0xF7 for a global table of 256 entries, background index
            // 0 and no aspect ratio.
            out.write("GIF89a".getBytes("US-ASCII"));
            writeShort(width);
            writeShort(height);
            out.write(0xF7); // global colour table of 256 entries
            out.write(0);
            out.write(0);
            // Index bits are rrrgggbb: red and green take 3 bits scaled from 0..7 to 0..255, and
            // blue takes 2 bits scaled from 0..3; e.g. index 0xFF gives white and 0 gives black.
            for (int i = 0; i < 256; i++) {
                out.write((i >> 5) * 255 / 7);
                out.write(((i >> 2) & 7) * 255 / 7);
                out.write((i & 3) * 255 / 3);
            }
            // NETSCAPE2.0 application extension with a loop count of 0, which viewers treat as
            // looping forever.
            out.write(new byte[]{0x21, (byte) 0xFF, 11});
            out.write("NETSCAPE2.0".getBytes("US-ASCII"));
            out.write(new byte[]{3, 1, 0, 0, 0});
        }

        /**
         * @param delay frame time in hundredths of a second
         */
        void addFrame(Bitmap frame, int delay) throws IOException {
            // Graphic control extension: block size 4, no disposal or transparency flags, the
            // delay, transparent index 0, then the terminator.
            out.write(new byte[]{0x21, (byte) 0xF9, 4, 0});
            writeShort(delay);
            out.write(0);
            out.write(0);
            // Image descriptor at 0,0 covering the full screen size, with no local colour table
            // and no interlace.
            out.write(0x2C);
            writeShort(0);
            writeShort(0);
            writeShort(width);
            writeShort(height);
            out.write(0);
            int[] pixels = new int[width * height];
            // The frame must be at least width x height; the exporter scales every frame to the
            // first frame's size.
            frame.getPixels(pixels, 0, width, 0, 0, width, height);
            byte[] indices = new byte[pixels.length];
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                // Keeps the top 3 bits of red and green and the top 2 bits of blue in the same
                // rrrgggbb layout as the palette; e.g. pure red 0xFFFF0000 maps to index 0xE0, the
                // palette's full red.
                indices[i] = (byte) ((((p >> 16) & 0xFF) >> 5) << 5 | (((p >> 8) & 0xFF) >> 5) << 2 | (p & 0xFF) >> 6);
            }
            writeLzw(indices);
        }

        void finish() throws IOException {
            out.write(0x3B);
            out.flush();
        }

        private void writeShort(int value) throws IOException {
            out.write(value & 0xFF);
            out.write((value >> 8) & 0xFF);
        }

        /**
         * Variable-width LZW codes of 8-bit indices, packed into sub-blocks of at most 255 bytes.
         */
        private void writeLzw(byte[] indices) throws IOException {
            final int clear = 256;
            final int end = 257;
            // Minimum code size 8 for 8-bit indices, so clear is 256, end is 257, and new entries
            // start at 258 with 9-bit codes.
            out.write(8);
            BlockWriter blocks = new BlockWriter(out);
            // Maps prefix code << 8 | next index to the code for that string; a 12-bit prefix and
            // an 8-bit index fit in an int key without collision.
            HashMap<Integer, Integer> table = new HashMap<>();
            int codeSize = 9;
            int next = 258;
            blocks.write(clear, codeSize);
            // prefix holds the code of the longest string matched so far; an empty array still
            // emits a single code 0.
            int prefix = indices.length > 0 ? indices[0] & 0xFF : 0;
            for (int i = 1; i < indices.length; i++) {
                int k = indices[i] & 0xFF;
                Integer code = table.get(prefix << 8 | k);
                if (code != null) {
                    prefix = code;
                    continue;
                }
                blocks.write(prefix, codeSize);
                // The code width grows when the next entry needs one more bit, e.g. from 9 to 10
                // bits at code 512; at 4096, the 12-bit limit, a clear is sent and the table
                // restarts.
                if (next < 4096) {
                    if (next == (1 << codeSize)) codeSize++;
                    table.put(prefix << 8 | k, next++);
                } else {
                    blocks.write(clear, codeSize);
                    table.clear();
                    codeSize = 9;
                    next = 258;
                }
                prefix = k;
            }
            blocks.write(prefix, codeSize);
            // The end code may need one more bit if the last entry filled the current width.
            if (next == (1 << codeSize) && codeSize < 12) codeSize++;
            blocks.write(end, codeSize);
            blocks.flush();
            out.write(0);
        }
    }

    /**
     * Packs codes into bytes least significant bit first and emits them as GIF data sub-blocks: a
     * length byte followed by up to 255 bytes.
     */
    private static class BlockWriter {
        private final OutputStream out;
        private final byte[] block = new byte[255];
        private int length;
        private int bits;
        private int bitCount;

        BlockWriter(OutputStream out) {
            this.out = out;
        }

        void write(int code, int size) throws IOException {
            bits |= code << bitCount;
            bitCount += size;
            while (bitCount >= 8) {
                put(bits & 0xFF);
                bits >>>= 8;
                bitCount -= 8;
            }
        }

        private void put(int b) throws IOException {
            block[length++] = (byte) b;
            // Each full 255-byte block is written at once, with its length prefix.
            if (length == 255) {
                out.write(255);
                out.write(block, 0, 255);
                length = 0;
            }
        }

        void flush() throws IOException {
            // Pads the last partial byte with zero bits, then writes the short final block.
            if (bitCount > 0) {
                put(bits & 0xFF);
                bits = 0;
                bitCount = 0;
            }
            if (length > 0) {
                out.write(length);
                out.write(block, 0, length);
                length = 0;
            }
        }
    }
}
