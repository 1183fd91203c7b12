package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.CameraHost;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.CameraPosition;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.RecordingPreset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CaptureControllerTest {

    private static void camera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * The record screen's camera as AAVideoEditingActivity sets it up: front camera chosen, no
     * saved preset (so 1080p is asked for), then initialize. The front camera is the one opened;
     * it previews at most 640x480, so the screen is told the camera switched to that preset
     * before it hears the camera is open, and only that preset is offered.
     */
    @Test
    public void theChosenCameraOpensAtThePresetItCanGive() throws Exception {
        AADazzleApplication.setmActiveFlavourInfo(GlitchStarUtils.getDefaultFlavour());
        camera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        final List<String> events = new CopyOnWriteArrayList<>();
        CaptureController capture = new CaptureController();
        capture.setRecordingOptions(CameraPosition.VZFrontCamera);
        capture.setCameraEventListener(new CameraHost.CameraEventListener() {
            public void onCameraInitialized() { events.add("initialized"); }
            public void onCameraOpened() { events.add("opened"); }
            public void onFirstFrameAfterFlip() { }
            public void onFirstFrameRendered() { }
            public void onCameraFlipped() { }
            public void onCameraFlashToggled() { }
            public void didStartRecording() { }
            public void didStopRecording() { }
            public void onFocusFinished(boolean successful) { }
            public void didSwitchCameraToMode(RecordingPreset preset) { events.add("switched " + preset); }
            public void onCameraClosed() { events.add("closed"); }
            public void onCameraError() { events.add("error"); }
        });
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        screen.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, capture).commitNow();

        capture.initialize();
        for (int i = 0; i < 300 && !events.contains("opened"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("[initialized, switched VZRecordingPreset640X480, opened]", events.toString());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(capture.isRunning());
        assertTrue(capture.isMirrored());
        assertEquals(640, capture.getCameraWidth());
        assertEquals(480, capture.getCameraHeight());
        assertTrue(capture.supportsMode(RecordingPreset.VZRecordingPreset640X480));
        assertFalse(capture.supportsMode(RecordingPreset.VZRecordingPreset1280X720));
        screen.getSupportFragmentManager().beginTransaction().remove(capture).commitNow();
    }
}
