package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.iam.IamManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.TestStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAVideoEditingActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.remote.CountryLocator;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.RecordingPreset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CaptureControllerTest {

    @After
    public void tearDown() throws Exception {
        TestStore.done(GateKeepClass.class, IamManager.class, CountryLocator.class);
    }

    private static void camera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * The record screen opened from the home screen's record button, with the front camera chosen
     * earlier and no preset saved yet (so 1080p is asked for): the front camera is the one opened.
     * It previews at most 640x480, so the capture switches to that preset, and the screen keeps it
     * as the front camera's preset and shows its height.
     */
    @Test
    public void theRecordScreenOpensTheChosenCameraAtThePresetItCanGive() throws Exception {
        TestStore.fresh(RuntimeEnvironment.getApplication());
        camera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        SharedPreferences preferences = GlitchStarUtils.getPreferences(RuntimeEnvironment.getApplication());
        preferences.edit().putBoolean("VIZMATO_FRONT_CAMERA_KEY", true).commit();
        Intent record = new Intent(RuntimeEnvironment.getApplication(), AAVideoEditingActivity.class)
                .putExtra("xvalue", 160f).putExtra("yvalue", 240f).putExtra("parent_context", "main_screen")
                .putExtra("gif_mode", false).putExtra("key_show_library", false)
                .putExtra("is_slideshow", false).putExtra("save_selections", false);
        AAVideoEditingActivity screen = Robolectric.buildActivity(AAVideoEditingActivity.class, record).setup().get();
        for (int i = 0; i < 300 && preferences.getInt("VIZMATO_PRESET_FRONT_KEY", -1) < 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }

        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(480, preferences.getInt("VIZMATO_PRESET_FRONT_KEY", -1));
        assertEquals("480", ((TextView) screen.findViewById(R.id.resolution)).getText().toString());
        CaptureController capture = (CaptureController) screen.getSupportFragmentManager().findFragmentById(R.id.video_preview);
        assertTrue(capture.isRunning());
        assertTrue(capture.isMirrored());
        assertEquals(640, capture.getCameraWidth());
        assertTrue(capture.supportsMode(RecordingPreset.VZRecordingPreset640X480));
        assertFalse(capture.supportsMode(RecordingPreset.VZRecordingPreset1280X720));
    }
}
