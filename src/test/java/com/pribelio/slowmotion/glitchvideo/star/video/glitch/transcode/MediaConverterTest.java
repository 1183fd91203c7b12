/*
 * Runs MediaConverter on one fake clip built from Robolectric shadows. The shadows supply
 * metadata, extractor tracks, a codec list, and an AVC encoder that copies its input and records
 * the format it is configured with. After start, the test waits until the output file is as large
 * as the raw audio, then checks the recorded video format. Finally it cancels and checks what the
 * listener reports and that the output file is gone.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.transcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.obnevex.multimedia.utils.MediaBitrate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MediaConverterTest {

    private static void addEncoder(MediaFormat format, int[] colorFormats) {
        String mime = format.getString(MediaFormat.KEY_MIME);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("enc." + mime).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(true).setColorFormats(colorFormats).build()).build());
    }

    /**
     * A portrait 4K clip (rotation 90) that the device can't play, converted as MediaConverterFragment
     * asks for it (display size 1088x1920): the video encoder is set up for the coded frames,
     * 1920x1088, AVC at 30 fps with a key frame each second; the clip's audio is written to the
     * output as it is re-encoded. The shadow decoder can't render into the encoder's surface, so
     * the video never ends: the screen's stop cancels, which reports the clip as failed and
     * deletes the output.
     */
    @Test
    public void aRotatedClipIsReencodedAtItsDisplaySizeAndACancelDeletesTheOutput() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // 100 zero bytes are enough, because the shadows supply the tracks and the metadata.
        File in = new File(dir, "uhd.mp4");
        try (FileOutputStream stream = new FileOutputStream(in)) {
            stream.write(new byte[100]);
        }
        final String path = in.getPath();
        // Rotation 90 with a duration of 2000 ms.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // the converter opens the clip by file descriptor
        DataSource.setFileDescriptorTransform((fd, offset) -> path);
        // Coded frames are 3840x2160 with 20000 bytes of sample data.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", 3840, 2160), new byte[20000]);
        // 44100 * 4 = 176400 bytes, one second of 16-bit stereo at 44.1 kHz.
        byte[] pcm = new byte[44100 * 4];
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/raw", 44100, 2), pcm);
        // the device's codec list: an AVC and an AAC encoder
        addEncoder(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1088),
                new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface});
        addEncoder(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2), null);
        final AtomicReference<MediaFormat> videoFormat = new AtomicReference<>();
        // Input and output buffers of 512 bytes each, with a codec that copies each buffer through
        // unchanged.
        ShadowMediaCodec.addEncoder("enc." + MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(512, 512,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(java.nio.ByteBuffer in, java.nio.ByteBuffer out) {
                        out.put(in);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, android.view.Surface surface, android.media.MediaCrypto crypto, int flags) {
                        // Keeps the configured format so the assertions can read it after the
                        // fact.
                        videoFormat.set(format);
                    }
                }));

        File out = new File(dir, "converted.mp4");
        // Arrays let the anonymous listener write results, and the start values true and -1 show
        // whether the callback changed them.
        final boolean[] result = {true};
        final int[] failedClip = {-1};
        final CountDownLatch finished = new CountDownLatch(1);
        // Arrays hold one entry per clip: input path, output path, width 1088, height 1920 and a
        // false flag.
        MediaConverter converter = new MediaConverter(new String[]{path}, new String[]{out.getPath()}, new int[]{1088},
                new int[]{1920}, new boolean[]{false}, new ConversionListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onConversionFinished(boolean isSuccess, int currentClip) {
                result[0] = isSuccess;
                failedClip[0] = currentClip;
                finished.countDown();
            }
        });
        converter.start();
        // Up to 300 rounds of 10 ms, about 3 s, until the file holds at least the PCM byte count.
        for (int i = 0; i < 300 && out.length() < pcm.length; i++) {
            Thread.sleep(10);
        }
        // The output holds exactly the audio bytes, since the copying encoder passes them through.
        assertEquals(pcm.length, out.length());
        MediaFormat video = videoFormat.get();
        // The encoder gets 1920x1088 rather than the 1088x1920 asked for, and its bitrate comes
        // from MediaBitrate for that size.
        assertEquals(1920, video.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(1088, video.getInteger(MediaFormat.KEY_HEIGHT));
        assertEquals(30, video.getInteger(MediaFormat.KEY_FRAME_RATE));
        assertEquals(1, video.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL));
        assertEquals(MediaBitrate.getBitrateForResolution(1920, 1088), video.getInteger(MediaFormat.KEY_BIT_RATE));

        converter.cancel();
        // Waits up to 5 s for the cancel to reach the listener.
        assertEquals(true, finished.await(5, TimeUnit.SECONDS));
        assertFalse(result[0]);
        assertEquals(0, failedClip[0]);
        assertFalse(out.exists());
    }
}
