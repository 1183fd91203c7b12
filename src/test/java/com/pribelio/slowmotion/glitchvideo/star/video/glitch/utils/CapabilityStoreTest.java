/*
 * Checks CapabilityStore with a device that has one AVC encoder, High profile at level 4.1. The
 * test resets the store's singleton by reflection and registers the encoder with
 * ShadowMediaCodecList. It then checks the version flag before and after saveFeatures, what
 * loadFeatures returns, and whether DeviceInfo counts the device as high end.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.device.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.util.Arrays;

/**
 * The start-up capability check (AADazzleApplication.setUnSupportedFeatures): on a new app version
 * the video sizes the device cannot encode are detected and stored, then read back by the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class CapabilityStoreTest {

    @Test
    public void aDeviceWithA1080pEncoderStoresOnly2160pAsUnsupported() throws Exception {
        // The singleton outlives a test: a start run in an earlier test leaves it on that test's prefs.
        java.lang.reflect.Field instance = CapabilityStore.class.getDeclaredField("instance");
        // The field is private, so access has to be opened before it can be set to null.
        instance.setAccessible(true);
        // A null receiver sets the static field, so getInstance builds a new store on this test's
        // context.
        instance.set(null, null);
        MediaFormat format = new MediaFormat();
        // The format carries only the MIME type, with the size limits left to the profile level.
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        // AVC level 4.1 covers 1920x1080 at 30 fps but not 3840x2160.
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel41;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                .build());
        Context context = RuntimeEnvironment.getApplication();
        CapabilityStore store = CapabilityStore.getInstance(context);

        // False before anything is saved for this app version, and true once saveFeatures has run.
        assertFalse(store.checkVersion(context));
        store.saveFeatures(new DeviceInfo().detectUnsupportedFeatures());
        assertTrue(store.checkVersion(context));
        // The single detected feature is read back just as it was saved.
        assertEquals(Arrays.asList(10), store.loadFeatures());
        assertTrue(DeviceInfo.isHighEndDevice());
    }
}
