/*
 * Opens AAVideoEditingActivity on its record screen under Robolectric, with fake cameras
 * registered through ShadowCamera and the test store reset, and checks camera choice, preset
 * fallback, the recording clock and the hand-off to the review screen. The second test plays the
 * platform's part: it creates the preview surface itself, fires frame callbacks by hand and posts
 * the save-complete notification. After every test, tearDown passes the store, in-app message and
 * country locator classes back to TestStore.done.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.ImageReader;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.iam.IamManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.TestStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.EditScreens;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.TestMediaStore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AAVideoEditingActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.IntermediatePlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.notificationcentre.NotificationCenter;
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
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.time.Duration;

/** The record screen as the home screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class CaptureControllerTest {

    @After
    public void tearDown() throws Exception {
        TestStore.done(GateKeepClass.class, IamManager.class, CountryLocator.class);
    }

    /**
     * Registers a camera under the given id with its facing and sensor orientation; cameras must
     * be registered before the screen opens, since it picks among them.
     */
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
        // Saves the choice of the front camera; no preset key is written, so the screen starts
        // with no stored preset for it.
        preferences.edit().putBoolean("VIZMATO_FRONT_CAMERA_KEY", true).commit();
        AAVideoEditingActivity screen = Robolectric.buildActivity(AAVideoEditingActivity.class, EditScreens.record()).setup().get();
        // The front preset is written only once the camera has answered, after setup returns, so
        // the test waits until the key leaves its -1 default.
        TestMediaStore.waitFor(() -> preferences.getInt("VIZMATO_PRESET_FRONT_KEY", -1) >= 0, 10);

        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The preset is stored as its height, 480 for 640x480, and the same number appears as the
        // resolution label.
        assertEquals(480, preferences.getInt("VIZMATO_PRESET_FRONT_KEY", -1));
        assertEquals("480", ((TextView) screen.findViewById(R.id.resolution)).getText().toString());
        CaptureController capture = (CaptureController) screen.getSupportFragmentManager().findFragmentById(R.id.video_preview);
        assertTrue(capture.isRunning());
        // The front camera's preview is mirrored.
        assertTrue(capture.isMirrored());
        assertEquals(640, capture.getCameraWidth());
        // supportsMode follows what the opened camera can preview: 640x480 yes, 1280x720 no.
        assertTrue(capture.supportsMode(RecordingPreset.VZRecordingPreset640X480));
        assertFalse(capture.supportsMode(RecordingPreset.VZRecordingPreset1280X720));
    }

    /**
     * The record screen records with the back camera, the test playing the platform's part: it
     * creates the preview surface and sends camera frames, which the recorder times 40 ms apart
     * when they come without a texture. After 1.5 s of recorded frames the screen's clock shows
     * 00:00:01; saved, the clip is kept and the review screen opens with it and its length, 1 s.
     */
    @Test
    public void theRecordScreenShowsTheRecordingsTimeAndLength() throws Exception {
        TestStore.fresh(RuntimeEnvironment.getApplication());
        camera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        AAVideoEditingActivity screen = Robolectric.buildActivity(AAVideoEditingActivity.class, EditScreens.record()).setup().get();
        // Runs one second of the screen's posted start-up work before any surface exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        SurfaceView preview = screen.findViewById(R.id.cameraSurfaceView);
        // An ImageReader supplies a real Surface, which the fake holder hands to every surface
        // callback.
        Surface surface = ImageReader.newInstance(480, 640, PixelFormat.RGBA_8888, 2).getSurface();
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        SurfaceTexture.OnFrameAvailableListener frames = null;
        // Each surface callback is told the surface exists; the one that also listens for frames
        // is kept as the camera's frame source.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            if (callback instanceof SurfaceTexture.OnFrameAvailableListener) {
                frames = (SurfaceTexture.OnFrameAvailableListener) callback;
            }
        }
        SurfaceTexture.OnFrameAvailableListener camera = frames;
        // Sends frames until the preview's background turns transparent, the sign that frames are
        // being shown; 50 bounds the wait.
        TestMediaStore.waitFor(() -> {
            camera.onFrameAvailable(null);
            return ((ColorDrawable) preview.getBackground()).getColor() == Color.TRANSPARENT;
        }, 50);

        screen.findViewById(R.id.record_button).performClick();
        // 40 frames spaced 40 ms apart span 39 × 40 = 1560 ms, so the clock shows one whole
        // second.
        for (int i = 0; i < 40; i++) {
            camera.onFrameAvailable(null);
        }
        // Half a second of looper time lets the clock's update reach the title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("00:00:01", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        screen.findViewById(R.id.record_button).performClick();
        camera.onFrameAvailable(null);
        // The test posts the save-complete notification itself, and the screen opens the review
        // screen on it.
        NotificationCenter.getInstance().postNotificationOnMainThread("saving complete");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        Intent review = shadowOf(screen).getNextStartedActivity();
        assertEquals(IntermediatePlayer.class.getName(), review.getComponent().getClassName());
        assertTrue(new File(review.getStringExtra("media_path")).exists());
        // The length is 1 for the roughly 1.56 s recorded.
        assertEquals(1, review.getIntExtra("RECORDED_VIDEO_LENGTH", -1));
    }
}
