/*
 * Robolectric tests of IntermediatePlayer built with the EditScreens helpers. setUp writes a clip
 * under glitchstar/temp, starts the screen with the extras the record screen sends, and idles 500
 * ms before any tap. Each test taps one control and waits until an activity start is recorded. It
 * then checks the started class, the relevant extra, and that the application's movie holds the
 * recording as its first segment.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The review of a fresh recording (IntermediatePlayer), opened as the record screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class IntermediatePlayerTest {
    private IntermediatePlayer review;
    private String recording;

    @Before
    public void setUp() throws Exception {
        EditScreens.setUp();
        recording = EditScreens.clip("glitchstar/temp/temp1", 2);
        // gif_mode false selects the video review, and RECORDED_VIDEO_LENGTH is passed as a long
        // in milliseconds, 2000L, not as an int.
        review = EditScreens.start(IntermediatePlayer.class, EditScreens.intent(IntermediatePlayer.class)
                .putExtra("media_path", recording).putExtra("gif_mode", false).putExtra("RECORDED_VIDEO_LENGTH", 2000L));
        EditScreens.idle(500);
    }

    @After
    public void tearDown() {
        EditScreens.close();
    }

    @Test
    public void editOpensTheRecordingInTheEditor() throws Exception {
        review.findViewById(R.id.edit_movie).performClick();
        // The start may happen after the click returns, so the test polls peekNextStartedActivity,
        // which leaves the intent in place for getNextStartedActivity on the next line.
        EditScreens.waitFor(() -> shadowOf(review).peekNextStartedActivity() != null);
        assertEquals(AAEditActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());
        assertEquals(recording, AADazzleApplication.getMovie().segmentByIndex(0).getPath());
    }

    @Test
    public void savingToTheGalleryUnpaidRendersTheWatermarkedCopy() throws Exception {
        RecyclerView share = review.findViewById(R.id.preview_share_list);
        // The first row of the share list is the gallery save, and tapping it must lead to
        // AASavingVideoActivity.
        share.getChildAt(0).performClick();
        EditScreens.waitFor(() -> shadowOf(review).peekNextStartedActivity() != null);
        Intent saving = shadowOf(review).getNextStartedActivity();
        assertEquals(AASavingVideoActivity.class.getName(), saving.getComponent().getClassName());
        // The output path is built from external storage plus glitchstar/glitchstar_Video_1.mp4,
        // so it follows whatever storage directory the setup installed.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "glitchstar/glitchstar_Video_1.mp4").getPath(),
                saving.getStringExtra("key_output_file_path"));
        assertEquals(recording, AADazzleApplication.getMovie().segmentByIndex(0).getPath());
    }
}
