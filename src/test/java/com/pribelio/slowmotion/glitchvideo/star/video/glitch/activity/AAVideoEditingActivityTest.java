/*
 * Runs the record screen opened by the home screen's record button for two cases. A recording
 * stopped after one second of looper time leaves one temp file; once "saving complete" is posted
 * the screen shows the too-short toast, starts no next screen and deletes the file. A touch at the
 * exposure arc's corner moves the capture controller's exposure value off the middle. Screens are
 * started through EditScreens, whose close() in tearDown stops them after each test.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.notificationcentre.NotificationCenter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.capture.CaptureController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The record screen opened by the home screen's record button. No camera frame arrives under
 * Robolectric, so the recorder's clock stays at 0 and the encoder's "saving complete" is posted here.
 */
@RunWith(RobolectricTestRunner.class)
public class AAVideoEditingActivityTest {

    @After
    public void tearDown() {
        EditScreens.close();
    }

    @Test
    public void aRecordingOfASecondOrLessIsDiscarded() throws Exception {
        EditScreens.setUp();
        // Grants permissions and marks onboarding done first, then opens the screen with the
        // record button's intent.
        AAVideoEditingActivity camera = EditScreens.start(AAVideoEditingActivity.class, EditScreens.record());
        // idle advances the main looper's clock, here letting the screen settle before recording
        // and then letting the recording run for one second.
        EditScreens.idle(1000);
        camera.findViewById(R.id.record_button).performClick();
        EditScreens.idle(1000);
        assertTrue(camera.findViewById(R.id.record_button).isSelected());
        camera.findViewById(R.id.record_button).performClick();
        assertFalse(camera.findViewById(R.id.record_button).isSelected());

        // The recorder has made exactly one temp file under glitchstar/temp on external storage.
        File[] recorded = new File(Environment.getExternalStorageDirectory(), "glitchstar/temp").listFiles((dir, name) -> name.startsWith("temp"));
        assertEquals(1, recorded.length);
        // Ends saving as the encoder would; with the recorder's clock at 0 the screen judges the
        // clip too short.
        NotificationCenter.getInstance().postNotificationOnMainThread("saving complete");
        EditScreens.idle(500);
        assertEquals(camera.getString(R.string.error_video_short), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(camera).getNextStartedActivity());
        assertFalse(recorded[0].exists());
    }

    @Test
    public void theExposureArcSetsTheExposureToWhereItIsTouched() throws Exception {
        // Registers a back-facing camera 0 before the screen opens, so the screen has a camera to
        // open.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        EditScreens.setUp();
        AAVideoEditingActivity camera = EditScreens.start(AAVideoEditingActivity.class, EditScreens.record());
        // The capture controller sits in a private field and is read through reflection.
        Field field = AAVideoEditingActivity.class.getDeclaredField("mLiveVideoCaptureFragment");
        field.setAccessible(true);
        CaptureController capture = (CaptureController) field.get(camera);
        // getZoomRatio is the exposure on the arc's 0..100 scale; the camera (-6..6) opens at 0, the middle
        EditScreens.waitFor(() -> capture.getZoomRatio() == 50f);

        // the arc's lower right corner is an eighth of the way up the arc
        View arc = camera.findViewById(R.id.exposure_arc);
        // A single ACTION_DOWN at (width, height) in the arc's own coordinates is its lower right
        // corner.
        arc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, arc.getWidth(), arc.getHeight(), 0));
        EditScreens.waitFor(() -> capture.getZoomRatio() != 50f);

        // An eighth of the 0..100 scale is 12.5; expecting 13 with a tolerance of 1 accepts values
        // from 12 to 14.
        assertEquals(13f, capture.getZoomRatio(), 1f);
    }
}
