/*
 * Robolectric tests of GifCameraActivity that drive its record button with raw touch events after
 * a setup step gives the shadow camera one back camera and a matching low-quality profile. One
 * test holds the button for three seconds of main-looper time, then reads the private recorder
 * field by reflection to check that release freed it. The other points external storage at a
 * folder that does not exist and checks that pressing the button ends the screen without
 * recording.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.lang.reflect.Field;
import java.time.Duration;

/** The hold-to-record GIF camera with the back camera. */
@RunWith(RobolectricTestRunner.class)
public class GifCameraActivityTest {

    /**
     * Runs before each test so that every activity built here finds info and a QUALITY_LOW
     * camcorder profile for camera id 0, which faces back with orientation 90.
     */
    @Before
    public void backCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(30,
                CamcorderProfile.QUALITY_LOW, MediaRecorder.OutputFormat.THREE_GPP, MediaRecorder.VideoEncoder.H264,
                256000, 15, 176, 144, MediaRecorder.AudioEncoder.AMR_NB, 12200, 8000, 1));
    }

    @Test
    public void aRecordingHeldPastTheMinimumReleasesItsRecorderWhenLetGo() throws Exception {
        GifCameraActivity screen = Robolectric.buildActivity(GifCameraActivity.class).setup().get();

        // the record button held for three seconds, then let go
        View record = screen.findViewById(R.id.record_button);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Advancing the main looper's clock by 3000 ms runs the activity's delayed posts as if the
        // button were held that long, and the UP event's time of 3000 matches that hold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 0, 0, 0));

        // The recorder is private, so it is read by reflection, and its shadow's state must be
        // STATE_RELEASED once the button is let go.
        Field recorder = GifCameraActivity.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf((MediaRecorder) recorder.get(screen)).getState());
    }

    @Test
    public void aRecordingWhoseFileCannotBeMadeIsNotStarted() throws Exception {
        // storage unavailable: the folder the recording's file goes to is not there
        ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().create("storage").resolve("absent"));
        GifCameraActivity screen = Robolectric.buildActivity(GifCameraActivity.class).setup().get();

        screen.findViewById(R.id.record_button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));

        // No looper idling follows the DOWN event, so both checks expect the refusal to happen
        // within the touch handling itself.
        assertTrue(screen.isFinishing());
        assertFalse(screen.recording);
    }
}
