package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

import static org.junit.Assert.assertEquals;

import android.media.MediaMetadataRetriever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MediaValidatorTest {

    private static void clip(String path, int width, int height) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
    }

    /**
     * The codes the clip pickers get: on a device without UHD decoding (feature 10) a 4K clip is
     * too large (1) while a portrait Full HD one fits; another container, or a clip without a
     * video size, is unsupported (2); a file that can't be read gives 4.
     */
    @Test
    public void pickersGetACodeForEachUnsupportedClip() {
        ArrayList<Integer> noUhd = new ArrayList<>(Collections.singletonList(10));
        clip("/sdcard/uhd.mp4", 3840, 2160);
        clip("/sdcard/portrait.mov", 1080, 1920);
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/sdcard/broken.mp4"),
                new IllegalArgumentException("not a media file"));

        assertEquals(Arrays.asList(1), EffectsPlayer.checkFileValidity("/sdcard/uhd.mp4", noUhd));
        assertEquals(Collections.emptyList(), EffectsPlayer.checkFileValidity("/sdcard/portrait.mov", noUhd));
        assertEquals(Arrays.asList(2), EffectsPlayer.checkFileValidity("/sdcard/clip.avi", noUhd));
        assertEquals(Arrays.asList(2), EffectsPlayer.checkFileValidity("/sdcard/voice.3gp", noUhd));
        assertEquals(Arrays.asList(4), EffectsPlayer.checkFileValidity("/sdcard/broken.mp4", noUhd));
        // Without Full HD either (4), the portrait clip is too large too.
        assertEquals(Arrays.asList(1), EffectsPlayer.checkFileValidity("/sdcard/portrait.mov",
                new ArrayList<>(Arrays.asList(10, 4))));
    }
}
